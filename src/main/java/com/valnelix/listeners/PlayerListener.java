/*
 * Tracks how long clan members stay online. On join it records the join time, refreshes rankings
 * and starts an asynchronous per-player timer that credits one minute of online time every 1200
 * ticks. On quit it cancels that timer, credits the leftover part of a minute, updates the rank,
 * saves the clan and refreshes rankings again. joinTimes and onlineTimeTasks are keyed by player
 * UUID, filled on join and emptied on quit.
 */
package com.valnelix.listeners;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;
import com.valnelix.models.ClanMember;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

public class PlayerListener implements Listener {
    private final ValneLix plugin;
    /**
     * Join timestamp in milliseconds from System.currentTimeMillis, removed on quit and readable
     * through getJoinTime.
     */
    private final Map<UUID, Long> joinTimes;
    /**
     * One repeating task per online player; it is cancelled on quit, otherwise it would keep
     * firing every minute.
     */
    private final Map<UUID, BukkitTask> onlineTimeTasks;

    public PlayerListener(ValneLix plugin) {
        this.plugin = plugin;
        this.joinTimes = new HashMap<>();
        this.onlineTimeTasks = new HashMap<>();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        joinTimes.put(player.getUniqueId(), System.currentTimeMillis());
        
        // Обновляем рейтинг при входе игрока
        plugin.getRankingManager().updateRankings();
        
        // Запускаем задачу для обновления времени онлайна (раз в минуту)
        BukkitTask onlineTimeTask = plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            if (player.isOnline()) {
                Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
                if (clan != null) {
                    ClanMember member = plugin.getClanManager().getOrCreateClanMember(clan.getName(), player.getUniqueId());
                    member.addOnlineTime(60000L); // Добавляем 1 минуту
                    
                    // Обновляем ранг участника
                    plugin.getRankManager().updateMemberRank(plugin, clan.getName(), player.getUniqueId());
                }
            }
        }, 1200L, 1200L);
        
        onlineTimeTasks.put(player.getUniqueId(), onlineTimeTask);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // remove both returns the join time and clears the entry, so a later quit event finds
        // nothing.
        Long joinTime = joinTimes.remove(player.getUniqueId());
        
        // Останавливаем задачу обновления времени онлайна
        BukkitTask task = onlineTimeTasks.remove(player.getUniqueId());
        if (task != null) {
            task.cancel();
        }
        
        // With no recorded join time, the task is still cancelled and rankings refreshed, but no
        // time is credited.
        if (joinTime != null) {
            Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
            if (clan != null) {
                // The timer has credited each whole minute of the session already; only the rest is
                // added. For example, joining at 1000 and quitting at 91000 adds 30000.
                long sessionTime = (System.currentTimeMillis() - joinTime) % 60000L;
                ClanMember member = plugin.getClanManager().getOrCreateClanMember(clan.getName(), player.getUniqueId());
                member.addOnlineTime(sessionTime);
                
                // Обновляем ранг участника
                plugin.getRankManager().updateMemberRank(plugin, clan.getName(), player.getUniqueId());
                
                // Сохраняем клан
                plugin.getDataManager().saveClan(clan);
            }
        }
        
        // Обновляем рейтинг при выходе игрока
        plugin.getRankingManager().updateRankings();
    }

    /**
     * Returns null for a player who has not joined since this listener was created, or who has
     * already quit.
     */
    public Long getJoinTime(UUID playerId) {
        return joinTimes.get(playerId);
    }
}
