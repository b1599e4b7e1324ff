/*
 * Binds the Escape key, while the given dialog's window has focus, to an action that disposes of
 * that dialog.
 */
package inra.stics.tools;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class WindowUtilities {
	
	public static void setCloseableByEsc(final JDialog dialog) {
		// The input map links the keystroke to the key closeByEscape, and the action map then
		// resolves that key to the action.
		dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closeByEscape");
		dialog.getRootPane().getActionMap().put("closeByEscape", new AbstractAction() {
			private static final long serialVersionUID = 2L;

			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
	}

}
