/*
 * Tests the chart windows of the output package end to end. Each test either fills the selection
 * dialog or builds a LAI chart window, waits for the resulting window, and inspects its draw
 * model, its scale and the pixels it paints. The helpers trouver, bouton and attendre walk the AWT
 * component tree and poll the open windows, so every assertion works on real Swing components.
 * Before each test, a temporary workspace holding the example's climate and observation files
 * becomes the current directory. After each test every window is disposed, so a leftover window
 * cannot satisfy the wait of the next test.
 */
package inra.stics.ui.output;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import inra.stics.lang.I18n;
import inra.stics.main.Settings;
import inra.stics.process.LaiInterpolation;
import inra.stics.ui.dialog.ChoixGraphic;
import inra.stics.ui.dialog.FrameImprimable;
import inra.stics.ui.dialog.LAIInterpolationDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXErrorPane;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The chart jobs under a display: output graphs chosen in ChoixGraphic, the LAI chart of the LAI
 * interpolation output, and the LAI chart of an unreadable file.
 */
public class ChartsTest {

	/**
	 * Every test writes its simulation and interpolation outputs into this workspace, and JUnit
	 * deletes it after each test.
	 */
	@Rule
	public TemporaryFolder ws = new TemporaryFolder();

	@Before
	public void workspace() throws Exception {
		// The example's climate and observation files; the working directory is the base folder.
		for (String nom : new String[] { "site.1995", "site.1996", "demo.obs" })
			Files.copy(new File("../example", nom).toPath(), new File(ws.getRoot(), nom).toPath());
		// This is set before any dialog is built, so the file names chosen in the combos and given
		// to LaiInterpolation resolve inside this workspace; the tests later find sortie.lai and
		// the .sti files there.
		Settings.getInstance().saveCurrentDirectory(ws.getRoot());
	}

