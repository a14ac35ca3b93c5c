// Replacement of the ixbenex biblio swing_utilities ScrollableJMenu (not served by any registry
// here): a JMenu that shows at most ROWS items at a time, scrolled by the mouse wheel or by
// resting the pointer on the arrow items at its top and bottom.
package com.ixbenex.biblio.swing_utilities;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.Timer;

public class ScrollableJMenu extends JMenu {

    public static final int ROWS = 20;

    private final List<Component> items = new ArrayList<>();
    private final JMenuItem up = arrow("\u25B2", -1), down = arrow("\u25BC", 1);
    private int first;

    public ScrollableJMenu(String text) {
        super(text);
        getPopupMenu().addMouseWheelListener(e -> scroll(e.getWheelRotation()));
    }

    @Override
    public JMenuItem add(JMenuItem item) {
        items.add(item);
        refresh();
        return item;
    }

    @Override
    public void removeAll() {
        items.clear();
        first = 0;
        refresh();
    }

    private JMenuItem arrow(String text, int step) {
        JMenuItem item = new JMenuItem(text);
        item.setHorizontalAlignment(CENTER);
        Timer timer = new Timer(80, e -> scroll(step));
        item.getModel().addChangeListener(e -> {
            if (item.isArmed()) {
                timer.start();
            } else {
                timer.stop();
            }
        });
        return item;
    }

    private void scroll(int step) {
        int top = Math.max(0, Math.min(first + step, items.size() - ROWS));
        if (top != first) {
            first = top;
            refresh();
        }
    }

    private void refresh() {
        super.removeAll();
        boolean scrolls = items.size() > ROWS;
        if (scrolls) {
            super.add(up);
            up.setEnabled(first > 0);
        }
        for (int i = first; i < Math.min(items.size(), first + ROWS); i++) {
            super.add(items.get(i));
        }
        if (scrolls) {
            super.add(down);
            down.setEnabled(first + ROWS < items.size());
        }
        if (getPopupMenu().isVisible()) {
            getPopupMenu().pack();
        }
    }
}
