/*
 * Builds the application's main frame and sends every menu command through one actionPerformed
 * chain keyed on the item's I18n key. main builds the frame on the event thread, then sets the
 * stored workspace or asks for one. setWorkspace saves the directory to Settings, and the file
 * choosers and command handlers read it back through Settings.getDirectory. Processes started from
 * the dialogs report back through statusUpdated, which copies the listed result files and opens or
 * reloads them in the shared TabbedFiles on the event thread. An exception thrown while handling a
 * command is shown in an error popup instead of reaching the event thread.
 */
package inra.stics.main;

import inra.stics.lang.I18n;
import inra.stics.process.AbstractProcess;
import inra.stics.process.ProcessListener;
import inra.stics.process.WorkspaceConverter;
import inra.stics.tools.MenuUtilities;
import inra.stics.tools.PopupFactory;
import inra.stics.tools.SticsPrint;
import inra.stics.tools.SticsUI;
import inra.stics.ui.climatic.FormatClimaticFileController;
import inra.stics.ui.component.FrameChoixObs;
import inra.stics.ui.component.StatusBar;
import inra.stics.ui.component.TabbedFiles;
import inra.stics.ui.dialog.ChoixGraphic;
import inra.stics.ui.dialog.LAIInterpolationDialog;
import inra.stics.ui.dialog.ModelView;
import inra.stics.ui.dialog.Optimization;
import inra.stics.ui.dialog.ParametersDialog;
import inra.stics.ui.dialog.ParametersInfo;
import inra.stics.ui.dialog.ProcessDialog;
import inra.stics.ui.dialog.Profil;
import inra.stics.ui.dialog.Rapport;
import inra.stics.ui.dialog.RunMultipleUSMDialog;
import inra.stics.ui.dialog.RunSingleUSMDialog;
import inra.stics.ui.picker.VarPicker;
import inra.stics.ui.utils.ButtonFactory;
import inra.stics.ui.xml.AffichageFichierXML;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Main window: the files opened in tabs, a status bar and the menus opening every dialog. It is
 * the ProcessListener handed to the dialogs that run a process, and shows the files a finished
 * process lists. The workspace shows in the title.
 */
