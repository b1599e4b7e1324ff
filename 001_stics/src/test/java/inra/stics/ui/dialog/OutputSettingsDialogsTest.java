/*
 * Each test points Settings at a new temporary workspace, builds a Rapport or Profil with no
 * owner, sets its check boxes, date lists and variable pickers through their components and writes
 * the file with ecrireFicRap or ecrireFicProf. A new dialog then reads the file back with
 * recupConfig and its components are checked. Components are found by type in layout order and
 * buttons by their text, so the lookups follow the dialogs' component tree.
 */
package inra.stics.ui.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import inra.stics.lang.I18n;
import inra.stics.main.Settings;
import inra.stics.ui.component.date.DatePicker;
import inra.stics.ui.component.date.MultiDatePicker;
import inra.stics.ui.picker.VarPicker;
import inra.stics.ui.picker.VarViewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.jdesktop.swingx.JXErrorPane;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Report (rap.mod) and soil-profile (prof.mod) settings, driven through the dialogs' components and
 * their own save and load code.
 */
public class OutputSettingsDialogsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File workspace;

	@Before
	public void useWorkspace() throws Exception {
		workspace = tmp.newFolder("workspace");
		// rap.mod and prof.mod are read from and written to this directory.
		Settings.getInstance().saveCurrentDirectory(workspace);
	}

	@Test
	public void reportSettingsAreSavedAndLoadedBack() throws Exception {
		Rapport dialog = new Rapport(null);
		button(dialog, I18n.get("reportOutput.choice.date")).doClick();
		MultiDatePicker dates = find(dialog, MultiDatePicker.class).get(0);
		// The dates are added May first, then April.
		addDate(dates, 1995, 5, 1);
		addDate(dates, 1995, 4, 15);
		button(dialog, I18n.get("reportOutput.choice.stade")).doClick();
		button(dialog, "flo").doClick();
		button(dialog, "mat").doClick();
		find(dialog, VarPicker.class).get(0).addVar("lai(n)");
		find(dialog, VarPicker.class).get(0).addVar("masec(n)");

		assertTrue(dialog.ecrireFicRap());
		// In the file the dates come out in ascending order, whatever order they were added in.
		assertEquals(Arrays.asList("1", "1", "3", "2", "1995-04-15", "1995-05-01", "2", "flo", "mat",
				"lai(n)", "masec(n)"), Files.readAllLines(new File(workspace, "rap.mod").toPath()));

		Rapport reopened = new Rapport(null);
		reopened.recupConfig();
		assertArrayEquals(new String[] { "1995-04-15", "1995-05-01" },
				find(reopened, MultiDatePicker.class).get(0).getDatesForModel());
		for (String box : new String[] { I18n.get("reportOutput.choice.date"),
				I18n.get("reportOutput.choice.stade"), "flo", "mat" }) {
			assertTrue(box, button(reopened, box).isSelected());
		}
		// A stage left unticked stays unticked after loading.
		assertFalse(button(reopened, "lev").isSelected());
		assertEquals(Arrays.asList("lai(n)", "masec(n)"),
				find(reopened, VarPicker.class).get(0).getSelectedVars());
	}

	@Test
	public void reportWithoutVariableShowsErrorAndWritesNothing() throws Exception {
		Rapport dialog = new Rapport(null);
		final List<String> messages = new ArrayList<String>();
		// The warning is a modal dialog; a timer on the event thread reads and closes it.
		Timer closer = new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					// The message is recorded before the dialog is closed, which lets ecrireFicRap
					// return.
					messages.add(find(w, JXErrorPane.class).get(0).getErrorInfo().getBasicErrorMessage());
					w.dispose();
				}
			}
		});
		closer.start();
		try {
			assertFalse(dialog.ecrireFicRap());
		} finally {
			// Stopped in the finally block so the timer does not outlive the test.
			closer.stop();
		}
		assertEquals(Arrays.asList(I18n.get("reportOutput.error.noVar")), messages);
		// Nothing is written when the check fails.
		assertFalse(new File(workspace, "rap.mod").exists());
	}

	@Test
	public void profileSettingsAreSavedAndLoadedBack() throws Exception {
		Profil dialog = new Profil(null);
		VarViewer viewer = find(dialog, VarViewer.class).get(0);
		viewer.getTable().setRowSelectionInterval(0, 0);
		// A mouse release with a click count of 2 on the selected first row picks that variable.
		viewer.getTable().dispatchEvent(
				new MouseEvent(viewer.getTable(), MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 2, false));
		String variable = "tsol(iz)"; // first row of config/profil.csv

		button(dialog, I18n.get("profilOutput.choice.date")).doClick();
		MultiDatePicker dates = find(dialog, MultiDatePicker.class).get(0);
		addDate(dates, 1995, 5, 5);
		addDate(dates, 1995, 4, 20);
		dialog.ecrireFicProf();
		File prof = new File(workspace, "prof.mod");
		// The date choice is written as 1, then the variable and the dates, sorted.
		assertEquals(Arrays.asList("1", variable, "1995-04-20", "1995-05-05"),
				Files.readAllLines(prof.toPath()));

		Profil reopened = new Profil(null);
		reopened.recupConfig();
		assertTrue(button(reopened, I18n.get("profilOutput.choice.date")).isSelected());
		assertArrayEquals(new String[] { "1995-04-20", "1995-05-05" },
				find(reopened, MultiDatePicker.class).get(0).getDatesForModel());

		// The start date picker is the last one; the frequency field precedes it in its panel.
		button(reopened, I18n.get("profilOutput.choice.freq")).doClick();
		List<DatePicker> pickers = find(reopened, DatePicker.class);
		DatePicker start = pickers.get(pickers.size() - 1);
		find(start.getParent(), JTextField.class).get(0).setText("15");
		// GregorianCalendar months start at 0, so month 3 is April: 1995-04-01.
		start.setDate(new GregorianCalendar(1995, 3, 1).getTime());
		reopened.ecrireFicProf();
		// The frequency choice is written as 2, followed by the variable, the frequency and the
		// start date.
		assertEquals(Arrays.asList("2", variable, "15", "1995-04-01"), Files.readAllLines(prof.toPath()));

		Profil third = new Profil(null);
		third.recupConfig();
		assertTrue(button(third, I18n.get("profilOutput.choice.freq")).isSelected());
		pickers = find(third, DatePicker.class);
		start = pickers.get(pickers.size() - 1);
		assertEquals("15", find(start.getParent(), JTextField.class).get(0).getText());
		assertEquals("1995-04-01", start.getDateStringForModel());
		// The chosen variable is shown in the first text field that cannot be edited.
		assertEquals(variable, find(third, JTextField.class).stream().filter(f -> !f.isEditable())
				.findFirst().get().getText());
	}

	@Test
	public void profileFrequencyWithoutStartDateIsLoadedBack() throws Exception {
		Profil dialog = new Profil(null);
		button(dialog, I18n.get("profilOutput.choice.freq")).doClick();
		List<DatePicker> pickers = find(dialog, DatePicker.class);
		find(pickers.get(pickers.size() - 1).getParent(), JTextField.class).get(0).setText("15");
		// Written with a frequency of 15 and no start date.
		dialog.ecrireFicProf();

		Profil reopened = new Profil(null);
		reopened.recupConfig();
		assertTrue(button(reopened, I18n.get("profilOutput.choice.freq")).isSelected());
		pickers = find(reopened, DatePicker.class);
		// The start date picker is loaded back empty.
		assertNull(pickers.get(pickers.size() - 1).getDate());
	}

	/** Picks the day in the list's date field and presses its add button. */
	private static void addDate(MultiDatePicker dates, int year, int month, int day) {
		// Calendar months start at 0, so (1995, 5, 1) gives 1 May 1995.
		find(dates, DatePicker.class).get(0).setDate(new GregorianCalendar(year, month - 1, day).getTime());
		button(dates, I18n.get("button.add")).doClick();
	}

	private static AbstractButton button(Container container, String text) {
		// The first button with exactly that text; a missing one fails the test with
		// AssertionError.
		for (AbstractButton b : find(container, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Components of the given type below the container, in layout order. */
	private static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				// Search is depth first, and a matching container is searched inside as well.
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}
}
