/*
 * Swing helpers: one enables or disables a component and, depth-first, every component nested
 * inside it; the other resizes a window to its preferred width while keeping its current height.
 */
package inra.stics.ui.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

public class ComponentUtilities {
	public static void setRecursiveEnabled(Component c, boolean b) {
		c.setEnabled(b);
		if (!(c instanceof Container)) {
			return;
		}
		Container t = (Container) c;
		for (int i = 0, length = t.getComponentCount(); i < length; i++) {
			setRecursiveEnabled(t.getComponent(i), b);
		}
	}
	
	public static void widthPack(Window window) {
		window.setSize(window.getPreferredSize().width, window.getHeight());
	}
}
