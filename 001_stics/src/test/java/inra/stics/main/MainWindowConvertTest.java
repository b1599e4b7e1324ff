package inra.stics.main;

import static org.junit.Assert.assertTrue;

import inra.stics.ui.dialog.ProcessDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs a display (xvfb-run). */
public class MainWindowConvertTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertWorkspaceShowsTheLogAndOpensTheWrittenFiles() throws Exception {
		final File ws = tmp.newFolder("oldws");
		for (File file : new File(getClass().getResource("/oldws").toURI()).listFiles()) {
			Files.copy(file.toPath(), new File(ws, file.getName()).toPath());
		}
		final MainWindow window = new MainWindow();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				window.convertWorkspace(ws);
			}
		});
		final File soils = new File(ws, "sols.xml");
		final File plant = new File(ws, "plant/crop_plt.xml");
		final ProcessDialog[] dialog = new ProcessDialog[1];
		final String[] log = { "" };
		for (int i = 0; i < 300 && !log[0].contains("Conversion completed."); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					for (Window w : Window.getWindows()) {
						if (w instanceof ProcessDialog && w.isShowing() && window.files.getFileIndex(soils) >= 0) {
							dialog[0] = (ProcessDialog) w;
							log[0] = find(dialog[0], JEditorPane.class).getText();
						}
					}
				}
			});
		}
		assertTrue(log[0], log[0].contains("Converting param.sol"));
		assertTrue(window.files.getFileIndex(plant) >= 0);
		dialog[0].dispose();
		window.dispose();
	}

	private static <T> T find(Container container, Class<T> type) {
		for (Component child : container.getComponents()) {
			T found = type.isInstance(child) ? type.cast(child)
					: child instanceof Container ? find((Container) child, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
