/*
 * Tests drive the main window through the helpers of WindowTestBase: a menu key is dispatched
 * later on the event thread, the dialog it opens is awaited and its buttons pressed, and results
 * are checked in the copied workspace `ws`, in the window's tab titles and in the open handles on
 * a file. Long jobs are followed through their ProcessDialog, which is closed once its close
 * button is enabled. Some tests change shared state, such as the static Settings properties and
 * instance, the model list or a file in the bin folder, and put it back in a finally block so
 * later tests start from the same values.
 */
package inra.stics.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import inra.stics.lang.I18n;
import inra.stics.model.ParamList;
import inra.stics.tools.ModuloSticsInfo;
import inra.stics.tools.SticsUtilities;
import inra.stics.ui.dialog.ModelView;
import inra.stics.ui.component.ParamOpti;
import inra.stics.ui.dialog.Optimization;
import inra.stics.ui.dialog.ProcessDialog;
import inra.stics.ui.dialog.RunMultipleUSMDialog;
import inra.stics.ui.dialog.RunSingleUSMDialog;
import inra.stics.ui.picker.ParamPicker;
import inra.stics.ui.picker.VarPicker;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.JXTable;
import org.junit.Test;

/**
 * The jobs of the File, Simulation and Output menus, driven through the main window.
 */
public class MainWindowTest extends WindowTestBase {

	/**
	 * The whole file as one UTF-8 string, compared with the text of a tab or matched against
	 * regular expressions that span lines.
	 */
	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void theWorkspaceIsStoredEvenWhenNotKeptBetweenSessions() throws Exception {
		// With the directory not kept between sessions, setWorkspace must still store it: a fresh
		// Settings loaded from storage reports it too.
		Settings.setProperty(Settings.SAVE_CURRENT_DIRECTORY, "false");
		try {
			File other = folder.newFolder("other");
			window.setWorkspace(other);
			Settings stored = new Settings();
			stored.load();
			assertEquals(other, stored.getLastDirectory());
			assertEquals(other, Settings.getDirectory());
			assertEquals(other.getAbsolutePath(), window.getTitle());
		} finally {
			// The property is static, so it is set back for the tests that follow.
			Settings.setProperty(Settings.SAVE_CURRENT_DIRECTORY, "true");
		}
	}

	@Test
	public void aRunOpensItsBalanceAndHistoryFilesOrReloadsThem() throws Exception {
		// Two identical runs; before the second, the history tab is overwritten with "stale", so
		// the final check proves the open tab was reloaded from disk and no third tab was added.
		for (int run = 0; run < 2; run++) {
			if (run == 1)
				onEdt(() -> window.files.getTextAreaAt(1).setText("stale"));
			menu("menu.run.usm");
			press(await(RunSingleUSMDialog.class, JButton.class), I18n.get("button.run"));
			closeWhenDone(await(ProcessDialog.class, JButton.class));
		}
		assertEquals(Arrays.asList("mod_bdemo.sti", "modhistory.sti"), tabs());
		assertEquals(read(new File(ws, "modhistory.sti")), window.files.getTextAreaAt(1).getText());
	}

	@Test
	public void runWithAnEmptyEndDayShowsWhy() throws Exception {
		File usms = new File(ws, "usms.xml");
		// Every `<datefin>130</datefin>` becomes an empty element, written back before the dialog
		// reads the file.
		Files.write(usms.toPath(), read(usms).replace("<datefin>130</datefin>", "<datefin/>").getBytes("UTF-8"));
		menu("menu.run.usm");
		RunSingleUSMDialog dialog = await(RunSingleUSMDialog.class, JButton.class);
		// The end day is the fifth component of the USM panel, after the start day.
		JTextField end = (JTextField) find(dialog, JTextField.class, null).getParent().getComponent(4);
		// An end day empty in the file is shown so, not kept from the USM shown before.
		JComboBox<?> usm = find(dialog, JComboBox.class, null);
		// Showing mixed and then demo makes the panel fill itself from demo; a field that kept
		// mixed's end day would fail the empty-text check.
		onEdt(() -> {
			usm.setSelectedItem("mixed");
			usm.setSelectedItem("demo");
		});
		assertEquals("", end.getText());
		// What is typed there goes to that USM, saved into a file left closed.
		onEdt(() -> {
			end.setText("125");
			// setText fires no key event, so the release of '5' is sent by hand for listeners on
			// the field to see the edit before Save is clicked.
			end.dispatchEvent(new KeyEvent(end, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_5, '5'));
			find(dialog, JButton.class, I18n.get("button.save")).doClick();
		});
		// The (?s) flag lets .* cross line breaks; demo's start day 100 must now be followed by
		// the typed end day 125.
		assertTrue(read(usms).matches("(?s).*\"demo\">\\s*<datedebut>100</datedebut>\\s*<datefin>125</datefin>.*"));
		// handles counts the descriptors in /proc/self/fd that point at the file; zero means the
		// save closed what it opened.
		assertEquals(0, handles(usms));
		// With the field empty again, the run must stop on an error pane whose message starts
		// "Invalid end date".
		onEdt(() -> end.setText(""));
		press(dialog, I18n.get("button.run"));
		JDialog error = await(JDialog.class, JXErrorPane.class);
		assertTrue(find(error, JXErrorPane.class, null).getErrorInfo().getBasicErrorMessage().startsWith("Invalid end date"));
	}

