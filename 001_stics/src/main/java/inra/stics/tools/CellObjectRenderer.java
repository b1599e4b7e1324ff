/*
 * Renders each table cell as a label whose text is the cell value, with colours that flag problem
 * rows: a value containing three consecutive spaces is drawn in red. One label instance is reused
 * for every cell, so each call resets the colours before applying the flags. Selection turns
 * problem cells red and other cells green.
 */
package inra.stics.tools;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CellObjectRenderer extends JLabel implements TableCellRenderer {
	private static final long serialVersionUID = -1462636288175263970L;

	public CellObjectRenderer() {
		// Without opacity a JLabel paints no background, so the colours set below would not show.
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row, int column) {

		// Cell values must be Strings or null; any other type throws ClassCastException here.
		setText((String) value);

		// The same label paints every cell, so colours left from the previous cell must be reset
		// first.
		setBackground(Color.white);
		setForeground(Color.black);

		if (toString().contains("   ")) { // problèmatique
			setForeground(Color.red);
		}

		
		if (isSelected) { // panel sélectionné
			if (toString().contains("   ")) { // problèmatique, mais sélectionné
				setBackground(Color.red);
				setForeground(Color.darkGray); // on le voit quand même
			} else { // panel vert
				setBackground(Color.green);
			}
		} 

		return this;
	}
}
