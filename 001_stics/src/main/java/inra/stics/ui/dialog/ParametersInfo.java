/*
 * Describes one parameter-file dialog: its file type code, its window title, whether creating new
 * files is allowed and the directory new files go to. Four shared presets cover plant, technical,
 * general and weather-station files. Their titles are looked up through I18n when the class loads,
 * and none of them sets a directory. The copy constructor gives ParametersDialog an instance of
 * its own.
 */
package inra.stics.ui.dialog;

import inra.stics.lang.I18n;

import java.io.File;

/**
 * Information about a parameter dialog: file type, window title and whether
 * new files can be created.
 *
 */
public  class ParametersInfo{
	
	public static String PLT="plt";
	
	public static String TEC="tec";
	
	public static String STA="sta";
	
	public static final ParametersInfo PLANT = new ParametersInfo(true, PLT, I18n.get("menu.input.param.plant"));

	public static final ParametersInfo TECHNICAL =	new ParametersInfo(true,TEC, I18n.get("menu.input.param.technical"));

	/**
	 * A null type selects the general parameter files, and creation is disabled for them.
	 */
	public static final ParametersInfo GENERAL =new ParametersInfo(false,null, I18n.get("menu.input.param.general"));
	
	public static final ParametersInfo WEATHER_STATION = new ParametersInfo(true,STA , I18n.get("menu.input.param.weather"));
	
	private boolean newEnabled;

	private String type;
	
	private String windowName;

	/**
	 * Target directory for new files; it stays null unless given through the four-argument
	 * constructor or setDir.
	 */
	private File dir;
	
	public ParametersInfo(ParametersInfo params) {
		this(params.isNewEnabled(), params.getType(),params.getWindowName(),params.getDir());
	}

	public ParametersInfo( boolean newEnabled,String type, String windowName,File dir){
		this(newEnabled, type,windowName);
		this.dir=dir;
	}
	public ParametersInfo( boolean newEnabled,String type, String windowName){
		this.newEnabled = newEnabled;
		this.type = type;
		this.windowName=windowName;
	}

	public boolean isNewEnabled() {
		return newEnabled;
	}


	public void setNewEnabled(boolean newEnabled) {
		this.newEnabled = newEnabled;
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public String getWindowName() {
		return windowName;
	}


	public void setWindowName(String windowName) {
		this.windowName = windowName;
	}


	public File getDir() {
		return dir;
	}


	public void setDir(File dir) {
		this.dir = dir;
	}
	
	
}
