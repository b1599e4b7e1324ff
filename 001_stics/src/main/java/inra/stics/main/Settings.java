package inra.stics.main;

import inra.stics.exception.SticsException;
import inra.stics.log.SticsLog;
import inra.stics.tools.ModuloSticsInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * La classe Settings permet de definir les preferences utilisateur et les
 * reutiliser d'un redemarrage a l'autre.
 */
public class Settings {

	/**
	 * Booleen a true si le systeme d'execution est de type UNIX. A false dans le
	 * cas contraire.
	 */
	public static boolean isUnixSystem() {
		// Matches the lower-cased os.name; unlike isMacSystem, there is no default if the property
		// is missing.
		return (System.getProperty("os.name").toLowerCase().contains("unix")
				|| System.getProperty("os.name").toLowerCase().contains("linux"));
	}

	public static boolean isMacSystem() {
		String osName = System.getProperty("os.name", "generic").toLowerCase();
		// With the non-short-circuit | both checks run; the result is the same as with ||.
		return osName.contains("mac") | osName.contains("darwin");
	}

	/**
	 * Rend le fichier indique comme executable.
	 *
	 * @param absolutePath the absolute path
	 */
	public static void setExecutable(String absolutePath) {
		try {
			Runtime runtime = Runtime.getRuntime();

			Process process = null;
			String[] cmd = { "chmod", "+x", absolutePath };

			if (isUnixSystem() || isMacSystem()) {
				process = runtime.exec(cmd);
				process.waitFor();
			}
		} catch (IOException | InterruptedException e) {
			return;
		}
	}

	/**
	 * Works on the singleton, not on this instance; remembers and writes the model only when
	 * SAVE_LAST_MODEL is true.
	 */
	public void setModel(ModuloSticsInfo model) {
		Settings s = getInstance();
		if (s.saveLastModel()) {
			s.setLastModel(model);
			s.save();
		}
	}

	/**
	 * Remembers and writes the directory only when SAVE_CURRENT_DIRECTORY is true; otherwise the
	 * call does nothing.
	 */
	public static void setDirectory(File directory) {
		Settings s = getInstance();
		if (s.saveWorkingDir()) {
			s.saveCurrentDirectory(directory);
			s.save();
		}
	}

	public static File getDirectory() {
		return getInstance().getLastDirectory();
	}

	/** The s_instance. */
	private static Settings s_instance;

	/** The s_file. */
	private static File s_file = new File(SticsFiles.getConfigDir(), "preferences.xml");

	/** The default properties. */
	private static Properties s_defaultProperties;

	/*
	 * Liste des noms des preferences.
	 */
	public static final String TOOL_BAR = "viewer.barre.outils";
	public static final String STATUS_BAR = "viewer.barre.etat";
	public static final String MENU_BAR = "viewer.barre.menu";
	public static final String REAL_ZOOM = "viewer.zoom.tailleReelle";
	public static final String FITTED_ZOOM = "viewer.zoom.tailleAdapte";
	public static final String ALWAYS_VISIBLE = "viewer.fenetre.toujoursVisible";
	public static final String FULL_SCREEN = "viewer.fenetre.pleinEcran";
	public static final String SPLASH_SCREEN = "viewer.splash";
	public static final String SAVE_WINDOW_BOUNDS = "window.saveBounds";
	public static final String WINDOW_BOUNDS = "window.bounds";
	public static final String WINDOW_MAXIMIZED = "window.maximized";
	public static final String LOCALE = "langue";
	public static final String SAVE_LAST_MODEL = "model.saveLast";
	public static final String LAST_MODEL = "model.last";
	public static final String MODEL_LIST = "model.list";
	public static final String SAVE_CURRENT_DIRECTORY = "workingDirectory.saveCurrent";
	public static final String CURRENT_DIRECTORY = "workingDirectory.current";
	public static final String CONVERT_FILE_ENABLED = "convert.file.enabled";
	public static final String CLIMATIC_COLUMN_SAVED = "clim.col.saved";

	/** The properties. */
	private Properties properties;

	/**
	 * Retourne le singleton Settings.
	 *
	 * @return the default
	 */
	public static Settings getInstance() {
		// Built on first use; stored values are loaded only if the file exists, otherwise the
		// defaults apply.
		if (s_instance == null) {
			s_instance = new Settings();
			if (s_file.exists())
				s_instance.load();
		}
		return s_instance;
	}

