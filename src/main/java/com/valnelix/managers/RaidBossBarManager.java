package com.valnelix.managers;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;
import com.valnelix.models.Raid;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages boss bars for raid status display.
 */
public class RaidBossBarManager {
    
    private final ValneLix plugin;
    private final Map<String, BossBar> raidBossBars;
    /**
     * Each player's set mirrors the bars they were added to, so viewer updates add and remove only
     * what changed instead of re-adding every second.
     */
    private final Map<UUID, Set<String>> playerBossBars; // player UUID -> set of raid IDs they can see
    private BukkitTask updateTask;
    
    public RaidBossBarManager(ValneLix plugin) {
        this.plugin = plugin;
        this.raidBossBars = new HashMap<>();
        this.playerBossBars = new HashMap<>();
        // The update task starts as soon as the manager exists, and its first run is 20 ticks
        // later.
        startUpdateTask();
    }
    
    /**
     * Creates a boss bar for a raid.
     * Boss bar is visible for clan members in the zone and for raid participants.
     */
    public void createBossBar(Raid raid) {
        // One bar per raid id, so calling this again for the same raid does nothing.
        if (raidBossBars.containsKey(raid.getId())) {
            return;
        }
        
        // Create initial boss bar with a placeholder title (replaced by the periodic update)
        BossBar bossBar = Bukkit.createBossBar(
            plugin.getLanguageManager().getString("raids.bossbar.initializing_format",
                "time", "00:00",
                "core", "0",
                "maxcore", "0"),
            BarColor.RED,
            BarStyle.SOLID
        );
        
        // The bar is stored before the viewer update because that update looks the bar up by raid
        // id.
        raidBossBars.put(raid.getId(), bossBar);
        
        // Update viewers
        updateBossBarViewers(raid);
    }
    
    /**
     * Updates the boss bar for a raid.
     */
    public void updateBossBar(Raid raid) {
        BossBar bossBar = raidBossBars.get(raid.getId());
        if (bossBar == null) return;
        
        // Update viewers first
        updateBossBarViewers(raid);
        
        // Build title and calculate progress/color based on phase
        String title;
        float progress;
        BarColor color;
        
        if (raid.isInitializing()) {
            // INITIALIZATION PHASE: Show countdown and core health
            long remainingSeconds = raid.getRemainingInitializationSeconds();
            // For example, 125 remaining seconds gives minutes 2 and seconds 5, shown as 02:05.
            long minutes = remainingSeconds / 60;
            long seconds = remainingSeconds % 60;
            
            String timeString = String.format("%02d:%02d", minutes, seconds);
            String coreHpInit = raid.getCore() != null ? String.valueOf(raid.getCore().getHealth()) : "0";
            String coreMaxHpInit = raid.getCore() != null ? String.valueOf(raid.getCore().getMaxHealth()) : "0";
            
            title = plugin.getLanguageManager().getString("raids.bossbar.initializing_format",
                "time", timeString,
                "core", coreHpInit,
                "maxcore", coreMaxHpInit);
            
            // Progress bar shows remaining initialization time (empties as time passes)
            long totalSeconds = raid.getInitializationTimeMinutes() * 60;
            // For example, 150 seconds left of a 5 minute setup (300 seconds) gives 0.5.
            progress = (float) remainingSeconds / totalSeconds;
            color = BarColor.YELLOW;
            
        } else {
            // COMBAT PHASE: Show wave progress
            int wave = raid.getCurrentWave();
            // Alive can go below zero when kills outpace the spawn count, so the title clamps it
            // to 0.
            int alive = raid.getCurrentWaveSpawnedMobs() - raid.getCurrentWaveKilledMobs();
            int total = raid.getCurrentWaveTotalMobs();
            int killed = raid.getCurrentWaveKilledMobs();
            int shards = raid.getShards();
            
            // Get Core HP for wave display
            String coreHp = raid.getCore() != null ? String.valueOf(raid.getCore().getHealth()) : "0";
            String coreMaxHp = raid.getCore() != null ? String.valueOf(raid.getCore().getMaxHealth()) : "0";
            
            title = plugin.getLanguageManager().getString("raids.bossbar.wave_format",
                "wave", String.valueOf(wave),
                "killed", String.valueOf(killed),
                "total", String.valueOf(total),
                "alive", String.valueOf(Math.max(0, alive)),
                "core", coreHp,
                "maxcore", coreMaxHp,
                "shards", String.valueOf(shards));
            
            // Progress of destroyed/killed mobs
            if (raid.getCurrentWaveTotalMobs() > 0) {
                // For example, 3 killed of 12 gives 0.25.
                progress = (float) raid.getCurrentWaveKilledMobs() / raid.getCurrentWaveTotalMobs();
            } else {
                progress = 0.0f;
            }
            
            // Color changes:
            // RED: Core HP < 25%
            // PURPLE: Boss wave
            // GREEN: Normal combat
            double healthPercent = raid.getCore() != null ? raid.getCore().getHealthPercent() : 100;
            // A low core takes priority over the boss wave colour.
            if (healthPercent < 25) {
                color = BarColor.RED;
            } else if (raid.isCurrentWaveBoss()) {
                color = BarColor.PURPLE;
            } else {
                color = BarColor.GREEN;
            }
        }
        
        bossBar.setTitle(title);
        // BossBar.setProgress rejects values outside 0 to 1, so progress is clamped first.
        bossBar.setProgress(Math.max(0, Math.min(1, progress)));
        bossBar.setColor(color);
    }
    
