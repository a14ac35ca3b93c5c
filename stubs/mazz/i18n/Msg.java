// Replacement of the mazz.i18n library (not served by any registry here): reads messages from the
// bundle that I18NBundleProcessor wrote and fills in their {n} arguments.
package mazz.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Msg {

    /** The base name of a message bundle. */
    public static class BundleBaseName {
        private final String name;

        public BundleBaseName(String name) {
            this.name = name;
        }
    }

    private final String baseName;

    public Msg(BundleBaseName baseName) {
        this.baseName = baseName.name;
    }

    /**
     * The message of a key with its arguments filled in, or "!!!key!!!" where the bundle lacks the key.
     */
    public String getMsg(String key, Object... args) {
        try {
            return MessageFormat.format(ResourceBundle.getBundle(baseName).getString(key), args);
        } catch (MissingResourceException ex) {
            return "!!!" + key + "!!!";
        }
    }
}
