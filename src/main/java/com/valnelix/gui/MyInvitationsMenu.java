/*
 * Shows the viewer's pending clan invitations in a 54-slot inventory. Each invitation whose clan
 * still exists becomes a head in the inner 7x3 grid, showing the clan's tag, level and member
 * count and how long ago the invite was sent. A null or empty invitation map shows a single
 * barrier in slot 22 instead. In every case an info book with the invitation count goes to slot 38
 * and a back arrow to slot 40, and MenuHelper.fillEmptySlots decorates the rest; getTimeAgo turns
 * an invite timestamp into the largest fitting time unit.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MyInvitationsMenu extends GUIMenu {

    private final ValneLix plugin;
    /**
     * The viewer whose invitations are read; every string, including those from getTimeAgo, is
     * looked up in this player's language.
     */
    private final Player player;

    public MyInvitationsMenu(ValneLix plugin, Player player) {
        super(plugin, player, 54, plugin.getLanguageManager().getString(player, "menus.my_invitations.title"));
        this.plugin = plugin;
        this.player = player;
    }

    @Override
    public void setupItems() {
        // Get player's invitations
        Map<String, Long> invitations = plugin.getClanManager().getPlayerInvitations(player.getUniqueId());

        // Null and empty maps are handled the same way, so the barrier is shown in both cases and
        // the count further down falls back to 0.
        if (invitations == null || invitations.isEmpty()) {
            // No invitations
            ItemStack noInvitesItem = new ItemStack(Material.BARRIER);
            ItemMeta noInvitesMeta = noInvitesItem.getItemMeta();
            noInvitesMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.my_invitations.no_invitations_title"));
            
            List<String> noInvitesLore = new ArrayList<>();
            noInvitesLore.add(getLang("general.separator_lore"));
            noInvitesLore.add(plugin.getLanguageManager().getString(player, "menus.my_invitations.no_invitations_text"));
            noInvitesLore.add("");
            noInvitesLore.add(plugin.getLanguageManager().getString(player, "menus.my_invitations.wait_for_invite"));
            noInvitesLore.add(getLang("general.separator_lore"));
            
            noInvitesMeta.setLore(noInvitesLore);
            noInvitesItem.setItemMeta(noInvitesMeta);
            
            // Coloca no slot 22 (centro do grid)
            inventory.setItem(22, noInvitesItem);
        } else {
            // Create clan item for each invitation
            // Slots para invites (grid 7x3 centralizado)
            int[] allowedSlots = {
                10, 11, 12, 13, 14, 15, 16,  // Linha 2
                19, 20, 21, 22, 23, 24, 25,  // Linha 3
                28, 29, 30, 31, 32, 33, 34   // Linha 4
            };
            int inviteIndex = 0;
            // Entries are placed in the map's iteration order; once all 21 slots are filled the
            // loop stops and any further invitations get no head.
            for (Map.Entry<String, Long> entry : invitations.entrySet()) {
                if (inviteIndex >= allowedSlots.length) break;
                String clanName = entry.getKey();
                // The boxed value is unboxed when passed to getTimeAgo(long), so a null time would
                // throw a NullPointerException.
                Long inviteTime = entry.getValue();
                Clan clan = plugin.getClanManager().getClan(clanName);

                // A missing clan is skipped before inviteIndex advances, so the next valid
                // invitation takes the same slot and no gap is left.
                if (clan == null) continue; // Clan no longer exists

                // Create clan item
                ItemStack head = new ItemStack(Material.PLAYER_HEAD);
                ItemMeta headMeta = head.getItemMeta();
                headMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.my_invitations.clan_item.name", "clan", clan.getColoredName()));

                // Create detailed lore
                List<String> lore = new ArrayList<>();
                lore.add(getLang("general.separator_lore"));
                lore.add(plugin.getLanguageManager().getString(player, "menus.my_invitations.clan_tag", "tag", clan.getTag()));
                lore.add(plugin.getLanguageManager().getString(player, "menus.my_invitations.clan_level", "level", String.valueOf(clan.getLevel())));
                lore.add(plugin.getLanguageManager().getString(player, "menus.my_invitations.clan_members", "members", String.valueOf(clan.getTotalMembers())));
                lore.add("");
                
                // Calculate time since invitation
                String timeAgo = getTimeAgo(inviteTime);
                lore.add(plugin.getLanguageManager().getString(player, "menus.my_invitations.invited_ago", "time", timeAgo));
                lore.add("");
                lore.add(plugin.getLanguageManager().getString(player, "menus.my_invitations.click_left_accept"));
                lore.add(plugin.getLanguageManager().getString(player, "menus.my_invitations.click_right_decline"));
                lore.add(getLang("general.separator_lore"));

                headMeta.setLore(lore);
                head.setItemMeta(headMeta);

                inventory.setItem(allowedSlots[inviteIndex], head);
                inviteIndex++;
            }
        }

        // Add info item
        ItemStack infoItem = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta infoMeta = infoItem.getItemMeta();
        infoMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.my_invitations.info_title"));
        
        List<String> infoLore = new ArrayList<>();
        infoLore.add(getLang("general.separator_lore"));
        // The count is the full map size, which includes invitations skipped for missing clans or
        // beyond the 21 slots; e.g. 23 entries with one missing clan show 23 while 21 heads are
        // drawn.
        int invitesCount = (invitations != null) ? invitations.size() : 0;
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.my_invitations.total_invites", "count", String.valueOf(invitesCount)));
        infoLore.add("");
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.my_invitations.click_left_accept_info"));
        infoLore.add(plugin.getLanguageManager().getString(player, "menus.my_invitations.click_right_decline_info"));
        infoLore.add(getLang("general.separator_lore"));
        
        infoMeta.setLore(infoLore);
        infoItem.setItemMeta(infoMeta);
        inventory.setItem(38, infoItem);

        // Add back button (always in same position)
        ItemStack backItem = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.my_invitations.back.name_display"));
        List<String> backLore = new ArrayList<>();
        backLore.add(getLang("general.separator_lore"));
        backLore.add(plugin.getLanguageManager().getString(player, "menus.my_invitations.back.description"));
        backLore.add(getLang("general.separator_lore"));
        backMeta.setLore(backLore);
        backItem.setItemMeta(backMeta);
        inventory.setItem(40, backItem);

        // Add decoration
        MenuHelper.fillEmptySlots(inventory);
    }

    /**
     * Uses truncating integer division and returns the largest unit that is at least 1. For
     * example, a diff of 90,061,000 ms gives 90,061 s, 1,501 min, 25 h and 1 day, so the days key
     * is used with "1". Under one second shows "0" seconds, and a timestamp later than now gives a
     * negative diff that also falls through to the seconds branch.
     */
    private String getTimeAgo(long timestamp) {
        long now = System.currentTimeMillis();
        long diff = now - timestamp;
        
        long seconds = diff / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        
        if (days > 0) {
            return plugin.getLanguageManager().getString(player, "menus.my_invitations.time_ago.days", "days", String.valueOf(days));
        } else if (hours > 0) {
            return plugin.getLanguageManager().getString(player, "menus.my_invitations.time_ago.hours", "hours", String.valueOf(hours));
        } else if (minutes > 0) {
            return plugin.getLanguageManager().getString(player, "menus.my_invitations.time_ago.minutes", "minutes", String.valueOf(minutes));
        } else {
            return plugin.getLanguageManager().getString(player, "menus.my_invitations.time_ago.seconds", "seconds", String.valueOf(seconds));
        }
    }
}
