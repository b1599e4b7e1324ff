/*
 * Drives the Inputs menu jobs end to end and checks what each one writes to disk. Parameter files
 * are chosen and edited in the XML tree, and new technical files are created from a template.
 * Soils are added and removed, a malformed file is rejected, an unchanged choice stays out of the
 * log, and initialisation values are saved. Observation files are built from a table, and raw
 * climate data is converted into yearly files with unit conversion. Each test opens a window, acts
 * on it, and then asserts on the workspace files or the windows left showing.
 */
package inra.stics.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import inra.stics.lang.I18n;
import inra.stics.model.climat.Evapotranspiration;
import inra.stics.model.climat.Pluie;
import inra.stics.model.climat.PressiondeVapeur;
import inra.stics.model.climat.Temperature;
import inra.stics.model.climat.Vent;
import inra.stics.tools.PopupFactory;
import inra.stics.ui.component.ChampTexteValidant;
import inra.stics.ui.dialog.FormatClimaticFileView;
import inra.stics.ui.dialog.ObsVarEditor;
import inra.stics.ui.dialog.ParametersDialog;
import inra.stics.ui.dialog.ProcessDialog;
import inra.stics.ui.xml.AffichageFichierXML;
import inra.stics.ui.xml.AffichageFichierXMLNode;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXErrorPane;
import org.junit.Test;

/**
 * The jobs of the Inputs menu, driven through the main window and the editors it opens.
 */
public class InputEditorsTest extends WindowTestBase {

	/**
	 * The OK label from the current look and feel, used to press option-pane buttons whatever the
	 * language.
	 */
	private static final String OK = UIManager.getString("OptionPane.okButtonText");

