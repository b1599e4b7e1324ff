package inra.stics.process;

import inra.stics.exception.ConvertException;
import inra.stics.exception.FunctionalException;
import inra.stics.exception.TechnicalException;
import inra.stics.log.SticsLog;
import inra.stics.main.SticsFiles;
import inra.stics.tools.FileUtilities;
import inra.stics.tools.SticsFileConverter;
import inra.stics.tools.TxtToXml;
import inra.stics.tools.USMtoXML;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Converts a workspace of the previous text format into the XML workspace, in the same directory:
 * <ul>
 * <li>tagged text parameter files with {@link SticsFileConverter}: <code>x.plt</code> to
 * <code>x_plt.xml</code>, <code>x.tec</code> to <code>x_tec.xml</code>, <code>x.sta</code> to
 * <code>x_sta.xml</code>, <code>x.par</code> to <code>x_gen.xml</code>,
 * <li>observation files with {@link TxtToXml}: <code>x.obs</code> to <code>Sx.xml</code>,
 * <li>the USM tables <code>usm</code> and <code>usma</code> with {@link USMtoXML}, into a new
 * <code>usms.xml</code> and one <code>&lt;usm&gt;_ini.xml</code> per USM.
 * </ul>
 * A file that fails is reported and the conversion goes on with the next one. At the end the
 * state lists the files written.
 */
public class WorkspaceConverter extends AbstractProcess {

	/** Extension of the old parameter files, suffix of the XML file, root element of the XML file. */
	private static final String[][] PARAMETER_FILES = {
		{ "plt", "_plt.xml", "fichierplt" },
		{ "tec", "_tec.xml", "fichiertec" },
		{ "sta", "_sta.xml", "fichiersta" },
		{ "par", "_gen.xml", "fichierpar" } };

	private File dirToProcess;

	public void setDirToProcess(File dirToProcess) {
		this.dirToProcess = dirToProcess;
	}

	@Override
	public String getProcessName() {
		return "Workspace conversion";
	}

	@Override
	public void start() throws FunctionalException, TechnicalException {
		File dir = dirToProcess;
		if (dir == null || !dir.isDirectory() || !dir.canRead()) {
			throw new FunctionalException("The directory " + dir + " cannot be read.");
		}
		List<File> inputs = new ArrayList<File>();
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			String extension = FileUtilities.getExtension(file);
			if (file.isFile() && (extension.equals("obs") || rowOf(extension) != null)) {
				inputs.add(file);
			}
		}
		File usm = SticsFiles._62.getUsmFile(dir);
		File usma = SticsFiles._62.getUsmAssociatedFile(dir);
		int steps = inputs.size() + (usm.isFile() || usma.isFile() ? 1 : 0);
		int done = 0;
		List<File> written = new ArrayList<File>();
		boolean failed = false;

		for (File file : inputs) {
			String extension = FileUtilities.getExtension(file);
			report("Converting " + file.getName(), done, steps);
			try {
				File output;
				if (extension.equals("obs")) {
					output = new File(dir, "S" + FileUtilities.getFileName(file) + ".xml");
					new TxtToXml().convertir(file, output);
				} else {
					String[] row = rowOf(extension);
					output = new File(dir, FileUtilities.getFileName(file) + row[1]);
					new SticsFileConverter(file, row[2], row[1]).process();
				}
				if (output.isFile()) {
					written.add(output);
				}
			} catch (ConvertException e) {
				failed = true;
				reportError(file.getName() + " : " + e.getMsgToDisplay());
			}
			done++;
		}

		if (usm.isFile() || usma.isFile()) {
			report("Converting the USM table", done, steps);
			List<String> before = Arrays.asList(dir.list());
			try {
				written.add(SticsFiles._70.createUsmEmptyFile(dir));
			} catch (IOException e) {
				throw new TechnicalException(e);
			}
			for (File table : new File[] { usm, usma }) {
				if (table.isFile()) {
					try {
						new USMtoXML(table, dir);
					} catch (RuntimeException e) {
						// USMtoXML reports its own errors in a popup, which fails without a screen.
						failed = true;
						reportError(table.getName() + " : " + e);
					}
				}
			}
			for (String name : dir.list()) {
				if (name.endsWith("_ini.xml") && !before.contains(name)) {
					written.add(new File(dir, name));
				}
			}
		}

		getState().addMessage(failed ? "Conversion ended with errors." : "Conversion completed.");
		getState().setProgress(100).setSuccess(!failed).setWarning(failed);
		getState().setOpenFiles(true).setResultFiles(written);
		updateStatus();
	}

	private static String[] rowOf(String extension) {
		for (String[] row : PARAMETER_FILES) {
			if (row[0].equals(extension)) {
				return row;
			}
		}
		return null;
	}

	private void report(String message, int done, int steps) {
		SticsLog.logConverterInfo(message);
		getState().addMessage(message).setProgress(100 * done / steps);
		updateStatus();
	}

	private void reportError(String message) {
		SticsLog.logConverterError(message);
		getState().addMessage(message);
	}
}
