package inra.stics.tools;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;

// ======================================================================
/**
 * Utilities for making menus.
 * 
 * @see JMenu
 * @see JMenuItem
 * @see JRadioButtonMenuItem
 */
public class MenuUtilities {

    // --------------------------------------------------------------------
    /**
     * Makes a menu with a given title and containing a given set of JMenuItems
     * in a given order.
     * 
     * @param title a menu title
     * @param items items
     * @return a menu
     */
    public static JMenu makeMenu(String title, JMenuItem... items) {
        // Items are added in argument order. With no items the result is an empty menu.
        JMenu menu = new JMenu(title);

        for (JMenuItem item : items) {
            menu.add(item);
        }

        return menu;
    }

    // --------------------------------------------------------------------
    /**
     * Makes a menu item with a given label, an action command and an action listener.
     * 
     * @param title a text
     * @param actionCommand an action name
     * @param actionListener an action listener
     * @return a menu item
     */
    public static JMenuItem makeItem(String title, String actionCommand, ActionListener actionListener) {
        // Swing ignores a null listener, so such an item fires to nobody.
        JMenuItem item = new JMenuItem(title);
        item.setActionCommand(actionCommand);
        item.addActionListener(actionListener);
        return item;
    }

    // --------------------------------------------------------------------
    /**
     * Makes a menu item with a given label, an accelerator, an action command and
     * an action listener.
     * 
     * @param title a text
     * @param keyStroke an accelerator
     * @param actionCommand an action name
     * @param actionListener an action listener
     * @return a menu item
     */
    public static JMenuItem makeItem(String title, KeyStroke keyStroke, String actionCommand, ActionListener actionListener) {
        JMenuItem item = new JMenuItem(title);
        item.setActionCommand(actionCommand);
        item.addActionListener(actionListener);
        // A null keyStroke leaves the item without an accelerator.
        item.setAccelerator(keyStroke);
        return item;
    }

    // --------------------------------------------------------------------
    /**
     * Makes a menu item with a given label, an icon, an action command and an action
     * listener.
     * 
     * @param title a text
     * @param path an icon path
     * @param actionCommand an action name
     * @param actionListener an action listener
     * @return a menu item
     */
    public static JMenuItem makeItem(String title, String path, String actionCommand, ActionListener actionListener) {
        // The path is read as a file name, not a classpath resource. Overloads whose second
        // argument is a String, KeyStroke or Icon cannot take a bare null there without a cast,
        // because the call would be ambiguous.
        final JMenuItem item = new JMenuItem(title, new ImageIcon(path));
        item.setActionCommand(actionCommand);
        item.addActionListener(actionListener);
        return item;
    }

    // --------------------------------------------------------------------
    /**
     * Makes a menu item with a given label, an icon, an accelerator, an action command
     * and an action listener.
     * 
     * @param title a text
     * @param path an icon path
     * @param keyStroke an accelerator
     * @param actionCommand an action name
     * @param actionListener an action listener
     * @return a menu item
     */
    public static JMenuItem makeItem(String title, String path, KeyStroke keyStroke, String actionCommand,
            ActionListener actionListener) {
        final JMenuItem item = new JMenuItem(title, new ImageIcon(path));
        item.setActionCommand(actionCommand);
        item.addActionListener(actionListener);
        item.setAccelerator(keyStroke);
        return item;
    }

    // --------------------------------------------------------------------
    /**
     * Makes a menu item with a given label, an icon, an action command and an action
     * listener.
     * 
     * @param title a text
     * @param icon an icon
     * @param actionCommand an action command
     * @param actionListener an action listener
     * @return a menu item
     */
    public static JMenuItem makeItem(String title, Icon icon, String actionCommand, ActionListener actionListener) {
        final JMenuItem item = new JMenuItem(title, icon);
        item.setActionCommand(actionCommand);
        item.addActionListener(actionListener);
        return item;
    }

    // --------------------------------------------------------------------
    /**
     * Makes a menu item with a given label, an icon, an accelerator, an action command
     * and an action listener.
     * 
     * @param title a text
     * @param icon an icon
     * @param keyStroke an accelerator
     * @param actionCommand an action name
     * @param actionListener an action listener
     * @return a menu item
     */
    public static JMenuItem makeItem(String title, Icon icon, KeyStroke keyStroke, String actionCommand, ActionListener actionListener) {
        final JMenuItem item = new JMenuItem(title, icon);
        item.setActionCommand(actionCommand);
        item.addActionListener(actionListener);
        item.setAccelerator(keyStroke);
        return item;
    }

    // --------------------------------------------------------------------
    /**
     * Makes a radio menu item with a given label, an action command and an action
     * listener.
     * 
     * @param title a text
     * @param buttonGroup a button group the item is added to
     * @param isSelected whether the button starts in a pressed state
     * @param actionCommand an action name
     * @param actionListener an action listener
     * @return a newly allocated radio menu item
     */
    public static JRadioButtonMenuItem makeRadioItem(String title, ButtonGroup buttonGroup, boolean isSelected, String actionCommand,
            ActionListener actionListener) {

        final JRadioButtonMenuItem item = new JRadioButtonMenuItem(title);
        // The item joins the group before it is selected, so selecting it takes over the group's
        // selection. In the reverse order, ButtonGroup.add would unselect the new item whenever
        // the group already had a selection.
        buttonGroup.add(item);
        item.setSelected(isSelected);
        item.setActionCommand(actionCommand);
        item.addActionListener(actionListener);

        return item;
    }

    // --------------------------------------------------------------------
    /**
     * Return a list of a given menu element's recursive sub-elements.
     * 
     * @param menuElement a menu element
     * @return a list of recursive sub-elements
     */
    public static List<MenuElement> getRecursiveSubElements(MenuElement menuElement) {
        // Depth-first: each element comes before its own descendants, and the given element itself
        // is left out.
        final List<MenuElement> subElements = new ArrayList<MenuElement>();
        for (MenuElement menuSubElement : menuElement.getSubElements()) {
            subElements.add(menuSubElement);
            subElements.addAll(getRecursiveSubElements(menuSubElement));
        }

        return subElements;
    }

    // --------------------------------------------------------------------
    /**
     * Return a list of a given menu element's recursive sub-elements that are instances
     * of AbstractButton.
     * 
     * @param menuElement a menu element
     * @return a list of recursive sub-elements that are instances of AbstractButton
     * @see AbstractButton
     */
    public static List<AbstractButton> getSubButtons(MenuElement menuElement) {
        final List<AbstractButton> subButtons = new ArrayList<AbstractButton>();

        for (MenuElement menuSubElement : getRecursiveSubElements(menuElement)) {
            // A JMenu's sub-element is its popup menu, which is not a button, so this filter is
            // needed. Submenus themselves are kept, since JMenu is an AbstractButton.
            if (menuSubElement instanceof AbstractButton) {
                subButtons.add((AbstractButton) menuSubElement);
            }
        }

        return subButtons;
    }
}
