/*
 * Looks up English strings from the resource bundle named after this class, loaded once by a
 * lazily created shared instance.
 */
package inra.stics.lang;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Access to I18N resource
 */
public class I18n {

    public static final String MENU_HOME = "menu.home";

    private ResourceBundle m_resources = ResourceBundle.getBundle(I18n.class.getName(), new Locale("EN"));
    private static I18n s_instance;

    public static String get(String key, Object...arguments) {
        // Single quotes are doubled first so MessageFormat prints them literally, e.g. "it's {0}"
        // with "x" gives "it's x".
        return new MessageFormat(get(key).replace("'", "''")).format(arguments);
    }

    public static I18n getInstance() {
        if (s_instance == null) {
            s_instance = new I18n();
        }
        return s_instance;
    }

    public static String get(String key) {
        return getInstance().m_resources.getString(key);
    }
}
