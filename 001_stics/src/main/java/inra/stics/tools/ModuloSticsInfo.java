/*
 * Holds a name and file pair read from a "name<TAB>path" line and writes it back with the path
 * made relative to SticsFiles.getBaseDir(). Equality and hashing depend on the file alone, so two
 * entries with different names but the same file count as equal.
 */
package inra.stics.tools;

import inra.stics.main.SticsFiles;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// ======================================================================
public class ModuloSticsInfo {

    public static ModuloSticsInfo extract(String s) {
        // The greedy first group splits at the last tab and leading blanks are skipped: "
        // Wheat\tp/wheat.xml" gives name "Wheat" and file "p/wheat.xml". A line with no tab gives
        // null.
        final Pattern p = Pattern.compile("^\\s*(.+)\t(.+)$");

        Matcher m = p.matcher(s);

        if (m.matches()) {
            String nom             = m.group(1);
            final String fileName  = m.group(2).trim();
            File file              = new File(fileName);

            return new ModuloSticsInfo(nom, file);
        } else {
            return null;
        }
    }

    private String m_name;
    private File m_file;

    public ModuloSticsInfo(String name, File file) {
        // A null name throws NullPointerException here.
        m_name = name.trim();
        m_file = file;
    }

    public String getName() {
        return m_name;
    }

    public File getFile() {
        return m_file;
    }

    public String getRelativeFilePath() {
        // Null when canonical paths cannot be resolved; a file outside the base directory throws
        // InvalidParameterException.
        return FileUtilities.getRelativePath(m_file,
                                             SticsFiles.getBaseDir());
    }
	
    public String export() {
        // Inverse of extract, except that the path written is relative.
        return m_name + "\t" + getRelativeFilePath();
    }


    // ------------------------------------------------------------
    // Object
    // ------------------------------------------------------------

    @Override
    public String toString() {
        return m_name;
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same class and ignores the name, which matches hashCode.
        if(obj == null || !obj.getClass().equals(getClass())) {
            return false;
        } else {
            return m_file.equals(((ModuloSticsInfo)obj).m_file);
        }
    }

    @Override
    public int hashCode() {
        return m_file.hashCode();
    }
}
