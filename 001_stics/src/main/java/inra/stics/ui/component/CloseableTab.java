/*
 * Header component for a JTabbedPane tab: a label showing the tab's title next to a small button
 * that removes the tab. Both parts find their tab by asking the pane for the index of this
 * component, so the header follows its tab as others are added or removed. It shows a title and
 * closes a tab only once installed as a tab component of the pane given to the constructor.
 */
package inra.stics.ui.component;

import inra.stics.lang.I18n;
import inra.stics.main.SticsResources;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class CloseableTab extends JComponent {

    private static final long serialVersionUID = 1L;
    private final JTabbedPane m_pane;

    public CloseableTab(final JTabbedPane pane) {
        // Fails at once, since both the label and the button depend on the pane.
        if (pane == null) {
            throw new NullPointerException("TabbedPane can't be null");
        }
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        m_pane = pane;
        setOpaque(false);
        // getText is overridden so the label always shows the pane's current title, returning null
        // while this header is not a tab component of the pane.
        JLabel label = new JLabel() {

            public String getText() {
                int i = pane.indexOfTabComponent(CloseableTab.this);
                if (i == -1) {
                    return null;
                }
                return pane.getTitleAt(i);
            }
        };
        add(label);
        // Five pixels separate the title from the button; the outer border adds two pixels at the
        // top.
        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        add(new CloseButton());
        setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
    }

    private class CloseButton extends JButton implements ActionListener, MouseListener {

        private static final long serialVersionUID = 1L;

        public CloseButton() {
            super(SticsResources.createIcon("shared/images/close.png"));
            // Square 17-pixel button; its etched border is painted only while the mouse is over
            // it, through mouseEntered and mouseExited.
            int size = 17;
            setPreferredSize(new Dimension(size, size));
            setToolTipText(I18n.get("tabbedFiles.closeFile"));
            setBorder(BorderFactory.createEtchedBorder());
            setBorderPainted(false);
            setContentAreaFilled(false);
            // Not focusable, so clicking it does not move keyboard focus.
            setFocusable(false);
            setRolloverEnabled(true);
            addMouseListener(this);
            addActionListener(this);
        }

        /**
         * Removes the tab whose header is this component; the -1 check ignores clicks after the
         * header has left the pane.
         */
        public void actionPerformed(ActionEvent e) {
            int i = m_pane.indexOfTabComponent(CloseableTab.this);
            if (i != -1) {
                m_pane.remove(i);
            }
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
            if (e.getSource() == this) setBorderPainted(true);
        }

        public void mouseExited(MouseEvent e) {
            if (e.getSource() == this) setBorderPainted(false);
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }
    }
}