	@Test
	public void runStaysDisabledAfterSavingAUsmWithAMissingFile() throws Exception {
		File usms = new File(ws, "usms.xml");
		// Only the first station file name is swapped for one absent from the workspace, so that
		// USM points at a missing file and Run starts disabled.
		Files.write(usms.toPath(), read(usms).replaceFirst("site_sta.xml", "absent_sta.xml").getBytes("UTF-8"));
		menu("menu.run.usm");
		RunSingleUSMDialog dialog = await(RunSingleUSMDialog.class, JButton.class);
		JButton run = find(dialog, JButton.class, I18n.get("button.run"));
		assertFalse(run.isEnabled());
		// Saving reloads the USM, whose station box is marked again.
		press(dialog, I18n.get("button.save"));
		// An empty task waits on the event thread until the queued Save click, and what it queued
		// before it, have run.
		onEdt(() -> { });
		assertFalse(run.isEnabled());
	}

	@Test
	public void severalUsmsRunIndependentlyOrInSuccession() throws Exception {
		String[] modes = { "menu.run.independent", "menu.run.successive" };
		// The loop index picks the menu key and is also the codesuite value expected in
		// new_travail.usm: 0 independent, 1 in succession.
		for (int successive = 0; successive < 2; successive++) {
			menu(modes[successive]);
			RunMultipleUSMDialog dialog = await(RunMultipleUSMDialog.class, JList.class);
			// The first two USMs of the list are selected, added, confirmed with OK and then Yes.
			onEdt(() -> find(dialog, JList.class, null).setSelectionInterval(0, 1));
			press(dialog, "Add");
			press(dialog, "OK");
			press(await(JDialog.class, JOptionPane.class), UIManager.getString("OptionPane.yesButtonText"));
			closeWhenDone(await(ProcessDialog.class, JButton.class));
			until(() -> !dialog.isShowing());
			// The second USM chains onto the first only in succession.
			assertTrue(read(new File(ws, "new_travail.usm")).matches("(?s).*:codesuite\\s+" + successive + "\\s.*"));
		}
		// Tabs accumulate over both rounds, each round's output files being the same.
		assertEquals(Arrays.asList("mod_bdemo.sti", "modhistory.sti", "mod_bpmixed.sti", "mod_bamixed.sti"), tabs());
	}

	@Test
	public void optimizingOneParameterAgainstObservationsOpensItsResults() throws Exception {
		Optimization optimization = optimisation("demo.obs");
		later(optimization::startOptimization);
		closeWhenDone(await(ProcessDialog.class, JButton.class));
		// The result file may appear after the dialog closes, so it is polled for before the tabs
		// are read.
		until(() -> new File(ws, "sortieOptim.csv").isFile());
		// Lets event-thread work queued so far finish, so the result tab is there when the titles
		// are read.
		onEdt(() -> { });
		assertEquals(Arrays.asList("sortieOptim.csv"), tabs());
		assertTrue(read(new File(ws, "sortieOptim.csv")).contains("Final param value"));
		// Each comparison closes the files it read.
		assertEquals(0, handles(new File(ws, "demo.obs")));
	}

	/** Opens the optimisation dialog set to fit tdmax, from 28, to the lai(n) of demo in each file. */
	private Optimization optimisation(String... observations) throws Exception {
		menu("menu.run.optimization");
		Optimization optimization = await(Optimization.class, JButton.class);
		ParamList params = new ParamList();
		// tdmax is taken from the input parameter file of SticsFiles._70, so it carries the bounds
		// of that file.
		params.loadFromCSV(SticsFiles._70.getInputParamFile());
		onEdt(() -> {
			for (String obs : observations)
				optimization.getUSMObsPicker().addCouple("demo", obs);
			optimization.getVarPicker().addVar("lai(n)");
			// What the parameter picker's Add stores after asking for the initial value.
			optimization.getParamPicker().getSelectedValues().add("28");
			optimization.getParamPicker().addParam(params.getParam("tdmax"));
		});
		return optimization;
	}

