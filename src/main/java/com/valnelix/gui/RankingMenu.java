/*
 * Shows up to 21 of the top clans from the RankingManager. Each item is a clone of the clan's coat
 * of arms, or a block chosen by rank when the clan has none. Its name carries a rank color and
 * icon, and its lore lists tag, level, members, KDR, balance, a computed score and kills/deaths.
 * The clan name is written into each item's persistent data under CLAN_NAME_KEY, and
 * getClanNameFromItem reads it back, so click handling can identify a clan without parsing display
 * text.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class RankingMenu extends GUIMenu {

    /** Key used to store the clan name in an item's PersistentDataContainer. */
    public static final NamespacedKey CLAN_NAME_KEY = new NamespacedKey("valnelix", "ranking_clan_name");

    private final ValneLix plugin;

    public RankingMenu(ValneLix plugin, Player player) {
        super(plugin, player, 54, plugin.getLanguageManager().getString(player, "menus.ranking.title"));
        this.plugin = plugin;
    }

    @Override
    public void setupItems() {

        int[] allowedSlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};

        // Asks for exactly as many clans as there are slots; the break below still guards against
        // a longer list.
        List<Clan> topClans = plugin.getRankingManager().getTopClans(allowedSlots.length);
        
        int slotIndex = 0;
        for (Clan clan : topClans) {
            if (slotIndex >= allowedSlots.length) break;
            // The displayed number comes from getRank, not from the clan's position in topClans.
            int rank = plugin.getRankingManager().getRank(clan);
            ItemStack item;
            if (clan.getCoatOfArms() != null) {
                // Cloned so that the name and lore set below do not change the clan's stored coat
                // of arms.
                item = clan.getCoatOfArms().clone();
            } else {
                item = new ItemStack(getRankMaterial(rank));
            }

            // Set display name
            ItemMeta meta = item.getItemMeta();
            // getItemMeta can return null (for example for air), so a fresh meta for the item's
            // type is requested from the item factory.
            if (meta == null) {
                meta = plugin.getServer().getItemFactory().getItemMeta(item.getType());
            }

            String rankColor = getRankColor(rank);
            String rankIcon = getRankIcon(rank);
            // Example: rank 1 gives "§6§l🥇 #1 §f" followed by the clan's colored name.
            meta.setDisplayName(rankColor + rankIcon + " #" + rank + " §f" + clan.getColoredName());

            // Store clan name on the item for click detection
            meta.getPersistentDataContainer().set(CLAN_NAME_KEY, PersistentDataType.STRING, clan.getName());

            // Build detailed lore
            List<String> lore = new ArrayList<>();
            
            lore.add(getLang("general.separator_lore"));
            lore.add(plugin.getLanguageManager().getString(player, "menus.ranking.tag", "tag", clan.getTag()));
            lore.add(plugin.getLanguageManager().getString(player, "menus.ranking.level", "level", String.valueOf(clan.getLevel())));
            lore.add("");
            
            lore.add(plugin.getLanguageManager().getString(player, "menus.ranking.members_title"));
            lore.add(plugin.getLanguageManager().getString(player, "menus.ranking.members_total", "total", String.valueOf(clan.getTotalMembers())));
            lore.add(plugin.getLanguageManager().getString(player, "menus.ranking.members_online", "online", String.valueOf(clan.getOnlineMembers())));
            lore.add("");
            
            // Score: KDR * 100 + balance / 100
            lore.add(plugin.getLanguageManager().getString(player, "menus.ranking.rating_title"));
            lore.add(plugin.getLanguageManager().getString(player, "menus.ranking.kdr", "kdr", String.format("%.2f", clan.getKDR())));
            lore.add(plugin.getLanguageManager().getString(player, "menus.ranking.balance", "balance", String.format("%.2f", clan.getBalance())));
            lore.add("");
            // Computed here for display only. Example: a KDR of 1.5 and a balance of 2000 give 150
            // + 20 = 170.00.
            double score = (clan.getKDR() * 100.0) + (clan.getBalance() * 0.01);
            lore.add(plugin.getLanguageManager().getString(player, "menus.ranking.score_title") + " §6" + String.format("%.2f", score));
            lore.add("");
            
            // Stats
            lore.add(plugin.getLanguageManager().getString(player, "menus.ranking.combat_stats_title"));
            lore.add(plugin.getLanguageManager().getString(player, "menus.ranking.kills", "kills", String.valueOf(clan.getKills())));
            lore.add(plugin.getLanguageManager().getString(player, "menus.ranking.deaths", "deaths", String.valueOf(clan.getDeaths())));
            
            lore.add(getLang("general.separator_lore"));
            // This line is the only one in the lore that translates & color codes.
            lore.add(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getString(player, "menus.ranking.click_right_members")));

            meta.setLore(lore);
            item.setItemMeta(meta);

            inventory.setItem(allowedSlots[slotIndex], item);
            slotIndex++;
        }

        // Back button
        ItemStack backItem = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.ranking.back_button"));
        List<String> backLore = new ArrayList<>();
        backLore.add(getLang("general.separator_lore"));
        backLore.add(plugin.getLanguageManager().getString(player, "menus.ranking.back_description"));
        backLore.add(getLang("general.separator_lore"));
        backMeta.setLore(backLore);
        backItem.setItemMeta(backMeta);
        inventory.setItem(40, backItem);

        // Fill empty slots
        MenuHelper.fillEmptySlots(inventory);
    }

    /**
     * Ranks 1 to 3 get gold, iron and copper blocks; every other rank falls to stone.
     */
    private Material getRankMaterial(int rank) {
        return switch (rank) {
            case 1 -> Material.GOLD_BLOCK;
            case 2 -> Material.IRON_BLOCK;
            case 3 -> Material.COPPER_BLOCK;
            default -> Material.STONE;
        };
    }

    private String getRankColor(int rank) {
        return switch (rank) {
            case 1 -> "§6§l";  // Gold
            case 2 -> "§7§l";  // Silver
            case 3 -> "§c§l";  // Bronze
            default -> "§f";
        };
    }

    private String getRankIcon(int rank) {
        return switch (rank) {
            case 1 -> "🥇";
            case 2 -> "🥈";
            case 3 -> "🥉";
            default -> "▫";
        };
    }

    /**
     * Returns the clan name stored on the given item, or null if not present.
     */
    public static String getClanNameFromItem(ItemStack item) {
        // Returns null for a null item, an item without meta, or meta that lacks the key.
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }
        return meta.getPersistentDataContainer().get(CLAN_NAME_KEY, PersistentDataType.STRING);
    }
}
