/*
 * Runs an external executable for LAI interpolation. The constructor picks the executable name for
 * the operating system and stores its path in Settings. start first writes param.soj into the
 * Settings directory from this object's fields, then calls the inherited runCommand in that
 * directory. On success the file named by sortie in that directory becomes the single result file
 * to open; a TechnicalException from the command is logged and turned into a failure message
 * instead.
 */
package inra.stics.process;

import inra.stics.exception.FunctionalException;
import inra.stics.exception.TechnicalException;
import inra.stics.log.SticsLog;
import inra.stics.main.Settings;
import inra.stics.main.SticsFiles;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class LaiInterpolation extends SingleProcess {

	/**
	 * Values written into param.soj; they default to empty text, except P1 to P5, which default to
	 * "0", and cult, which defaults to "1".
	 */
	String levee = "";
	String base = "";
	String sortie = "";
	String clim = "";  
	String clim2 = ""; 
	String obs = "";  
	String P1 = "0";  
	String P2 = "0";  
	String P3 = "0";  
	String P4 = "0";  
	String P5 = "0";  
	String cult = "1"; 

	/**
	 * Written after P1 to P5 on the same lines; until set they are null and print as the word
	 * null.
	 */
	String paramValue1; 
	String paramValue2; 
	String paramValue3; 
	String paramValue4; 
	String paramValue5; 

	public String getParamValue1() {
		return paramValue1;
	}
	public void setParamValue1(String paramValue1) {
		this.paramValue1 = paramValue1;
	}
	public String getParamValue2() {
		return paramValue2;
	}
	public void setParamValue2(String paramValue2) {
		this.paramValue2 = paramValue2;
	}
	public String getParamValue3() {
		return paramValue3;
	}
	public void setParamValue3(String paramValue3) {
		this.paramValue3 = paramValue3;
	}
	public String getParamValue4() {
		return paramValue4;
	}
	public void setParamValue4(String paramValue4) {
		this.paramValue4 = paramValue4;
	}
	public String getParamValue5() {
		return paramValue5;
	}
	public void setParamValue5(String paramValue5) {
		this.paramValue5 = paramValue5;
	}

	String command;
	/**
	 * The path is resolved against SticsFiles.getBinFolder and stored with Settings.setExecutable.
	 * If canonical resolution fails, no path is stored and construction still completes.
	 */
	public LaiInterpolation(){

		if (Settings.isUnixSystem()) {
			command =  "ajustJavaStics";
		} else if (Settings.isMacSystem()){
			command = "ajustJavaStics_mac";
		} else {
			command = "ajustJavaStics.exe";
		}
		SticsLog.info("Lai interpolation exe ... " + System.getProperty("os.name") + "   " + command);
		try {
			Settings.setExecutable(new File(SticsFiles.getBinFolder(), command).getCanonicalPath());
		} catch (IOException e) {
			
		}
	}
	
	@Override
	public String getProcessName() {
		return "LAI interpolation";
	}

	@Override
	public void start() throws FunctionalException, TechnicalException {
		// init runs outside the try, so its TechnicalException leaves start without setting
		// progress or notifying listeners; any other exception from runCommand passes through
		// after the finally block runs.
		init();
		try {
			runCommand(command, Settings.getDirectory());
			this.getState().setSuccess(true);
			ArrayList <File> resultFiles = new ArrayList <File> ();
			resultFiles.add(new File(Settings.getDirectory(), 	this.sortie));
			this.getState().setOpenFiles(true).setResultFiles(resultFiles);
		} catch (TechnicalException e) {
			SticsLog.error(e);
			this.getState().setSuccess(false);
			this.getState().addMessage(e.getMsgToDisplay());
		} finally {
			// Progress is forced to 100 on both outcomes, so listeners always see completion.
			getState().setProgress(100);
			updateStatus();
		}
	}


	/**
	 * FileWriter without append truncates any existing param.soj. The twelve lines keep a fixed
	 * order, clim, clim2, obs, sortie, levee, cult, base, then P1 to P5, each followed by a space
	 * and its paramValue, so each setting is identified only by its position.
	 */
	public void init() throws TechnicalException {
		PrintWriter out = null;
		File file = new File(Settings.getDirectory(), "param.soj");
		try {
			out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			out.println(clim);
			out.println(clim2);
			out.println(obs  );        
			out.println(sortie  ); 
			out.println(levee    );
			out.println(cult );
			out.println(base     );
			out.println(P1 + " " + this.paramValue1);
			out.println(P2 + " " + this.paramValue2);
			out.println(P3 + " " + this.paramValue3);
			out.println(P4 + " " + this.paramValue4);
			out.println(P5 + " " + this.paramValue5);
			// PrintWriter keeps its write errors; checkError flushes and reports them.
			if (out.checkError())
				throw new IOException("Write error");
		} catch (IOException e) {
			TechnicalException exception = new TechnicalException("Impossible de générer le fichier " + file, e);
			SticsLog.error(exception);
			throw exception;
		} finally {
			if (out != null) out.close();
		}
	}
	public String getLevee() {
		return levee;
	}
	public void setLevee(String levee) {
		this.levee = levee;
	}
	public String getBase() {
		return base;
	}
	public void setBase(String base) {
		this.base = base;
	}
	public String getSortie() {
		return sortie;
	}
	public void setSortie(String sortie) {
		this.sortie = sortie;
	}
	public String getClim() {
		return clim;
	}
	public void setClim(String clim) {
		this.clim = clim;
	}
	public String getClim2() {
		return clim2;
	}
	public void setClim2(String clim2) {
		this.clim2 = clim2;
	}
	public String getObs() {
		return obs;
	}
	public void setObs(String obs) {
		this.obs = obs;
	}
	public String getP1() {
		return P1;
	}
	public void setP1(String p1) {
		P1 = p1;
	}
	public String getP2() {
		return P2;
	}
	public void setP2(String p2) {
		P2 = p2;
	}
	public String getP3() {
		return P3;
	}
	public void setP3(String p3) {
		P3 = p3;
	}
	public String getP4() {
		return P4;
	}
	public void setP4(String p4) {
		P4 = p4;
	}
	public String getP5() {
		return P5;
	}
	public void setP5(String p5) {
		P5 = p5;
	}
	public String getCult() {
		return cult;
	}
	public void setCult(String cult) {
		this.cult = cult;
	}
}
