package com.britenor.mach.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the passwords and user names kept in properties files and passed on
 * command lines: AES with a key held in this class, the cipher text written as Base64.
 */
public class MachEncryption {

    private static final SecretKeySpec KEY = new SecretKeySpec(
            "Mach.Britenor.K1".getBytes(StandardCharsets.US_ASCII), "AES");

    public static String decrypt(String encrypted) {
        return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encrypted.trim())), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, KEY);
            return cipher.doFinal(input);
        } catch (Exception ex) {
            throw new MachRuntimeException("Unable to decrypt value", ex);
        }
    }
}
