package com.valnelix.listeners;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Cancels damage a player deals to a member of their own clan, by hand or by a projectile they
 * shot, unless that clan has friendly fire turned on in its settings.
 */
public class FriendlyFireListener implements Listener {
    private final ValneLix plugin;

    public FriendlyFireListener(ValneLix plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        Player attacker = getAttacker(event.getDamager());
        if (attacker == null || attacker.getUniqueId().equals(event.getEntity().getUniqueId())) return;

        Clan clan = plugin.getClanManager().getPlayerClan(attacker.getUniqueId());
        if (clan != null && !clan.isFriendlyFireEnabled()
                && clan == plugin.getClanManager().getPlayerClan(event.getEntity().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    /**
     * The player behind the damage: the damager itself, or the shooter of a projectile. Null when
     * no player dealt it.
     */
    static Player getAttacker(Entity damager) {
        if (damager instanceof Player) {
            return (Player) damager;
        }
        if (damager instanceof Projectile && ((Projectile) damager).getShooter() instanceof Player) {
            return (Player) ((Projectile) damager).getShooter();
        }
        return null;
    }
}