    /**
     * Updates who can see the boss bar.
     * Boss bar is visible for:
     * - Clan members present in the raid zone
     * - All online raid participants
     */
    private void updateBossBarViewers(Raid raid) {
        BossBar bossBar = raidBossBars.get(raid.getId());
        if (bossBar == null) return;
        
        // Rebuilt from scratch on every call; anyone not added here loses the bar below.
        Set<UUID> shouldSee = new HashSet<>();
        
        // Get all clan members in the zone
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Dead players are dropped here, but participants are added back below whether alive
            // or not.
            if (!player.isOnline() || player.isDead()) continue;
            
            // Check if player is in clan
            Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
            // Players without a clan never see the bar through the zone rule.
            if (clan == null) continue;
            
            // Check if player is in the raid zone
            if (raid.isInRaidZone(player.getLocation())) {
                shouldSee.add(player.getUniqueId());
            }
        }
        
        // Also add all participants (raid participants should always see)
        for (UUID participantId : raid.getParticipants().keySet()) {
            Player player = Bukkit.getPlayer(participantId);
            if (player != null && player.isOnline()) {
                shouldSee.add(participantId);
            }
        }
        
        // Add players who should see
        for (UUID playerId : shouldSee) {
            Player player = Bukkit.getPlayer(playerId);
            if (player != null && player.isOnline()) {
                Set<String> seenBars = playerBossBars.computeIfAbsent(playerId, k -> new HashSet<>());
                // This check keeps the once-per-second update from calling addPlayer again for
                // current viewers.
                if (!seenBars.contains(raid.getId())) {
                    bossBar.addPlayer(player);
                    seenBars.add(raid.getId());
                }
            }
        }
        
        // Remove players who shouldn't see
        Iterator<Map.Entry<UUID, Set<String>>> it = playerBossBars.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Set<String>> entry = it.next();
            if (entry.getValue().contains(raid.getId()) && !shouldSee.contains(entry.getKey())) {
                Player player = Bukkit.getPlayer(entry.getKey());
                if (player != null && player.isOnline()) {
                    // Offline players are only dropped from the map, since there is no Player to
                    // remove from the bar.
                    bossBar.removePlayer(player);
                }
                entry.getValue().remove(raid.getId());
                if (entry.getValue().isEmpty()) {
                    // Empty sets are pruned so the map holds only players who currently see some
                    // bar.
                    it.remove();
                }
            }
        }
    }
    
    /**
     * Removes a boss bar for a raid.
     */
    public void removeBossBar(Raid raid) {
        // The bar is removed from the map first, so later updates for this raid do nothing.
        BossBar bossBar = raidBossBars.remove(raid.getId());
        if (bossBar == null) return;
        
        // Remove all players
        bossBar.removeAll();
        
        // Clean up player mappings
        playerBossBars.values().forEach(set -> set.remove(raid.getId()));
        playerBossBars.values().removeIf(Set::isEmpty);
    }
    
    /**
     * Stops the manager and cleans up all boss bars.
     */
    public void stop() {
        if (updateTask != null) {
            updateTask.cancel();
        }
        
        // Bars of active raids are detached from their players before both maps are cleared.
        for (Raid raid : plugin.getRaidManager().getAllActiveRaids()) {
            removeBossBar(raid);
        }
        
        raidBossBars.clear();
        playerBossBars.clear();
    }
    
    /**
     * Starts the periodic update task.
     */
    private void startUpdateTask() {
        // Update every second
        updateTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Raid raid : plugin.getRaidManager().getAllActiveRaids()) {
                    // Only active raids are refreshed; at 20 ticks per second the 20-tick period
                    // runs about once a second.
                    if (raid.isActive()) {
                        updateBossBar(raid);
                    }
                }
            }
        }.runTaskTimer(plugin, 20L, 20L); // Every second
    }
}
