package t3.utils.migration;

import java.util.Collection;

public class NameUtils {

    public static String toUniqueName(String name, Collection<String> existingNames) {
        return makeUnique(sanitize(name), existingNames);
    }

    /**
     * Suffixes count up from 1. Example: with "a" and "a_1" taken, the result is "a_2".
     */
    public static String makeUnique(String name, Collection<String> existingNames) {
        // if name already exists then append index
        if (!existingNames.contains(name)) {
            return name;
        }
        int index = 1;
        while (true) {
            String nameWithIndex = String.format("%s_%d", name, index);
            if (!existingNames.contains(nameWithIndex)) {
                return nameWithIndex;
            }
            index++;
        }
    }

    public static boolean isValidName(String str) {
        // Every result of sanitize() passes this check.
        return !str.contains(".") && !str.startsWith("$");
    }

    /**
     * Whether the name is not a valid field name, so that it would have to be sanitized.
     */
    public static boolean needsSanitizing(String name) {
        return !isValidName(name);
    }

    /**
     * Replaces all dots by underscore, and truncates $ chars until name starts without a $
     */
    public static String sanitize(String name) {
        // Example: "$$a.b" becomes "a_b". A name made only of $ becomes empty.
        String result = name.replace('.', '_');
        while (result.startsWith("$")) {
            result = result.substring(1);
        }
        return result;
    }

}