	@Test
	public void anOptimisationWhoseRunOrComparisonFailsSaysSoAndGivesNoResult() throws Exception {
		// Outputs left by an earlier run, which a failed run must not have scored.
		Files.copy(new File(ws, "demo.obs").toPath(), new File(ws, "mod_sdemo.sti").toPath());
		// The climate file is kept in memory and deleted, so the first round's run fails on it.
		File climate = new File(ws, "site.1995");
		byte[] climateBytes = Files.readAllBytes(climate.toPath());
		climate.delete();
		// Each cause is also the text the process log must contain: first the missing file's name,
		// then the value written with a decimal comma.
		String[] causes = { "site.1995", "0,2718" };
		for (String cause : causes) {
			// Only the second round restores the climate and rewrites 0.2718 as 0,2718 in
			// demo.obs.
			if (cause.startsWith("0,")) {
				// The climate is back, but an observation has a decimal comma.
				Files.write(climate.toPath(), climateBytes);
				File obs = new File(ws, "demo.obs");
				Files.write(obs.toPath(), read(obs).replace("0.2718", cause).getBytes("UTF-8"));
			}
			Optimization optimization = optimisation("demo.obs");
			later(optimization::startOptimization);
			ProcessDialog dialog = await(ProcessDialog.class, JEditorPane.class);
			// The close button is awaited here rather than through closeWhenDone because the log
			// must be read before the dialog is disposed.
			until(find(dialog, JButton.class, I18n.get("taskDialog.close"))::isEnabled);
			// A one-element array carries the text out of the lambda run on the event thread.
			String[] log = new String[1];
			onEdt(() -> log[0] = find(dialog, JEditorPane.class, null).getText());
			assertTrue(log[0], log[0].contains(cause));
			// The result file is read, so it must exist, yet after either failure it holds no
			// "Final" line.
			assertFalse(read(new File(ws, "sortieOptim.csv")).contains("Final"));
			// Both dialogs go before the next round, so await cannot return the windows of this
			// one.
			onEdt(() -> {
				dialog.dispose();
				optimization.dispose();
			});
		}
	}

