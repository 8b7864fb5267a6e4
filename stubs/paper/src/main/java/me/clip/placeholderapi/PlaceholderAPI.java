// Stand-in for PlaceholderAPI's me.clip.placeholderapi.PlaceholderAPI: replaces %identifier_params% through the
// registered expansions (a placeholder whose expansion is missing or answers null stays as written).
package me.clip.placeholderapi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import standin.paper.PlaceholderRegistry;

public final class PlaceholderAPI {

    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("%([^%\\s]+)%");

    private PlaceholderAPI() {
    }

    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String content = matcher.group(1);
            int split = content.indexOf('_');
            String replacement = null;
            if (split > 0) {
                PlaceholderExpansion expansion = PlaceholderRegistry.get(content.substring(0, split));
                if (expansion != null) {
                    replacement = expansion.onRequest(player, content.substring(split + 1));
                }
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement != null ? replacement : matcher.group()));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    public static String setPlaceholders(Player player, String text) {
        return setPlaceholders((OfflinePlayer) player, text);
    }
}
