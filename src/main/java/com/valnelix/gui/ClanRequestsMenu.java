/*
 * Builds a 54-slot view of a clan's pending join requests for the viewing player, with every text
 * looked up through the language manager using that player as context. The constructor only stores
 * the plugin and the clan, and setupItems reads the clan's request count and request UUIDs and
 * writes items straight into the inherited inventory. With no requests a single barrier card
 * explains the state, and its wording depends on whether the clan is open. Otherwise each
 * requester gets a player head in a grid. An info book and a back arrow are always placed, and the
 * remaining slots are filled last.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ClanRequestsMenu extends GUIMenu {
    
    private final ValneLix plugin;
    private final Clan clan;
    
    public ClanRequestsMenu(ValneLix plugin, Player player, Clan clan) {
        super(plugin, player, 54, plugin.getLanguageManager().getString(player, "menus.clan_management.requests.name"));
        this.plugin = plugin;
        this.clan = clan;
        
    }
    
    @Override
    public void setupItems() {
        
        // A count of zero picks the single explanatory card, and any positive count goes to the
        // head grid; the same count is shown again in the info book below either way.
        if (clan.getJoinRequestsCount() == 0) {
            ItemStack noRequests = new ItemStack(Material.BARRIER);
            ItemMeta meta = noRequests.getItemMeta();
            meta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.no_requests_title"));
            
            List<String> lore = new ArrayList<>();
            lore.add(getLang("general.separator_lore"));
            lore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.no_requests_text"));
            lore.add("");
            
            // Open and closed clans get different explanation lines, chosen by isOpen at setup
            // time.
            if (clan.isOpen()) {
                lore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.clan_open_status"));
                lore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.players_join_without"));
            } else {
                lore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.when_players_send"));
                lore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.requests_will_appear"));
            }
            
            lore.add(getLang("general.separator_lore"));
            meta.setLore(lore);
            noRequests.setItemMeta(meta);
            
            // Slot 22 is row 3, column 5 of the 9-wide grid, which is the centre of the area the
            // heads would otherwise use.
            inventory.setItem(22, noRequests);
            
        } else {
            
            // Three rows of seven inner slots (10–16, 19–25, 28–34) that skip the border columns 0
            // and 8, so at most 21 heads can be shown.
            int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
            int slotIndex = 0;
            
            for (UUID requesterUuid : clan.getJoinRequests()) {
                
                // Stops once all 21 slots are used, so the 22nd and later requests get no head,
                // although the info book still counts them.
                if (slotIndex >= slots.length) break;
                
                // Looked up by UUID so requesters who are offline still get a head and a name.
                OfflinePlayer requester = Bukkit.getOfflinePlayer(requesterUuid);
                
                ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
                SkullMeta meta = (SkullMeta) skull.getItemMeta();
                meta.setOwningPlayer(requester);
                
                // The String array pairs the placeholder name "player" with the requester's name.
                meta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.player_item.name", new String[]{"player", requester.getName()}));
                
                List<String> lore = new ArrayList<>();
                lore.add(getLang("general.separator_lore"));
                
                String statusText;
                // Online state is read when items are built, so the status line is a snapshot and
                // stays the same until setupItems runs again.
                if (requester.isOnline()) {
                    statusText = plugin.getLanguageManager().getString(player, "menus.clan_management.requests.status_online");
                } else {
                    statusText = plugin.getLanguageManager().getString(player, "menus.clan_management.requests.status_offline");
                }
                lore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.requester_status", new String[]{"status", statusText}));
                lore.add("");
                lore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.click_left_accept"));
                lore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.click_right_decline"));
                lore.add(getLang("general.separator_lore"));
                
                meta.setLore(lore);
                skull.setItemMeta(meta);
                
                // slotIndex advances only after a head is placed, so heads fill the slots in the
                // order getJoinRequests yields them.
                inventory.setItem(slots[slotIndex], skull);
                slotIndex++;
            }
            
        }
        
        ItemStack info = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta infoMeta = info.getItemMeta();
        infoMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.info_title"));
        
        List<String> infoLore = new ArrayList<>();
        infoLore.add(getLang("general.separator_lore"));
        // Shows the full request count, not the number of heads drawn, so the two can differ once
        // there are more than 21 requests.
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.total_requests", new String[]{"count", String.valueOf(clan.getJoinRequestsCount())}));
        infoLore.add("");
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.click_left_accept_info"));
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.clan_management.requests.click_right_decline_info"));
        infoLore.add(getLang("general.separator_lore"));
        infoMeta.setLore(infoLore);
        info.setItemMeta(infoMeta);
        // Slots 38 and 40 are in row 5, below the last head row (28–34), so they never overlap a
        // head.
        inventory.setItem(38, info);
        
        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.treasury.back_button"));
        List<String> backLore = new ArrayList<>();
        backLore.add(getLang("general.separator_lore"));
        backLore.add(plugin.getLanguageManager().getString(player, "menus.treasury.back"));
        backLore.add(getLang("general.separator_lore"));
        backMeta.setLore(backLore);
        back.setItemMeta(backMeta);
        inventory.setItem(40, back);
        
        // Called last, after every real item is in place.
        MenuHelper.fillEmptySlots(inventory);
    }
}
