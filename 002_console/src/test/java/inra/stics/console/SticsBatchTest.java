package inra.stics.console;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SticsBatchTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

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

	/** The old workspace of 001_stics's test data (the tests run in 001_stics/base). */
	@Test
	public void convertFilesThenRunAConvertedUsm() throws Exception {
		File ws = tmp.newFolder("oldws");
		for (File file : new File("../src/test/resources/oldws").listFiles()) {
			Files.copy(file.toPath(), new File(ws, file.getName()).toPath());
		}
		String printed = run("--convert-files", ws.getPath());
		for (String name : new String[] { "plant/crop_plt.xml", "crop_tec.xml", "site_sta.xml", "param_gen.xml",
				"sols.xml", "usms.xml", "demo_ini.xml" }) {
			assertTrue(printed, printed.contains(new File(ws, name).getAbsolutePath()));
		}
		run("--run", ws.getPath(), "demo");
		assertTrue(new File(ws, "mod_sdemo.sti").isFile());
	}
}
