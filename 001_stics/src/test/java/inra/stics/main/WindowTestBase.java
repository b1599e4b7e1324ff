package inra.stics.main;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * A main window on a copy of the example workspace, and the means to drive the modal dialogs it
 * opens: they are opened on the event thread with {@link #later}, found with {@link #await} and
 * {@link #find}, and their buttons pressed with {@link #press}.
 */
public abstract class WindowTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected File ws;

	protected MainWindow window;

	@Before
	public void openWorkspace() throws Exception {
		ws = folder.newFolder("ws");
		try (Stream<Path> files = Files.list(new File("../example").toPath())) {
			for (Path f : (Iterable<Path>) files::iterator)
				Files.copy(f, ws.toPath().resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
		}
		EventQueue.invokeAndWait(() -> window = new MainWindow());
		window.setWorkspace(ws);
	}

	@After
	public void closeWindows() throws Exception {
		EventQueue.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/** Runs a menu command of the window as the menu does, without waiting for its dialogs. */
	protected void menu(String key) {
		later(() -> window.actionPerformed(new java.awt.event.ActionEvent(window, 0, key)));
	}

	protected static void later(Runnable r) {
		EventQueue.invokeLater(r);
	}

	protected static void onEdt(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	protected static void until(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out");
	}

	/** The first showing window of that type holding a component of the given type. */
	protected static <T extends Window> T await(Class<T> type, Class<? extends Component> holding) throws Exception {
		List<T> found = new ArrayList<T>();
		until(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing() && find(w, holding, null) != null) {
					found.add(type.cast(w));
					return true;
				}
			return false;
		});
		return found.get(0);
	}

	/** The first component of that type, and with that text when it is a button. */
	protected static <T extends Component> T find(Container root, Class<T> type, String text) {
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
		for (Component c : children) {
			if (type.isInstance(c) && (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))))
				return type.cast(c);
			if (c instanceof Container) {
				T t = find((Container) c, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Presses a button later, as its dialog may be modal. */
	protected static void press(Container root, String text) {
		later(() -> find(root, AbstractButton.class, text).doClick());
	}

	/** Waits for the end of the process a ProcessDialog shows, then closes it. */
	protected static void closeWhenDone(Window processDialog) throws Exception {
		JButton close = find(processDialog, JButton.class, inra.stics.lang.I18n.get("taskDialog.close"));
		until(close::isEnabled);
		onEdt(processDialog::dispose);
	}

	/** How many handles this process holds open on the file (read from /proc/self/fd). */
	protected static long handles(File f) throws Exception {
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(f.getAbsoluteFile().toPath());
				} catch (IOException e) {
					return false;
				}
			}).count();
		}
	}

	protected List<String> tabs() throws Exception {
		List<String> titles = new ArrayList<String>();
		onEdt(() -> {
			for (int i = 0; i < window.files.getTabCount(); i++)
				titles.add(window.files.getTitleAt(i));
		});
		return titles;
	}
}
