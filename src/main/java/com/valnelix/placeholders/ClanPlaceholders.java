/*
 * Resolves PlaceholderAPI placeholders under the "clans" identifier into text about one of three
 * clans: the requesting player's own clan, the clan of another player named inside the key, or the
 * clan at a given position of a ranking. onPlaceholderRequest tests each key against a fixed order
 * of branches. It reads clans from the plugin's clan manager and positions from its ranking
 * manager. Keys that match no branch, and unknown stats in the top<N>_ form, go to the second
 * expansion built in the constructor. Values are written the same way in every branch: levels in
 * superscript digits, KDR and balance with two decimals, and tags cut down to their color codes
 * when they have any.
 */
package com.valnelix.placeholders;

import com.valnelix.ValneLix;
import com.valnelix.managers.ColorUtil;
import com.valnelix.models.Clan;

import java.util.List;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PlaceholderAPI integration to show clan info in scoreboards, chat, etc.
 */
public class ClanPlaceholders extends PlaceholderExpansion {

    /**
     * Every lookup here goes through this reference: the clan manager, ranking manager, server,
     * logger and plugin description.
     */
    private final ValneLix plugin;
    /**
     * Serves the keys this expansion does not (player_clan_*, top<N>_leader, top<N>_score); it
     * shares the identifier, so it is asked through this one instead of being registered.
     */
    private final com.valnelix.integrations.ClanPlaceholders otherPlaceholders;

    public ClanPlaceholders(ValneLix plugin) {
        this.plugin = plugin;
        // Built once per instance and never registered itself, so its answers only appear when a
        // key falls through this class's branches.
        this.otherPlaceholders = new com.valnelix.integrations.ClanPlaceholders(plugin);
    }

