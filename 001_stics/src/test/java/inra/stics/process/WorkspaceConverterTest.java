package inra.stics.process;

import static org.junit.Assert.assertEquals;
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
		Files.write(new File(ws, "bad.tec").toPath(), "TA: x\n".getBytes());
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
		SticsLog.getInstance().addSwingAppender(appender);
		WorkspaceConverter converter = new WorkspaceConverter();
		converter.setDirToProcess(ws);
		try {
			converter.start();
		} finally {
			Logger.getLogger("stics.converter.log").removeAppender(appender);
		}
		assertTrue(log.toString(), log.toString().contains("bad.tec : " + new File(ws, "bad.tec").getAbsolutePath()));
		assertTrue(converter.getState().isWarning());
		List<String> written = new ArrayList<String>();
		for (File file : converter.getState().getResultFiles()) {
			written.add(ws.toURI().relativize(file.toURI()).getPath());
		}
		assertEquals(Arrays.asList("plant/crop_plt.xml", "crop_tec.xml", "param_gen.xml", "sols.xml", "site_sta.xml",
				"usms.xml", "demo_ini.xml"), written);
	}

	@Test(timeout = 20000)
	public void shortUsmLineIsSkippedAndTheOthersConverted() throws Exception {
		File ws = tmp.newFolder("oldws");
		for (File file : new File(getClass().getResource("/oldws").toURI()).listFiles()) {
			Files.copy(file.toPath(), new File(ws, file.getName()).toPath());
		}
		Path usm = new File(ws, "usm").toPath();
		String demo = new String(Files.readAllBytes(usm));
		Files.write(usm, ("short" + demo.substring(4, demo.indexOf(" 1 snu")) + "\n" + demo).getBytes());
		WorkspaceConverter converter = new WorkspaceConverter();
		converter.setDirToProcess(ws);
		converter.start();
		String usms = new String(Files.readAllBytes(new File(ws, "usms.xml").toPath()));
		assertTrue(usms, usms.contains("<usm nom=\"demo\">") && usms.trim().endsWith("</usms>"));
	}
}
