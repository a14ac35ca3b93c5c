// Replacement of JIDE Grids' com.jidesoft.combobox.DateChooserPanel (commercial, not served by any
// registry here): a month calendar of day buttons with month navigation and an optional time spinner.
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;

public class DateChooserPanel extends JPanel {

    private final DefaultDateModel model;
    private final Locale locale;
    private final Calendar calendar;
    private final JLabel monthLabel = new JLabel("", SwingConstants.CENTER);
    private final JLabel selectedLabel = new JLabel(" ", SwingConstants.CENTER);
    private final JPanel days = new JPanel(new GridLayout(0, 7));
    private final JSpinner time = new JSpinner(new SpinnerDateModel());

    /** The three flags of the commercial panel are taken and not used here. */
    public DateChooserPanel(DefaultDateModel model, boolean flag1, boolean flag2, boolean flag3,
                            String timeFormat, Locale locale) {
        super(new BorderLayout());
        this.model = model;
        this.locale = locale;
        calendar = Calendar.getInstance(locale);
        time.setEditor(new JSpinner.DateEditor(time, timeFormat));
        time.addChangeListener(e -> {
            Calendar t = Calendar.getInstance(locale);
            t.setTime((Date) time.getValue());
            calendar.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
            showSelected();
        });
        JButton previous = new JButton("<"), next = new JButton(">");
        previous.addActionListener(e -> moveMonth(-1));
        next.addActionListener(e -> moveMonth(1));
        JPanel top = new JPanel(new BorderLayout());
        top.add(previous, BorderLayout.WEST);
        top.add(monthLabel, BorderLayout.CENTER);
        top.add(next, BorderLayout.EAST);
        top.add(selectedLabel, BorderLayout.SOUTH);
        JPanel bottom = new JPanel();
        bottom.add(time);
        add(top, BorderLayout.NORTH);
        add(days, BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);
        setSelectedDate(new Date());
    }

    /**
     * This stub ignores the flag and never shows an OK button, whereas JIDE's panel shows or hides
     * one according to it.
     */
    public void setShowOKButton(boolean show) {
    }

    public void setTimeDisplayed(boolean displayed) {
        time.setVisible(displayed);
    }

    public Date getSelectedDate() {
        return calendar.getTime();
    }

    public void setSelectedDate(Date date) {
        calendar.setTime(date);
        time.setValue(date);
        showMonth();
    }

    private void moveMonth(int step) {
        calendar.add(Calendar.MONTH, step);
        showMonth();
    }

    private void showMonth() {
        monthLabel.setText(new SimpleDateFormat("MMMM yyyy", locale).format(calendar.getTime()));
        days.removeAll();
        String[] names = new DateFormatSymbols(locale).getShortWeekdays();
        int firstDay = calendar.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            days.add(new JLabel(names[(firstDay - 1 + i) % 7 + 1], SwingConstants.CENTER));
        }
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = (c.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7; i > 0; i--) {
            days.add(new JLabel());
        }
        int selected = calendar.get(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            final int day = d;
            JToggleButton b = new JToggleButton(Integer.toString(d), d == selected);
            b.setMargin(new Insets(1, 1, 1, 1));
            b.addActionListener(e -> {
                calendar.set(Calendar.DAY_OF_MONTH, day);
                showMonth();
            });
            days.add(b);
        }
        showSelected();
        days.revalidate();
        days.repaint();
    }

    private void showSelected() {
        selectedLabel.setText(model.getDateFormat().format(calendar.getTime()));
    }
}
