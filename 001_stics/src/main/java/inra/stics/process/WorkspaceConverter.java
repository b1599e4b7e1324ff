package inra.stics.process;

import inra.stics.exception.ConvertException;
import inra.stics.exception.FunctionalException;
import inra.stics.exception.TechnicalException;
import inra.stics.lang.I18n;
import inra.stics.log.SticsLog;
import inra.stics.main.SticsFiles;
import inra.stics.tools.FileUtilities;
import inra.stics.tools.SticsFileConverter;
import inra.stics.tools.TxtToXml;
import inra.stics.tools.USMtoXML;
import inra.stics.tools.XMLTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Converts a workspace of the previous text format into the XML workspace, in the same directory:
 * <ul>
 * <li>tagged text parameter files with {@link SticsFileConverter}: <code>x.plt</code> to
 * <code>x_plt.xml</code>, <code>x.tec</code> to <code>x_tec.xml</code>, <code>x.sta</code> to
 * <code>x_sta.xml</code>, <code>x.par</code> to <code>x_gen.xml</code>; the plant files go to the
 * folder <code>plant</code>, where the runs look for them first,
 * <li>the soils of <code>param.sol</code> into <code>sols.xml</code> (see {@link #convertSoils}),
 * <li>the USM tables <code>usm</code> and <code>usma</code> with {@link USMtoXML}, into a new
 * <code>usms.xml</code> and one <code>&lt;usm&gt;_ini.xml</code> per USM,
 * <li>the observation files <code>x.obs</code> with {@link TxtToXml} into <code>Sx.xml</code>; the
 * text files stay, as the runs read them.
 * </ul>
 * Climate files keep their names. A file that fails is
 * reported in the converter log and the conversion goes on with the next one. At the end the
 * state lists the files written.
 */
public class WorkspaceConverter extends AbstractProcess {

	/** Extension of the old parameter files, suffix of the XML file, root element of the XML file. */
	private static final String[][] PARAMETER_FILES = {
		{ "plt", "_plt.xml", "fichierplt" },
		{ "tec", "_tec.xml", "fichiertec" },
		{ "sta", "_sta.xml", "fichiersta" },
		{ "par", "_gen.xml", "fichierpar" },
		{ "obs" } };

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
		File soils = SticsFiles._62.getSoilFile(dir);
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			if (file.isFile() && (file.equals(soils) || rowOf(FileUtilities.getExtension(file)) != null)) {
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
				if (file.equals(soils)) {
					output = convertSoils(file, SticsFiles._70.getSoilFile(dir));
				} else if (extension.equals("obs")) {
					output = new File(dir, "S" + FileUtilities.getFileName(file) + ".xml");
					new TxtToXml().convertir(file, output);
				} else {
					String[] row = rowOf(extension);
					output = new File(dir, FileUtilities.getFileName(file) + row[1]);
					new SticsFileConverter(file, row[2], row[1]).process();
					if (extension.equals("plt")) {
						output = moveTo(output, new File(dir, "plant"));
					}
				}
				written.add(output);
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

		SticsLog.logConverterInfo(failed ? "Conversion ended with errors." : "Conversion completed.");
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

	/** Messages go to the converter log only, which the console prints and ProcessDialog shows. */
	private void report(String message, int done, int steps) {
		SticsLog.logConverterInfo(message);
		getState().setProgress(100 * done / steps);
		updateStatus();
	}

	private void reportError(String message) {
		SticsLog.logConverterError(message);
	}

	private static File moveTo(File file, File dir) throws ConvertException {
		File target = new File(dir, file.getName());
		try {
			Files.createDirectories(dir.toPath());
			Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new ConvertException(I18n.get("file.error.writeError", target), e);
		}
		return target;
	}

	/**
	 * Writes the soils of <code>param.sol</code> into <code>sols.xml</code>. The file is tagged
	 * text in blocks of 8 lines, one per soil: the first line holds the soil number and name (as
	 * USMtoXML reads them), then a formalism line <code>F: &lt;name&gt;</code> with the same name
	 * and the soil's parameters and layer table. Each top-level formalism becomes a
	 * <code>&lt;sol nom="name"&gt;</code>, and its layer table the <code>tableau_entete</code> and
	 * <code>tableau</code> rows that <code>sol2txt.xsl</code> reads.
	 */
	private static File convertSoils(File paramSol, File sols) throws ConvertException {
		new SticsFileConverter(paramSol, "sols", "_sol.xml").process();
		File converted = new File(paramSol.getParentFile(), FileUtilities.getFileName(paramSol) + "_sol.xml");
		try {
			Document document = XMLTools.getDocument(converted);
			// the indentation of the converted file, written anew below
			NodeList blanks = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//text()[normalize-space()='']",
					document, XPathConstants.NODESET);
			for (int i = 0; i < blanks.getLength(); i++) {
				blanks.item(i).getParentNode().removeChild(blanks.item(i));
			}
			NodeList all = document.getElementsByTagName("*");
			List<Element> elements = new ArrayList<Element>();
			for (int i = 0; i < all.getLength(); i++) {
				elements.add((Element) all.item(i));
			}
			int layer = 0;
			for (Element element : elements) {
				String name = element.getTagName();
				if (name.equals("formalisme") && element.getParentNode() == document.getDocumentElement()) {
					document.renameNode(element, null, "sol");
				} else if (name.equals("ta")) {
					// the rows take the place of their table
					layer = 0;
					while (element.hasChildNodes()) {
						element.getParentNode().insertBefore(element.getFirstChild(), element);
					}
					element.getParentNode().removeChild(element);
				} else if (name.equals("ta_entete")) {
					document.renameNode(element, null, "tableau_entete");
				} else if (name.equals("intervention")) {
					document.renameNode(element, null, "tableau");
					element.setAttribute("nom", "layer " + ++layer);
				}
			}
			XMLTools.writeXML(sols, document);
		} catch (Exception e) {
			throw new ConvertException(I18n.get("file.error.writeError", sols), e);
		}
		converted.delete();
		return sols;
	}
}
