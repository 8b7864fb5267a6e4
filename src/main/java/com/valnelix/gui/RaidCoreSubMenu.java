/*
 * Builds a 27-slot menu where a raid's shards buy fortification upgrades for its core, and handles
 * clicks on it. setupItems places three upgrade items in slots 11 to 13 and a back arrow in slot
 * 22. createCoreItem works out each lore from the raid's stored "core_" level and the
 * fortification config. handleClick sends the same slots to buyCoreUpgrade, which charges shards,
 * stores the next level, acts on the raid's core when there is one and then redraws the menu. The
 * slot numbers in setupItems and handleClick must match.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.models.Raid;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RaidCoreSubMenu extends GUIMenu {

    private final ValneLix plugin;
    private final Raid raid;

    public RaidCoreSubMenu(ValneLix plugin, Player player, Raid raid) {
        super(plugin, player, 27, plugin.getLanguageManager().getString("raids.upgrade.core.title"));
        this.plugin = plugin;
        this.menuKey = "raid_core_sub";
        this.raid = raid;
    }

    @Override
    public void setupItems() {
        // Clearing before drawing lets the redraw after a purchase replace every slot, including
        // the filler from fillEmptySlots.
        inventory.clear();
        int shards = raid.getShards();

        // Render core upgrade items
        inventory.setItem(11, createCoreItem(Material.REDSTONE_BLOCK, "max-health", shards));
        inventory.setItem(12, createCoreItem(Material.GLISTERING_MELON_SLICE, "heal", shards));
        inventory.setItem(13, createCoreItem(Material.OBSIDIAN, "wave-shield", shards));

        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(plugin.getLanguageManager().getString("raids.upgrade.menu.back_to_main"));
        back.setItemMeta(backMeta);
        inventory.setItem(22, back);

        MenuHelper.fillEmptySlots(inventory);
    }

    private ItemStack createCoreItem(Material mat, String coreKey, int shards) {
        // Levels are stored under "core_" plus the config key, for example core_max-health.
        int level = raid.getUpgradeLevel("core_" + coreKey);
        ConfigurationSection levels = plugin.getConfig().getConfigurationSection("raids.upgrades.fortification." + coreKey + ".levels");
        // The level count is the number of child keys under levels, for example 3 for keys 1, 2
        // and 3. A missing section gives 5.
        int maxLevel = levels != null ? levels.getKeys(false).size() : 5;

        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(plugin.getLanguageManager().getString("raids.upgrade.core." + coreKey + ".name"));

        List<String> lore = new ArrayList<>();
        if (level >= maxLevel) {
            lore.add(plugin.getLanguageManager().getString("raids.upgrade.menu.max_level_reached"));
        } else {
            int nextLevel = level + 1;
            String levelPath = "raids.upgrades.fortification." + coreKey + ".levels." + nextLevel;
            // These fallbacks affect what the lore shows. The purchase falls back to the same cost.
            int cost = plugin.getConfig().getInt(levelPath + ".cost", 50);

            lore.add(plugin.getLanguageManager().getString("raids.upgrade.menu.current_level",
                    "level", String.valueOf(level)));
            lore.add(plugin.getLanguageManager().getString("raids.upgrade.menu.next_level",
                    "level", String.valueOf(nextLevel)));
            lore.add(plugin.getLanguageManager().getString("raids.upgrade.menu.level_cost",
                    "cost", String.valueOf(cost)));

            String effect;
            // Each upgrade shows its own field from the next level's section: hp for max-health
            // and heal for heal, both defaulting to 100. Any other key, which here can only be
            // wave-shield, takes the reduction branch with a default of 10.
            if ("max-health".equals(coreKey)) {
                int hp = plugin.getConfig().getInt(levelPath + ".hp", 100);
                effect = plugin.getLanguageManager().getString("raids.upgrade.menu.level_effect_hp",
                        "amount", String.valueOf(hp));
            } else if ("heal".equals(coreKey)) {
                int heal = plugin.getConfig().getInt(levelPath + ".heal", 100);
                effect = plugin.getLanguageManager().getString("raids.upgrade.menu.level_effect_heal",
                        "amount", String.valueOf(heal));
            } else {
                int reduction = plugin.getConfig().getInt(levelPath + ".reduction", 10);
                effect = plugin.getLanguageManager().getString("raids.upgrade.menu.level_effect_shield",
                        "amount", String.valueOf(reduction));
            }
            lore.add(effect);

            // Only the last hint line depends on the balance; buyCoreUpgrade makes the real
            // payment check.
            if (shards >= cost) {
                lore.add(plugin.getLanguageManager().getString("raids.upgrade.menu.click_to_buy"));
            } else {
                lore.add(plugin.getLanguageManager().getString("raids.upgrade.menu.not_enough_shards"));
            }
        }
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Returns true for the four handled slots, refused purchases included, and false otherwise.
     */
    public boolean handleClick(int slot) {
        switch (slot) {
            case 11: return buyCoreUpgrade("max-health");
            case 12: return buyCoreUpgrade("heal");
            case 13: return buyCoreUpgrade("wave-shield");
            case 22:
                // The back arrow opens a fresh RaidUpgradeMenu for the same raid.
                new RaidUpgradeMenu(plugin, player, raid).open();
                return true;
            default: return false;
        }
    }

    private boolean buyCoreUpgrade(String coreKey) {
        int currentLevel = raid.getUpgradeLevel("core_" + coreKey);
        int nextLevel = currentLevel + 1;
        String levelPath = "raids.upgrades.fortification." + coreKey + ".levels." + nextLevel;

        ConfigurationSection levelSection = plugin.getConfig().getConfigurationSection(levelPath);
        // When the next level has no section, the upgrade is treated as maxed. For example, with
        // levels 1 to 3 configured, a raid at level 3 looks up levels.4 and is refused before any
        // shards are taken.
        if (levelSection == null) {
            player.sendMessage(plugin.getLanguageManager().getString("raids.upgrade.menu.max_level_reached"));
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            return true;
        }

        int cost = levelSection.getInt("cost", 50);

        // Payment comes before the level change, so a refused payment leaves the level as it was.
        // The cost falls back to the 50 the lore shows when the key is absent.
        if (!raid.removeShards(cost)) {
            player.sendMessage(plugin.getLanguageManager().getString("raids.upgrade.menu.not_enough_shards"));
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            return true;
        }

        // The level is stored before the core is touched, so it is recorded even when the raid has
        // no core.
        raid.setUpgradeLevel("core_" + coreKey, nextLevel);

        // Apply core upgrade
        if (raid.getCore() != null) {
            switch (coreKey) {
                case "max-health":
                    int hp = levelSection.getInt("hp", 100);
                    // The amount comes from the bought level's own section, for example
                    // levels.2.hp, not from a sum over earlier levels.
                    raid.getCore().increaseMaxHealth(hp);
                    player.sendMessage(plugin.getLanguageManager().getString("raids.upgrade.menu.core_health_increased",
                            "amount", String.valueOf(hp)));
                    break;
                case "heal":
                    int heal = levelSection.getInt("heal", 100);
                    raid.getCore().heal(heal);
                    player.sendMessage(plugin.getLanguageManager().getString("raids.upgrade.menu.core_healed",
                            "amount", String.valueOf(heal)));
                    break;
                case "wave-shield":
                    // This branch reads the reduction and reports it to the buyer, and makes no
                    // call on the core itself.
                    int reduction = levelSection.getInt("reduction", 10);
                    player.sendMessage(plugin.getLanguageManager().getString("raids.upgrade.menu.shield_applied",
                            "amount", String.valueOf(reduction)));
                    break;
            }
        }

        player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 1.0f);

        // Update displays if core exists
        if (raid.getCore() != null) {
            raid.getCore().updateDisplays();
        }

        // Redraws this menu so the lores show the new level and the reduced shard balance.
        setupItems();
        return true;
    }
}
