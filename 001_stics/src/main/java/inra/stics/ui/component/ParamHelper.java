/*
 * Provides a flat info-icon button that shows a parameter's help in an information popup. The HTML
 * help text is built once, in the constructor, from the parameter's name, description, type, unit
 * and bounds. When there is nothing to show, the button is disabled and gets no listener, so
 * actionPerformed only ever runs with non-null content.
 */
package inra.stics.ui.component;

import inra.stics.lang.I18n;
import inra.stics.main.SticsResources;
import inra.stics.model.Param;
import inra.stics.tools.PopupFactory;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;

public class ParamHelper extends JButton implements ActionListener {
	private static final long serialVersionUID = 1L;

	private String m_helpContent;

	public ParamHelper(Param param) {
		m_helpContent = generateHelpContent(param);
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createEmptyBorder());
		setContentAreaFilled(false);
		setIcon(SticsResources.createIcon("shared/images/info.png"));
		if (m_helpContent == null) {
			setEnabled(false);
		} else {
			addActionListener(this);
		}
	}

	/**
	 * Returns null for a null parameter, or when description, type and unit are all null or empty
	 * and both bounds are null; the name alone does not count as help.
	 */
	public String generateHelpContent(Param param) {
		if (param == null) {
			return null;
		}
		String name = param.getName();
		String desc = param.getDescription();
		String type = param.getType();
		String unit = param.getUnit();
		Number min = param.getMinBound();
		Number max = param.getMaxBound();

		if ((desc == null || desc.isEmpty())
				&& (type == null || type.isEmpty())
				&& (unit == null || unit.isEmpty()) && min == null
				&& max == null) {
			// no information to show
			return null;
		}

		String content = "<html>" + I18n.get("xmlEditor.paramHelper.name", name);

		if (desc != null && !desc.isEmpty()) {
			content += "<br />&ldquo;" + desc + "&rdquo;<br />";
		}

		if (type != null && !type.isEmpty()) {
			content += "<br />"
					+ I18n.get("xmlEditor.paramHelper.type", type);
		}

		if (unit != null && !unit.isEmpty()) {
			content += "<br />"
					+ I18n.get("xmlEditor.paramHelper.unit", unit);
		}

		if (min != null || max != null) {
			// A missing bound is shown as "?", so a minimum of 0 with no maximum gives the pair
			// "0" and "?".
			String strMin = min == null ? "?" : min.toString();
			String strMax = max == null ? "?" : max.toString();
			content += "<br />"
					+ I18n.get("xmlEditor.paramHelper.bounds", strMin, strMax);
		}

		return content += "</html>";
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PopupFactory.showInfo(null, m_helpContent);
	}
}
