package inra.stics.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import inra.stics.log.SticsLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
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
		ws = tmp.newFolder("ws");
		for (File f : new File("../example").listFiles()) {
			Files.copy(f.toPath(), new File(ws, f.getName()).toPath());
		}
	}

	private static void assertLine(File f, String line) throws IOException {
		List<String> lines = Files.readAllLines(f.toPath());
		assertTrue(f.getName() + " lacks '" + line + "'", lines.contains(line));
	}

	private String run(String... args) {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(printed, true);
		System.setOut(capture);
		System.setErr(capture);
		try {
			SticsBatch.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString();
	}

	@Test
	public void noOptionOrUnknownOptionPrintsEveryHelp() {
		SticsBatch batch = new SticsBatch();
		for (String printed : new String[] { run(), run("--unknown") }) {
			for (String option : batch.validOptions) {
				assertTrue(option, printed.contains(option + " : " + batch.help.get(option)));
			}
		}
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
			String input = c[0].startsWith("plant/") ? c[0] : new File(ws, c[0]).getPath();
			File generated = new File(c[2]).getAbsoluteFile();
			try {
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
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		// SticsLog configures log4j once, which drops appenders added before
		SticsLog.getInstance();
		Logger.getLogger("stics.log").addAppender(appender);
		try {
			run("--generate-txt", ws.getPath(), "nosuch");
		} finally {
			Logger.getLogger("stics.log").removeAppender(appender);
		}
		assertTrue(log.toString(), log.toString().contains("Error during usm generation"));
	}
}
