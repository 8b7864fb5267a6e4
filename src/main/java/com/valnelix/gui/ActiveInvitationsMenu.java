/*
 * Builds a 54-slot inventory that lists a clan's pending invitations, each shown as the invited
 * player's head with online status and how long ago the invite was sent. When the clan has no
 * invitations, a single barrier item explains this instead. A statistics book and a back arrow are
 * always placed below, and the remaining slots are filled by MenuHelper. Timestamps stored in the
 * clan's invitation map are turned into localized "time ago" text by getTimeAgo, which picks the
 * largest whole unit.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ActiveInvitationsMenu extends GUIMenu {
    
    private final ValneLix plugin;
    private final Clan clan;
    
    public ActiveInvitationsMenu(ValneLix plugin, Player player, Clan clan) {
        super(plugin, player, 54, plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.title"));
        this.plugin = plugin;
        this.clan = clan;
    }
    
    @Override
    public void setupItems() {
        // Keys are invited players' UUIDs and values are send times. getTimeAgo subtracts each
        // value from System.currentTimeMillis(), so the values are treated as epoch milliseconds.
        Map<UUID, Long> invitations = clan.getInvitationsMap();
        
        // A null map and an empty map take the same branch, which puts one barrier in slot 22 (row
        // 2, column 4, the middle of the grid).
        if (invitations == null || invitations.isEmpty()) {
            // Show message if no invitations
            ItemStack noInvitesItem = new ItemStack(Material.BARRIER);
            ItemMeta noInvitesMeta = noInvitesItem.getItemMeta();
            noInvitesMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.no_invites_title"));
            
            List<String> noInvitesLore = new ArrayList<>();
            noInvitesLore.add(getLang("general.separator_lore"));
            noInvitesLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.no_invites_text"));
            noInvitesLore.add("");
            noInvitesLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.use_invite_button"));
            noInvitesLore.add(getLang("general.separator_lore"));
            noInvitesMeta.setLore(noInvitesLore);
            noInvitesItem.setItemMeta(noInvitesMeta);
            inventory.setItem(22, noInvitesItem);
        } else {
            // Display each active invitation
            int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
            // The slots are the seven inner columns of rows 1 to 3, which skips border columns 0
            // and 8. At most 21 heads fit, and further entries are dropped by the break below in
            // the map's iteration order.
            int slotIndex = 0;
            
            for (Map.Entry<UUID, Long> entry : invitations.entrySet()) {
                if (slotIndex >= slots.length) break;
                
                UUID playerId = entry.getKey();
                // The boxed Long is unboxed when passed to getTimeAgo(long), so a null value in
                // the map would throw a NullPointerException there.
                Long inviteTime = entry.getValue();
                OfflinePlayer invitedPlayer = Bukkit.getOfflinePlayer(playerId);
                
                // Create player head
                ItemStack head = new ItemStack(Material.PLAYER_HEAD);
                SkullMeta skullMeta = (SkullMeta) head.getItemMeta();
                // Setting the owning player makes the head render that player's skin, even when
                // the player is offline.
                skullMeta.setOwningPlayer(invitedPlayer);
                skullMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.player_item.name", new String[]{"player", invitedPlayer.getName()}));
                
                List<String> lore = new ArrayList<>();
                lore.add(getLang("general.separator_lore"));
                
                // Player status
                String statusText = invitedPlayer.isOnline() ? 
                    plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.status_online") : 
                    plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.status_offline");
                // The online or offline status is read once, while the menu is built.
                lore.add(plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.player_status", new String[]{"status", statusText}));
                
                // Time since invitation
                String timeAgo = getTimeAgo(inviteTime);
                lore.add(plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.invited_ago", new String[]{"time", timeAgo}));
                
                lore.add("");
                lore.add(plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.click_left_cancel"));
                
                lore.add(getLang("general.separator_lore"));
                skullMeta.setLore(lore);
                head.setItemMeta(skullMeta);
                
                inventory.setItem(slots[slotIndex], head);
                slotIndex++;
            }
        }
        
        // Statistics info
        ItemStack infoItem = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta infoMeta = infoItem.getItemMeta();
        infoMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.info_title"));
        List<String> infoLore = new ArrayList<>();
        infoLore.add(getLang("general.separator_lore"));
        // The count comes from clan.getInvitationsCount() rather than from the heads drawn, so it
        // can be larger than the 21 heads that fit.
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.total_invites", new String[]{"count", String.valueOf(clan.getInvitationsCount())}));
        infoLore.add("");
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.click_left_cancel_info"));
        infoLore.add(getLang("general.separator_lore"));
        infoMeta.setLore(infoLore);
        infoItem.setItemMeta(infoMeta);
        // The info book and the back arrow use slots 38 and 40 in row 4, below the three rows of
        // heads.
        inventory.setItem(38, infoItem);
        
        // Back button
        ItemStack backItem = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.back.name_display"));
        
        List<String> backLore = new ArrayList<>();
        backLore.add(getLang("general.separator_lore"));
        backLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.back.description"));
        backLore.add(getLang("general.separator_lore"));
        backMeta.setLore(backLore);
        backItem.setItemMeta(backMeta);
        inventory.setItem(40, backItem);
        
        // Fill the remaining empty slots
        MenuHelper.fillEmptySlots(inventory);
    }
    
    /**
     * Converts the elapsed milliseconds into truncated seconds, minutes, hours and days by integer
     * division. For example, 3,700,000 ms gives 3700 s, 61 min and 1 h, and therefore the "hours"
     * text with 1.
     */
    private String getTimeAgo(long timestamp) {
        long now = System.currentTimeMillis();
        long diff = now - timestamp;
        
        long seconds = diff / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        
        // Only the largest non-zero unit is reported. 90,000 ms gives 1 minute, because hours and
        // days are 0. A timestamp later than now makes every unit zero or negative, so it falls
        // through to the seconds branch.
        if (days > 0) {
            return plugin.getLanguageManager().getString(player, "menus.invitations.time_ago.days", new String[]{"days", String.valueOf(days)});
        } else if (hours > 0) {
            return plugin.getLanguageManager().getString(player, "menus.invitations.time_ago.hours", new String[]{"hours", String.valueOf(hours)});
        } else if (minutes > 0) {
            return plugin.getLanguageManager().getString(player, "menus.invitations.time_ago.minutes", new String[]{"minutes", String.valueOf(minutes)});
        } else {
            return plugin.getLanguageManager().getString(player, "menus.invitations.time_ago.seconds", new String[]{"seconds", String.valueOf(seconds)});
        }
    }
}
