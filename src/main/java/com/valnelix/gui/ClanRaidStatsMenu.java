/*
 * Shows one clan's raid statistics in a 54-slot menu and sends clicks back to RaidMenu. The
 * constructor reads the stats, points and rank from the raid ranking manager once. The menu
 * therefore shows the values as they were when it was built, and reopening it is the only way to
 * refresh them. setupItems lays out a header, then either five stat panels or, when stats are
 * null, one placeholder, then a back button, and fills the empty slots last. onInventoryClick
 * reacts only to the back button and, when there are no stats, to the placeholder.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.managers.LanguageManager;
import com.valnelix.managers.RaidRankingManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ClanRaidStatsMenu extends GUIMenu {

    private final ValneLix plugin;
    private final Player player;
    private final String clanName;
    /**
     * May be null for a clan with no recorded raids; setupItems and onInventoryClick both branch
     * on that.
     */
    private final RaidRankingManager.RaidStats stats;
    private final int raidPoints;
    private final int raidRank;

    public ClanRaidStatsMenu(ValneLix plugin, Player player, String clanName) {
        // Constructeur parent de GUIMenu
        super(plugin, player, 54,
                plugin.getLanguageManager().getString("raids.menu.clan_stats.title", "clan", clanName));
        this.plugin = plugin;
        // Set after super because the parent constructor must run first.
        this.menuKey = "clan_stats";
        this.player = player;
        this.clanName = clanName;
        
        // All three values are captured here, before setupItems runs, so the layout never queries
        // the ranking manager itself.
        RaidRankingManager rankingManager = plugin.getRaidManager().getRaidRankingManager();
        this.stats = rankingManager.getClanStats(clanName);
        this.raidPoints = rankingManager.getRaidPoints(clanName);
        this.raidRank = rankingManager.getRaidRank(clanName);
    }

    @Override
    public void setupItems() {
        inventory.clear();
        LanguageManager lang = plugin.getLanguageManager();
        // En-tête du clan (slot 13)
        setItem(13, createMenuItem(
            Material.GOLD_BLOCK,
            "<#FF3366>🏆 " + lang.getString("raid_stats.title", "value", clanName),
            List.of(
                "<#F0F4F8>" + lang.getString("raid_stats.detailed_stats"),
                "",
                "<#F0F4F8>" + lang.getString("raid_stats.rank_label") + " <#00C8FF>" + 
                    (raidRank > 0 ? "#" + raidRank : "—"),
                "<#F0F4F8>" + lang.getString("raid_stats.raid_points_label") + " <#00C8FF>" + raidPoints,
                "",
                "<#00C8FF>▶ <#F0F4F8>" + lang.getString("raid_stats.click_view")
            )
        ));
        
        // When there are no stats, slot 22 holds a back placeholder instead of the placements
        // panel, and onInventoryClick uses the same null test to decide what a click there means.
        if (stats == null) {
            setItem(22, createMenuItem(
                Material.BARRIER,
                "<#FF3366>" + lang.getString("raid_stats.no_stats"),
                List.of(
                    "<#F0F4F8>" + lang.getString("raid_stats.no_stats_description"),
                    "",
                    "<#00C8FF>▶ <#F0F4F8>" + lang.getString("raid_stats.click_back")
                )
            ));
        } else {
            // Statistiques générales (slot 20)
            setItem(20, createMenuItem(
                Material.DIAMOND_SWORD,
                "<#FF3366>⚔ " + lang.getString("raid_stats.general_stats"),
                List.of(
                    "<#F0F4F8>▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬",
                    "<#F0F4F8>" + lang.getString("raid_stats.total_raids") + " <#00C8FF>" + stats.getTotalRaids(),
                    "<#F0F4F8>" + lang.getString("raid_stats.total_waves") + " <#00C8FF>" + stats.getTotalRaidWaves(),
                    "<#F0F4F8>" + lang.getString("raid_stats.max_wave") + " <#00C8FF>" + stats.getMaxRaidWave(),
                    "",
                    "<#F0F4F8>" + lang.getString("raid_stats.total_kills") + " <#00C8FF>" + 
                        (stats.getTotalMobsKilled() + stats.getTotalPlayersKilled())
                )
            ));
            
            // Classements (slot 22)
            setItem(22, createMenuItem(
                Material.GOLD_INGOT,
                "<#FF3366>🥇 " + lang.getString("raid_stats.placements"),
                List.of(
                    "<#F0F4F8>▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬",
                    "<#FF3366>🥇 " + lang.getString("raid_stats.first_places") + " <#00C8FF>" + stats.getFirstPlaces(),
                    "<#00C8FF>🥈 " + lang.getString("raid_stats.second_places") + " <#00C8FF>" + stats.getSecondPlaces(),
                    "<#00C8FF>🥉 " + lang.getString("raid_stats.third_places") + " <#00C8FF>" + stats.getThirdPlaces(),
                    "",
                    "<#F0F4F8>" + lang.getString("raid_stats.total_podiums") + " <#00C8FF>" + 
                        (stats.getFirstPlaces() + stats.getSecondPlaces() + stats.getThirdPlaces())
                )
            ));
            
            // Performances (slot 24)
            setItem(24, createMenuItem(
                Material.IRON_SWORD,
                "<#FF3366>💀 " + lang.getString("raid_stats.kills_title"),
                List.of(
                    "<#F0F4F8>▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬",
                    "<#F0F4F8>" + lang.getString("raid_stats.mobs_killed") + " <#00C8FF>" + stats.getTotalMobsKilled(),
                    "<#F0F4F8>" + lang.getString("raid_stats.players_killed") + " <#00C8FF>" + stats.getTotalPlayersKilled(),
                    "",
                    "<#F0F4F8>" + lang.getString("raid_stats.avg_per_raid") + " <#00C8FF>" + 
                        String.format("%.1f", (double)(stats.getTotalMobsKilled() + stats.getTotalPlayersKilled()) 
                            / Math.max(1, stats.getTotalRaids()))
                )
            ));
            
            // Points de raid (slot 30)
            setItem(30, createMenuItem(
                Material.EXPERIENCE_BOTTLE,
                "<#FF3366>⭐ " + lang.getString("raid_stats.points_title"),
                List.of(
                    "<#F0F4F8>▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬",
                    "<#F0F4F8>" + lang.getString("raid_stats.total_points") + " <#00C8FF>" + stats.getTotalPoints(),
                    "<#F0F4F8>" + lang.getString("raid_stats.avg_per_raid") + " <#00C8FF>" + 
                        String.format("%.1f", stats.getAveragePoints()),
                    "",
                    "<#F0F4F8>" + lang.getString("raid_stats.best_result") + ": <#00C8FF>" +
                        (stats.getFirstPlaces() > 0 ? lang.getString("raid_stats.first_place") :
                         stats.getSecondPlaces() > 0 ? lang.getString("raid_stats.second_place") :
                         stats.getThirdPlaces() > 0 ? lang.getString("raid_stats.third_place") :
                         lang.getString("raid_stats.participant"))
                )
            ));
            
            // Progression (slot 32)
            setItem(32, createMenuItem(
                Material.BOOK,
                "<#FF3366>📊 " + lang.getString("raid_stats.progress_title"),
                List.of(
                    "<#F0F4F8>▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬",
                    "<#F0F4F8>" + lang.getString("raid_stats.last_raid") + " <#00C8FF>" + 
                        lang.getString("raid_stats.recently"),
                    "",
                    "<#F0F4F8>" + lang.getString("raid_stats.rating") + ": <#00C8FF>" +
                        (raidRank > 0 ? lang.getString("raid_stats.top") + raidRank : "—")
                )
            ));
        }
        
        // Bouton retour (slot 40)
        setItem(40, createMenuItem(
            Material.ARROW,
            "<#FF3366>◄ " + lang.getString("raid_stats.back"),
            List.of(
                "<#F0F4F8>" + lang.getString("raid_stats.back_description"),
                "",
                "<#00C8FF>▶ <#F0F4F8>" + lang.getString("raid_stats.click_back")
            )
        ));
        
        // Remplir le reste (doit être fait à la fin pour ne pas écraser)
        MenuHelper.fillEmptySlots(inventory);
    }
    
    private void fillBackground(Material material, String color) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            meta.setDisplayName(colorize(color));
            item.setItemMeta(meta);
        }     
        int[] slots = {0, 1, 2, 3, 4, 5, 6, 7, 8,
                       9, 17,
                       18, 26,
                       27, 35,
                       36, 44,
                       50, 51, 52, 53};
        for (int slot : slots) {
            if (slot < inventory.getSize()) {
                inventory.setItem(slot, item);
            }
        }
    }
    
    /**
     * Writes straight into the inventory with no slot check, so slots must stay within 0 to 53.
     */
    protected void setItem(int slot, ItemStack item) {
        inventory.setItem(slot, item);
    }
    
    /**
     * Hides attribute lines so weapons such as the swords show only the custom lore. If the item
     * has no meta, it is returned without a name or lore.
     */
    private ItemStack createMenuItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            meta.setDisplayName(colorize(name));
            List<String> coloredLore = new ArrayList<>();
            for (String line : lore) {
                coloredLore.add(colorize(line));
            }
            meta.setLore(coloredLore);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * With stats present, slot 22 is the placements panel and a click on it does nothing. Every
     * other slot apart from the back button is also ignored.
     */
    public void onInventoryClick(int slot) {
        // Bouton retour
        if (slot == 40) {
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
            new RaidMenu(plugin, player).open();
            return;
        }

        // Retour si pas de stats
        if (slot == 22 && stats == null) {
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
            new RaidMenu(plugin, player).open();
        }
    }
}
