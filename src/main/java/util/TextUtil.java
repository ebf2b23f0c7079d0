package util;

import java.util.Locale;

/**
 * Text shown to the user.
 */
public class TextUtil {

    /**
     * The name of a language for a list of languages, in the device's language: the entries of the
     * app's language arrays are "English name,code" (e.g. "Spanish (Spain),es-ES"). The English
     * name is kept when the code gives no name of its own.
     */
    public static String formatLanguage(String name, String code) {
        // forLanguageTag does not throw; a malformed code gives a locale with an empty language,
        // which the check below catches.
        Locale locale = Locale.forLanguageTag(code);
        String displayName = locale.getDisplayName();
        // An unknown code such as "zz" displays as "zz" itself; equalsIgnoreCase catches that case
        // and keeps the English name.
        if (displayName == null || displayName.isEmpty() || displayName.equalsIgnoreCase(code)
                || locale.getLanguage().isEmpty()) {
            return name;
        }
        return displayName;
    }
}
