/*
 * Asks the user whether to create a new observation file or open an existing one, using a message
 * dialog whose two options are this object's own buttons. The constructor builds and shows the
 * dialog, and a click on either button reaches actionPerformed, which disposes the dialog first.
 * The "new" path asks for a day count and then a list of variables, and opens an ObsVarEditor
 * built from them. The "open" path lets the user pick a filtered file and opens it in the editor.
 */
package inra.stics.ui.component;

import inra.stics.lang.I18n;
import inra.stics.log.SticsLog;
import inra.stics.main.Settings;
import inra.stics.main.SticsFilter;
import inra.stics.main.SticsResources;
import inra.stics.tools.PopupFactory;
import inra.stics.ui.dialog.ObsVarChooser;
import inra.stics.ui.dialog.ObsVarEditor;
import inra.stics.ui.utils.ButtonFactory;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SpinnerNumberModel;

public class FrameChoixObs implements ActionListener {
	private Window parent;
	private JButton[] boutonFic = new JButton[2];
	private JFileChooser jFicchoix;
	private JDialog dialog;

	public FrameChoixObs(Window parent) {
		this.parent = parent;

		// The chooser starts in the configured directory and lists only files accepted by the
		// observation filter.
		jFicchoix = new JFileChooser(Settings.getDirectory());
		jFicchoix.setFileFilter(SticsFilter.obs);

		boutonFic[0] = ButtonFactory.makeButton(I18n.get("button.new"), this);
		boutonFic[1] = ButtonFactory.makeButton(I18n.get("button.open.dialog"),
				this);

		JOptionPane jop = new JOptionPane(
				I18n.get("obsFileSelector.message"),
				JOptionPane.QUESTION_MESSAGE,
				JOptionPane.DEFAULT_OPTION,
				SticsResources.createIcon("shared/logo/logo_stics_anim_petit.gif"),
				boutonFic, boutonFic[0]);

		dialog = jop.createDialog(this.parent, I18n.get("popup.question"));
		dialog.setVisible(true);
	}

	public List<String> requestVariables() {
		return new ObsVarChooser(dialog).getSelectedVars();
	}

	public Integer requestDays() {
		Integer days = null;
		// The spinner starts at 1 and allows 1 up to Integer.MAX_VALUE in steps of 1.
		days = PopupFactory.inputInteger(parent,
				I18n.get("obsVarEditor.ask.days"), new SpinnerNumberModel(1, 1,
						Integer.MAX_VALUE, 1));
		if (days != null) {
			// Any value below 1 is raised to 1, for example -3 becomes 1; a null result, from a
			// dismissed input, is passed on as null.
			days = Math.max(1, days);
		}
		return days;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		List<String> vars = new ArrayList<String>();
		Integer days = null;

		if (e.getSource() == boutonFic[0]) {
			dialog.dispose();
			days = requestDays();
			// A null day count skips the variable request, so vars stays empty and no editor is
			// opened.
			if (days != null) {
				vars = requestVariables();
			}
			if (!vars.isEmpty()) {
				new ObsVarEditor(parent, vars, days);
			}
		} else if (e.getSource() == boutonFic[1]) {
			dialog.dispose();
			// If the file choice is cancelled or fails, the method stops here with no editor and
			// no log entry.
			if (jFicchoix.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
				return;
			File file = jFicchoix.getSelectedFile();
			SticsLog.logUserAction(I18n.get("histo13") + file);
			try {
				new ObsVarEditor(parent, file);
			} catch (IOException ex) {
				PopupFactory.showError(I18n.get("file.error.read", file), ex);
			}
		}
	}
}
