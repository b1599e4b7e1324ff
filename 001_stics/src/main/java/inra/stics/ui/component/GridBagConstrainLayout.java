package inra.stics.ui.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * A grid bag layout with a helper that adds a component with all its constraints in one call.
 * One instance may serve several containers, since constraints are kept per component.
 */
public class GridBagConstrainLayout extends GridBagLayout {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds comp to container with constraints built from the values given. The container's own
	 * layout stores the constraints.
	 */
	public void constrain(Container container, Component comp, int gridx, int gridy,
			int gridwidth, int gridheight, int fill, int anchor, double weightx, double weighty,
			int top, int left, int bottom, int right) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = gridx;
		c.gridy = gridy;
		c.gridwidth = gridwidth;
		c.gridheight = gridheight;
		c.fill = fill;
		c.anchor = anchor;
		c.weightx = weightx;
		c.weighty = weighty;
		c.insets = new Insets(top, left, bottom, right);
		container.add(comp, c);
	}
}
