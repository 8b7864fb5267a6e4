package com.valnelix.managers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;

/**
 * Colour codes in the two forms the texts use: legacy codes written with '&' or '§', and hex
 * colours written as &lt;#RRGGBB&gt;.
 */
public final class ColorUtil {

    private static final Pattern HEX_TAG = Pattern.compile("<#([0-9a-fA-F]{6})>");
    private static final String CODE = "(?:[§&]x(?:[§&][0-9a-f]){6}|[§&][0-9a-fk-or]|<#[0-9a-f]{6}>)";
    private static final Pattern ANY_CODE = Pattern.compile("(?i)" + CODE + "|[§&]x");
    private static final Pattern LEADING_CODES = Pattern.compile("(?i)" + CODE + "+");

    private ColorUtil() {
    }

    /**
     * Turns &lt;#FF3366&gt; into §x§F§F§3§3§6§6, keeping the case of the digits, then '&' codes into
     * '§' codes. '§' codes are left as they are. Returns null for null.
     */
    public static String colorize(String text) {
        if (text == null) return null;
        Matcher matcher = HEX_TAG.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            StringBuilder hex = new StringBuilder("§x");
            for (char c : matcher.group(1).toCharArray()) {
                hex.append('§').append(c);
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(hex.toString()));
        }
        matcher.appendTail(result);
        return ChatColor.translateAlternateColorCodes('&', result.toString());
    }

    /**
     * Removes every colour and format code, in any of the forms above. Returns null for null.
     */
    public static String stripColorCodes(String text) {
        if (text == null) return null;
        return ANY_CODE.matcher(text).replaceAll("");
    }

    /**
     * The colour codes the text starts with, as written ("&c", "§c§l", "<#FF3366>"), or "" when
     * it starts with none.
     */
    public static String extractColorCodes(String text) {
        if (text == null) return "";
        Matcher matcher = LEADING_CODES.matcher(text);
        return matcher.lookingAt() ? matcher.group() : "";
    }
}
