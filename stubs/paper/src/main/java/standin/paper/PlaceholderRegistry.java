// Stand-in server's PlaceholderAPI expansion registry (identifier, lower case -> expansion); clear() on each start.
package standin.paper;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

public final class PlaceholderRegistry {

    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    private PlaceholderRegistry() {
    }

    public static boolean register(PlaceholderExpansion expansion) {
        String identifier = expansion.getIdentifier();
        if (identifier == null || identifier.isEmpty()) {
            return false;
        }
        EXPANSIONS.put(identifier.toLowerCase(Locale.ROOT), expansion);
        return true;
    }

    public static PlaceholderExpansion get(String identifier) {
        return EXPANSIONS.get(identifier.toLowerCase(Locale.ROOT));
    }

    public static void clear() {
        EXPANSIONS.clear();
    }
}
