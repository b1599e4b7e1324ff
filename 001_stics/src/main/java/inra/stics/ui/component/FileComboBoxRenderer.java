/*
 * Shows File entries in a combo box by file name alone, not by their full path; any other value
 * goes unchanged to the basic renderer.
 */
package inra.stics.ui.component;

import java.awt.Component;
import java.io.File;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class FileComboBoxRenderer extends BasicComboBoxRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		Object item = value;
		if (value instanceof File) {
			item = ((File) value).getName();
		}
		return super.getListCellRendererComponent(list, item, index,
				isSelected, cellHasFocus);
	}

}
