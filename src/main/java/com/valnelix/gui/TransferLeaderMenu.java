/*
 * Builds a paged 54-slot menu of online players who could take over clan leadership: every online
 * player except the current leader who is either a member of this clan or belongs to no clan. Each
 * page shows up to 28 player heads in the inner four-by-seven grid, coloured and described by
 * whether the player is a clan member. Arrows at slots 45 and 53 appear only when an earlier or
 * later page exists, a barrier sits at 49, and MenuHelper fills what is left. The page index is
 * fixed when the menu is constructed and is exposed through getCurrentPage.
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

public class TransferLeaderMenu extends GUIMenu {
    
    private final ValneLix plugin;
    private final Clan clan;
    private final int currentPage;
    /**
     * Must stay equal to the length of playerSlots; with 30, page 0 would show only 28 heads while
     * page 1 would start at index 30, skipping two players.
     */
    private static final int PLAYERS_PER_PAGE = 28; // 4 rows of 7 players each
    
    public TransferLeaderMenu(ValneLix plugin, Player player, Clan clan) {
        // Opens the first page, index 0.
        this(plugin, player, clan, 0);
    }
    
    public TransferLeaderMenu(ValneLix plugin, Player player, Clan clan, int page) {
        // The title gets page + 1, so the zero-based index 0 is shown as page 1.
        super(plugin, player, 54, plugin.getLanguageManager().getString("menus.transfer_leader.title", "page", String.valueOf(page + 1)));
        this.plugin = plugin;
        this.menuKey = "transfer_leader";
        this.clan = clan;
        this.currentPage = page;
    }
    
    @Override
    public void setupItems() {
        // Get all eligible players (online players other than the current leader who are clan members or in no clan)
        List<UUID> eligiblePlayers = new ArrayList<>();
        
        // Add online players
        for (Player p : Bukkit.getOnlinePlayers()) {
            // The eligible list is rebuilt from the online players on every setup, so players
            // joining or leaving between pages can shift who lands on which page.
            UUID id = p.getUniqueId();
            
            // Skip current leader
            if (id.equals(clan.getLeader())) {
                continue;
            }
            
            // Include both clan members and non-clan members
            if (clan.isMember(id)) {
                eligiblePlayers.add(id);
            } else {
                // Non-clan member - check if they're not in any clan
                if (plugin.getClanManager().getPlayerClan(id) == null) {
                    eligiblePlayers.add(id);
                }
            }
        }
        
        // Fill player slots (7 per row, 4 rows)
        int[] playerSlots = {
            10, 11, 12, 13, 14, 15, 16,  // Row 1
            19, 20, 21, 22, 23, 24, 25,  // Row 2
            28, 29, 30, 31, 32, 33, 34,  // Row 3
            37, 38, 39, 40, 41, 42, 43   // Row 4
        };
        
        // Example: on page 1 with 40 eligible players, startIndex is 28 and endIndex is min(56,
        // 40) = 40, so 12 heads fill slots 10 to 16 and 19 to 23. A page past the end gives
        // endIndex below startIndex, and no heads are drawn.
        int startIndex = currentPage * PLAYERS_PER_PAGE;
        int endIndex = Math.min(startIndex + PLAYERS_PER_PAGE, eligiblePlayers.size());
        
        // slotIndex counts from 0 on every page, so it maps each player's position within the page
        // to a grid slot.
        for (int i = startIndex, slotIndex = 0; i < endIndex && slotIndex < playerSlots.length; i++, slotIndex++) {
            UUID playerId = eligiblePlayers.get(i);
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerId);
            
            // Create player head
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta skullMeta = (SkullMeta) head.getItemMeta();
            
            if (offlinePlayer != null) {
                skullMeta.setOwningPlayer(offlinePlayer);
            }
            
            // Player name with prefix color
            String playerName = offlinePlayer != null && offlinePlayer.getName() != null 
                ? offlinePlayer.getName() : "?";
            
            // Check if player is in clan for color
            String prefixColor = clan.isMember(playerId) ? 
                "<#00C8FF>" : "<#F0F4F8>";
            
            skullMeta.setDisplayName(colorize(prefixColor + playerName));
            
            // Lore
            List<String> lore = new ArrayList<>();
            lore.add(getLang("general.separator_lore"));
            
            if (clan.isMember(playerId)) {
                lore.add(plugin.getLanguageManager().getString("menus.transfer_leader.in_clan"));
            } else {
                lore.add(plugin.getLanguageManager().getString("menus.transfer_leader.no_clan"));
            }
            
            lore.add("");
            lore.add(plugin.getLanguageManager().getString("menus.transfer_leader.click_to_transfer"));
            lore.add(getLang("general.separator_lore"));
            
            skullMeta.setLore(lore);
            head.setItemMeta(skullMeta);
            
            inventory.setItem(playerSlots[slotIndex], head);
        }
        
        // Navigation buttons
        // Previous page button
        if (currentPage > 0) {
            ItemStack prevItem = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = prevItem.getItemMeta();
            prevMeta.setDisplayName(plugin.getLanguageManager().getString("menus.transfer_leader.previous_page"));
            prevItem.setItemMeta(prevMeta);
            inventory.setItem(45, prevItem);
        }
        
        // Next page button
        if (endIndex < eligiblePlayers.size()) {
            ItemStack nextItem = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = nextItem.getItemMeta();
            nextMeta.setDisplayName(plugin.getLanguageManager().getString("menus.transfer_leader.next_page"));
            nextItem.setItemMeta(nextMeta);
            inventory.setItem(53, nextItem);
        }
        
        // Back button
        ItemStack backItem = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName(plugin.getLanguageManager().getString("menus.transfer_leader.back_button"));
        backItem.setItemMeta(backMeta);
        inventory.setItem(49, backItem);
        
        // Fill empty slots
        MenuHelper.fillEmptySlots(inventory);
    }
    
    public int getCurrentPage() {
        return currentPage;
    }
}
