/*
 * Pays out raid milestone rewards from the config section raids.rewards, whose child keys are wave
 * counts. distributeRewards collects every numeric tier key at or below the waves completed. It
 * runs each tier's command list once per eligible online participant through the console, then
 * sends those same participants a summary naming each earned tier. getRewardTiers reads the same
 * section for display, and colorize turns & and <#RRGGBB> codes into section-sign form.
 */
package com.valnelix.managers;

import com.valnelix.ValneLix;
import com.valnelix.models.Raid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class RaidRewardManager {

    private final ValneLix plugin;

    public RaidRewardManager(ValneLix plugin) {
        this.plugin = plugin;
    }

    public void distributeRewards(Raid raid, int wavesCompleted) {
        // A failed raid with no waves gets nothing, but a raid in any other state still reaches
        // the tier scan with zero waves, so a tier keyed 0 would be paid.
        if (raid.getState() == Raid.RaidState.FAILED && wavesCompleted <= 0) {
            return;
        }

        ConfigurationSection rewardsConfig =
                plugin.getConfig().getConfigurationSection("raids.rewards");
        if (rewardsConfig == null) {
            return;
        }

        // Collect all tiers the raid reached, sorted ascending
        List<Integer> earnedTiers = new ArrayList<>();
        // Only top-level keys are read, and keys that are not integers are skipped by the catch
        // below. Tiers are cumulative: with keys 3, 5 and 10 and seven waves completed, tiers 3
        // and 5 are both earned and both command lists run.
        for (String key : rewardsConfig.getKeys(false)) {
            try {
                int requiredWaves = Integer.parseInt(key);
                if (requiredWaves <= wavesCompleted) {
                    earnedTiers.add(requiredWaves);
                }
            } catch (NumberFormatException ignored) {}
        }

        if (earnedTiers.isEmpty()) {
            return;
        }

        // Sorting makes commands fire and summary lines appear from the lowest tier to the
        // highest, whatever order the keys come back in.
        Collections.sort(earnedTiers);

        // Dispatch every reward command per online (non-kicked/banned) participant
        for (UUID participantId : raid.getParticipants().keySet()) {
            Player player = Bukkit.getPlayer(participantId);
            // Offline participants are skipped outright, and nothing here queues their rewards for
            // later.
            if (player == null || !player.isOnline()) continue;
            if (raid.isKicked(participantId) || raid.isBanned(participantId)) continue;

            for (int tier : earnedTiers) {
                ConfigurationSection tierConfig = rewardsConfig.getConfigurationSection(String.valueOf(tier));
                if (tierConfig == null) continue;

                List<String> commands = tierConfig.getStringList("commands");
                if (commands == null || commands.isEmpty()) continue;

                for (String command : commands) {
                    // Placeholders are replaced literally before each command runs with console
                    // authority, so %waves% is the total completed, not the tier's threshold.
                    String replaced = command
                            .replace("%player%", player.getName())
                            .replace("%player_uuid%", player.getUniqueId().toString())
                            .replace("%waves%", String.valueOf(wavesCompleted))
                            .replace("%raid_id%", raid.getId());
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), replaced);
                }
            }
        }

        // Notify participants of the milestone rewards they earned
        StringBuilder rewardMsg = new StringBuilder();
        // The summary is built once for all recipients: the header with the wave count, then one
        // indented line per earned tier that still has a section, using its display-name or
        // &aReward.
        rewardMsg.append(plugin.getLanguageManager()
                .getString("raids.end.rewards.header", "waves", String.valueOf(wavesCompleted))).append("\n");

        for (int tier : earnedTiers) {
            ConfigurationSection tierConfig = rewardsConfig.getConfigurationSection(String.valueOf(tier));
            if (tierConfig != null) {
                String displayName = tierConfig.getString("display-name", "&aReward");
                rewardMsg.append("  §7- ").append(colorize(displayName)).append("\n");
            }
        }

        for (UUID participantId : raid.getParticipants().keySet()) {
            Player player = Bukkit.getPlayer(participantId);
            // Kicked and banned participants got no rewards above, so they are not told of any.
            if (raid.isKicked(participantId) || raid.isBanned(participantId)) continue;
            if (player != null && player.isOnline()) {
                player.sendMessage(colorize(rewardMsg.toString()));
            }
        }
    }

    /**
     * Returns tiers in ascending wave order through the TreeMap, with display names left
     * uncoloured. Non-numeric keys and keys without a subsection are left out, and a missing
     * rewards section yields an empty map.
     */
    public Map<Integer, String> getRewardTiers() {
        Map<Integer, String> tiers = new TreeMap<>();
        ConfigurationSection rewardsConfig =
                plugin.getConfig().getConfigurationSection("raids.rewards");

        if (rewardsConfig == null) return tiers;

        for (String key : rewardsConfig.getKeys(false)) {
            try {
                int requiredWaves = Integer.parseInt(key);
                ConfigurationSection tierConfig = rewardsConfig.getConfigurationSection(key);
                if (tierConfig != null) {
                    String displayName = tierConfig.getString("display-name", "&aReward");
                    tiers.put(requiredWaves, displayName);
                }
            } catch (NumberFormatException ignored) {}
        }

        return tiers;
    }

    /**
     * & is swapped for § first, then each <#RRGGBB> tag becomes §x followed by every hex digit
     * prefixed with §, so <#ff0000> turns into §x§f§f§0§0§0§0; null passes through as null.
     */
    private String colorize(String text) {
        if (text == null) return null;
        text = text.replace('&', '§');

        // Hex color support: <#RRGGBB>
        text = text.replaceAll("<#([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])>",
                "§x§$1§$2§$3§$4§$5§$6");

        return text;
    }
}
