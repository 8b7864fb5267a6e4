/*
 * Keeps a fixed catalogue of four clan upgrades, keyed by id and built once when the manager is
 * constructed. purchaseUpgrade finds the player's clan and checks that the player may upgrade it.
 * It prices the next level from the catalogue entry, takes that amount from the clan balance,
 * raises the clan's stored level and persists the clan through the data manager. Upgrade is an
 * immutable record of id, display name, base cost and level cap, and the price rises linearly with
 * the level being bought.
 */
package com.valnelix.managers;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;
import com.valnelix.models.ClanPermission;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class UpgradeManager {
    private final ValneLix plugin;
    /**
     * Keys are the same id strings the clan stores its upgrade levels under, because
     * purchaseUpgrade uses one name for both lookups.
     */
    private final Map<String, Upgrade> upgrades;
    
    public UpgradeManager(ValneLix plugin) {
        this.plugin = plugin;
        this.upgrades = new HashMap<>();
        // Runs inside the constructor, so the plugin's language manager must already be available
        // when this manager is created.
        initializeUpgrades();
    }
    
    /**
     * Each display name is fetched twice and falls back to a fixed English label when the lookup
     * returns null; the last constructor argument is the level cap checked in purchaseUpgrade.
     */
    private void initializeUpgrades() {
        // Inicjalizuj podstawowe ulepszenia
        upgrades.put("max_members", new Upgrade("max_members", 
            plugin.getLanguageManager().getString("menus.upgrade.max_members.name") != null ? plugin.getLanguageManager().getString("menus.upgrade.max_members.name") : "Max Members", 1000.0, 5));
        upgrades.put("max_moderators", new Upgrade("max_moderators", 
            plugin.getLanguageManager().getString("menus.upgrade.max_moderators.name") != null ? plugin.getLanguageManager().getString("menus.upgrade.max_moderators.name") : "Max Moderators", 500.0, 3));
        upgrades.put("house_size", new Upgrade("house_size", 
            plugin.getLanguageManager().getString("menus.upgrade.house_size.name") != null ? plugin.getLanguageManager().getString("menus.upgrade.house_size.name") : "House Size", 2000.0, 10));
        upgrades.put("treasury_limit", new Upgrade("treasury_limit", 
            plugin.getLanguageManager().getString("menus.upgrade.treasury_limit.name") != null ? plugin.getLanguageManager().getString("menus.upgrade.treasury_limit.name") : "Treasury Limit", 1500.0, 1000000));
    }
    
    /**
     * Returns false without charging when the player has no clan, is neither leader nor holder of
     * UPGRADE_CLAN, names an unknown upgrade, or the upgrade is already at its maximum level.
     */
    public boolean purchaseUpgrade(Player player, String upgradeName) {
        Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
        if (clan == null) {
            return false;
        }
        
        if (!clan.isLeader(player.getUniqueId()) && !clan.hasPermission(player.getUniqueId(), ClanPermission.UPGRADE_CLAN)) {
            return false;
        }
        
        Upgrade upgrade = upgrades.get(upgradeName);
        if (upgrade == null) {
            return false;
        }
        
        // Pobierz koszt ze skarbca klanu
        int currentLevel = clan.getUpgradeLevel(upgradeName);
        // This cap check comes before any balance change, so a maxed upgrade is rejected without a
        // charge.
        if (currentLevel >= upgrade.getMaxLevel()) {
            return false;
        }
        // Price is base cost times the level being bought, the same as
        // Upgrade.getCost(currentLevel); e.g. max_members at level 2 costs 1000 * 3 = 3000.
        double cost = upgrade.getBaseCost() * (currentLevel + 1);
        
        // A false result here returns before the level is touched, so the clan is not upgraded
        // without paying.
        if (!clan.removeBalance(cost)) {
            return false;
        }
        
        // Ulepsz
        clan.setUpgradeLevel(upgradeName, currentLevel + 1);
        // Saved after both the balance deduction and the new level are applied, so the persisted
        // clan reflects the whole purchase.
        plugin.getDataManager().saveClan(clan);
        return true;
    }
    
    public Map<String, Upgrade> getAvailableUpgrades() {
        // A new map is returned, so callers cannot add or remove catalogue entries; the Upgrade
        // objects inside are shared but immutable.
        return new HashMap<>(upgrades);
    }
    
    public Upgrade getUpgrade(String name) {
        // Returns null for an id not in the catalogue.
        return upgrades.get(name);
    }
    
    public static class Upgrade {
        private final String id;
        private final String name;
        private final double baseCost;
        private final int maxLevel;
        
        public Upgrade(String id, String name, double baseCost, int maxLevel) {
            this.id = id;
            this.name = name;
            this.baseCost = baseCost;
            this.maxLevel = maxLevel;
        }
        
        public String getId() { return id; }
        public String getName() { return name; }
        public double getBaseCost() { return baseCost; }
        public int getMaxLevel() { return maxLevel; }
        
        /**
         * Price of going from the given level to the next; with baseCost 500, level 0 costs 500
         * and level 2 costs 1500.
         */
        public double getCost(int level) {
            return baseCost * (level + 1);
        }
    }
}
