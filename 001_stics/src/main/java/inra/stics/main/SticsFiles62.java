package inra.stics.main;

import java.io.File;

/**
 * The Class SticsFiles62.
 */
public class SticsFiles62 extends SticsFiles {
	
	/**
	 * Gets the parameter file.
	 *
	 * @param defaultPath the default path
	 * @return Emplacement fichier PARAM.PAR
	 */
	public File getParameterFile(File defaultPath) {
		// Looks first in the stored working directory, not in defaultPath; defaultPath is only the
		// fallback.
		return checkFileFirstIn("param.par", Settings.getDirectory(), defaultPath);
	}

	/**
	 * Get usm file.
	 *
	 * @param path the path
	 * @return File Path for USM file
	 */
	@Override
	public File getUsmFile(File path) {
		return new File(path, "usm");
	}

	/**
	 * Gets the soil file.
	 *
	 * @param defaultPath the default path
	 * @return the soil file
	 * @see inra.stics.main.SticsFiles#getSoilFile()
	 */
	@Override
	public File getSoilFile(File defaultPath) {
		// param.sol sits directly in the given directory.
		return new File(defaultPath, "param.sol");
	}

	/**
	 * Gets the plant dir.
	 *
	 * @return the plant dir
	 * @see inra.stics.main.SticsFiles#getPlantDir()
	 */
	@Override
	public File getPlantDir() {
		// Plant files are read from the base directory in this layout.
		return getBaseDir();
	}

	/**
	 * Gets the usm file opti.
	 *
	 * @param path the path
	 * @param followType the follow type
	 * @return File Path for Optimization file : OPTIM
	 */
	@Override
	public File getUsmFileOpti(File path, String followType) {
		// followType is ignored; this gives the same file as getUsmFile(path).
		return new File(path, "usm");
	}

	/**
	 * Gets the associated usm file.
	 *
	 * @param defaultPath the default path
	 * @return Emplacement fichier USM associe
	 */
	public File getUsmAssociatedFile(File defaultPath) {
		// The associated usm file, usma, sits beside usm in the given directory.
		return new File(defaultPath, "usma");
	}

	@Override
	public File getParamDir() {
		// This layout has no parameter directory; callers get null from both overloads.
		return null;
	}

	@Override
	public File getParamDir(String param) {
		return null;
	}
}