public class MainWindow extends JFrame implements ActionListener, ProcessListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by the menu commands and statusUpdated; both touch it only on the event thread, since
	 * statusUpdated hands its work to invokeLater.
	 */
	TabbedFiles files = new TabbedFiles();

	private StatusBar statusBar = new StatusBar();

	/** Kept so that the page setup applies to the next prints. */
	private SticsPrint printer = new SticsPrint();

	public static void main(String[] args) {
		// Called before any Swing component exists, so the frame and dialogs are built with this
		// look and feel.
		SticsUI.setLookAndFeek();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MainWindow window = new MainWindow();
				PopupFactory.setMainComponent(window);
				// Shown before the workspace prompt so the directory chooser opens over a visible
				// parent window.
				window.setVisible(true);
				// The stored workspace, or one the user chooses when none is stored.
				File ws = Settings.getDirectory();
				// A stored path that no longer exists or is not a directory falls through to the
				// chooser; if the user cancels it, no workspace is set and the title stays empty.
				if (ws != null && ws.isDirectory())
					window.setWorkspace(ws);
				else
					window.chooseWorkspace();
			}
		});
	}

	public MainWindow() {
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		JMenuBar bar = new JMenuBar();
		// Each item's key must match a branch in actionPerformed, or clicking it does nothing.
		bar.add(menu(I18n.MENU_HOME, item("menu.home.workspace"), item("menu.home.open"), item("menu.home.save"),
				item("menu.home.close"), item("menu.home.print"), item("menu.home.pageSetup"), item("menu.home.exit")));
		bar.add(menu("menu.input", menu("menu.input.param", item("menu.input.param.plant"), item("menu.input.param.technical"),
				item("menu.input.param.weather"), item("menu.input.param.general")), item("menu.input.soil"),
				item("menu.input.init"), item("menu.input.obs"), item("menu.input.climate"), item("menu.input.lai")));
		bar.add(menu("menu.run", item("menu.run.usm"), item("menu.run.independent"), item("menu.run.successive"),
				item("menu.run.optimization"), item("menu.run.model")));
		bar.add(menu("menu.output", item("menu.output.variables"), item("menu.output.report"), item("menu.output.profile"),
				item("menu.output.graph")));
		bar.add(menu("menu.tools", item("menu.tools.convertWorkspace")));
		setJMenuBar(bar);
		add(files, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
		// This size only applies once the user leaves the maximized state.
		setSize(900, 650);
		setExtendedState(MAXIMIZED_BOTH);
	}

	private JMenu menu(String key, JMenuItem... items) {
		return MenuUtilities.makeMenu(I18n.get(key), items);
	}

	/** The action command of an item is its I18n key. */
	private JMenuItem item(String key) {
		// Every item reports to this window, so all commands reach actionPerformed.
		return MenuUtilities.makeItem(I18n.get(key), key, this);
	}

	/**
	 * Stores the workspace with the preferences (even when they do not keep the current directory
	 * between sessions, as the dialogs read it from there) and shows it in the title.
	 */
	void setWorkspace(File dir) {
		// The directory is stored before save() so that the saved preferences include it.
		Settings.getInstance().saveCurrentDirectory(dir);
		Settings.getInstance().save();
		setTitle(dir.getAbsolutePath());
	}

	private void chooseWorkspace() {
		File dir = chooseDirectory();
		// Cancelling keeps the previous workspace and title.
		if (dir != null)
			setWorkspace(dir);
	}

	private File chooseDirectory() {
		// When no workspace is stored the directory is null, and the chooser opens in the user's
		// default directory.
		JFileChooser chooser = new JFileChooser(Settings.getDirectory());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		return chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	/**
	 * Converts an old workspace in a ProcessDialog whose HTML mode shows the converter's log; this
	 * window listens to the converter, so the files written open in tabs.
	 */
	void convertWorkspace(File dir) {
		WorkspaceConverter converter = new WorkspaceConverter();
		converter.setDirToProcess(dir);
		// The listener is registered before the dialog starts the process, so no status update is
		// missed.
		converter.addListener(this);
		new ProcessDialog(this, I18n.get("menu.tools.convertWorkspace"), converter, false).startProcess();
	}

	private File choose(FileFilter... filters) {
		JFileChooser chooser = new JFileChooser(Settings.getDirectory());
		for (FileFilter filter : filters)
			chooser.addChoosableFileFilter(filter);
		// The first filter is preselected, so callers must pass at least one filter or this throws
		// ArrayIndexOutOfBoundsException.
		chooser.setFileFilter(filters[0]);
		return chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	/** Opens a parameter dialog whose new files go to dir. */
	private void params(String type, String titleKey, File dir) {
		new ParametersDialog(this, new ParametersInfo(true, type, I18n.get(titleKey), dir)).setVisible(true);
	}

	/** Loads the workspace's var.mod in a VarPicker; Save writes it back. */
	private void editVariables(final File varMod) {
		final VarPicker picker = new VarPicker(true);
		// A missing var.mod leaves the picker unloaded, and Save then writes the file.
		if (varMod.exists())
			picker.loadConf(varMod);
		// Document-modal, so setVisible below blocks until the dialog closes.
		final JDialog dialog = new JDialog(this, I18n.get("menu.output.variables"), Dialog.ModalityType.DOCUMENT_MODAL);
		dialog.add(picker, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.add(ButtonFactory.makeButton(I18n.get("button.save"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// When saveConf returns false the dialog stays open so the user can retry.
				if (picker.saveConf(varMod))
					dialog.dispose();
			}
		}));
		dialog.add(buttons, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		String key = e.getActionCommand();
		// Read once per command and null when no workspace is stored; new File(null, "var.mod")
		// then resolves against the working directory.
		File ws = Settings.getDirectory();
		try {
			if (key.equals("menu.home.workspace")) {
				chooseWorkspace();
			} else if (key.equals("menu.home.open")) {
				// The order decides the preselected filter: bilan.
				File f = choose(SticsFilter.bilan, SticsFilter.output, SticsFilter.report, SticsFilter.history);
				if (f != null)
					files.openFile(f);
			} else if (key.equals("menu.home.save")) {
				files.saveCurrentFile();
			} else if (key.equals("menu.home.close")) {
				files.closeCurrentFile();
			} else if (key.equals("menu.home.print")) {
				// Without an open tab there is no text area, so Print does nothing.
				if (files.isFileOpened())
					printer.print(files.getCurrentTextArea());
			} else if (key.equals("menu.home.pageSetup")) {
				printer.miseEnPage();
			} else if (key.equals("menu.home.exit")) {
				System.exit(0);
			} else if (key.equals("menu.input.param.plant")) {
				// Plant files go to the plant directory given by SticsFiles._70, not to the
				// workspace like the technical and weather files.
				params(ParametersInfo.PLT, key, SticsFiles._70.getPlantDir());
			} else if (key.equals("menu.input.param.technical")) {
				params(ParametersInfo.TEC, key, ws);
			} else if (key.equals("menu.input.param.weather")) {
				params(ParametersInfo.STA, key, ws);
			} else if (key.equals("menu.input.param.general")) {
				new ParametersDialog(this, ParametersInfo.GENERAL).setVisible(true);
			} else if (key.equals("menu.input.soil")) {
				new AffichageFichierXML(this, SticsFiles._70.getSoilFile(), AffichageFichierXML.TOUTES_OPTION).setVisible(true);
			} else if (key.equals("menu.input.init")) {
				File f = choose(SticsFilter.xmlInitialization);
				if (f != null)
					new AffichageFichierXML(this, f, AffichageFichierXML.DEFAUT_OPTION).setVisible(true);
			} else if (key.equals("menu.input.obs")) {
				new FrameChoixObs(this);
			} else if (key.equals("menu.input.climate")) {
				new FormatClimaticFileController(this, this);
			} else if (key.equals("menu.input.lai")) {
				new LAIInterpolationDialog(this, this).setVisible(true);
			} else if (key.equals("menu.run.usm")) {
				new RunSingleUSMDialog(this, this).setVisible(true);
			} else if (key.equals("menu.run.independent")) {
				// The two run items differ only in this mode string.
				new RunMultipleUSMDialog(this, this, "GROUPER");
			} else if (key.equals("menu.run.successive")) {
				new RunMultipleUSMDialog(this, this, "SUCCESSIVE");
			} else if (key.equals("menu.run.optimization")) {
				new Optimization(this, this);
			} else if (key.equals("menu.run.model")) {
				new ModelView(this).setVisible(true);
			} else if (key.equals("menu.output.variables")) {
				editVariables(new File(ws, "var.mod"));
			} else if (key.equals("menu.output.report")) {
				new Rapport(this).setVisible(true);
			} else if (key.equals("menu.output.profile")) {
				new Profil(this).setVisible(true);
			} else if (key.equals("menu.output.graph")) {
				new ChoixGraphic(this).setVisible(true);
			} else if (key.equals("menu.tools.convertWorkspace")) {
				// The directory to convert is chosen on its own and does not become the workspace.
				File dir = chooseDirectory();
				if (dir != null)
					convertWorkspace(dir);
			}
		} catch (Exception ex) {
			// Any exception, checked or runtime, from any command ends here; the popup title is
			// that command's menu label.
			PopupFactory.showError(this, I18n.get(key), ex);
		}
	}

	/**
	 * Called from the processes' threads. Once a process lists files to open, opens each one that
	 * exists in a tab, or reloads it when it is already open. Leaves the messages to ProcessDialog.
	 */
	public void statusUpdated(final AbstractProcess process) {
		// Updates that only report progress are ignored; messages are shown by ProcessDialog.
		if (!process.getState().openFiles())
			return;
		// Copied on the process thread before the hand-off, so later changes to the state's list
		// cannot affect the loop below.
		final List<File> results = new ArrayList<File>(process.getState().getResultFiles());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (File f : results) {
					try {
						// Entries that are null or not an existing file are skipped without any
						// message.
						if (f == null || !f.isFile())
							continue;
						// A file already open in a tab is reloaded rather than opened again in a
						// second tab.
						if (files.getFileIndex(f) >= 0)
							files.updateFile(f);
						else
							files.openFile(f);
					} catch (IOException e) {
						// A read error on one file is shown and the loop goes on with the next
						// file.
						PopupFactory.showError(MainWindow.this, I18n.get("file.error.read", f), e);
					}
				}
				// Reached after every listed file is handled, even when some failed.
				statusBar.showInfo(process.getProcessName());
			}
		});
	}
}
