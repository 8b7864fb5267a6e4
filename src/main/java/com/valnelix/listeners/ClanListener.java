/*
 * Records PvP statistics on every player death: the victim's clan and member entry get a death,
 * and a player killer's clan and member entry get a kill. Each side then has its member rank
 * recalculated and its clan saved, so a victim or killer without a clan only skips their own side.
 */
package com.valnelix.listeners;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;
import com.valnelix.models.ClanMember;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class ClanListener implements Listener {
    private final ValneLix plugin;
    
    public ClanListener(ValneLix plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // Victim and killer clans are looked up separately, so when both are in the same clan that
        // clan receives both a death and a kill and is saved twice.
        Clan victimClan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
        
        if (victimClan != null) {
            victimClan.addDeath();
            
            // Обновляем статистику смертей участника
            ClanMember victimMember = plugin.getClanManager().getOrCreateClanMember(
                victimClan.getName(), player.getUniqueId());
            // The counter is raised before the rank update and the save, so both of them see the
            // new death count.
            victimMember.addDeath();
            
            // Обновляем ранг участника
            plugin.getRankManager().updateMemberRank(plugin, victimClan.getName(), player.getUniqueId());
            
            // Сохраняем клан
            plugin.getDataManager().saveClan(victimClan);
        }
        
        // Bukkit returns null here when no player caused the death, for example a fall or a mob,
        // so kill credit goes only to player killers.
        Player killer = player.getKiller();
        if (killer != null) {
            Clan killerClan = plugin.getClanManager().getPlayerClan(killer.getUniqueId());
            if (killerClan != null) {
                killerClan.addKill();
                
                // Обновляем статистику убийств участника
                ClanMember killerMember = plugin.getClanManager().getOrCreateClanMember(
                    killerClan.getName(), killer.getUniqueId());
                killerMember.addKill();
                
                // Обновляем ранг участника
                plugin.getRankManager().updateMemberRank(plugin, killerClan.getName(), killer.getUniqueId());
                
                // Сохраняем клан
                plugin.getDataManager().saveClan(killerClan);
            }
        }
    }
}