	/**
	 * Retourne la liste des proprietes par defaut pour les reinitialiser si besoin.
	 *
	 * @return the properties
	 */
	private static Properties defaultProperties() {
		// Built once and shared as the fallback table of every Settings instance.
		if (s_defaultProperties != null)
			return s_defaultProperties;

		s_defaultProperties = new Properties();

		s_defaultProperties.setProperty(TOOL_BAR, "true");
		s_defaultProperties.setProperty(STATUS_BAR, "true");
		s_defaultProperties.setProperty(MENU_BAR, "true");

		s_defaultProperties.setProperty(REAL_ZOOM, "false");
		s_defaultProperties.setProperty(FITTED_ZOOM, "true");

		s_defaultProperties.setProperty(ALWAYS_VISIBLE, "false");
		s_defaultProperties.setProperty(FULL_SCREEN, "false");

		s_defaultProperties.setProperty(SPLASH_SCREEN, "true");

		s_defaultProperties.setProperty(CLIMATIC_COLUMN_SAVED, "false");

		/* Utiliser les memes dimensions d'affichage au lancement */
		s_defaultProperties.setProperty(SAVE_WINDOW_BOUNDS, "true");

		/* Dimensions d'affichages memorisees */
		s_defaultProperties.setProperty(WINDOW_BOUNDS, "0,0,0,0");

		/* Premiere fenetre ouverte en taille maximale */
		s_defaultProperties.setProperty(WINDOW_MAXIMIZED, "true");

		/* Langue de l'application */
		s_defaultProperties.setProperty(LOCALE, "en");

		/* Utiliser le dernier modele pour la simulation */
		s_defaultProperties.setProperty(SAVE_LAST_MODEL, "true");

		/* Dernier modele donne ayant donnee pour utilisation */
		s_defaultProperties.setProperty(LAST_MODEL, "modulostics");

		/* Liste de modeles */

		if (Settings.isUnixSystem())
			s_defaultProperties.setProperty(MODEL_LIST, "{modulostics\tstics_modulo}");
		else if (Settings.isMacSystem())
			s_defaultProperties.setProperty(MODEL_LIST, "{modulostics\tstics_modulo_mac}");
		else
			s_defaultProperties.setProperty(MODEL_LIST, "{modulostics\tstics_modulo.exe}");

		// Must stay after LAST_MODEL and MODEL_LIST are set. On first use this runs inside the
		// Settings constructor while s_instance is still null, so getInstance() builds another
		// Settings. That one gets the partly filled table back from the check above, so the
		// recursion stops there. The binary is made executable each time the defaults are first
		// built, unless the preferences remember no model of the list.
		try {
			ModuloSticsInfo lastModel = Settings.getInstance().getLastModel();
			if (lastModel != null)
				Settings.setExecutable(new File(SticsFiles.getBinFolder(), lastModel.getFile().getName()).getCanonicalPath());
		} catch (IOException e) {
		}

		/* Garder le meme repertoire de travail entre sessions */
		s_defaultProperties.setProperty(SAVE_CURRENT_DIRECTORY, "true");

		/* Convertir le fichier stics.file en mode automatique par defaut */
		s_defaultProperties.setProperty(CONVERT_FILE_ENABLED, "false");

		return s_defaultProperties;
	}

	/**
	 * Association d'une valeur de type String a une clef.
	 *
	 * @param key a string
	 * @param value a string
	 */
	public static void setProperty(String key, String value) {
		// Null values are skipped because a Properties table cannot hold null.
		if (value != null)
			getInstance().properties.put(key, value);
	}

	/**
	 * Retourne la valeur d'une clef sous forme de chaine de carateres.
	 *
	 * @param key a string
	 * @return a string
	 */
	public static String getStringProperty(String key) {
		// get() reads only stored values and ignores the defaults, so a key present only in the
		// defaults gives null here.
		return (String) getInstance().properties.get(key);
	}

	/**
	 * Instantiates a new settings.
	 */
	public Settings() {
		// Defaults serve only as a fallback for getProperty; they are not copied in and save()
		// does not write them.
		properties = new Properties(defaultProperties());
	}

