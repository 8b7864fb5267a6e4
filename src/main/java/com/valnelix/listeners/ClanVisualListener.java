/*
 * Keeps clan visuals, meaning holograms and the per-viewer armour display, in step with clan
 * lifecycle events. Creating a clan refreshes the leader's holograms, and deleting one strips
 * visuals from every online former member. Joining refreshes the joiner's armour view, resyncs
 * armour for the whole clan and then creates holograms. Leave and kick share one path: the player
 * sees their real equipment at once, their holograms are dropped, and three ticks later real
 * equipment is resent between them and everyone else online. The work goes through the plugin's
 * ClanArmorListener and HologramManager, and offline players are skipped.
 */
package com.valnelix.listeners;

import com.valnelix.ValneLix;
import com.valnelix.events.ClanCreateEvent;
import com.valnelix.events.ClanDeleteEvent;
import com.valnelix.events.ClanJoinEvent;
import com.valnelix.events.ClanKickEvent;
import com.valnelix.events.ClanLeaveEvent;
import com.valnelix.models.Clan;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Слушатель событий клана для обновления голограмм и визуальной брони.
 */
public class ClanVisualListener implements Listener {
    private final ValneLix plugin;
    
    public ClanVisualListener(ValneLix plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onClanCreate(ClanCreateEvent event) {
        Clan clan = event.getClan();
        if (clan == null) return;
        
        // Обновляем голограммы для главы клана
        Player leader = Bukkit.getPlayer(clan.getLeader());
        // Bukkit.getPlayer gives null for an offline leader, so holograms are refreshed only when
        // the leader is online.
        if (leader != null && leader.isOnline()) {
            plugin.getHologramManager().updateHolograms(leader);
        }
    }

    @EventHandler
    public void onClanDelete(ClanDeleteEvent event) {
        Clan clan = event.getClan();
        if (clan == null) return;
        
        // Снимаем визуальную броню и удаляем голограммы со ВСЕХ бывших участников,
        // так как клан больше не существует
        for (UUID memberId : clan.getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                plugin.getClanArmorListener().refreshVisualArmor(member);
                plugin.getHologramManager().removeHolograms(member);
            }
        }
    }
    
    @EventHandler
    public void onClanJoin(ClanJoinEvent event) {
        Clan clan = event.getClan();
        UUID playerId = event.getPlayerId();
        if (clan == null || playerId == null) return;
        
        Player player = Bukkit.getPlayer(playerId);
        // Сразу же переключаем визуал брони для вступившего, если он онлайн
        if (player != null && player.isOnline()) {
            plugin.getClanArmorListener().refreshVisualArmor(player);
        }
        // This runs even when the joiner is offline, so the rest of the clan's armour view is
        // still updated.
        plugin.getClanArmorListener().updateClanArmor(clan);
        
        if (player != null && player.isOnline()) {
            plugin.getHologramManager().createHolograms(player);
        }
    }

    @EventHandler
    public void onClanLeave(ClanLeaveEvent event) {
        handleLeaveOrKick(event.getClan(), event.getPlayerId());
    }

    @EventHandler
    public void onClanKick(ClanKickEvent event) {
        handleLeaveOrKick(event.getClan(), event.getPlayerId());
    }

    /**
     * Does nothing at all when the player is offline, because every action here needs an online
     * Player.
     */
    private void handleLeaveOrKick(Clan clan, UUID playerId) {
        if (clan == null || playerId == null) return;
        
        Player onlinePlayer = Bukkit.getPlayer(playerId);
        if (onlinePlayer != null && onlinePlayer.isOnline()) {
            // Sent immediately so the player stops seeing clan-styled armour at once; the delayed
            // task repeats it after the client has settled.
            plugin.getClanArmorListener().sendRealEquipmentToSelf(onlinePlayer);
            plugin.getHologramManager().removeHolograms(onlinePlayer);
            
            // Повторно обновляем снаряжение через несколько тиков
            new BukkitRunnable() {
                @Override
                public void run() {
                    // The captured Player object is checked again because the player may
                    // disconnect during the three-tick delay.
                    if (!onlinePlayer.isOnline()) return;
                    
                    // Обновляем снаряжение вышедшего у него самого
                    plugin.getClanArmorListener().sendRealEquipmentToSelf(onlinePlayer);
                    
                    // Обновляем снаряжение между вышедшим и оставшимися участниками клана
                    for (UUID memberId : clan.getMembers()) {
                        Player member = Bukkit.getPlayer(memberId);
                        if (member != null && member.isOnline() && !member.getUniqueId().equals(playerId)) {
                            plugin.getClanArmorListener().sendRealEquipment(member, onlinePlayer);
                        }
                    }
                    
                    // Обновляем снаряжение между вышедшим и всеми остальными игроками онлайн
                    for (Player other : Bukkit.getOnlinePlayers()) {
                        if (!other.getUniqueId().equals(playerId)) {
                            plugin.getClanArmorListener().sendRealEquipment(onlinePlayer, other);
                        }
                    }
                }
            }.runTaskLater(plugin, 3L);
        }
    }
}
