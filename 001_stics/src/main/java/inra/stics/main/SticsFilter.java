/*
 * Holds shared, ready-made filename filters for picking and listing model files. Three kinds match
 * names differently: SticsFileNameFilter accepts a name ending in any of its suffixes,
 * FileChooserFilter matches by a suffix, a prefix or a whole name, and RegExpChooserFilter matches
 * the whole name against a case-insensitive pattern. The two chooser kinds serve both Swing file
 * choosers, where directories stay selectable, and FilenameFilter listings, where they do not.
 * Descriptions come from I18n keys, read once when the class is initialized.
 */
package inra.stics.main;

import inra.stics.lang.I18n;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

public class SticsFilter {

	public static final SticsFileNameFilter xmlTechnical = new SticsFileNameFilter("_tec.xml");
	public static final SticsFileNameFilter xmlStation = new SticsFileNameFilter("_sta.xml");
	public static final SticsFileNameFilter xmlPlante = new SticsFileNameFilter("_plt.xml");
	public static final SticsFileNameFilter xmlGeneraux = new SticsFileNameFilter(new String[] {"_gen.xml"});
	public static final SticsFileNameFilter station = new SticsFileNameFilter(".sta");
	
	/**
	 * isFullName(true) turns off suffix matching, so only a file named exactly sols.xml, in any
	 * case, is accepted.
	 */
	public static final FileChooserFilter xmlSoil  = new FileChooserFilter("fileFilter.soil","sols.xml").isFullName(true);
	public static final FileChooserFilter xmlInitialization = new FileChooserFilter("fileFilter.initialization", "_ini.xml");
	public static final FileChooserFilter technical = new FileChooserFilter("fileFilter.technical", ".tec");
	public static final FileChooserFilter plant = new FileChooserFilter("fileFilter.plant",".plt");
	public static final FileChooserFilter param = new FileChooserFilter("fileFilter.param",".par");
	public static final FileChooserFilter soil = new FileChooserFilter("fileFilter.soil", ".sol");
	public static final FileChooserFilter report = new FileChooserFilter("fileFilter.report", "mod_rapport.sti").isFullName(true);
	public static final FileChooserFilter obs = new FileChooserFilter("fileFilter.observation", ".obs");
	/**
	 * Prefix mode: accepts names whose lower-cased form starts with stics.
	 */
	public static final FileChooserFilter model = new FileChooserFilter("fileFilter.model", "stics").isPrefix(true);
	public static final FileChooserFilter lai = new FileChooserFilter("fileFilter.lai", ".lai");
	public static final FileChooserFilter history = new FileChooserFilter("fileFilter.history", "modhistory.sti");

	public static final RegExpChooserFilter output = new RegExpChooserFilter("fileFilter.output", "^mod_s.*\\.sti$");
	public static final RegExpChooserFilter journalier = new RegExpChooserFilter("fileFilter.daily", "^mod_s.*\\.sti$");
	/**
	 * Matches names ending in a dot plus two or four digits, e.g. site.95 or site.1995, but not
	 * site.199.
	 */
	public static final RegExpChooserFilter climatic = new RegExpChooserFilter("fileFilter.climatic", ".*\\.\\d{2}(\\d{2})?$");
	public static final RegExpChooserFilter bilan = new RegExpChooserFilter("fileFilter.outcome", "^mod_b.*\\.sti$");

	/**
	 * The constructor starts in suffix mode; turning prefix or full-name mode on through its
	 * setter clears the other two flags, so each chained call above leaves one mode active.
	 */
	private static class FileChooserFilter extends FileFilter implements FilenameFilter {

		private String description;
		private String fileNameInfo;
		private boolean isSuffix;
		private boolean isPrefix;
		private boolean isFullName;

		public FileChooserFilter(String descriptionKey, String suffix) {
			this.description = I18n.get(descriptionKey);
			this.fileNameInfo = suffix;
			this.isSuffix = true;
			this.isPrefix = false;
			this.isFullName = false;
		}
		
		private FileChooserFilter isPrefix(boolean isPrefix) {
			if(isPrefix) {
				isSuffix = false;
				isFullName = false;
			}
			this.isPrefix = isPrefix;
			return this;
		}
		
		private FileChooserFilter isFullName(boolean isFullName) {
			if(isFullName) {
				isPrefix = false;
				isSuffix = false;
			}
			this.isFullName = isFullName;
			return this;
		}

		public String getDescription() {
			// Appends the pattern after an asterisk, e.g. the technical filter shows its text
			// followed by (*.tec).
			return this.description + " (*" + fileNameInfo + ")";
		}

		public boolean accept(File file) {
			return checkName(file.getName(), file.isDirectory());
		}

		/**
		 * @param name filename, without any path.
		 * */
		public boolean checkName(String name, boolean isDir) {
			// Every mode keeps isDir, so a file chooser can still navigate into directories.
			boolean ret = isDir;

			if (isSuffix) {
				// The name is lower-cased but fileNameInfo is not, so suffix and prefix matching
				// ignore case because every pattern given above is lower case.
				ret = ret || name.toLowerCase().endsWith(fileNameInfo);
			} 
			else {
				if(isPrefix) {
					ret = ret || name.toLowerCase().startsWith(fileNameInfo);
				}
				else {
					if(isFullName) ret = ret || name.toLowerCase().equalsIgnoreCase(fileNameInfo);
				}
			}

			return ret;
		}

		public boolean accept(File dir, String name) {
			// Passing false means a directory listing keeps only matching names, never a directory
			// as such.
			return checkName (name, false);
		}
	}

	private static class SticsFileNameFilter implements FilenameFilter {

		private String[] suffix;

		/**
		 * Copies the array, so later changes to the caller's array do not affect the filter.
		 */
		private SticsFileNameFilter (String[] suffix) {
			if (suffix != null) {
				this.suffix = new String[suffix.length];
				System.arraycopy(suffix, 0, this.suffix, 0, suffix.length);
			}
		}

		private SticsFileNameFilter (String suffix) {
			this.suffix = new String[1];
			this.suffix[0] = suffix;
		}

		public boolean accept (File dir, String name) {
			boolean ret = false;
			// A name is accepted if its lower-cased form ends with any one of the suffixes.
			for (String suff : suffix) {
				ret = ret || name.toLowerCase().endsWith(suff);
			}

			return ret;
		}
	}

	private static class RegExpChooserFilter extends FileFilter implements FilenameFilter {

		private Pattern pattern;
		private String description;

		public RegExpChooserFilter(String descriptionKey, String pattern) {
			// CASE_INSENSITIVE lets spellings such as MOD_S...STI or Site.1995 match too.
			this.pattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			this.description = I18n.get(descriptionKey);
		}

		public String getDescription() {
			return description;
		}

		public boolean accept(File file) {
			// matches() requires the whole name to fit the pattern, not just a part of it.
			return file.isDirectory() || pattern.matcher(file.getName()).matches();
		}

		public boolean accept(File dir, String name) {
			return pattern.matcher(name).matches();
		}
	}
}
