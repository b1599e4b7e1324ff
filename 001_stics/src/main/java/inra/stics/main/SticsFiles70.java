/*
 * Builds the paths of the model's input, parameter and update files, and loads the XML ones as DOM
 * documents checked against a schema named by its .xsd file. usms.xml and sols.xml are resolved in
 * a working directory that is either passed in or taken from getCurrentWorkingDirectory(). General
 * parameters and the plant folder go through checkFileFirstIn, with Settings.getDirectory() given
 * before the config or base directory. Update files sit in the base directory, and the inputs and
 * outputs CSV files in the config directory.
 */
package inra.stics.main;

import inra.stics.log.SticsLog;
import inra.stics.tools.XMLTools;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class SticsFiles70 extends SticsFiles {

	public Document getInitializationDocument(File file) throws ParserConfigurationException, SAXException, IOException {
		return XMLTools.getDocument(file, XMLTools.createSchema("ini.xsd"));
	}
	
	public File getParameterFile () {
		// Settings.getDirectory() is passed before getConfigDir(), so the argument order sets
		// which directory checkFileFirstIn tries first.
		return checkFileFirstIn("param_gen.xml", Settings.getDirectory(), SticsFiles.getConfigDir());
	}
	
	public File getNewParameterFile() {
		return checkFileFirstIn("param_newform.xml", Settings.getDirectory(), SticsFiles.getConfigDir());
	}
	
	@Override
	public File getUsmFile (File currentWorkingDir) {
		return new File (currentWorkingDir, "usms.xml");
	}
	
	public File createUsmEmptyFile(File currentWorkingDirectory) throws IOException {
		File usmFile = getUsmFile(currentWorkingDirectory);
		// The same charset name feeds the writer and the XML declaration below, so the declared
		// encoding matches the bytes written; an existing usms.xml is truncated and replaced by an
		// empty usms root.
		PrintWriter out = new PrintWriter(usmFile, SticsFiles.getDefaultCharset());
		out.println("<?xml version=\"1.0\" encoding=\"" + getDefaultCharset() + "\"?>");
		out.println("<usms>");
		out.println("</usms>");
		out.close();

		return usmFile;
	}
	
	public Document getUsmDocument(File workingDir) throws ParserConfigurationException, SAXException, IOException {
		return XMLTools.getDocument(getUsmFile(workingDir), XMLTools.createSchema("usms.xsd"));
	}
	
	public Document getUsmDocument() throws ParserConfigurationException, SAXException, IOException {
		// The no-argument variants read from getCurrentWorkingDirectory(), so they follow
		// whichever directory is current at call time.
		return getUsmDocument(getCurrentWorkingDirectory());
	}  
	
	@Override
	public File getSoilFile (File currentWorkingDir) {
		return new File (currentWorkingDir, "sols.xml");
	}
	
	public Document getSoilDocument(File workingDir) throws ParserConfigurationException, SAXException, IOException {
		return XMLTools.getDocument(getSoilFile(workingDir), XMLTools.createSchema("sols.xsd"));
	}
	
	public Document getSoilDocument() throws ParserConfigurationException, SAXException, IOException {
		return getSoilDocument(getCurrentWorkingDirectory());
	}
	
	@Override
	public File getPlantDir () {
		return checkFileFirstIn("plant", Settings.getDirectory(), SticsFiles.getBaseDir());
	}
	
	@Override
	public File getParamDir () {
		return getParamDir("param_gen.xml");
	}
	
	@Override
	public File getParamDir(String generalParamName) {
		// Yields the folder that holds the general parameter file found by checkFileFirstIn, e.g.
		// getParamDir() resolves param_gen.xml and returns its parent.
		return checkFileFirstIn(generalParamName, Settings.getDirectory(), SticsFiles.getConfigDir()).getParentFile();
	}
	
	private File getUpdateFile(String fileExtention) {
		// Builds maj_<ext>.txt in the base directory, e.g. getSoilUpdateFile() gives maj_sol.txt.
		return new File(SticsFiles.getBaseDir(), "maj_" + fileExtention + ".txt");
	}
	
	public File getParamUpdateFile() {
		return getUpdateFile("par");
	}

	public File getPlantUpdateFile() {
		return getUpdateFile("plt");
	}

	public File getTecUpdateFile() {
		return getUpdateFile("tec");
	}
	
	public File getSoilUpdateFile() {
		return getUpdateFile("sol");
	}
	
	public File getObsUpdateFile() {
		return getUpdateFile("obs");
	}
	
	public File getClimUpdateFile() {
		return getUpdateFile("clim");
	}
	
	public File getInputParamFile(){
		return new File(getConfigDir(), "inputs.csv");
	}
	
	public File getOutputVarFile(){
		File f = new File(getConfigDir(), "outputs.csv");
		// Logs the resolved path on every call.
		SticsLog.info("Return output file : "+f);
		return f;
	}
	
	@Override
	public File getUsmFileOpti(File currentWorkingDir, String fileName)   {
		// Resolves to usms.xml in the given directory, the same file getUsmFile returns.
		return  getUsmFile(currentWorkingDir);
	}
}
