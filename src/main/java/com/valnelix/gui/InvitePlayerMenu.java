/*
 * Shows the online players the viewer can invite to a clan, one player head per slot. Everyone
 * qualifies except the viewer, players already in a clan and players this clan has already
 * invited. The list is split into pages of PLAYERS_PER_PAGE heads, placed into ALLOWED_SLOTS in
 * order, and a page number past the last page is replaced by a fresh menu for the last page. Each
 * head stores the target's name in its persistent data under PLAYER_NAME_KEY, so a clicked head
 * maps back to a name without parsing display text. The page book at 42 and the arrows at 36 and
 * 44 appear only when there is more than one page.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

public class InvitePlayerMenu extends GUIMenu {
    
    /**
     * Uses a fixed namespace and key; code reading the name back from a clicked head must use this
     * same key.
     */
    public static final NamespacedKey PLAYER_NAME_KEY = new NamespacedKey("valnelix", "invite_player_name");
    
    private final ValneLix plugin;
    private final Clan clan;
    /**
     * A one-based page number that is also shown in the title; the three-argument constructor
     * passes 1.
     */
    private final int page;
    
    /**
     * Equal to the length of ALLOWED_SLOTS: 4 rows of 7, less the two cells of the back button and
     * the page info.
     */
    private static final int PLAYERS_PER_PAGE = 26;
    /**
     * The inner 7x4 block, skipping columns 0 and 8 and rows 0 and 5, and slots 40 (back) and 42
     * (page info). For example, 10 = 1*9+1 and 43 = 4*9+7.
     */
    private static final int[] ALLOWED_SLOTS = {
        10, 11, 12, 13, 14, 15, 16,
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34,
        37, 38, 39, 41, 43
    };
    
    public InvitePlayerMenu(ValneLix plugin, Player player, Clan clan, int page) {
        super(plugin, player, 54, plugin.getLanguageManager().getString(player, "menus.invitations.invite_player.title", new String[]{"page", String.valueOf(page)}));
        this.plugin = plugin;
        this.clan = clan;
        this.page = page;
    }
    
    public InvitePlayerMenu(ValneLix plugin, Player player, Clan clan) {
        this(plugin, player, clan, 1);
    }
    
    @Override
    public void setupItems() {
        // Takes a copy of the online players as they are when the menu is built.
        List<Player> onlinePlayers = new ArrayList<>(Bukkit.getOnlinePlayers());
        // A player passes only if they are not the viewer, the clan manager finds no clan for
        // them, and this clan holds no invitation for them.
        List<Player> eligiblePlayers = onlinePlayers.stream()
            .filter(p -> !p.getUniqueId().equals(player.getUniqueId()))
            .filter(p -> plugin.getClanManager().getPlayerClan(p.getUniqueId()) == null)
            .filter(p -> !clan.hasInvitation(p.getUniqueId()))
            .collect(Collectors.toList());
        
        // Example: 27 eligible players give ceil(27/26) = 2 pages. With none, the result is 0, so
        // it is raised to 1 and an empty page 1 is shown.
        int totalPages = (int) Math.ceil((double) eligiblePlayers.size() / PLAYERS_PER_PAGE);
        if (totalPages == 0) {
            totalPages = 1;
        }
        
        // With 30 eligible players there are 2 pages, so a request for page 5 opens page 2
        // instead. Returning early leaves this inventory empty, and open() shows nothing for an
        // empty inventory, so only the new menu appears.
        if (page > totalPages) {
            new InvitePlayerMenu(plugin, player, clan, totalPages).open();
            return;
        }
        
        // Page must be at least 1. Page 2 gives start 26 and end min(52, size).
        int startIndex = (page - 1) * PLAYERS_PER_PAGE;
        int endIndex = Math.min(startIndex + PLAYERS_PER_PAGE, eligiblePlayers.size());
        
        // The sublist holds at most 26 entries and is shorter on the last page; for example, 30
        // players on page 2 give indexes 26 to 30, which is four heads.
        List<Player> playersToShow = eligiblePlayers.subList(startIndex, endIndex);
        
        // The slot bound keeps the loop inside the slot table even if the page size and the table
        // length stop matching.
        for (int i = 0; i < playersToShow.size() && i < ALLOWED_SLOTS.length; i++) {
            Player targetPlayer = playersToShow.get(i);
            
            ItemStack headItem = new ItemStack(Material.PLAYER_HEAD);
            ItemMeta headMeta = headItem.getItemMeta();
            headMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.invitations.invite_player.player_item.name", new String[]{"player", targetPlayer.getName()}));
            
            // getItemMeta returns the general ItemMeta type, so the cast is guarded; setting the
            // owner makes the head show the target's skin.
            if (headMeta instanceof SkullMeta) {
                SkullMeta skullMeta = (SkullMeta) headMeta;
                skullMeta.setOwningPlayer(targetPlayer);
            }
            
            headMeta.getPersistentDataContainer().set(PLAYER_NAME_KEY, PersistentDataType.STRING, targetPlayer.getName());
            
            List<String> lore = new ArrayList<>();
            lore.add(getLang("general.separator_lore"));
            lore.add(plugin.getLanguageManager().getString(player, "menus.invitations.invite_player.player_item.description"));
            lore.add("");
            lore.add(plugin.getLanguageManager().getString(player, "menus.invitations.invite_player.player_item.click_to_invite"));
            lore.add(getLang("general.separator_lore"));
            headMeta.setLore(lore);
            
            headItem.setItemMeta(headMeta);
            // The i-th head goes to the i-th allowed slot, so the first head lands in 10 and the
            // 26th in 43.
            inventory.setItem(ALLOWED_SLOTS[i], headItem);
        }
        
        ItemStack backItem = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.invitations.invite_player.back.name_display"));
        List<String> backLore = new ArrayList<>();
        backLore.add(getLang("general.separator_lore"));
        backLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.invite_player.back.description"));
        backLore.add(getLang("general.separator_lore"));
        backMeta.setLore(backLore);
        backItem.setItemMeta(backMeta);
        // The back arrow is placed on every page, including a single empty one.
        inventory.setItem(40, backItem);
        
        // With one page no navigation is shown. With 60 players there are 3 pages: page 1 shows
        // only next, page 2 shows both arrows, and page 3 shows only previous.
        if (totalPages > 1) {
            if (page > 1) {
                ItemStack prevPageItem = new ItemStack(Material.ARROW);
                ItemMeta prevPageMeta = prevPageItem.getItemMeta();
                prevPageMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.invitations.invite_player.previous_page.name_display"));
                List<String> prevPageLore = new ArrayList<>();
                prevPageLore.add(getLang("general.separator_lore"));
                prevPageLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.invite_player.previous_page.description"));
                prevPageLore.add(getLang("general.separator_lore"));
                prevPageMeta.setLore(prevPageLore);
                prevPageItem.setItemMeta(prevPageMeta);
                // Slot 36 (4*9+0) and slot 44 (4*9+8) lie in the outer columns, outside
                // ALLOWED_SLOTS, so the arrows never cover a head.
                inventory.setItem(36, prevPageItem);
            }
            
            ItemStack pageInfoItem = new ItemStack(Material.BOOK);
            ItemMeta pageInfoMeta = pageInfoItem.getItemMeta();
            pageInfoMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.invitations.invite_player.page_info.name_display"));
            List<String> pageInfoLore = new ArrayList<>();
            pageInfoLore.add(getLang("general.separator_lore"));
            pageInfoLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.invite_player.page_info.current_page", new String[]{"page", String.valueOf(page)}));
            pageInfoLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.invite_player.page_info.total_pages", new String[]{"total", String.valueOf(totalPages)}));
            // This total counts every eligible player, not just those on this page.
            pageInfoLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.invite_player.page_info.total_players", new String[]{"total", String.valueOf(eligiblePlayers.size())}));
            pageInfoLore.add(getLang("general.separator_lore"));
            pageInfoMeta.setLore(pageInfoLore);
            pageInfoItem.setItemMeta(pageInfoMeta);
            inventory.setItem(42, pageInfoItem);
            
            if (page < totalPages) {
                ItemStack nextPageItem = new ItemStack(Material.ARROW);
                ItemMeta nextPageMeta = nextPageItem.getItemMeta();
                nextPageMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.invitations.invite_player.next_page.name_display"));
                List<String> nextPageLore = new ArrayList<>();
                nextPageLore.add(getLang("general.separator_lore"));
                nextPageLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.invite_player.next_page.description"));
                nextPageLore.add(getLang("general.separator_lore"));
                nextPageMeta.setLore(nextPageLore);
                nextPageItem.setItemMeta(nextPageMeta);
                inventory.setItem(44, nextPageItem);
            }
        }
        
        // Called once all heads and buttons are placed, so the slots that a short page leaves free
        // are still unset at this point.
        MenuHelper.fillEmptySlots(inventory);
    }
}