	@After
	public void fermer() {
		// Hidden windows and those left by a failed test are disposed too; otherwise attendre in
		// the next test could return one of them.
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test
	public void twoChartsWithObservationsHidingZoomAndPrintCopy() throws Exception {
		// Both names receive the content of mod_sdemo.sti, so the second chart reads the same
		// values as the first.
		for (String nom : new String[] { "mod_sdemo.sti", "mod_smixed.sti" })
			Files.copy(getClass().getResourceAsStream("mod_sdemo.sti"), new File(ws.getRoot(), nom).toPath());
		ChoixGraphic choix = new ChoixGraphic(null);
		// The get(i) indices below follow the depth-first order of trouver, so they depend on the
		// order in which the dialog adds its components.
		List<JComboBox> combos = trouver(choix, JComboBox.class);
		List<JList> listes = trouver(choix, JList.class);
		// These choices lead to three tabs and a first chart of four curves, as asserted below;
		// changing any of them changes those counts.
		combos.get(0).setSelectedItem(2);
		combos.get(2).setSelectedItem("demo.obs");
		listes.get(0).setSelectedIndices(new int[] { 0, 1 });
		combos.get(3).setSelectedItem("mod_smixed.sti");
		listes.get(1).setSelectedIndex(1);
		bouton(choix, "OK").doClick();

		OutputControlerGraphic fenetre = (OutputControlerGraphic) attendre(w -> w instanceof OutputControlerGraphic);
		assertEquals(3, fenetre.getTabbedPane().getTabCount());
		DrawModel dm = fenetre.getDP()[0].getDM();
		assertEquals(4, dm.getNbCourbes());
		// Curve values are indexed by day: getValeurs()[100] is the value of day 100, and a day
		// with no value holds null, as curve 3 shows at day 105.
		assertEquals(0.0083f, dm.getCourbe(0).getValeurs()[100], 1e-6);
		assertEquals(0.1186f, dm.getCourbe(1).getValeurs()[105], 1e-6);
		assertEquals(null, dm.getCourbe(3).getValeurs()[105]);
		// The initial scale spans the first and last days read, 100 to 130.
		assertArrayEquals(new int[] { 100, 130 }, fenetre.getDP()[0].getEchelle());

		// Chart 2 has no observations: clicking its variable name hides its (red) curve.
		DrawPanel dp2 = fenetre.getDP()[1];
		assertTrue(rouge(dp2, 0));
		JLabel nom = trouver(fenetre.getTabbedPane().getComponentAt(2), JLabel.class).stream()
				.filter(l -> "masec(n)".equals(l.getText())).findFirst().get();
		// Dispatching the press directly on the label runs its listener at once, so the hidden
		// state can be checked on the next line.
		nom.dispatchEvent(new MouseEvent(nom, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
		assertFalse(dp2.getDM().isVisible(0));
		assertFalse(rouge(dp2, 0));

		fenetre.getDeb()[0].setText("110");
		fenetre.getTextFieldFin()[0].setText("120");
		// The first chart's bounds are typed, then the Zoom button found in tab component 1 is
		// clicked; the second chart sits at component 2, as used above.
		bouton(fenetre.getTabbedPane().getComponentAt(1), "Zoom").doClick();
		assertArrayEquals(new int[] { 110, 120 }, fenetre.getDP()[0].getEchelle());

		// The click is queued on the event thread so the test thread never waits on the frame it
		// opens; attendre then finds that frame.
		SwingUtilities.invokeLater(() -> fenetre.getBoutonPrint()[0].doClick());
		FrameImprimable impression = (FrameImprimable) attendre(w -> w instanceof FrameImprimable);
		DrawPanel copie = trouver(impression, DrawPanel.class).get(0);
		// The print copy shares the same DrawModel and keeps the zoomed scale of 110 to 120, not
		// the initial one.
		assertEquals(dm, copie.getDM());
		assertArrayEquals(new int[] { 110, 120 }, copie.getEchelle());
	}

	@Test
	public void observationOnTheLastChartedDayIsReadAndDrawn() throws Exception {
		Files.copy(getClass().getResourceAsStream("mod_sdemo.sti"), new File(ws.getRoot(), "mod_sdemo.sti").toPath());
		File obs = new File(ws.getRoot(), "end.obs");
		// Appends a 1995 row for day 130 with lai 0.9, on the last day of the chart.
		Files.write(obs.toPath(), (new String(Files.readAllBytes(new File(ws.getRoot(), "demo.obs").toPath()))
				+ "1995;5;10;130;0.9;-999.99\n").getBytes());
		ChoixGraphic choix = new ChoixGraphic(null);
		trouver(choix, JComboBox.class).get(2).setSelectedItem("end.obs");
		trouver(choix, JList.class).get(0).setSelectedIndex(0);
		bouton(choix, "OK").doClick();

		OutputControlerGraphic fenetre = (OutputControlerGraphic) attendre(w -> w instanceof OutputControlerGraphic);
		DrawPanel dp = fenetre.getDP()[0];
		assertEquals(0.9f, dp.getDM().getCourbe(1).getValeurs()[130], 1e-6);
		// Only the crosses are shown: the one of day 130 lies on the right edge of the plot.
		dp.getDM().setVisible(0, false);
		// 276 lies near the right edge of the 300-pixel panel, so a red pixel found from there is
		// expected to come from the cross of day 130.
		assertTrue(rouge(dp, 276));
	}

	@Test
	public void twoYearSimulationsWithALeapYearChartEveryDay() throws Exception {
		// A leap second year (2003-2004), then a leap first year (2004-2005), from day 360 on.
		for (int an = 2003; an <= 2004; an++) {
			// For an=2003, jours1=365 and jours2=366; for an=2004, jours1=366 and jours2=365.
			int jours1 = Year.of(an).length(), jours2 = Year.of(an + 1).length();
			StringBuilder sim = new StringBuilder("ian;mo;jo;jul;lai(n);masec(n)\n");
			// Ranks run without a break across the year change, with jul restarting at rank -
			// jours1, and the lai column holds the rank itself; for example, with an=2003, rank
			// 366 becomes "2004;1;1;1;366;0".
			for (int rang = 360; rang <= jours1 + jours2; rang++)
				sim.append(rang <= jours1 ? an + ";12;1;" + rang : (an + 1) + ";1;1;" + (rang - jours1)).append(";" + rang + ";0\n");
			Files.write(new File(ws.getRoot(), "mod_sleap.sti").toPath(), sim.toString().getBytes());
			// The two observations fall on jul 1 and jul jours2 of the second year, and they must
			// land at ranks jours1+1 and jours1+jours2.
			Files.write(new File(ws.getRoot(), "leap.obs").toPath(), ("ian;mo;jo;jul;lai(n);masec(n)\n" + (an + 1) + ";1;1;1;0.5;-999.99\n"
					+ (an + 1) + ";12;31;" + jours2 + ";0.9;-999.99\n").getBytes());
			ChoixGraphic choix = new ChoixGraphic(null);
			trouver(choix, JComboBox.class).get(2).setSelectedItem("leap.obs");
			trouver(choix, JList.class).get(0).setSelectedIndex(0);
			bouton(choix, "OK").doClick();

			OutputControlerGraphic fenetre = (OutputControlerGraphic) attendre(w -> w instanceof OutputControlerGraphic);
			DrawModel dm = fenetre.getDP()[0].getDM();
			// The first and last days of the second year sit on the ranks of their simulated rows.
			for (int rang : new int[] { jours1 + 1, jours1 + jours2 }) {
				// Because lai equals the rank, each value must sit at its own index.
				assertEquals(rang, dm.getCourbe(0).getValeurs()[rang], 1e-6);
				assertEquals(rang == jours1 + 1 ? 0.5f : 0.9f, dm.getCourbe(1).getValeurs()[rang], 1e-6);
			}
			// Disposed inside the loop so that the second pass's attendre cannot return the first
			// pass's window.
			fenetre.dispose();
		}
	}

	@Test
	public void laiInterpolationOutputChartedAgainstObservations() throws Exception {
		LaiInterpolation lai = new LaiInterpolation();
		lai.setClim("site.1995");
		lai.setClim2("site.1996");
		lai.setObs("demo.obs");
		lai.setSortie("sortie.lai");
		lai.setLevee("15/04/1995");
		lai.setBase("5");
		List<File> resultats = new ArrayList<File>();
		// The result files are collected only when the state asks for them to be opened.
		lai.addListener(p -> {
			if (p.getState().openFiles())
				resultats.addAll(p.getState().getResultFiles());
		});
		// The assertions right after start assume the interpolation has finished and notified its
		// listener by the time start returns.
		lai.start();
		File sortie = new File(ws.getRoot(), "sortie.lai");
		assertTrue(lai.getState().isSuccess());
		assertEquals(sortie, resultats.get(0));

		SwingUtilities.invokeLater(() -> new LaiControlerGraphic(null, sortie.getPath(),
				new File(ws.getRoot(), "demo.obs").getPath()));
		FrameImprimable vue = (FrameImprimable) attendre(w -> w instanceof FrameImprimable);
		DrawModel dm = trouver(vue, DrawPanel.class).get(0).getDM();
		assertEquals(2, dm.getNbCourbes());
		assertEquals(0.1186f, dm.getCourbe(0).getValeurs()[105], 1e-6);
		assertEquals(0.6814f, dm.getCourbe(0).getValeurs()[128], 1e-6);
		assertEquals(0.2718f, dm.getCourbe(1).getValeurs()[112], 1e-6);
	}

	@Test
	public void laiInterpolationDialogWithoutDefinitionsNorClimateSaysWhy() throws Exception {
		File definitions = new File("config/interpolation_lai.def");
		File aside = new File(ws.getRoot(), "interpolation_lai.def");
		// The definitions file is moved into the workspace and moved back in finally, so a failing
		// assertion never leaves config/ without it.
		Files.move(definitions.toPath(), aside.toPath());
		try {
			for (String nom : new String[] { "site.1995", "site.1996" })
				new File(ws.getRoot(), nom).delete();
			// Two errors are expected in order: first one naming the missing definitions file,
			// then, after calculate is clicked with the climate files deleted, one at WARNING
			// level.
			SwingUtilities.invokeLater(() -> new LAIInterpolationDialog(null, null).setVisible(true));
			Window erreur = attendre(w -> !trouver(w, JXErrorPane.class).isEmpty());
			assertTrue(trouver(erreur, JXErrorPane.class).get(0).getErrorInfo().getBasicErrorMessage().contains(definitions.getName()));
			// Disposing on the event thread and waiting for it ensures the first error window is
			// gone before the dialog and the second error are looked for.
			SwingUtilities.invokeAndWait(erreur::dispose);
			Window dialogue = attendre(w -> w instanceof LAIInterpolationDialog);
			// The click is queued because calculate opens an error pane, which would block a
			// caller on the event thread.
			SwingUtilities.invokeLater(() -> bouton(dialogue, I18n.get("laiInterpolation.button.calculate")).doClick());
			erreur = attendre(w -> !trouver(w, JXErrorPane.class).isEmpty());
			assertEquals(Level.WARNING, trouver(erreur, JXErrorPane.class).get(0).getErrorInfo().getErrorLevel());
		} finally {
			Files.move(aside.toPath(), definitions.toPath());
		}
	}

	@Test
	public void unreadableLaiOrOutputFileShowsReadErrorAndNoChart() throws Exception {
		// absent.lai is never created.
		File absente = new File(ws.getRoot(), "absent.lai");
		SwingUtilities.invokeLater(() -> new LaiControlerGraphic(null, absente.getPath(),
				new File(ws.getRoot(), "demo.obs").getPath()));
		assertReadErrorAndNoChart(absente);

		// An output file that is gone once chosen.
		File sortie = new File(ws.getRoot(), "mod_sdemo.sti");
		Files.copy(getClass().getResourceAsStream("mod_sdemo.sti"), sortie.toPath());
		ChoixGraphic choix = new ChoixGraphic(null);
		trouver(choix, JList.class).get(0).setSelectedIndex(0);
		// The file is deleted after the list selection but before OK, so it is found missing only
		// when OK reads it.
		Files.delete(sortie.toPath());
		SwingUtilities.invokeLater(() -> bouton(choix, "OK").doClick());
		assertReadErrorAndNoChart(sortie);
	}

	/**
	 * Checks that the error message names the unreadable path and that, once it is closed, no
	 * window is left showing, so no chart was opened.
	 */
	private static void assertReadErrorAndNoChart(File illisible) throws Exception {
		Window erreur = attendre(w -> !trouver(w, JXErrorPane.class).isEmpty());
		String message = trouver(erreur, JXErrorPane.class).get(0).getErrorInfo().getBasicErrorMessage();
		assertTrue(message, message.contains(illisible.getPath()));
		erreur.dispose();
		// An empty invokeAndWait lets pending events run, so windows queued earlier have appeared
		// or been disposed before the check.
		SwingUtilities.invokeAndWait(() -> { });
		for (Window w : Window.getWindows())
			assertFalse(w.isShowing());
	}

	/** True when the panel, painted off screen, has a pure red pixel at x >= xMin. */
	private static boolean rouge(DrawPanel dp, int xMin) {
		// The panel is never laid out in a visible frame, so it is given a size matching the
		// 300x300 image before painting.
		dp.setSize(300, 300);
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		dp.paint(image.getGraphics());
		for (int x = xMin; x < 300; x++)
			for (int y = 0; y < 300; y++)
				if (image.getRGB(x, y) == Color.red.getRGB())
					return true;
		return false;
	}

	private static AbstractButton bouton(Component racine, String texte) {
		// Takes the first button whose text matches exactly; get() throws NoSuchElementException
		// when there is none.
		return trouver(racine, AbstractButton.class).stream().filter(b -> texte.equals(b.getText())).findFirst().get();
	}

	/**
	 * Collects the matches in pre-order, the root first, then each child subtree in component
	 * order.
	 */
	private static <T> List<T> trouver(Component racine, Class<T> type) {
		List<T> trouves = new ArrayList<T>();
		if (type.isInstance(racine))
			trouves.add(type.cast(racine));
		if (racine instanceof Container)
			for (Component c : ((Container) racine).getComponents())
				trouves.addAll(trouver(c, type));
		return trouves;
	}

	/**
	 * Polls at most 100 times, 100 ms apart (about 10 s), and considers only showing windows.
	 */
	private static Window attendre(Predicate<Window> voulue) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && voulue.test(w))
					return w;
			Thread.sleep(100);
		}
		throw new AssertionError("window not shown");
	}
}