	/**
	 * Reads the whole file as UTF-8 text so that tests can search or compare it.
	 */
	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** The first node of the editor's tree with that nom attribute, or else that element name. */
	private static AffichageFichierXMLNode node(AffichageFichierXML editor, String name) {
		// The walk starts at the tree's root and returns the first match in the enumeration's
		// order. A name that no node has gives null, so the callers' setValeur or getPath would
		// then throw NullPointerException.
		Enumeration<?> nodes = ((AffichageFichierXMLNode) find(editor, JTree.class, null).getModel().getRoot()).depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			AffichageFichierXMLNode n = (AffichageFichierXMLNode) nodes.nextElement();
			if (name.equals(n.getNom()) || (n.getNom() == null && name.equals(n.getType())))
				return n;
		}
		return null;
	}

	@Test
	public void parameterFilesAreEditedAndSavedThroughTheTree() throws Exception {
		// Workspace copies, so that the base folder's files stay as they are.
		new File(ws, "plant").mkdir();
		Files.copy(new File("plant/crop_plt.xml").toPath(), new File(ws, "plant/crop_plt.xml").toPath());
		Files.copy(new File("config/param_gen.xml").toPath(), new File(ws, "param_gen.xml").toPath());
		// Each row holds the menu key, the path in the workspace, the parameter name and the new
		// value. Only the file name is selected in the combo, so "plant/crop_plt.xml" is chosen as
		// "crop_plt.xml".
		String[][] edits = { { "menu.input.param.plant", "plant/crop_plt.xml", "tdmax", "30" },
				{ "menu.input.param.technical", "crop_tec.xml", "iplt0", "120" },
				{ "menu.input.param.weather", "site_sta.xml", "latitude", "45.5" },
				{ "menu.input.param.general", "param_gen.xml", "beta", "1.6" } };
		for (String[] edit : edits) {
			menu(edit[0]);
			ParametersDialog files = await(ParametersDialog.class, JComboBox.class);
			onEdt(() -> find(files, JComboBox.class, null).setSelectedItem(new File(edit[1]).getName()));
			press(files, I18n.get("button.open"));
			AffichageFichierXML editor = await(AffichageFichierXML.class, JTree.class);
			onEdt(() -> {
				node(editor, edit[2]).setValeur(edit[3]);
				find(editor, JButton.class, I18n.get("button.save")).doClick();
				editor.dispose();
				files.dispose();
			});
			// The file is read only once the dialog is hidden, after the save and both disposals
			// have run.
			until(() -> !files.isShowing());
			// Expects the exact serialisation, with no space between the attribute, the value and
			// the closing tag: nom="tdmax">30</param>.
			assertTrue(read(new File(ws, edit[1])).contains("nom=\"" + edit[2] + "\">" + edit[3] + "</param>"));
			assertEquals(0, handles(new File(ws, edit[1])));
		}
	}

	@Test
	public void aNewTechnicalFileIsMadeInTheWorkspaceFromAnExistingOne() throws Exception {
		menu("menu.input.param.technical");
		press(await(ParametersDialog.class, JComboBox.class), I18n.get("parameter.new"));
		JDialog prompt = await(JDialog.class, JTextField.class);
		onEdt(() -> find(prompt, JTextField.class, null).setText("late"));
		press(prompt, "OK");
		// The second option pane is accepted as offered, and the created file must then equal
		// crop_tec.xml as text.
		press(await(JDialog.class, JOptionPane.class), OK);
		File created = new File(ws, "late_tec.xml");
		until(created::isFile);
		assertEquals(read(new File(ws, "crop_tec.xml")), read(created));

		// New again: a prompt closed by its frame creates nothing, the prefix of another file
		// overwrites nothing.
		created.delete();
		File legume = new File(ws, "legume_tec.xml");
		String before = read(legume);
		ParametersDialog files = await(ParametersDialog.class, JComboBox.class);
		// A null prefix closes the prompt from its frame; "legume" reuses the prefix of the
		// existing legume_tec.xml.
		for (String prefix : new String[] { null, "legume" }) {
			press(files, I18n.get("parameter.new"));
			JDialog again = await(JDialog.class, JTextField.class);
			if (prefix == null) {
				later(() -> again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING)));
			} else {
				onEdt(() -> find(again, JTextField.class, null).setText(prefix));
				press(again, "OK");
				press(await(JDialog.class, JOptionPane.class), OK);
			}
			until(() -> !again.isShowing());
			onEdt(() -> { });
		}
		assertFalse(created.exists());
		assertEquals(before, read(legume));

		// The popup factory's prompt for a template returns the name chosen in its list.
		JComboBox<String> templates = new JComboBox<String>(new String[] { "crop_tec.xml", "legume_tec.xml" });
		templates.setSelectedItem("legume_tec.xml");
		String[] chosen = new String[1];
		// The call stays inside its option pane until OK is pressed, so it is started apart and
		// its result is passed back through a one-element array.
		later(() -> chosen[0] = PopupFactory.creationNouveauFichierParam(window, "Template", templates));
		press(await(JDialog.class, JOptionPane.class), OK);
		until(() -> chosen[0] != null);
		assertEquals("legume_tec.xml", chosen[0]);
	}

	@Test
	public void aParameterDialogOfAMissingWorkspaceOpensWithNoFile() throws Exception {
		// Points the workspace at a folder that does not exist, so the dialog must list no file at
		// all.
		window.setWorkspace(new File(ws, "gone"));
		menu("menu.input.param.weather");
		ParametersDialog files = await(ParametersDialog.class, JComboBox.class);
		assertEquals(0, find(files, JComboBox.class, null).getItemCount());
	}

	@Test
	public void aSoilIsAddedAndAnotherRemoved() throws Exception {
		menu("menu.input.soil");
		AffichageFichierXML editor = await(AffichageFichierXML.class, JTree.class);
		TreeNode root = (TreeNode) find(editor, JTree.class, null).getModel().getRoot();
		press(editor, I18n.get("button.add"));
		JDialog ask = await(JDialog.class, JOptionPane.class);
		onEdt(() -> find(ask, JTextField.class, null).setText("solC"));
		press(ask, OK);
		// The workspace file starts with solA and solB, so adding solC gives three children.
		until(() -> root.getChildCount() == 3);
		// Remove confirmed with no soil selected removes nothing, and throws nothing.
		Object[] outcome = { null };
		later(() -> {
			try {
				find(editor, JButton.class, I18n.get("button.remove")).doClick();
				outcome[0] = root.getChildCount();
			} catch (RuntimeException e) {
				outcome[0] = e;
			}
		});
		press(await(JDialog.class, JOptionPane.class), OK);
		until(() -> outcome[0] != null);
		assertEquals(3, outcome[0]);
		// Child 1 is solB, the soil that the assertions below expect to be gone.
		onEdt(() -> find(editor, JTree.class, null).setSelectionPath(new TreePath(new Object[] { root, root.getChildAt(1) })));
		press(editor, I18n.get("button.remove"));
		press(await(JDialog.class, JOptionPane.class), OK);
		until(() -> root.getChildCount() == 2);
		onEdt(() -> find(editor, JButton.class, I18n.get("button.save")).doClick());
		String sols = read(new File(ws, "sols.xml"));
		assertTrue(sols.contains("nom=\"solA\"") && sols.contains("nom=\"solC\""));
		assertFalse(sols.contains("nom=\"solB\""));
	}

	@Test
	public void aMalformedFileIsReportedAndNotOpened() throws Exception {
		Files.write(new File(ws, "sols.xml").toPath(), "<sols>\n<sol nom=\"solA\">\n".getBytes());
		menu("menu.input.soil");
		await(JDialog.class, JXErrorPane.class);
		for (Window w : Window.getWindows())
			assertFalse(w instanceof AffichageFichierXML && w.isShowing());
	}

	@Test
	public void aChoiceChangedAndChangedBackIsNotLoggedAsChanged() throws Exception {
		File log = new File(SticsFiles.getLogFile());
		// Only the log bytes appended after this length are decoded below, so earlier entries
		// cannot affect the assertions.
		int logged = (int) log.length();
		menu("menu.input.param.technical");
		ParametersDialog files = await(ParametersDialog.class, JComboBox.class);
		onEdt(() -> find(files, JComboBox.class, null).setSelectedItem("crop_tec.xml"));
		press(files, I18n.get("button.open"));
		AffichageFichierXML editor = await(AffichageFichierXML.class, JTree.class);
		onEdt(() -> {
			JTree tree = find(editor, JTree.class, null);
			TreePath option = new TreePath(node(editor, "automatic irrigation").getPath());
			tree.expandPath(option.getParentPath());
			// "no" becomes "yes", then "no" again in a second edit; each edit ends as the box
			// loses the focus.
			for (int choice : new int[] { 0, 1 }) {
				Rectangle r = tree.getPathBounds(option);
				// A press inside the node's bounds starts editing, and the editor is then the
				// tree's last child component.
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 1, r.y + 1, 1, false, MouseEvent.BUTTON1));
				JComboBox<?> box = find((Container) tree.getComponent(tree.getComponentCount() - 1), JComboBox.class, null);
				box.setSelectedIndex(choice);
				// The listeners are called directly because no real focus change happens in the
				// test.
				for (FocusListener l : box.getFocusListeners())
					l.focusLost(new FocusEvent(box, FocusEvent.FOCUS_LOST));
				tree.stopEditing();
			}
			find(editor, JButton.class, I18n.get("button.save")).doClick();
		});
		byte[] all = Files.readAllBytes(log.toPath());
		String saved = new String(all, logged, all.length - logged, "UTF-8");
		assertTrue(saved.contains(I18n.get("histo10")));
		// The option ends as it began, so the save must be logged without naming it.
		assertFalse(saved, saved.contains("automatic irrigation"));
	}

	@Test
	public void initialisationValuesTypedOneAfterTheOtherAreAllSaved() throws Exception {
		File ini = new File(ws, "demo_ini.xml");
		menu("menu.input.init");
		JFileChooser chooser = find(await(JDialog.class, JFileChooser.class), JFileChooser.class, null);
		// The chooser still shows folders to go into.
		assertTrue(chooser.accept(folder.newFolder("ws", "sub")));
		onEdt(() -> {
			chooser.setSelectedFile(ini);
			chooser.approveSelection();
		});
		AffichageFichierXML editor = await(AffichageFichierXML.class, JTree.class);
		onEdt(() -> {
			JTree tree = find(editor, JTree.class, null);
			AffichageFichierXMLNode no3 = node(editor, "no3init");
			tree.expandPath(new TreePath(no3.getPath()));
			// Layer 1 then layer 2 as the user does: a click starts editing, the value is typed.
			String[] values = { "42", "7" };
			for (int i = 0; i < values.length; i++) {
				Rectangle r = tree.getPathBounds(new TreePath(((AffichageFichierXMLNode) no3.getChildAt(i)).getPath()));
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 1, r.y + 1, 1, false, MouseEvent.BUTTON1));
				JTextField field = find((Container) tree.getComponent(tree.getComponentCount() - 1), ChampTexteValidant.class, null);
				field.setText(values[i]);
				// The key event is the same for both values; the stored text is the one set just
				// before it.
				field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_7, '7'));
			}
			find(editor, JButton.class, I18n.get("button.save")).doClick();
		});
		// The (?s) flag lets .* run across the line breaks between elements.
		assertTrue(read(ini).matches("(?s).*<no3init>\\s*<horizon nh=\"1\">42</horizon>\\s*<horizon nh=\"2\">7<.*"));
	}

	@Test
	public void anObservationFileIsCreatedAndSaved() throws Exception {
		// What FrameChoixObs opens once New is chosen with 2 days and one variable.
		later(() -> new ObsVarEditor(window, Arrays.asList("lai(n)"), 2));
		ObsVarEditor editor = await(ObsVarEditor.class, JTable.class);
		TableModel table = find(editor, JTable.class, null).getModel();
		onEdt(() -> {
			// The day of year is left null and must be computed on save: 20 April 1995 gives
			// 31+28+31+20 = 110, and 1 May gives 121.
			String[][] rows = { { "1995", "4", "20", null, "0.5" }, { "1995", "5", null, null, "1.2" } };
			for (int r = 0; r < rows.length; r++)
				for (int c = 0; c < rows[r].length; c++)
					table.setValueAt(rows[r][c], r, c);
			// A change of all the data keeps the date columns fixed.
			((DefaultTableModel) table).fireTableDataChanged();
		});
		File obs = new File(ws, "new.obs");
		// Saved once the second day is typed, then with it blank, which is shown as an error and leaves the file as it was.
		for (String day : new String[] { "1", null }) {
			onEdt(() -> table.setValueAt(day, 1, 2));
			press(editor, I18n.get("obsVarEditor.menu.home.saveAs"));
			JFileChooser chooser = find(await(JDialog.class, JFileChooser.class), JFileChooser.class, null);
			onEdt(() -> {
				chooser.setSelectedFile(obs);
				chooser.approveSelection();
			});
			if (day == null)
				onEdt(await(JDialog.class, JXErrorPane.class)::dispose);
			onEdt(() -> { });
		}
		// The header lists the four date columns, then the single variable passed to the editor.
		assertEquals(Arrays.asList("ian;mo;jo;jul;lai(n)", "1995;4;20;110;0.5", "1995;5;1;121;1.2"), Files.readAllLines(obs.toPath()));
	}

	@Test
	public void aRawClimaticFileIsFormattedIntoYearlyFiles() throws Exception {
		File raw = folder.newFile("raw.csv");
		// Seven header lines, then the columns the view's default mapping expects:
		// year month day pet gr rain tn tx vapour wind.
		Files.write(raw.toPath(), "1\n2\n3\n4\n5\n6\n7\n1997;12;31;0.6;3.5;0.0;2;9;9.0;2.0\n1998;1;1;0.6;3.5;0.0;3;10;9.0;2.0\n".getBytes());
		menu("menu.input.climate");
		FormatClimaticFileView view = await(FormatClimaticFileView.class, JButton.class);
		onEdt(() -> {
			view.setDefaultValues();
			view.setSelectedFile(raw.getPath());
		});
		later(view.done::doClick);
		closeWhenDone(await(ProcessDialog.class, JButton.class));
		onEdt(() -> { });
		assertEquals(Arrays.asList("nom station.1997"), tabs());
		// The input row 1998;1;1;0.6;3.5;0.0;3;10;9.0;2.0 comes out as year, month, day, day of
		// year 1, tn 3.0, tx 10.0, gr 3.5, pet 0.6, rain 0.0 and wind 2.0.
		assertTrue(read(new File(ws, "nom station.1998")).startsWith("nom station 1998 1 1 1 3.0 10.0 3.5 0.6 0.0 2.0 "));
	}

	@Test
	public void climateValuesGivenInOtherUnitsAreWrittenInTheModelUnits() throws Exception {
		File raw = folder.newFile("raw.csv");
		// The default columns in tenths (pet 0.6 mm, rain 2.5 mm, 3 and 10 degrees, dew point 5 degrees,
		// wind 2 m/s), then humidity in 1/100 %, pet in 1/100 mm and rain in cm.
		Files.write(raw.toPath(), "1\n2\n3\n4\n5\n6\n7\n1998;1;1;6;3.5;25;30;100;50;20;8000;60;0.25\n".getBytes());
		menu("menu.input.climate");
		FormatClimaticFileView view = await(FormatClimaticFileView.class, JButton.class);
		// pet column and unit, rain column and unit, vapour column and unit, vapour pressure written.
		String[][] runs = { { "4", Evapotranspiration.getUnit()[1], "6", Pluie.getUnit()[1], "9", PressiondeVapeur.getUnit()[6], "8.7" },
				{ "12", Evapotranspiration.getUnit()[2], "13", Pluie.getUnit()[2], "11", PressiondeVapeur.getUnit()[1], "7.7" } };
		for (String[] run : runs) {
			onEdt(() -> {
				view.setDefaultValues();
				view.setSelectedFile(raw.getPath());
				view.tn.setSelectedUnit(Temperature.getUnit()[1]);
				view.tx.setSelectedUnit(Temperature.getUnit()[1]);
				view.wind.setSelectedUnit(Vent.getUnit()[1]);
				view.pet.getTextField().setText(run[0]);
				view.pet.setSelectedUnit(run[1]);
				view.rainfall.getTextField().setText(run[2]);
				view.rainfall.setSelectedUnit(run[3]);
				view.vapourPressure.getTextField().setText(run[4]);
				view.vapourPressure.setSelectedUnit(run[5]);
			});
			later(view.done::doClick);
			closeWhenDone(await(ProcessDialog.class, JButton.class));
			// Both runs must give pet 0.6 and rain 2.5, and tn 30, tx 100 and wind 20 in tenths
			// give 3.0, 10.0 and 2.0. Only the vapour pressure differs: 8.7 from the dew point,
			// 7.7 from the humidity.
			assertTrue(read(new File(ws, "nom station.1998")).startsWith("nom station 1998 1 1 1 3.0 10.0 3.5 0.6 2.5 2.0 " + run[6] + " "));
		}
		// A column that is not a number stops the run after the warning.
		onEdt(() -> view.wind.getTextField().setText("x"));
		later(view.done::doClick);
		press(await(JDialog.class, JOptionPane.class), OK);
		onEdt(() -> { });
		assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof ProcessDialog && w.isShowing()));
	}
}
