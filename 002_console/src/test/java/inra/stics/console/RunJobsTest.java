package inra.stics.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import inra.stics.lang.I18n;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The console's run jobs on a copy of the example workspace, with the stand-in model in bin/. */
public class RunJobsTest {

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

	/** The lai(n) column of mod_s&lt;usm&gt;.sti, one value per simulated day. */
	private float[] lai(String usm) throws IOException {
		List<String> rows = Files.readAllLines(new File(ws, "mod_s" + usm + ".sti").toPath());
		assertEquals("ian;mo;jo;jul;lai(n);masec(n)", rows.get(0));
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
		lines.subList(99, 130).clear();
		Files.write(climate, lines);
	}

	@Test
	public void runOneUsm() throws IOException {
		String printed = run("--run", ws.getPath(), "demo");
		assertTrue(printed, printed.contains(new File(ws, "mod_bdemo.sti").getAbsolutePath()));
		float[] lai = lai("demo");
		assertEquals(31, lai.length);
		assertEquals(0.0095f, lai[0], 1e-6);
	}

	@Test
	public void runAllUsmsGoesOnAfterAFailure() throws IOException {
		breakDemo();
		String printed = run("--run", ws.getPath());
		assertTrue(printed, printed.contains(SticsBatch.ERR_RUN + "demo"));
		assertFalse(new File(ws, "mod_bdemo.sti").exists());
		assertEquals(101, lai("mixed").length);
	}

	@Test
	public void runSuccessiveCarriesOn() throws IOException {
		run("--run-successive", ws.getPath(), "demo", "mixed");
		float[] demo = lai("demo");
		assertTrue(Files.readString(new File(ws, "new_travail.usm").toPath()).matches("(?s).*:codesuite\\R1\\R.*"));
		assertTrue(lai("mixed")[0] > demo[demo.length - 1]);
	}

	@Test
	public void modelFailureIsReported() throws IOException {
		breakDemo();
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getLogger("stics.log").addAppender(appender);
		try {
			run("--run", ws.getPath(), "demo");
		} finally {
			Logger.getLogger("stics.log").removeAppender(appender);
		}
		assertTrue(log.toString(), log.toString().contains(I18n.get("exe.badExitValue")));
	}
}
