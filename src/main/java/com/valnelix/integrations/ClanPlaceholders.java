/*
 * Serves PlaceholderAPI placeholders for ranked clans and for the requesting player's own clan.
 * onPlaceholderRequest first fetches up to ten clans from the ranking manager. It then either
 * parses a "topN_field" request into a position and a field, or matches an exact "player_clan_*"
 * name against the player's clan from the clan manager. Positions past the end of the ranking get
 * neutral values from getEmptyValue, and both paths compute score with calculateClanScore.
 */
package com.valnelix.integrations;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;

import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClanPlaceholders extends PlaceholderExpansion {

    private final ValneLix plugin;

    public ClanPlaceholders(ValneLix plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        // Requests arrive as the text after this identifier, so %clans_top1_name% reaches
        // onPlaceholderRequest with params "top1_name".
        return "clans";
    }

    @Override
    public @NotNull String getAuthor() {
        // The author list is rendered through its toString, so several authors appear in
        // bracketed, comma-separated form.
        return plugin.getDescription().getAuthors().toString();
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps this expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public @Nullable String onPlaceholderRequest(Player player, @NotNull String params) {
        // The ranking manager's ranking, read on every request, including player_clan ones.
        List<Clan> topClans = getTopClans();
        
        // Example: "top3_kills" splits into "top3" and "kills", the digits after "top" give
        // position 3, and the result is the kills of the clan at index 2.
        if (params.startsWith("top")) {
            try {
                String[] parts = params.split("_");
                if (parts.length < 2) return null;

                String topNumberStr = parts[0].substring(3);
                int topNumber = Integer.parseInt(topNumberStr);

                // Positions outside 1 to 10 return null, matching the ten clans fetched by
                // getTopClans.
                if (topNumber < 1 || topNumber > 10) return null;

                // A valid position with no clan yet, such as top7 when only five clans exist, gets
                // a neutral value for the requested field instead of null.
                if (topNumber > topClans.size()) {
                    return getEmptyValue(parts.length > 1 ? parts[1] : "name");
                }

                // Positions are one-based, so top1 reads index 0.
                Clan clan = topClans.get(topNumber - 1);

                if (parts.length == 1) {
                    return clan.getName();
                }

                String dataType = parts[1];
                // Fields match case-insensitively, and any field after the second underscore is
                // ignored, so "top1_name_x" still returns the name.
                return switch (dataType.toLowerCase()) {
                    case "name" -> clan.getName();
                    case "tag" -> clan.getTag();
                    case "balance" -> String.format("%.2f", clan.getBalance());
                    case "kdr" -> String.format("%.2f", clan.getKDR());
                    case "kills" -> String.valueOf(clan.getKills());
                    case "deaths" -> String.valueOf(clan.getDeaths());
                    case "level" -> String.valueOf(clan.getLevel());
                    case "members" -> String.valueOf(clan.getTotalMembers());
                    case "online" -> String.valueOf(clan.getOnlineMembers());
                    case "leader" -> plugin.getServer().getOfflinePlayer(clan.getLeader()).getName();
                    case "score" -> String.format("%.2f", calculateClanScore(clan));
                    default -> null;
                };

            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                // Covers requests such as "top_name", where the text after "top" is empty and
                // cannot be parsed as a number.
                return null;
            }
        }

        // Without a player, every player_clan request falls through to null.
        if (player != null) {
            Clan playerClan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
            
            if (params.equals("player_clan_name")) {
                // A player without a clan gets the localized not-in-clan message, while the other
                // fields below fall back to empty or zero values.
                return playerClan != null ? playerClan.getName() : plugin.getLanguageManager().getString("errors.not_in_clan");
            }
            if (params.equals("player_clan_tag")) {
                return playerClan != null ? playerClan.getTag() : "";
            }
            if (params.equals("player_clan_balance")) {
                return playerClan != null ? String.format("%.2f", playerClan.getBalance()) : "0.00";
            }
            if (params.equals("player_clan_kdr")) {
                return playerClan != null ? String.format("%.2f", playerClan.getKDR()) : "0.00";
            }
            if (params.equals("player_clan_level")) {
                return playerClan != null ? String.valueOf(playerClan.getLevel()) : "0";
            }
            if (params.equals("player_clan_members")) {
                return playerClan != null ? String.valueOf(playerClan.getTotalMembers()) : "0";
            }
            if (params.equals("player_clan_online")) {
                return playerClan != null ? String.valueOf(playerClan.getOnlineMembers()) : "0";
            }
            if (params.equals("player_clan_score")) {
                return playerClan != null ? String.format("%.2f", calculateClanScore(playerClan)) : "0.00";
            }
        }

        return null;
    }

    private List<Clan> getTopClans() {
        // Возвращаем топ-10 или меньше если кланов меньше
        return plugin.getRankingManager().getTopClans(10);
    }

    private double calculateClanScore(Clan clan) {
        // Формула расчета очков клана
        double kdr = clan.getKDR();
        double balance = clan.getBalance();
        
        // Веса для разных показателей
        double kdrWeight = 100;  // Вес KDR
        double balanceWeight = 0.01;  // Вес баланса (1 очко за 100 монет)
        
        // Example: a KDR of 1.5 and a balance of 2000 give 150 + 20, formatted as "170.00".
        return (kdr * kdrWeight) + (balance * balanceWeight);
    }

    private String getEmptyValue(String dataType) {
        return switch (dataType.toLowerCase()) {
            // Any field not listed here, including score, falls to the default "-".
            case "name", "tag", "leader" -> "-";
            case "balance", "kdr" -> "0.00";
            case "kills", "deaths", "level", "members", "online" -> "0";
            default -> "-";
        };
    }
}
