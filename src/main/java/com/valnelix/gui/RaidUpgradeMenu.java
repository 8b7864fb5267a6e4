/*
 * Works as the raid upgrade hub: a 54-slot inventory with a raid info item at the top and three
 * category items. Each category item opens a sub-menu for the same raid. handleClick opens the
 * buff, core or tactical sub-menu for slots 20, 22 and 24 and returns false for any other slot.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.models.Raid;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RaidUpgradeMenu extends GUIMenu {

    private final ValneLix plugin;
    private final Raid raid;

    public RaidUpgradeMenu(ValneLix plugin, Player player, Raid raid) {
        super(plugin, player, 54, plugin.getLanguageManager().getString("raids.upgrade.menu.title"));
        this.plugin = plugin;
        this.menuKey = "raid_upgrade";
        this.raid = raid;
    }

    @Override
    public void setupItems() {
        inventory.clear();
        // Wave and shard counts are read at draw time, so the info item shows them as of the last
        // setupItems call.
        int shards = raid.getShards();
        int wave = raid.getCurrentWave();

        // Info item (row 0, col 4)
        ItemStack infoItem = new ItemStack(Material.ENDER_PEARL);
        ItemMeta infoMeta = infoItem.getItemMeta();
        infoMeta.setDisplayName(plugin.getLanguageManager().getString("raids.upgrade.menu.info_name"));
        List<String> infoLore = new ArrayList<>();
        infoLore.add(plugin.getLanguageManager().getString("raids.upgrade.menu.info_wave", "wave", String.valueOf(wave)));
        infoLore.add(plugin.getLanguageManager().getString("raids.upgrade.menu.info_shards", "shards", String.valueOf(shards)));
        infoLore.add(plugin.getLanguageManager().getString("raids.upgrade.menu.info_hint"));
        infoMeta.setLore(infoLore);
        infoItem.setItemMeta(infoMeta);
        inventory.setItem(4, infoItem);

        // Category items (row 2: slots 20, 22, 24)
        inventory.setItem(20, createCategoryItem(Material.DIAMOND_SWORD, "raids.upgrade.menu.category_buffs", "raids.upgrade.menu.category_buffs_lore"));
        inventory.setItem(22, createCategoryItem(Material.BEACON, "raids.upgrade.menu.category_core", "raids.upgrade.menu.category_core_lore"));
        inventory.setItem(24, createCategoryItem(Material.ENDER_CHEST, "raids.upgrade.menu.category_tactical", "raids.upgrade.menu.category_tactical_lore"));

        MenuHelper.fillEmptySlots(inventory);
    }

    /**
     * Builds a category button whose lore is a single language line. HIDE_ATTRIBUTES keeps item
     * attributes, such as the sword's damage, out of the tooltip.
     */
    private ItemStack createCategoryItem(Material mat, String nameKey, String loreKey) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        meta.setDisplayName(plugin.getLanguageManager().getString(nameKey));
        List<String> lore = new ArrayList<>();
        lore.add(plugin.getLanguageManager().getString(loreKey));
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Each accepted slot matches an item placed by setupItems. The sub-menu gets this raid, so its
     * purchases apply to the same raid.
     */
    public boolean handleClick(int slot) {
        switch (slot) {
            case 20 -> {
                new RaidBuffSubMenu(plugin, player, raid).open();
                return true;
            }
            case 22 -> {
                new RaidCoreSubMenu(plugin, player, raid).open();
                return true;
            }
            case 24 -> {
                new RaidTacticalSubMenu(plugin, player, raid).open();
                return true;
            }
            default -> { return false; }
        }
    }

    /**
     * Returns the raid this menu was opened for.
     */
    public Raid getRaid() {
        return raid;
    }
}
