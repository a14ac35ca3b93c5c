/*
 * Sends one plain-text email through a given SMTP host and reports the outcome as a string: null
 * on success, otherwise a failure message.
 */
package com.britenor.mach.util;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MachSendMail {

    public static String sendEMail(String from_address, String e_mails, String subject, String body, String host) {
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        // A new session is created for each call, so the host given here is always used.
        Session session = Session.getInstance(props, null);
        Message msg = new MimeMessage(session);
        try {
            InternetAddress[] from = InternetAddress.parse(from_address);
            // Only the first parsed sender address is used; an empty sender string makes this
            // index throw, which becomes a failure message.
            msg.setFrom(from[0]);
            // Recipients are a comma-separated list parsed non-strictly.
            InternetAddress[] recipients = InternetAddress.parse(e_mails, false);
            msg.setRecipients(Message.RecipientType.TO, recipients);
            msg.setSubject(subject);
            msg.setText(body);
            Transport.send(msg);
            return null;
        } catch (Exception e) {
            // Any exception is returned rather than thrown.
            return "Mailing failure: " + e.toString();
        }
    }
}
