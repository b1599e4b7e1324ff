/*
 * Each test copies the old-format workspace resource oldws into a temporary folder, adds or
 * rewrites one input, runs WorkspaceConverter on it through start(), and checks the XML files
 * written, the warning flag of the converter's state and its list of result files. Each copy is
 * made in a new temporary folder, so the tests do not see each other's files.
 */
package inra.stics.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import inra.stics.log.SticsLog;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WorkspaceConverterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void unreadableFileIsReportedAndTheOthersConverted() throws Exception {
		File ws = tmp.newFolder("oldws");
		for (File file : new File(getClass().getResource("/oldws").toURI()).listFiles()) {
			Files.copy(file.toPath(), new File(ws, file.getName()).toPath());
		}
		// A tec file with a single line that the other inputs do not have.
		Files.write(new File(ws, "bad.tec").toPath(), "TA: x\n".getBytes());
		StringWriter log = new StringWriter();
		// Each log message becomes one line of the StringWriter; the appender is added through
		// SticsLog and removed in the finally block from the converter's logger.
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
		SticsLog.getInstance().addSwingAppender(appender);
		WorkspaceConverter converter = new WorkspaceConverter();
		converter.setDirToProcess(ws);
		try {
			converter.start();
		} finally {
			Logger.getLogger("stics.converter.log").removeAppender(appender);
		}
		// The log line names bad.tec followed by its absolute path.
		assertTrue(log.toString(), log.toString().contains("bad.tec : " + new File(ws, "bad.tec").getAbsolutePath()));
		assertTrue(converter.getState().isWarning());
		List<String> written = new ArrayList<String>();
		for (File file : converter.getState().getResultFiles()) {
			// Relativizing against the workspace URI keeps the plant subfolder in the path.
			written.add(ws.toURI().relativize(file.toURI()).getPath());
		}
		// The order of the written files is checked too, and bad.tec adds none.
		assertEquals(Arrays.asList("plant/crop_plt.xml", "crop_tec.xml", "param_gen.xml", "sols.xml", "site_sta.xml",
				"usms.xml", "demo_ini.xml"), written);
	}

	private File oldWorkspace() throws Exception {
		File ws = tmp.newFolder("oldws");
		for (File file : new File(getClass().getResource("/oldws").toURI()).listFiles()) {
			Files.copy(file.toPath(), new File(ws, file.getName()).toPath());
		}
		return ws;
	}

	private static String read(File file) throws Exception {
		// Decoded with the platform's default charset.
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void twoPlantUsmTakesItsCropYearFromItsOwnField() throws Exception {
		File ws = oldWorkspace();
		// name, climate files, start and end days, crop year 0, soil 1, then the water, nitrate and
		// ammonium layers and the two plants
		Files.write(new File(ws, "usma").toPath(), ("mixed site.1995 site.1996 300 400 0 1 24 22 0 0 0 30 12 0 0 0 1 0 0 0 0"
				+ " crop.tec crop.plt null 0 0 0 0 0 0 0 0 0 0 0 snu"
				+ " crop.tec crop.plt null 0 0 0 0 0 0 0 0 0 0 0 lev\n").getBytes());
		WorkspaceConverter converter = new WorkspaceConverter();
		converter.setDirToProcess(ws);
		converter.start();
		String usms = read(new File(ws, "usms.xml"));
		// Soil number 1 must come out as solA and the crop year as the 0 of the usm line.
		assertTrue(usms, usms.contains("<nomsol>solA</nomsol>") && usms.contains("<culturean>0</culturean>"));
	}

	@Test
	public void observationFilesKeepEmptyValuesInPlaceAndAFailureIsReported() throws Exception {
		File ws = oldWorkspace();
		Files.write(new File(ws, "demo.obs").toPath(), "ian;mo;jo;jul;lai(n);masec(n)\n1995;4;15;105;;0.5\n".getBytes());
		// An empty observation file must give no Sempty.xml and raise a warning.
		Files.write(new File(ws, "empty.obs").toPath(), new byte[0]);
		WorkspaceConverter converter = new WorkspaceConverter();
		converter.setDirToProcess(ws);
		converter.start();
		String obs = read(new File(ws, "Sdemo.xml"));
		// The empty lai(n) cell stays an empty element, so masec(n) keeps its own value 0.5.
		assertTrue(obs, obs.contains("<var nom=\"lai(n)\"></var>") && obs.contains("<var nom=\"masec(n)\">0.5</var>"));
		assertTrue(converter.getState().isWarning());
		assertTrue(converter.getState().getResultFiles().contains(new File(ws, "Sdemo.xml")));
		assertFalse(converter.getState().getResultFiles().contains(new File(ws, "Sempty.xml")));
	}

	@Test
	public void aVarietyInsideAnOptionChoiceTakesOnlyItsOwnLines() throws Exception {
		File ws = oldWorkspace();
		// the choice "yes" holds 3 lines: the variety block, its one "M" line and its one parameter
		Files.write(new File(ws, "crop.plt").toPath(), ("F: development\nO: photoperiodic plant 2\nM1: yes 3\nM2: no 0\n"
				+ "codephot 1\nTV: varieties 1\nM1: v1 1\nM1: phobase 6.3\n").getBytes());
		WorkspaceConverter converter = new WorkspaceConverter();
		converter.setDirToProcess(ws);
		converter.start();
		// No warning: the variety's lines stay inside the option choice.
		assertFalse(converter.getState().isWarning());
		String plt = read(new File(ws, "plant/crop_plt.xml"));
		assertTrue(plt, plt.contains("nom=\"phobase\">6.3</param>"));
	}

	/**
	 * The test fails if the conversion takes more than 20 seconds.
	 */
	@Test(timeout = 20000)
	public void shortUsmLineIsSkippedAndTheOthersConverted() throws Exception {
		File ws = tmp.newFolder("oldws");
		for (File file : new File(getClass().getResource("/oldws").toURI()).listFiles()) {
			Files.copy(file.toPath(), new File(ws, file.getName()).toPath());
		}
		Path usm = new File(ws, "usm").toPath();
		String demo = new String(Files.readAllBytes(usm));
		// substring(4) drops "demo" and the line is cut before " 1 snu": "demo site..." becomes
		// "short site...", put above the whole original file.
		Files.write(usm, ("short" + demo.substring(4, demo.indexOf(" 1 snu")) + "\n" + demo).getBytes());
		WorkspaceConverter converter = new WorkspaceConverter();
		converter.setDirToProcess(ws);
		converter.start();
		String usms = new String(Files.readAllBytes(new File(ws, "usms.xml").toPath()));
		// demo is still converted and the file still ends with its closing tag.
		assertTrue(usms, usms.contains("<usm nom=\"demo\">") && usms.trim().endsWith("</usms>"));
	}
}