	/**
	 * Charge les options memorisees.
	 *
	 * @return the boolean
	 */
	public boolean load() {
		try {
			// Starts from a fresh table, so values set before the reload are lost; on a read error
			// the new table is kept as it stands and false is returned. loadFromXML closes the
			// stream itself.
			properties = new Properties(defaultProperties());
			properties.loadFromXML(new BufferedInputStream(new FileInputStream(s_file)));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Memorise les options courantes.
	 *
	 * @return the true if the file is saved, false otherwise
	 */
	public boolean save() {
		BufferedOutputStream out = null;
		FileOutputStream fo1 = null;

		try {
			// Replaces the whole file; the config directory must already exist, otherwise opening
			// fails and false is returned.
			fo1 = new FileOutputStream(s_file);
			out = new BufferedOutputStream(fo1);
			properties.storeToXML(out, "Javastics user preferences");
			return true;
		} catch (Exception e) {
			SticsLog.error(new SticsException("Unable to load settings", e));
			return false;
		} finally {
			try {
				if (fo1 != null)
					fo1.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				SticsLog.error(new SticsException("Unable to save settings", e));
			}
		}
	}

	/**
	 * Retourne true si la barre d'outils doit etre affichee, false sinon.
	 *
	 * @return the boolean
	 */
	public boolean toolBarIsVisible() {
		// parseBoolean ignores case and gives false for null or any other text; the same holds for
		// every boolean getter here.
		return Boolean.parseBoolean(properties.getProperty(TOOL_BAR));
	}

	/**
	 * Retourne true si la barre d'etat doit etre affichee, false sinon.
	 *
	 * @return the boolean
	 */
	public boolean statusBarIsVisible() {
		return Boolean.parseBoolean(properties.getProperty(STATUS_BAR));
	}

	/**
	 * Use splash screen.
	 *
	 * @return true if the splash screen is enabled, false otherwise
	 */
	public boolean useSplashScreen() {
		return Boolean.parseBoolean(properties.getProperty(SPLASH_SCREEN));
	}

	/**
	 * Precise si le splashscreen doit etre affiche.
	 *
	 * @param splash the new splash screen usage
	 */
	public void setSplashScreenUsage(boolean splash) {
		properties.setProperty(SPLASH_SCREEN, String.valueOf(splash));
	}

	/**
	 * Save last model.
	 *
	 * @return true if the last model is saved, false otherwise
	 */
	public boolean saveLastModel() {
		return Boolean.parseBoolean(properties.getProperty(SAVE_LAST_MODEL));
	}

	/**
	 * Set si le dernier modele utilise doit etre enregistre ou non.
	 *
	 * @param useLastModel si true, le dernier modele utilise est sauvegarde. Sinon,
	 * le dernier modele memorise est efface.
	 */
	public void saveLastModel(boolean useLastModel) {
		properties.setProperty(SAVE_LAST_MODEL, String.valueOf(useLastModel));
		// Turning the option off also clears the remembered model name.
		if (!useLastModel) // si l'option n'est pas cochage, ajouter un modele vide
							// par defaut
			setLastModel(null);
	}

	/**
	 * Retourne l'information saisie du dernier modele utilise.
	 *
	 * @return the last model
	 */
	public ModuloSticsInfo getLastModel() {
		// trim() needs LAST_MODEL to be present; the defaults always supply it.
		String last = properties.getProperty(LAST_MODEL).trim();
		if (last.isEmpty())
			return null;

		// First listed model whose name matches exactly; null when none matches.
		for (ModuloSticsInfo model : getModels())
			if (model.getName().equals(last))
				return model;
		return null;
	}

	/**
	 * Definie l'information du dernier modele Sitcs utilise.
	 *
	 * @param model the new last model
	 */
	public void setLastModel(ModuloSticsInfo model) {
		if (model == null)
			properties.setProperty(LAST_MODEL, "");
		else
			properties.setProperty(LAST_MODEL, model.getName());
	}

	/**
	 * Retourne la liste des modeles fournis par l'utilisateurs.
	 *
	 * @return the models
	 */
	public List<ModuloSticsInfo> getModels() {
		List<ModuloSticsInfo> list = new ArrayList<ModuloSticsInfo>();

		// Each {...} group, with an optional trailing comma, is handed to ModuloSticsInfo.extract,
		// and groups it returns null for are skipped. Example: "{a\tx},{b\ty}" gives "a\tx" and
		// "b\ty".
		Matcher m = Pattern.compile("\\{([^}]*)\\},?").matcher(properties.getProperty(MODEL_LIST));
		while (m.find()) {
			ModuloSticsInfo model = ModuloSticsInfo.extract(m.group(1));
			if (model != null)
				list.add(model);
		}

		return list;
	}

	/**
	 * Definit la liste des modeles fourni par l'utilisateur.
	 *
	 * @param models the new models
	 */
	public void setModels(List<ModuloSticsInfo> models) {
		// Stores each model as {export},. An empty list stores "", which getModels reads as no
		// models. export() output must not contain '}', or the group ends early when read back.
		String value = "";
		for (ModuloSticsInfo model : models) {
			value += "{" + model.export() + "},";
		}
		properties.setProperty(MODEL_LIST, value);
	}

	/**
	 * Save working dir.
	 *
	 * @return true if the working directory is saved, false otherwise
	 */
	public boolean saveWorkingDir() {
		return Boolean.parseBoolean(properties.getProperty(SAVE_CURRENT_DIRECTORY));
	}

	/**
	 * Retourne le dernier repertoire courant en cours.
	 *
	 * @return the last directory
	 */
	public File getLastDirectory() {
		// Null only when no directory was ever stored, since there is no default; a stored empty
		// string gives new File(""), not null.
		String value = properties.getProperty(CURRENT_DIRECTORY);
		if (value == null)
			return null;
		return new File(value.trim());
	}

	/**
	 * Enregistre le repertoire courant en cours.
	 *
	 * @param directory un repertoire
	 */
	public void saveCurrentDirectory(File directory) {
		// A null directory is stored as an empty string; the key is not removed.
		if (directory == null)
			properties.setProperty(CURRENT_DIRECTORY, "");
		else
			properties.setProperty(CURRENT_DIRECTORY, directory.getAbsolutePath());
	}

	/**
	 * Convert file enabled.
	 *
	 * @return true if the stics.file is converted in automatic mode, false
	 * otherwise
	 */
	public boolean convertFileEnabled() {
		return Boolean.parseBoolean(properties.getProperty(CONVERT_FILE_ENABLED));
	}
}
