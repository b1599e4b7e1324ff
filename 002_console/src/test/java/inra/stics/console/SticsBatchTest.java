/*
 * Runs SticsBatch.main with command-line options against a fresh copy of the example workspace and
 * checks the files it writes, what it prints and what it logs. run routes System.out and
 * System.err into one buffer for the duration of the call, while logOf also attaches a log4j
 * appender to stics.log. lai parses the lai(n) column of a simulation output, and breakDemo
 * truncates a climate file so that USM demo fails.
 */
package inra.stics.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import inra.stics.lang.I18n;
import inra.stics.log.SticsLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Console jobs run through {@link SticsBatch#main}; the working directory is the base folder
 * (config/, plant/), and the jobs on a workspace use a copy of the example workspace.
 */
public class SticsBatchTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File ws;

	@Before
	public void copyExample() throws IOException {
		// The workspace lives inside tmp, so every test starts from an untouched copy that JUnit
		// removes afterwards.
		ws = tmp.newFolder("ws");
		for (File f : new File("../example").listFiles()) {
			Files.copy(f.toPath(), new File(ws, f.getName()).toPath());
		}
	}

	private static void assertLine(File f, String line) throws IOException {
		List<String> lines = Files.readAllLines(f.toPath());
		// The expected text must match a whole line exactly, not a substring.
		assertTrue(f.getName() + " lacks '" + line + "'", lines.contains(line));
	}

	private String run(String... args) {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Both streams share one auto-flushing buffer, so output from out and err ends up in one
		// string in the order it was written.
		PrintStream capture = new PrintStream(printed, true);
		System.setOut(capture);
		System.setErr(capture);
		try {
			SticsBatch.main(args);
		} finally {
			// The streams are restored in finally so that a throwing main cannot leave them
			// redirected for later tests.
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString();
	}

	/** What the jobs of one run write to stics.log. */
	private String logOf(String... args) {
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		// SticsLog configures log4j once, which drops appenders added before
		SticsLog.getInstance();
		Logger.getLogger("stics.log").addAppender(appender);
		try {
			run(args);
		} finally {
			// Removed after the run so the appender does not collect the logs of later tests.
			Logger.getLogger("stics.log").removeAppender(appender);
		}
		return log.toString();
	}

	@Test
	public void noOptionOrUnknownOptionPrintsEveryHelp() {
		SticsBatch batch = new SticsBatch();
		// An empty argument list and an unknown option must each print one "option : help" entry
		// for every valid option.
		for (String printed : new String[] { run(), run("--unknown") }) {
			for (String option : batch.validOptions) {
				assertTrue(option, printed.contains(option + " : " + batch.help.get(option)));
			}
		}
	}

	/** The old workspace of 001_stics's test data (the tests run in 001_stics/base). */
	@Test
	public void convertFilesThenRunAConvertedUsm() throws Exception {
		// This local folder shadows the field, so the conversion works on its own folder, apart
		// from the example copy.
		File ws = tmp.newFolder("oldws");
		for (File file : new File("../src/test/resources/oldws").listFiles()) {
			Files.copy(file.toPath(), new File(ws, file.getName()).toPath());
		}
		String printed = run("--convert-files", ws.getPath());
		for (String name : new String[] { "plant/crop_plt.xml", "crop_tec.xml", "site_sta.xml", "param_gen.xml",
				"sols.xml", "usms.xml", "demo_ini.xml" }) {
			assertTrue(printed, printed.contains(new File(ws, name).getAbsolutePath()));
		}
		// The converted workspace must be usable directly by --run.
		run("--run", ws.getPath(), "demo");
		assertTrue(new File(ws, "mod_sdemo.sti").isFile());
	}

	@Test
	public void generateTxtWritesTheInputsOfATwoPlantUsm() throws IOException {
		run("--generate-txt", ws.getPath(), "mixed");

		assertLine(new File(ws, "new_travail.usm"), "legume_tec.xml");
		assertLine(new File(ws, "ficplt1.txt"), "tdmin 0");
		assertLine(new File(ws, "ficplt2.txt"), "tdmin 2");
		assertLine(new File(ws, "fictec1.txt"), "julapI 125");
		assertLine(new File(ws, "fictec2.txt"), "ratiol 0.6");
		assertLine(new File(ws, "station.txt"), "latitude 48.8");
		assertLine(new File(ws, "ficini.txt"), "lai0_2 0.2");
		assertLine(new File(ws, "param.sol"), "nomsol solB");
		assertLine(new File(ws, "tempopar.sti"), "beta 1.4");
		assertLine(new File(ws, "tempoparv6.sti"), "newparam1 0.5");
		// a crop over two years reads both climate years
		assertEquals(365 + 366, Files.readAllLines(new File(ws, "climat.txt").toPath()).size());
	}

	@Test
	public void generateFileTxtWritesOneFileInTheCurrentFolder() throws IOException {
		String[][] cases = {
				{"plant/crop_plt.xml", null, "ficplt1_crop_plt.txt", "phobase 6.3"},
				{"crop_tec.xml", null, "fictec1_crop_tec.txt", "doseI 15"},
				{"demo_ini.xml", null, "ficini_demo_ini.txt", "hinit 20 20 0 0 0"},
				{"site_sta.xml", null, "station_site_sta.txt", "zr 2.5"},
				{"sols.xml", "solA", "param_solA.sol", "layer 2 60 22 1.4"},
				{"usms.xml", "demo", "new_travail.usm", "demo_ini.xml"}};
		for (String[] c : cases) {
			// A plant/ path stays relative and resolves against the working directory; the other
			// inputs come from the workspace.
			String input = c[0].startsWith("plant/") ? c[0] : new File(ws, c[0]).getPath();
			// The text file is written in the current folder, so it is resolved there and deleted
			// in finally to keep that folder unchanged.
			File generated = new File(c[2]).getAbsoluteFile();
			try {
				// c[1] is the extra argument for files holding several entries, either a soil name
				// or a USM name.
				String printed = c[1] == null ? run("--generate-file-txt", input)
						: run("--generate-file-txt", input, c[1]);
				assertTrue(printed, printed.contains("Text file generated : " + generated.getPath()));
				assertLine(generated, c[3]);
			} finally {
				generated.delete();
			}
		}
	}

	@Test
	public void unknownUsmIsReportedThroughTheLog() {
		String log = logOf("--generate-txt", ws.getPath(), "nosuch");
		assertTrue(log, log.contains("Error during usm generation"));
	}

	/** The lai(n) column of mod_s&lt;usm&gt;.sti, one value per simulated day. */
	private float[] lai(String usm) throws IOException {
		List<String> rows = Files.readAllLines(new File(ws, "mod_s" + usm + ".sti").toPath());
		assertEquals("ian;mo;jo;jul;lai(n);masec(n)", rows.get(0));
		// Row 0 is the header, so there is one value per remaining row.
		float[] lai = new float[rows.size() - 1];
		for (int i = 1; i < rows.size(); i++) {
			lai[i - 1] = Float.parseFloat(rows.get(i).split(";")[4]);
		}
		return lai;
	}

	/** Drops the days 100 to 130 of 1995, so the model fails on USM demo only. */
	private void breakDemo() throws IOException {
		Path climate = new File(ws, "site.1995").toPath();
		List<String> lines = Files.readAllLines(climate);
		// subList(99, 130) removes list indices 99 to 129, which are 31 lines, the 100th through
		// the 130th.
		lines.subList(99, 130).clear();
		Files.write(climate, lines);
	}

	@Test
	public void runOneUsm() throws IOException {
		String printed = run("--run", ws.getPath(), "demo");
		assertTrue(printed, printed.contains(new File(ws, "mod_bdemo.sti").getAbsolutePath()));
		float[] lai = lai("demo");
		// The 31 values are the days 100 to 130.
		assertEquals(31, lai.length);
		assertEquals(0.0095f, lai[0], 1e-6);

		// Again from a base folder whose path holds a space, as in common install locations.
		String base = System.getProperty("user.dir");
		Path spaced = Files.createSymbolicLink(new File(tmp.getRoot(), "base folder").toPath(), new File(base).toPath());
		// The first output is deleted so that the length checked below can only come from the
		// second run.
		Files.delete(new File(ws, "mod_sdemo.sti").toPath());
		System.setProperty("user.dir", spaced.toString());
		try {
			run("--run", ws.getPath(), "demo");
		} finally {
			// user.dir is restored in finally so later tests do not run from the symbolic link.
			System.setProperty("user.dir", base);
		}
		assertEquals(31, lai("demo").length);
	}

	@Test
	public void runAllUsmsGoesOnAfterAFailure() throws IOException {
		breakDemo();
		// With demo broken, running every USM still finishes mixed, giving 101 days, while demo
		// leaves no mod_bdemo.sti.
		String printed = run("--run", ws.getPath());
		assertTrue(printed, printed.contains(SticsBatch.ERR_RUN + "demo"));
		assertFalse(new File(ws, "mod_bdemo.sti").exists());
		assertEquals(101, lai("mixed").length);
	}

	@Test
	public void runSuccessiveCarriesOn() throws IOException {
		run("--run-successive", ws.getPath(), "demo", "mixed");
		float[] demo = lai("demo");
		// (?s) lets .* cross line breaks and \R matches any line break, so this checks for a
		// ":codesuite" line directly followed by a line "1".
		assertTrue(Files.readString(new File(ws, "new_travail.usm").toPath()).matches("(?s).*:codesuite\\R1\\R.*"));
		// mixed's first LAI exceeding demo's last shows that the second run starts from where the
		// first ended.
		assertTrue(lai("mixed")[0] > demo[demo.length - 1]);
	}

	@Test
	public void modelFailureIsReported() throws IOException {
		breakDemo();
		String log = logOf("--run", ws.getPath(), "demo");
		// A failing model run is reported in stics.log with the exe.badExitValue message.
		assertTrue(log, log.contains(I18n.get("exe.badExitValue")));
	}
}
