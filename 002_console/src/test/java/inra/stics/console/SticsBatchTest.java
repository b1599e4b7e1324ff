package inra.stics.console;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SticsBatchTest {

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
}