	@Test
	public void anObservationFileWithoutTheVariableAddsNoDatesToTheCriterion() throws Exception {
		List<String> noLai = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(ws, "demo.obs").toPath()))
			noLai.add(line.replaceFirst(";[^;]*(;[^;]*)$", "$1"));
		Files.write(new File(ws, "masec.obs").toPath(), noLai);
		// criteria[0] comes from one couple, criteria[1] from the same run with masec.obs added.
		String[] criteria = new String[2];
		for (int couples = 1; couples <= 2; couples++) {
			Optimization optimization = couples == 1 ? optimisation("demo.obs") : optimisation("demo.obs", "masec.obs");
			onEdt(() -> {
				// The maximum number of iterations: one evaluation is enough here.
				find((Container) find(optimization, ParamOpti.class, null).getComponent(1), JTextField.class, null).setText("1");
			});
			later(optimization::startOptimization);
			closeWhenDone(await(ProcessDialog.class, JButton.class));
			// The last line starting "Final criteria" is kept for each round.
			for (String line : Files.readAllLines(new File(ws, "sortieOptim.csv").toPath()))
				if (line.startsWith("Final criteria"))
					criteria[couples - 1] = line;
			onEdt(optimization::dispose);
		}
		// Equal lines mean the second couple added nothing to the criterion.
		assertEquals(criteria[0], criteria[1]);
	}

	@Test
	public void theParameterPickerKeepsOneNumericStartPerChosenName() throws Exception {
		menu("menu.run.optimization");
		ParamPicker picker = await(Optimization.class, JButton.class).getParamPicker();
		JXTable table = find(picker, JXTable.class, null);
		// The tdmax row is found by its first column and selected before Add is pressed.
		onEdt(() -> {
			for (int r = 0; r < table.getRowCount(); r++)
				if ("tdmax".equals(table.getValueAt(r, 0)))
					table.setRowSelectionInterval(r, r);
		});
		// What is no number is asked again.
		press(picker, I18n.get("button.add"));
		// "abc" is refused and the prompt comes back; "28" is accepted.
		for (String answer : new String[] { "abc", "28" }) {
			JDialog prompt = await(JDialog.class, JOptionPane.class);
			onEdt(() -> find(prompt, JTextField.class, null).setText(answer));
			press(prompt, UIManager.getString("OptionPane.okButtonText"));
			// Waiting for the prompt to close keeps the next await from returning the same prompt.
			until(() -> !prompt.isShowing());
		}
		until(() -> picker.getSelectedParamsCount() == 1);
		// A name chosen already is neither asked for nor added again.
		press(picker, I18n.get("button.add"));
		onEdt(() -> { });
		// No showing window may hold an option pane, which shows the second Add asked nothing.
		for (Window w : Window.getWindows())
			assertFalse(w.isShowing() && find(w, JOptionPane.class, null) != null);
		assertEquals(Arrays.asList("28"), picker.getSelectedValues());
		// A loaded list brings a start and a parameter per name, which Remove takes out with it.
		onEdt(() -> {
			// loadConf replaces the tdmax choice: after the first of the two loaded names is
			// removed, one start and stlevamf remain.
			picker.loadConf(Arrays.asList("tdmin", "stlevamf"));
			find(picker, JList.class, null).setSelectedIndex(0);
			find(picker, JButton.class, I18n.get("button.remove")).doClick();
		});
		assertEquals(1, picker.getSelectedValues().size());
		assertEquals("stlevamf", picker.getlistParams().get(0).getName());
	}

	@Test
	public void aParameterAddedAfterARemovalIsOptimisedFromItsOwnStart() throws Exception {
		menu("menu.run.optimization");
		Optimization optimization = await(Optimization.class, JButton.class);
		ParamList params = new ParamList();
		params.loadFromCSV(SticsFiles._70.getInputParamFile());
		ParamPicker picker = optimization.getParamPicker();
		onEdt(() -> {
			optimization.getUSMObsPicker().addCouple("demo", "demo.obs");
			optimization.getVarPicker().addVar("lai(n)");
			// tdmin gets start 0 and is removed with it; stlevamf is then added with start 500.
			picker.getSelectedValues().add("0");
			picker.addParam(params.getParam("tdmin"));
			find(picker, JList.class, null).setSelectedIndex(0);
			find(picker, JButton.class, I18n.get("button.remove")).doClick();
			picker.getSelectedValues().add("500");
			picker.addParam(params.getParam("stlevamf"));
		});
		later(optimization::startOptimization);
		closeWhenDone(await(ProcessDialog.class, JButton.class));
		// One row per point tried; tdmin's bounds (-5 to 20) would keep 500 out.
		assertTrue(read(new File(ws, "sortieOptim.csv")).contains("\n500.0 "));
	}

	@Test
	public void anAddedModelIsMadeExecutableAndCanBeSelected() throws Exception {
		File exe = new File(SticsFiles.getBinFolder(), "stics_test");
		// A minimal shell script, written without execute permission, in the bin folder so the
		// model tab can list it.
		Files.write(exe.toPath(), "#!/bin/sh\n".getBytes());
		// The model list and last model are kept to be restored and saved in the finally block.
		Settings settings = Settings.getInstance();
		List<ModuloSticsInfo> models = settings.getModels();
		ModuloSticsInfo last = settings.getLastModel();
		try {
			onEdt(() -> {
				// In the dialog's second tab the script is chosen, named "test" and added; OK in
				// the first tab then commits the change.
				JTabbedPane tabs = find(new ModelView(window), JTabbedPane.class, null);
				Container add = (Container) tabs.getComponentAt(1);
				find(add, JComboBox.class, null).setSelectedItem("stics_test");
				find(add, JTextField.class, null).setText("test");
				find(add, JButton.class, I18n.get("button.add")).doClick();
				find((Container) tabs.getComponentAt(0), JButton.class, I18n.get("button.ok")).doClick();
			});
			assertTrue(exe.canExecute());
			Settings stored = new Settings();
			stored.load();
			// A fresh Settings loaded from storage proves the new model was saved as the last one.
			assertEquals(exe.getName(), stored.getLastModel().getFile().getName());
		} finally {
			exe.delete();
			settings.setModels(models);
			settings.setLastModel(last);
			settings.save();
		}
	}

	@Test
	public void aStartWhosePreferencesRememberNoModelBuildsTheSettings() throws Exception {
		Settings settings = Settings.getInstance();
		ModuloSticsInfo last = settings.getLastModel();
		// The preferences are saved with no last model, as at a start where none is remembered.
		settings.setLastModel(null);
		settings.save();
		// The singleton and its default properties are private static fields, reached by
		// reflection to reset them.
		Field instance = Settings.class.getDeclaredField("s_instance");
		Field defaults = Settings.class.getDeclaredField("s_defaultProperties");
		instance.setAccessible(true);
		defaults.setAccessible(true);
		try {
			// As at a start: built again on first use, from the preferences file.
			instance.set(null, null);
			defaults.set(null, null);
			// The rebuilt settings still give the workspace that setWorkspace stored during setup.
			assertEquals(ws, Settings.getDirectory());
			assertEquals(null, Settings.getInstance().getLastModel());
		} finally {
			Settings.getInstance().setLastModel(last);
			Settings.getInstance().save();
			// Cleared again so the next use rebuilds the settings with the restored last model.
			instance.set(null, null);
			defaults.set(null, null);
		}
	}

	@Test
	public void dailyOutputVariablesAreLoadedFromAndSavedToVarMod() throws Exception {
		for (String var : new String[] { "lai(n)", "masec(n)" }) {
			menu("menu.output.variables");
			JDialog dialog = await(JDialog.class, VarPicker.class);
			onEdt(() -> find(dialog, VarPicker.class, null).addVar(var));
			press(dialog, I18n.get("button.save"));
			// The second save, with var.mod already written, raises a question that is answered
			// Yes.
			if (var.startsWith("masec"))
				press(await(JDialog.class, JOptionPane.class), UIManager.getString("OptionPane.yesButtonText"));
			until(() -> !dialog.isShowing());
		}
		// Only masec(n) was added the second time, so lai(n) in the file shows the dialog loaded
		// var.mod before saving.
		assertEquals(Arrays.asList("lai(n)", "masec(n)"), Files.readAllLines(new File(ws, "var.mod").toPath()));
	}

	@Test
	public void aFileIsOpenedEditedSavedAndClosedInATab() throws Exception {
		File obs = new File(ws, "demo.obs");
		String before = read(obs);
		menu("menu.home.open");
		// The chooser sits inside a modal dialog; approving the selection on the event thread
		// opens the file.
		JFileChooser chooser = find(await(JDialog.class, JFileChooser.class), JFileChooser.class, null);
		onEdt(() -> {
			chooser.setSelectedFile(obs);
			chooser.approveSelection();
		});
		until(() -> window.files.isFileOpened());
		onEdt(() -> window.files.getCurrentTextArea().append("edited\n"));
		menu("menu.home.save");
		// Lets the save finish before the handles on the file are counted.
		onEdt(() -> { });
		assertEquals(0, handles(obs));
		menu("menu.home.close");
		onEdt(() -> { });
		// Closing the tab leaves the saved text on disk: the old content plus the appended line.
		assertEquals(before + "edited\n", read(obs));
		assertTrue(tabs().isEmpty());
	}

	@Test
	public void convertingAWorkspaceShowsTheLogAndOpensTheWrittenFiles() throws Exception {
		File old = folder.newFolder("oldws");
		for (File f : new File(getClass().getResource("/oldws").toURI()).listFiles())
			Files.copy(f.toPath(), new File(old, f.getName()).toPath());
		// a second USM whose soil number is not a number
		File usm = new File(old, "usm");
		// The same USM line is appended again, renamed bad and with "130 1 " turned into "130 x ".
		Files.write(usm.toPath(), (read(usm) + read(usm).replace("demo", "bad").replace("130 1 ", "130 x ")).getBytes());
		// Started later because the conversion opens dialogs that would block this thread.
		later(() -> window.convertWorkspace(old));
		ProcessDialog dialog = await(ProcessDialog.class, JEditorPane.class);
		// The error pane raised by the bad line is dismissed before waiting for the written plant
		// file to open in a tab.
		JDialog error = await(JDialog.class, JXErrorPane.class);
		onEdt(error::dispose);
		File plant = new File(old, "plant/crop_plt.xml");
		until(() -> window.files.getFileIndex(plant) >= 0);
		String[] log = new String[1];
		onEdt(() -> log[0] = find(dialog, JEditorPane.class, null).getText());
		assertTrue(log[0], log[0].contains("Converting param.sol"));
		// the USMs read before the failing line stay, in a well-formed file
		assertEquals(Arrays.asList("demo"), SticsUtilities.getUsmNames(old));
	}
}
