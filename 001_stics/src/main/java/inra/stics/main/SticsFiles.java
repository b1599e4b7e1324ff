package inra.stics.main;

import inra.stics.log.SticsLog;

import java.io.File;

/**
 * The Class SticsFiles.
 */
public abstract class SticsFiles {
	
	/** The bin folder name. */
	protected static String BIN_FOLDER = "bin";

	/**
	 * Shared instances, one per file layout.
	 */
	public static final SticsFiles62 _62 = new SticsFiles62();
	public static final SticsFiles64 _64 = new SticsFiles64();
	public static final SticsFiles70 _70 = new SticsFiles70();

	/**
	 * Looks for a file in the working directory first, then falls back to the
	 * secondary directory.
	 * 
	 * @param filename the filename
	 * @param workingDirectory the working directory
	 * @param secondaryDirectory the secondary directory
	 * @return file to check
	 */
	public static File checkFileFirstIn(String filename, File workingDirectory, File secondaryDirectory) {
		// The working-directory copy takes priority; the fallback is returned without checking
		// that it exists. Both outcomes are logged as user actions. A null working directory
		// resolves the name against user.dir.
		File file = new File(workingDirectory, filename);
		if (file.exists()) {
			SticsLog.logUserAction("File " + filename + " found in workspace, it will be used instead of default file.");
			return file;
		}
		SticsLog.logUserAction(
				"File " + filename + " hasn't been found in workspace, default file will be used (" + secondaryDirectory.getAbsoluteFile() + ").");
		return new File(secondaryDirectory, filename);
	}
	
	/**
	 * Gets the bin folder.
	 *
	 * @return the bin folder
	 */
	public static File getBinFolder() {
		// Relative to user.dir, the directory the JVM was started from.
		return new File(System.getProperty("user.dir") + File.separator + BIN_FOLDER);
	}

	/**
	 * Gets the log file.
	 *
	 * @return Emplacement fichier LOG utilisateur
	 */
	public static String getLogFile() {
		// Under logs in the base directory, which is also user.dir.
		return getBaseDir() + File.separator + "logs" + File.separator + "user_log.txt";
	}

	/**
	 * Gets the default charset.
	 *
	 * @return the default charset
	 */
	public static String getDefaultCharset() {
		return "UTF-8";
	}

	// ////////////////////////////////////////////////////////////////////////
	// File REPERTOIRE PLANTS
	// ////////////////////////////////////////////////////////////////////////

	/**
	 * File Path for path liste_plantes.txt.
	 *
	 * @return Emplamement fichier PLANT
	 */
	public abstract File getPlantDir();

	/**
	 * File Path for path param_gen.par.
	 *
	 * @return Emplamement fichier PARAMETERS GENERAUX
	 */
	public abstract File getParamDir();

	/**
	 * File Path for path param_gen.par + follower.
	 *
	 * @param follower the follower
	 * @return Emplacement fichier PARAMETERS simulation
	 */
	public abstract File getParamDir(String follower);

	/**
	 * Gets the base dir.
	 *
	 * @return Emplacement repertoire JAVASTICS
	 */
	public static File getBaseDir() {
		return new File(System.getProperty("user.dir"));
	}

	/**
	 * Gets the current working directory.
	 *
	 * @return Emplacement repertoire de travail
	 */
	public static File getCurrentWorkingDirectory() {
		// Null when no directory was stored; getUsmFile() and getSoilFile() then resolve their
		// file names against user.dir.
		return Settings.getDirectory();
	}

	/**
	 * Get usm file.
	 *
	 * @param path the path
	 * @return Emplacement fichier USM
	 */
	public abstract File getUsmFile(File path);

	/**
	 * File Path for usm file.
	 *
	 * @return Emplacement fichier USM
	 */
	public File getUsmFile() {
		return this.getUsmFile(getCurrentWorkingDirectory());
	}

	/**
	 * Gets the optimization file.
	 *
	 * @param path the path
	 * @param followType the follow type
	 * @return Emplacement fichier OPTIM
	 */
	public abstract File getUsmFileOpti(File path, String followType);

	/**
	 * Get soil file.
	 *
	 * @param path the path
	 * @return File Path for Sol file
	 */
	public abstract File getSoilFile(File path);

	/**
	 * Get soil file.
	 *
	 * @return File Path for Sol file
	 */
	public File getSoilFile() {
		return this.getSoilFile(getCurrentWorkingDirectory());
	}

	/**
	 * Gets the conversion temp dir.
	 *
	 * @return Emplacement temporaire
	 */
	public static File getConversionTempDir() {
		// tmp under the base directory; nothing here creates it.
		return new File(getBaseDir(), "tmp");
	}

	/**
	 * Retourne le repertoire de configuration.
	 *
	 * @return the config dir
	 */
	public static File getConfigDir() {
		// Also holds preferences.xml, which Settings reads and writes.
		return new File(getBaseDir() + File.separator + "config");
	}
}
