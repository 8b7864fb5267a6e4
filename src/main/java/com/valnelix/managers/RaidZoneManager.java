/*
 * Keeps players inside a raid's zone by running one repeating check per raid, keyed by raid id.
 * startZoneTracking creates a ZoneCheckTask that schedules itself every 100 ticks. Each run scans
 * all online players, pushes banned players back out, and warns clan members who enter a raid
 * their clan is not part of. It also counts how long participants who once entered have been
 * outside, and after 30 counted seconds kickPlayerFromRaid bans and teleports them.
 * stopZoneTracking and stopAll cancel tasks and drop them from the map.
 */
package com.valnelix.managers;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;
import com.valnelix.models.Raid;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class RaidZoneManager {

    private final ValneLix plugin;
    private final Map<String, ZoneCheckTask> zoneCheckTasks;

    public RaidZoneManager(ValneLix plugin) {
        this.plugin = plugin;
        this.zoneCheckTasks = new HashMap<>();
    }

    public void startZoneTracking(Raid raid) {
        // A second call for the same raid id is ignored, so the first task and its counters are
        // kept.
        if (zoneCheckTasks.containsKey(raid.getId())) {
            return;
        }

        ZoneCheckTask task = new ZoneCheckTask(raid);
        zoneCheckTasks.put(raid.getId(), task);
    }

    public void stopZoneTracking(Raid raid) {
        // Removing before cancelling makes a call for a raid that was never tracked, or is already
        // stopped, do nothing.
        ZoneCheckTask task = zoneCheckTasks.remove(raid.getId());
        if (task != null) {
            task.cancel();
        }
    }

    public void stopAll() {
        for (ZoneCheckTask task : zoneCheckTasks.values()) {
            task.cancel();
        }
        zoneCheckTasks.clear();
    }

    /**
     * Banning comes first, so even when the player cannot be moved now, later check runs treat
     * them as banned and send them out whenever they are inside.
     */
    private void kickPlayerFromRaid(Raid raid, Player player, String reason) {
        // Ban the player from this raid
        raid.banPlayer(player.getUniqueId());

        // Try to teleport them out of the zone
        Player banned = plugin.getServer().getPlayer(player.getUniqueId());
        if (banned != null && banned.isOnline()) {
            Location center = raid.getCenterLocation();
            int radius = raid.getRaidRadius();

            // Teleport to a position just outside the raid zone
            Location tpLoc = center.clone().add(radius + 10, 0, 0);
            tpLoc.setY(center.getWorld().getHighestBlockYAt(tpLoc) + 1);
            banned.teleport(tpLoc);

            banned.sendMessage(colorize(plugin.getLanguageManager().getString("raids.general.banned_from_raid")));
            banned.sendMessage(colorize(plugin.getLanguageManager().getString("raids.general.banned_reason") + reason));
            banned.playSound(banned.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
        }
    }

    private String colorize(String text) {
        if (text == null) return null;
        text = text.replace('&', '§');
        text = text.replaceAll("<#([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])>",
                "§x§$1§$2§$3§$4§$5§$6");
        return text;
    }

    /**
     * Holds per-raid state for one task: seconds outside per player, who has already seen the
     * entry notice, and who has been inside the zone at least once. All three live only as long as
     * the task.
     */
    private class ZoneCheckTask extends BukkitRunnable {

        private final Raid raid;
        private final Map<UUID, Integer> outOfZoneTime;
        private final Set<UUID> notifiedPlayers;
        private final Set<UUID> playersWhoEnteredZone;

        public ZoneCheckTask(Raid raid) {
            this.raid = raid;
            this.outOfZoneTime = new HashMap<>();
            this.notifiedPlayers = new HashSet<>();
            this.playersWhoEnteredZone = new HashSet<>();

            // Starts 100 ticks after creation and repeats every 100 ticks; at 20 ticks per second
            // that is every 5 seconds, which is the 5 added to the outside counter on each run.
            runTaskTimer(plugin, 100L, 100L);
        }

        @Override
        public void run() {
            // Once the raid is inactive the task cancels itself, but its entry stays in
            // zoneCheckTasks until stopZoneTracking or stopAll removes it.
            if (!raid.isActive()) {
                cancel();
                return;
            }

            // Every online player is checked, not just participants, so outsiders can be warned
            // and banned players pushed out. Offline players are not visited, so their outside
            // counter neither advances nor resets while they are away.
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player == null || !player.isOnline()) {
                    continue;
                }

                Location playerLoc = player.getLocation();
                boolean inZone = raid.isInRaidZone(playerLoc);
                UUID playerId = player.getUniqueId();

                // Handle banned players trying to re-enter
                if (raid.isBanned(playerId)) {
                    // Banned players are sent out on every run that finds them inside, and skip
                    // all later checks either way.
                    if (inZone) {
                        // Teleport them out again
                        Location center = raid.getCenterLocation();
                        int radius = raid.getRaidRadius();
                        Location tpLoc = center.clone().add(radius + 10, 0, 0);
                        tpLoc.setY(center.getWorld().getHighestBlockYAt(tpLoc) + 1);
                        player.teleport(tpLoc);
                        player.sendMessage(colorize(plugin.getLanguageManager().getString("raids.general.banned_from_raid")));
                    }
                    continue;
                }

                Clan clan = plugin.getClanManager().getPlayerClan(playerId);
                if (clan == null) {
                    continue;
                }

                boolean clanInRaid = raid.getParticipatingClans().containsKey(clan.getName());

                if (inZone) {
                    playersWhoEnteredZone.add(playerId);

                    // The entry notice is shown once per player for the life of this task, and
                    // only to players whose clan is not in the raid.
                    if (!clanInRaid && !notifiedPlayers.contains(playerId)) {
                        player.sendMessage(colorize(plugin.getLanguageManager().getString("raids.zone.entered_line")));
                        player.sendMessage(colorize(plugin.getLanguageManager().getString("raids.zone.entered")));
                        player.sendMessage(colorize(
                                plugin.getLanguageManager().getString("raids.zone.raid_started",
                                        "clan", raid.getStarterClanName())));
                        player.sendMessage(colorize(plugin.getLanguageManager().getString("raids.zone.coordinates",
                                "x", String.valueOf(raid.getCenterLocation().getBlockX()),
                                "y", String.valueOf(raid.getCenterLocation().getBlockY()),
                                "z", String.valueOf(raid.getCenterLocation().getBlockZ()))));
                        player.sendMessage(colorize(plugin.getLanguageManager().getString("raids.zone.pvp_warning")));
                        player.sendMessage(colorize(plugin.getLanguageManager().getString("raids.zone.entered_line")));

                        player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.5f, 1.0f);

                        notifiedPlayers.add(playerId);
                    }

                    // Returning inside clears the outside count, so the next exit starts again
                    // from zero instead of from the earlier total.
                    if (outOfZoneTime.containsKey(playerId)) {
                        int time = outOfZoneTime.get(playerId);
                        if (time > 0) {
                            player.sendMessage(colorize(plugin.getLanguageManager().getString("raids.zone.returned")));
                            player.sendMessage(colorize(plugin.getLanguageManager().getString("raids.zone.timer_reset")));

                            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
                        }
                        outOfZoneTime.remove(playerId);
                    }

                } else {
                    // Player is outside the zone. Only apply the 30s rule to
                    // participants who actually entered the zone at some point
                    // during this raid.
                    if (!playersWhoEnteredZone.contains(playerId) || !raid.hasParticipant(playerId)) {
                        continue;
                    }

                    // Each run outside adds 5, giving 5, 10, 15, 20, 25 and 30 on consecutive
                    // runs; one run back inside resets it.
                    int time = outOfZoneTime.getOrDefault(playerId, 0) + 5;
                    outOfZoneTime.put(playerId, time);

                    // Warning at 15 seconds
                    if (time >= 15 && time < 20) {
                        player.sendMessage(colorize(plugin.getLanguageManager().getString("raids.zone.warning")));
                        player.sendMessage(colorize(plugin.getLanguageManager().getString("raids.zone.outside_seconds",
                                "seconds", String.valueOf(time))));
                        player.sendMessage(colorize(plugin.getLanguageManager().getString("raids.zone.return_within",
                                "seconds", String.valueOf(30 - time))));

                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 1.0f);
                    }

                    // Final warning at 25 seconds
                    if (time >= 25 && time < 30) {
                        player.sendMessage(colorize(plugin.getLanguageManager().getString("raids.zone.last_warning")));
                        player.sendMessage(colorize(plugin.getLanguageManager().getString("raids.zone.outside_seconds",
                                "seconds", String.valueOf(time))));

                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 2.0f);
                    }

                    // Kick at 30 seconds
                    if (time >= 30 && raid.hasParticipant(playerId)) {
                        String kickReason = plugin.getLanguageManager().getString("raids.general.kicked_out_of_zone_reason");
                        kickPlayerFromRaid(raid, player, kickReason);
                        outOfZoneTime.remove(playerId);
                    }
                }
            }
        }
    }
}
