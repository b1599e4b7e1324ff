package inra.stics.ui.component;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Label of a tree node: paints the selection background behind its text and a focus border
 * around it, as the tree's own renderer does.
 */
public class TreeLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	private boolean selected;
	private boolean hasFocus;

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setFocus(boolean hasFocus) {
		this.hasFocus = hasFocus;
	}

	@Override
	public void paintComponent(Graphics g) {
		if (selected) {
			Color background = UIManager.getColor("Tree.selectionBackground");
			if (background != null) {
				g.setColor(background);
				g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
			}
		}
		if (hasFocus) {
			Color border = UIManager.getColor("Tree.selectionBorderColor");
			if (border != null) {
				g.setColor(border);
				g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			}
		}
		super.paintComponent(g);
	}
}
