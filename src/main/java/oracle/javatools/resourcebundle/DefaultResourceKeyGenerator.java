package oracle.javatools.resourcebundle;

import java.util.Locale;
import java.util.Set;

/**
 * Makes a key from the text: letters and digits upper-cased and every other run of characters
 * one underscore, so "Save changes?" gives SAVE_CHANGES. A key the bundle already holds gets
 * _1, _2, ... appended.
 */
public class DefaultResourceKeyGenerator implements ResourceBundleKeyGenerator
{
    @Override
    public String createKeyNameFromText(ResourceBundleWrapper bundle, String text)
    {
        // Leading and trailing underscores are stripped, so "  Save!" gives SAVE. The English
        // locale keeps the upper-casing the same whatever the default locale is.
        String baseKey = text.replaceAll("[^\\p{L}\\p{N}]+", "_").replaceAll("^_|_$", "").toUpperCase(Locale.ENGLISH);
        if (baseKey.length() == 0)
        {
            // Text that has no letters or digits, such as "?!", falls back to the key KEY.
            baseKey = "KEY";
        }
        Set<String> keys = bundle.keySet();
        String key = baseKey;
        // If SAVE and SAVE_1 are both taken, the result is SAVE_2.
        for (int i = 1; keys.contains(key); i++)
        {
            key = baseKey + "_" + i;
        }
        return key;
    }
}
