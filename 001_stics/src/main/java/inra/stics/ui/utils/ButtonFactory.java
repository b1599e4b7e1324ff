/*
 * Static helpers that build Swing buttons, radio buttons and check boxes in one call. Each helper
 * creates the component from the given label, icon, initial selection or action command, registers
 * the single listener passed in, and returns the component. The class has no fields, so calls
 * share no state, and the caller owns the returned component and its listener.
 */
package inra.stics.ui.utils;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

public class ButtonFactory {
	public static JButton makeButton(String label, ActionListener listener) {
		JButton b = new JButton(label);
		b.addActionListener(listener);
		return b;
	}

	public static JButton makeButton(String label, String command,
			ActionListener listener) {
		JButton b = new JButton(label);
		b.setActionCommand(command);
		b.addActionListener(listener);
		return b;
	}

	public static JButton makeButton(String label, String iconName,
			String command, ActionListener listener) {
		// ImageIcon reads iconName as a file name, so the icon comes from the file system rather
		// than the classpath.
		JButton b = new JButton(label, new ImageIcon(iconName));
		b.setActionCommand(command);
		b.addActionListener(listener);
		return b;
	}

	public static JButton makeButton(String label, Icon icon, String command,
			ActionListener listener) {
		JButton b = new JButton(label, icon);
		b.setActionCommand(command);
		b.addActionListener(listener);
		return b;
	}

	public static JRadioButton makeRadioButton(String label, String command,
			ActionListener listener) {
		JRadioButton r = new JRadioButton(label);
		r.setActionCommand(command);
		r.addActionListener(listener);
		return r;
	}

	/**
	 * This overload and the next differ only in listener type, so a null argument or an implicitly
	 * typed lambda needs a cast to choose between them.
	 */
	public static JRadioButton makeRadioButton(String label, boolean selected,
			ActionListener listener) {
		JRadioButton r = new JRadioButton(label, selected);
		r.addActionListener(listener);
		return r;
	}

	public static JRadioButton makeRadioButton(String label, boolean selected,
			ItemListener listener) {
		JRadioButton r = new JRadioButton(label, selected);
		r.addItemListener(listener);
		return r;
	}

	public static JCheckBox makeCheckBox(String label, ItemListener listener) {
		JCheckBox c = new JCheckBox(label);
		c.addItemListener(listener);
		return c;
	}

	public static JCheckBox makeCheckBox(String label, String command,
			ItemListener listener) {
		JCheckBox c = new JCheckBox(label);
		c.setActionCommand(command);
		c.addItemListener(listener);
		return c;
	}

	public static JCheckBox makeCheckBox(String label, boolean selected,
			ItemListener listener) {
		// Because the constructor sets the selection before the listener is registered, the
		// listener is not notified of the initial state.
		JCheckBox c = new JCheckBox(label, selected);
		c.addItemListener(listener);
		return c;
	}

	/**
	 * Builds a check box with no label, and calls setSelected before addItemListener so the
	 * starting state fires no ItemEvent to the listener.
	 */
	public static JCheckBox makeCheckBox(boolean selected, ItemListener listener) {
		JCheckBox c = new JCheckBox();
		c.setSelected(selected);
		c.addItemListener(listener);
		return c;
	}
	
	/**
	 * Unlike the other check box helpers, this one listens for action events, which fire on user
	 * clicks but not on programmatic setSelected calls.
	 */
	public static JCheckBox makeCheckBox(String label, boolean selected, String command,
			ActionListener listener) {
		JCheckBox c = new JCheckBox(label, selected);
		c.setActionCommand(command);
		c.addActionListener(listener);
		return c;
	}
}
