package inra.stics.main;

import java.io.File;

/**
 * The Class SticsFiles64.
 */
public class SticsFiles64 extends SticsFiles {
	
	/**
	 * Gets the soil file.
	 *
	 * @param defaultPath the default path
	 * @return Emplacement fichier SOL
	 * @see inra.stics.main.SticsFiles#getSoilFile()
	 */
	@Override
	public File getSoilFile(File defaultPath) {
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
		// This layout has no plant directory; callers get null.
		return null;
	}

	/**
	 * Gets the usm file opti in the current working directory.
	 *
	 * @param suffix the follow type
	 * @return File Path for Optimization file : OPTIM
	 */
	public File getUsmFileOpti(String suffix) {
		// A null suffix falls back to the plain new_travail.usm in the working directory.
		if (suffix != null)
			return this.getUsmFileOpti(getCurrentWorkingDirectory(), suffix);
		return getUsmFile();
	}

	/**
	 * Get usm file.
	 *
	 * @param path the path
	 * @return File Path for usm file
	 */
	@Override
	public File getUsmFile(File path) {
		return new File(path, "new_travail.usm");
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
		// The suffix is inserted as is; example: "_opt" gives new_travail_opt.usm.
		return new File(path, "new_travail" + followType + ".usm");
	}

	@Override
	public File getParamDir() {
		// This layout has no parameter directory; both overloads return null.
		return null;
	}

	@Override
	public File getParamDir(String param) {
		return null;
	}

}
