/*
 * Shows the coat-of-arms editor for the viewer's own clan, which is looked up by player UUID in
 * setupItems rather than passed in. setupItems first checks that the player is in a clan and is
 * either its leader or holds CHANGE_COAT_OF_ARMS. If either check fails, it closes the inventory,
 * sends an error message and places nothing. Otherwise slot 13 shows a copy of the current coat of
 * arms, or an item frame when none is set, and slot 40 shows a back arrow before the rest is
 * filled.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;
import com.valnelix.models.ClanPermission;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CoatOfArmsMenu extends GUIMenu {
    
    private final ValneLix plugin;
    
    public CoatOfArmsMenu(ValneLix plugin, Player player) {
        super(plugin, player, 54, plugin.getLanguageManager().getString(player, "menus.settings.coat_of_arms.name"));
        this.plugin = plugin;
    }
    
    @Override
    public void setupItems() {
        // The clan is looked up again on every setup, so leaving the clan or losing the permission
        // is caught the next time items are built.
        Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
        if (clan == null) {
            player.closeInventory();
            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "errors.not_in_clan"));
            return;
        }
        
        // The leader passes without the explicit permission, and anyone else needs
        // CHANGE_COAT_OF_ARMS.
        if (!clan.isLeader(player.getUniqueId()) && 
            !clan.hasPermission(player.getUniqueId(), ClanPermission.CHANGE_COAT_OF_ARMS)) {
            player.closeInventory();
            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "errors.no_permission"));
            return;
        }
        
        ItemStack currentCoatOfArms = clan.getCoatOfArms();
        if (currentCoatOfArms != null) {
            // Copied so the display name and lore go on the copy, not the clan's stored item.
            // Unlike the settings menu, the amount is left as stored.
            ItemStack displayCoat = currentCoatOfArms.clone();
            ItemMeta meta = displayCoat.getItemMeta();
            // A copy whose meta is null is placed bare, without the custom name or lore.
            if (meta != null) {
                meta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.coat_of_arms.name_display"));
                List<String> lore = new ArrayList<>();
                lore.add(plugin.getLanguageManager().getString(player, "menus.settings.coat_of_arms.current_coat"));
                lore.add("");
                lore.add(plugin.getLanguageManager().getString(player, "menus.settings.coat_of_arms.drag_to_change"));
                meta.setLore(lore);
                displayCoat.setItemMeta(meta);
            }
            inventory.setItem(13, displayCoat);
        } else {
            ItemStack placeholder = new ItemStack(Material.ITEM_FRAME);
            ItemMeta meta = placeholder.getItemMeta();
            meta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.coat_of_arms.name_display"));
            List<String> lore = new ArrayList<>();
            lore.add(plugin.getLanguageManager().getString(player, "menus.settings.coat_of_arms.not_set"));
            lore.add("");
            lore.add(plugin.getLanguageManager().getString(player, "menus.settings.coat_of_arms.drag_to_set"));
            lore.add(plugin.getLanguageManager().getString(player, "menus.settings.coat_of_arms.drag_to_set_description"));
            meta.setLore(lore);
            placeholder.setItemMeta(meta);
            inventory.setItem(13, placeholder);
        }
        
        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta backMeta = back.getItemMeta();
        // The back arrow uses the armor menu's language keys rather than the treasury ones.
        backMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.armor.back_button"));
        List<String> backLore = new ArrayList<>();
        backLore.add(getLang("general.separator_lore"));
        backLore.add(plugin.getLanguageManager().getString(player, "menus.settings.armor.back"));
        backLore.add(getLang("general.separator_lore"));
        backMeta.setLore(backLore);
        back.setItemMeta(backMeta);
        inventory.setItem(40, back);
        
        // Runs only when both checks passed, after slots 13 and 40 are set.
        MenuHelper.fillEmptySlots(inventory);
    }

}
