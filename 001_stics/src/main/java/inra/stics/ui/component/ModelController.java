/*
 * Handles the select, add and delete commands of a ModelView, whose combo box model is the working
 * list of model instances. Select stores the chosen instance in the Settings singleton and closes
 * the view. Add validates a new name and file before appending it. Delete removes the selected
 * entry. After every add or delete, saveModels copies the whole combo list into Settings and saves
 * it, so the stored list always mirrors the view.
 */
package inra.stics.ui.component;

import inra.stics.lang.I18n;
import inra.stics.log.SticsLog;
import inra.stics.main.Settings;
import inra.stics.main.SticsFiles;
import inra.stics.tools.ModuloSticsInfo;
import inra.stics.tools.PopupFactory;
import inra.stics.ui.dialog.ModelView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

/**
 * {@link ActionListener} of the {@link ModelView} which manages the model
 * instances.
 * 
 */
public class ModelController implements ActionListener {
	public static final String SELECT = "select";
	public static final String ADD = "add";
	public static final String DELETE = "delete";

	/** The manager's view. */
	private ModelView m_view;

	public ModelController(ModelView view) {
		m_view = view;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		// With nothing selected, SELECT does nothing and the view stays open.
		if (action.equals(SELECT)) {
			ModuloSticsInfo selected = m_view.getSelectedModel();
			if (selected != null) {
				Settings.getInstance().setModel(selected);
				SticsLog.logUserAction(I18n.get("histo14")
						+ selected.getRelativeFilePath());
				m_view.dispose();
			}
		} else if (action.equals(ADD)) {
			String name = m_view.getNewName();
			File file = m_view.getSelectedFile();
			ModuloSticsInfo newModel = new ModuloSticsInfo(name, file);
			// The checks run in this order, so an empty name is reported before a missing file,
			// and a missing file before a duplicate; only the first failing check shows a warning.
			if (name.isEmpty()) {
				// no name specified
				PopupFactory.showWarning(m_view, I18n.get("warning1"));
			} else if (file == null) {
				// no file specified
				PopupFactory.showWarning(m_view, I18n.get("warning3"));
			} else if (getModels().contains(newModel)) {
				// duplicate version
				PopupFactory.showWarning(m_view, I18n.get("warning2"));
			} else {
				// adds version and save it
				DefaultComboBoxModel model = m_view.getSelectionModel();
				model.addElement(newModel);
				model.setSelectedItem(newModel);
				// The new entry becomes the selection before the view switches tabs, so the select
				// tab opens with it chosen.
				m_view.showSelectTab();
				saveModels();
				SticsLog.logUserAction(I18n.get("histo15")
						+ newModel.getRelativeFilePath());
				// The executable path is the bin folder joined with the new model file's name,
				// made canonical; if that throws, the executable setting is left as it was.
				try {
					Settings
							.setExecutable(new File(
									SticsFiles.getBinFolder(),
									newModel.getFile().getName())
									.getCanonicalPath());
				} catch (IOException ex) {
				}
			}
		} else if (action.equals(DELETE)) {
			// A delete with nothing selected returns before any save or log.
			ModuloSticsInfo removed = m_view.getSelectedModel();
			if (removed == null) {
				return;
			}
			m_view.getSelectionModel().removeElement(removed);
			saveModels();
			SticsLog.logUserAction(I18n.get("histo16") + removed.getName());
		}
	}

	/**
	 * Copies the combo entries into a new list in display order, so changing the list does not
	 * touch the view.
	 */
	public List<ModuloSticsInfo> getModels() {
		DefaultComboBoxModel model = m_view.getSelectionModel();
		List<ModuloSticsInfo> models = new ArrayList<ModuloSticsInfo>();
		for (int i = 0; i < model.getSize(); i++) {
			models.add((ModuloSticsInfo) model.getElementAt(i));
		}
		return models;
	}

	/**
	 * Saves the full current list each time rather than only the changed entry.
	 */
	private void saveModels() {
		Settings settings = Settings.getInstance();
		settings.setModels(getModels());
		settings.save();
	}
}