    /**
     * Converts the digits in the text to superscript
     */
    private static String toSuperscript(String input) {
        // A null input yields an empty string rather than failing.
        if (input == null)
            return "";

        StringBuilder sb = new StringBuilder();
        // Only the ten ASCII digits are replaced and any other character, such as a minus sign, is
        // copied unchanged, so a level of 12 becomes "¹²" and -3 becomes "-³".
        for (char c : input.toCharArray()) {
            switch (c) {
                case '0' -> sb.append('⁰');
                case '1' -> sb.append('¹');
                case '2' -> sb.append('²');
                case '3' -> sb.append('³');
                case '4' -> sb.append('⁴');
                case '5' -> sb.append('⁵');
                case '6' -> sb.append('⁶');
                case '7' -> sb.append('⁷');
                case '8' -> sb.append('⁸');
                case '9' -> sb.append('⁹');
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Register this expansion
     */
    public void registerExpansion() {
        plugin.getLogger().info("Registering ClanPlaceholders expansion...");

        try {
            // A rejection comes back as false and is logged as a warning, and any exception is
            // caught below, so a failed registration only writes to the log instead of stopping
            // the caller.
            boolean result = super.register();
            if (result) {
                plugin.getLogger().info("OK: ClanPlaceholders expansion registered successfully!");
                plugin.getLogger().info("  Identifier: clans");
                plugin.getLogger()
                        .info("  Placeholders: %clans_player_clan%, %clans_player_tag%, %clans_top1_name%, etc.");
            } else {
                plugin.getLogger().warning("FAILED to register ClanPlaceholders expansion!");
            }
        } catch (Exception e) {
            plugin.getLogger().severe("Error during registration: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public @NotNull String getIdentifier() {
        return "clans";
    }

    @Override
    public @NotNull String getAuthor() {
        // Uses the list's toString, so the author names come out bracketed and comma-separated.
        return plugin.getDescription().getAuthors().toString();
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        return true; // Keep registered between reloads
    }

    @Override
    public @Nullable String onPlaceholderRequest(Player player, @NotNull String identifier) {
        // The empty result for a missing player covers every key, including the ranking and
        // other-player keys that do not depend on who asks.
        if (player == null)
            return "";

        // Looked up once before any matching; it is null when the player has no clan, and each
        // own-clan key below then yields an empty string.
        Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());

        // Player placeholders
        if (identifier.equals("player_clan") || identifier.equals("valnelix_player_clan")
                || identifier.equals("clans_player_clan")) {
            // Each own-clan key is accepted bare or with a valnelix_ or clans_ prefix and must
            // match exactly, so a longer key such as player_clan_name skips these checks and
            // reaches the delegate at the end.
            return clan == null ? "" : clan.getPlainName();
        }

        if (identifier.equals("player_tag") || identifier.equals("valnelix_player_tag")
                || identifier.equals("clans_player_tag")) {
            if (clan == null)
                return "";
            // Return only color codes from tag (no letters!)
            String colorOnly = ColorUtil.extractColorCodes(clan.getTag());
            // A tag with no color codes is returned whole, so a plain tag still shows something
            // instead of an empty string.
            return colorOnly.isEmpty() ? clan.getTag() : colorOnly;
        }

        if (identifier.equals("player_level") || identifier.equals("valnelix_player_level")
                || identifier.equals("clans_player_level")) {
            return clan == null ? "" : toSuperscript(String.valueOf(clan.getLevel()));
        }

        if (identifier.equals("player_kills") || identifier.equals("valnelix_player_kills")
                || identifier.equals("clans_player_kills")) {
            return clan == null ? "" : String.valueOf(clan.getKills());
        }

        if (identifier.equals("player_deaths") || identifier.equals("valnelix_player_deaths")
                || identifier.equals("clans_player_deaths")) {
            return clan == null ? "" : String.valueOf(clan.getDeaths());
        }

        if (identifier.equals("player_kdr") || identifier.equals("valnelix_player_kdr")
                || identifier.equals("clans_player_kdr")) {
            // Formatted with two decimals in the default locale, so a KDR of 1.5 shows as "1.50".
            return clan == null ? "" : String.format("%.2f", clan.getKDR());
        }

        if (identifier.equals("player_balance") || identifier.equals("valnelix_player_balance")
                || identifier.equals("clans_player_balance")) {
            return clan == null ? "" : String.format("%.2f", clan.getBalance());
        }

        if (identifier.equals("player_members") || identifier.equals("valnelix_player_members")
                || identifier.equals("clans_player_members")) {
            return clan == null ? "" : String.valueOf(clan.getTotalMembers());
        }

        if (identifier.equals("player_online") || identifier.equals("valnelix_player_online")
                || identifier.equals("clans_player_online")) {
            return clan == null ? "" : String.valueOf(clan.getOnlineMembers());
        }

        if (identifier.equals("player_rank") || identifier.equals("valnelix_player_rank")
                || identifier.equals("clans_player_rank")) {
            if (clan == null)
                return "";
            int rank = plugin.getRankingManager().getRank(clan);
            // A rank of zero or less from the ranking manager is shown as "N/A".
            return rank > 0 ? String.valueOf(rank) : "N/A";
        }

        // Other player placeholders: %clans_other_playername_stat%
        if (identifier.startsWith("other_") || identifier.startsWith("valnelix_other_")) {
            // Only the valnelix_ and bare forms are handled here, and the chosen prefix decides
            // where the player name begins.
            String prefix = identifier.startsWith("valnelix_other_") ? "valnelix_other_" : "other_";
            // Index of the prefix's final underscore: 5 for "other_" and 14 for "valnelix_other_".
            int firstUnderscore = prefix.length() - 1;
            // Splitting at the last underscore lets names contain underscores: "other_Big_Bob_kdr"
            // gives the name "Big_Bob" and the stat "kdr".
            int lastUnderscore = identifier.lastIndexOf('_');

            // A key with no underscore after the prefix, such as "other_Steve", has no stat and
            // yields null.
            if (firstUnderscore == -1 || lastUnderscore == firstUnderscore) {
                return null;
            }

            String playerName = identifier.substring(firstUnderscore + 1, lastUnderscore);
            String stat = identifier.substring(lastUnderscore + 1);

            // Try to get online player first
            Player targetPlayer = plugin.getServer().getPlayerExact(playerName);
            UUID targetId = null;

            // An online player is matched by exact name first. Otherwise the name is resolved as
            // an offline player, who is only accepted after joining before.
            if (targetPlayer != null) {
                targetId = targetPlayer.getUniqueId();
            } else {
                // Try to get offline player
                OfflinePlayer offline = plugin.getServer().getOfflinePlayer(playerName);
                if (offline != null && offline.hasPlayedBefore()) {
                    targetId = offline.getUniqueId();
                }
            }

            // An unknown player gives "N/A", while a known player without a clan gives an empty
            // string just below.
            if (targetId == null) {
                return "N/A";
            }

            Clan targetClan = plugin.getClanManager().getPlayerClan(targetId);
            if (targetClan == null)
                return "";

            // The stat is compared in lower case, so "KILLS" works; a stat not listed falls out of
            // the switch and yields null.
            switch (stat.toLowerCase()) {
                case "clan":
                    return targetClan.getPlainName();
                case "tag":
                    String tagColorOnly = ColorUtil.extractColorCodes(targetClan.getTag());
                    return tagColorOnly.isEmpty() ? targetClan.getTag() : tagColorOnly;
                case "level":
                    return toSuperscript(String.valueOf(targetClan.getLevel()));
                case "kills":
                    return String.valueOf(targetClan.getKills());
                case "deaths":
                    return String.valueOf(targetClan.getDeaths());
                case "kdr":
                    return String.format("%.2f", targetClan.getKDR());
                case "balance":
                    return String.format("%.2f", targetClan.getBalance());
                case "members":
                    return String.valueOf(targetClan.getTotalMembers());
                case "online":
                    return String.valueOf(targetClan.getOnlineMembers());
                case "rank":
                    int rank = plugin.getRankingManager().getRank(targetClan);
                    return rank > 0 ? String.valueOf(rank) : "N/A";
            }
            return null;
        }

        // Top clans placeholders: %clans_top_1_overall_name%, etc.
        if (identifier.startsWith("top_") || identifier.startsWith("valnelix_top_")) {
            // This branch must stay ahead of the plain "top" check below. Every "top_" key also
            // starts with "top", and there "top_1_name" would find its underscore at index 3,
            // parse an empty position and return null.
            String actualIdentifier = identifier;
            if (identifier.startsWith("valnelix_top_")) {
                // This strips the 9 characters of "valnelix_", so "valnelix_top_1_kills_name"
                // becomes "top_1_kills_name" and splits to [top, 1, kills, name]. Parts after the
                // fourth are ignored.
                actualIdentifier = identifier.substring(9);
            }

            String[] parts = actualIdentifier.split("_");
            // Fewer than three parts, as in "top_1", means no ranking type and yields null.
            if (parts.length < 3)
                return null;

            try {
                // A non-numeric or overflowing position throws NumberFormatException, which is
                // caught at the end and returned as null.
                int position = Integer.parseInt(parts[1]);
                String type = parts[2];
                Clan topClan = null;

                // Each type asks its ranking with the position as argument and takes index
                // position - 1, but only when the position is positive and the list is long
                // enough. For "top_3_kills_name" the third clan from getTopByKills(3) is used.
                if (type.equals("overall")) {
                    List<Clan> top = plugin.getRankingManager().getTopClans(position);
                    if (position > 0 && top.size() >= position) {
                        topClan = top.get(position - 1);
                    }
                } else if (type.equals("kills")) {
                    List<Clan> top = plugin.getRankingManager().getTopByKills(position);
                    if (position > 0 && top.size() >= position) {
                        topClan = top.get(position - 1);
                    }
                } else if (type.equals("balance")) {
                    List<Clan> top = plugin.getRankingManager().getTopByBalance(position);
                    if (position > 0 && top.size() >= position) {
                        topClan = top.get(position - 1);
                    }
                } else if (type.equals("level")) {
                    List<Clan> top = plugin.getRankingManager().getTopByLevel(position);
                    if (position > 0 && top.size() >= position) {
                        topClan = top.get(position - 1);
                    }
                } else if (type.equals("members")) {
                    List<Clan> top = plugin.getRankingManager().getTopByMembers(position);
                    if (position > 0 && top.size() >= position) {
                        topClan = top.get(position - 1);
                    }
                }

                // An unknown type, a position of zero or below, or a ranking shorter than the
                // position all end here as "N/A".
                if (topClan == null)
                    return "N/A";

                if (parts.length > 3) {
                    String value = parts[3];
                    // Unlike the other branches this value is compared case-sensitively; any
                    // unlisted value, like a missing one below, falls back to the clan's plain
                    // name.
                    return switch (value) {
                        case "name" -> topClan.getPlainName();
                        case "tag" -> {
                            String topTagColorOnly = ColorUtil.extractColorCodes(topClan.getTag());
                            yield topTagColorOnly.isEmpty() ? topClan.getTag() : topTagColorOnly;
                        }
                        case "kills" -> String.valueOf(topClan.getKills());
                        case "deaths" -> String.valueOf(topClan.getDeaths());
                        case "balance" -> String.format("%.2f", topClan.getBalance());
                        case "level" -> toSuperscript(String.valueOf(topClan.getLevel()));
                        case "members" -> String.valueOf(topClan.getTotalMembers());
                        case "online" -> String.valueOf(topClan.getOnlineMembers());
                        case "kdr" -> String.format("%.2f", topClan.getKDR());
                        default -> topClan.getPlainName();
                    };
                }

                return topClan.getPlainName();
            } catch (NumberFormatException e) {
                return null;
            }
        }

        // Original format: %clans_top1_name% - Support both 'top' and 'valnelix_top'
        if (identifier.startsWith("top") || identifier.startsWith("valnelix_top")) {
            // A bare "top" has nothing after it. "valnelix_top" alone passes this check but fails
            // below, because its stripped form "top" has no underscore.
            if (identifier.length() <= 3)
                return null;

            String actualIdentifier = identifier;
            if (identifier.startsWith("valnelix_top")) {
                actualIdentifier = identifier.substring(9); // Remove 'valnelix_'
            }

            // Extract position and stat
            int underscoreIndex = -1;
            // Scans from just after "top", accepting digits until the first underscore; any other
            // character returns null, so a key like "topclans" ends here rather than reaching the
            // delegate.
            for (int i = 3; i < actualIdentifier.length(); i++) {
                char c = actualIdentifier.charAt(i);
                if (c == '_') {
                    underscoreIndex = i;
                    break;
                }
                if (!(c >= '0' && c <= '9')) {
                    return null;
                }
            }

            if (underscoreIndex == -1)
                return null;

            int position;
            try {
                // For "top12_kills" the digits are "12"; a run too long for an int throws and
                // yields null.
                position = Integer.parseInt(actualIdentifier.substring(3, underscoreIndex));
            } catch (NumberFormatException e) {
                return null;
            }

            String stat = actualIdentifier.substring(underscoreIndex + 1);
            Clan topClan = null;
            // Only the overall ranking is used in this form, taken at index position - 1 when it
            // has enough entries, so "top1_name" gives the leading clan's name.
            List<Clan> top = plugin.getRankingManager().getTopClans(position);

            if (position > 0 && top.size() >= position) {
                topClan = top.get(position - 1);
            }

            if (topClan == null)
                return "N/A";

            switch (stat.toLowerCase()) {
                case "name":
                    return topClan.getPlainName();
                case "tag":
                    String origTagColorOnly = ColorUtil.extractColorCodes(topClan.getTag());
                    return origTagColorOnly.isEmpty() ? topClan.getTag() : origTagColorOnly;
                case "kills":
                    return String.valueOf(topClan.getKills());
                case "deaths":
                    return String.valueOf(topClan.getDeaths());
                case "kdr":
                    return String.format("%.2f", topClan.getKDR());
                case "balance":
                    return String.format("%.2f", topClan.getBalance());
                case "level":
                    return toSuperscript(String.valueOf(topClan.getLevel()));
                case "members":
                    return String.valueOf(topClan.getTotalMembers());
                case "online":
                    return String.valueOf(topClan.getOnlineMembers());
                default:
                    // Unlisted stats, for example "top2_leader", go to the delegate with any
                    // valnelix_ prefix already removed, and a null answer becomes "N/A".
                    String other = otherPlaceholders.onPlaceholderRequest(player, actualIdentifier);
                    return other != null ? other : "N/A";
            }
        }

        // Any key no branch claimed is passed on unchanged, and the delegate's result, null
        // included, is returned as is.
        return otherPlaceholders.onPlaceholderRequest(player, identifier);
    }
}
