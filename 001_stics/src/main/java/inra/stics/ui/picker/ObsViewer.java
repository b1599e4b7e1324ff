/*
 * Lists the name of every file ending in .obs, in any letter case, that sits in the directory
 * Settings.getDirectory() returns, and shows those names in a scrollable multi-select list. The
 * names are read once, in the constructor, so files added later appear only in a new instance.
 * valueChanged keeps a String copy of the selection in words. getObsSelect reads the list itself
 * and returns a single name.
 */
package inra.stics.ui.picker;

import inra.stics.lang.I18n;
import inra.stics.main.Settings;
import inra.stics.tools.PopupFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;


public class ObsViewer extends JPanel implements ListSelectionListener {

	private static final long serialVersionUID = 1L;

	private JList ObsList;

	private Color mycolor;

	private JScrollPane scrollPane;

	/**
	 * Tests the name alone and ignores the directory; the name is lower-cased first, so "A.OBS" is
	 * accepted too.
	 */
	private static FilenameFilter obsFileFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			return name.toLowerCase().endsWith(".obs");

		}
	};

	private String[] words = null;

	private Object[] values;

	public ObsViewer() {

		mycolor = new Color(47, 183, 47);
		Dimension dime = new Dimension(130, 200);

		// listFiles gives no guaranteed order, so the list shows names in whatever order the file
		// system returns.
		File[] matchingFiles = Settings.getDirectory().listFiles(obsFileFilter);
		List<String> obsNames = new ArrayList<String>();
		for (int i = 0; i < matchingFiles.length; i++) {
			obsNames.add(matchingFiles[i].getName());
		}

		try {
			// If building the list throws, an error popup is shown and an empty list takes its
			// place, so the rest of the constructor still runs.
			ObsList = new JList(obsNames.toArray());
		} catch (Exception e1) {
			PopupFactory.showError(this, I18n.get("obsViewer.erreur1"), e1);
			ObsList = new JList();
		}
		ObsList.setSelectionBackground(mycolor);
		ObsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// valueChanged runs on every selection change, including intermediate changes while a drag
		// is in progress.
		ObsList.getSelectionModel().addListSelectionListener(this);
		scrollPane = new JScrollPane(ObsList);
		ObsList.setVisibleRowCount(12);

		add(scrollPane);

		scrollPane.setMinimumSize(dime);
		scrollPane.setPreferredSize(dime);

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(scrollPane);
	}

	public boolean isObsSelected() {
		// True when at least one row is selected.
		return (ObsList.getSelectionModel().isSelectionEmpty()) ? false : true;
	}

	public String getObsSelect() {
		// With several rows selected this returns only the one with the lowest index; it returns
		// null when nothing is selected.
		return (String) ObsList.getSelectedValue();
	}

	@Override
	public void valueChanged(ListSelectionEvent arg0) {
		// Rebuilds words from all selected values in list order; the casts hold because the list
		// was built from file-name strings.
		values = this.ObsList.getSelectedValues();
		words = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			words[i] = (String) values[i];
		}
	}

}
