/*
 * Renders a paged ranking of clans by raid points into a 54-slot inventory and routes clicks from
 * it. setupItems fetches the ranking list and clamps the requested page to the pages that exist.
 * It then fills up to 21 content slots with one item per clan and adds previous, next and back
 * buttons at slots 36, 44 and 40. onInventoryClick fetches the list again and clamps the page the
 * same way, so a click maps to the clan or button that setupItems drew. A page change opens a new
 * menu with the new page number, since page is final.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.managers.LanguageManager;
import com.valnelix.managers.RaidRankingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Menu que muestra el ranking de clanes por puntos de raid
 */
public class RaidRankingMenu extends GUIMenu {
    
    private final ValneLix plugin;
    private final Player player;
    /**
     * Zero-based page index as the caller asked for it; it may exceed the pages that exist, so it
     * is clamped before use.
     */
    private final int page;
    
    /**
     * The inner seven columns of rows one to three, in display order. The array length sets clans
     * per page, and a slot's index here is its offset within the page.
     */
    private static final int[] CONTENT_SLOTS = {
        10, 11, 12, 13, 14, 15, 16,
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34
    };
    
    public RaidRankingMenu(ValneLix plugin, Player player) {
        this(plugin, player, 0);
    }

    public RaidRankingMenu(ValneLix plugin, Player player, int page) {
        // The title comes from a static helper because the superclass call must come first, before
        // plugin is stored in the field.
        super(plugin, player, 54, buildTitle(plugin, page));
        this.plugin = plugin;
        this.menuKey = "raid_ranking";
        this.player = player;
        this.page = page;
    }

    /**
     * Adds the one-based page number and a closing parenthesis only when the page prefix is
     * non-null and non-empty; for page 0 the result is the title, a space, the prefix, then "1)".
     * Without a prefix the bare title is used.
     */
    private static String buildTitle(ValneLix plugin, int page) {
        String pagePrefix = plugin.getLanguageManager()
                .getString("general.page_prefix");
        String title = plugin.getLanguageManager()
                .getString("raids.menu.raid_top.name");
        if (pagePrefix != null && !pagePrefix.isEmpty()) {
            return title + " " + pagePrefix + (page + 1) + ")";
        }
        return title;
    }

    @Override
    public void setupItems() {
        // Clearing first drops items from any earlier draw into this inventory, so unused clan
        // slots hold no stale entries.
        inventory.clear();

        LanguageManager lang = plugin.getLanguageManager();
        RaidRankingManager rankingManager = plugin.getRaidManager()
                .getRaidRankingManager();

        // List order is taken as rank order: the entry at index i is shown as position i + 1.
        List<Map.Entry<String, Integer>> topClans =
                rankingManager.getTopRaidClans(0);

        int clansPerPage = CONTENT_SLOTS.length;
        // Ceiling division with a floor of one page: 0 clans give 1 page, 21 give 1, and 22 give
        // (22 + 20) / 21 = 2.
        int totalPages = Math.max(1,
                (topClans.size() + clansPerPage - 1) / clansPerPage);
        // A page past the end is pulled back to the last one, e.g. page 5 with 2 pages shows page
        // index 1.
        int currentPage = Math.min(page, totalPages - 1);
        int startIndex = currentPage * clansPerPage;
        int displayCount = 0;

        // Stops at the end of the list or after 21 items, whichever comes first, so the last page
        // may leave content slots empty. On page index 1, i starts at 21.
        for (int i = startIndex; i < topClans.size()
                && displayCount < clansPerPage; i++) {
            Map.Entry<String, Integer> entry = topClans.get(i);
            String clanName = entry.getKey();
            int raidPoints = entry.getValue();
            int slot = CONTENT_SLOTS[displayCount++];

            RaidRankingManager.RaidStats stats =
                    rankingManager.getClanStats(clanName);
            // The position counts across pages, so the first clan on page index 1 shows as #22.
            int position = i + 1;
            setItem(slot,
                    createClanItem(clanName, raidPoints, stats, position));
        }

        // Drawn only after the first page. Its label holds the one-based number of the page it
        // leads to, which equals currentPage: from page index 2 it reads page 2.
        if (currentPage > 0) {
            setItem(36, createMenuItem(
                    Material.ARROW,
                    "<#00C8FF>\u25c4 "
                            + lang.getString(
                                    "raid_ranking.previous_page"),
                    List.of(
                            "<#F0F4F8>"
                                    + lang.getString(
                                            "raid_ranking.click_to_navigate"),
                            "",
                            "<#F0F4F8>"
                                    + lang.getString(
                                            "raid_ranking.page",
                                            "page", String.valueOf(currentPage),
                                            "total",
                                            String.valueOf(totalPages)))));
        }

        // Drawn only before the last page. currentPage + 2 is the one-based number of the next
        // page, so from page index 0 it reads page 2.
        if (currentPage < totalPages - 1) {
            setItem(44, createMenuItem(
                    Material.ARROW,
                    "<#00C8FF>"
                            + lang.getString(
                                    "raid_ranking.next_page")
                            + " \u25ba",
                    List.of(
                            "<#F0F4F8>"
                                    + lang.getString(
                                            "raid_ranking.click_to_navigate"),
                            "",
                            "<#F0F4F8>"
                                    + lang.getString(
                                            "raid_ranking.page",
                                            "page",
                                            String.valueOf(currentPage + 2),
                                            "total",
                                            String.valueOf(totalPages)))));
        }

        // The back button is drawn on every page, and onInventoryClick checks it before anything
        // else.
        setItem(40, createMenuItem(
                Material.ARROW,
                "<#FF3366>\u25c4 "
                        + lang.getString("raid_ranking.back"),
                List.of(
                        "<#F0F4F8>"
                                + lang.getString(
                                        "raid_ranking.back_description"),
                        "",
                        "<#00C8FF>\u25b6 <#F0F4F8>"
                                + lang.getString(
                                        "raid_ranking.click_to_return"))));

        // Runs last, after every clan and button slot has been set.
        MenuHelper.fillEmptySlots(inventory);
    }
    

    /**
     * Positions 1 to 3 get their own material and a language key that receives the position and
     * name. Any other position gets a player head with a "#position name" label built inline.
     */
    private ItemStack createClanItem(String clanName, int raidPoints,
            RaidRankingManager.RaidStats stats, int position) {
        LanguageManager lang = plugin.getLanguageManager();

        Material material;
        String displayName;

        if (position == 1) {
            material = Material.GOLD_BLOCK;
            displayName = lang.getString(
                    "raid_ranking.first_place", "position",
                    String.valueOf(position), "name", clanName);
        } else if (position == 2) {
            material = Material.GOLD_INGOT;
            displayName = lang.getString(
                    "raid_ranking.second_place", "position",
                    String.valueOf(position), "name", clanName);
        } else if (position == 3) {
            material = Material.IRON_BLOCK;
            displayName = lang.getString(
                    "raid_ranking.third_place", "position",
                    String.valueOf(position), "name", clanName);
        } else {
            material = Material.PLAYER_HEAD;
            displayName = "<#F0F4F8>#" + position + " <#00C8FF>"
                    + clanName;
        }

        List<String> lore = new ArrayList<>();
        lore.add(
                "<#F0F4F8>\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac");
        lore.add(lang.getString("raid_ranking.raid_points",
                "points", String.valueOf(raidPoints)));

        // With null stats the lore holds only the separator, the points line and the click hint.
        if (stats != null) {
            lore.add("");
            lore.add("<#F0F4F8>"
                    + lang.getString("raid_ranking.stats_label"));
            lore.add("  <#F0F4F8>\u2022 "
                    + lang.getString("raid_ranking.total_raids")
                    + " <#00C8FF>" + stats.getTotalRaids());
            lore.add("  <#F0F4F8>\u2022 "
                    + lang.getString("raid_ranking.first_places")
                    + " <#FF3366>" + stats.getFirstPlaces());
            lore.add("  <#F0F4F8>\u2022 "
                    + lang.getString("raid_ranking.second_places")
                    + " <#00C8FF>" + stats.getSecondPlaces());
            lore.add("  <#F0F4F8>\u2022 "
                    + lang.getString("raid_ranking.third_places")
                    + " <#00C8FF>" + stats.getThirdPlaces());
        }

        lore.add("");
        lore.add("<#00C8FF>\u25b6 <#F0F4F8>"
                + lang.getString("raid_ranking.click_for_stats"));

        return createMenuItem(material, displayName, lore);
    }
    
    /**
     * Puts one named item into a fixed set of border slots, skipping any slot at or beyond the
     * inventory size.
     */
    private void fillBackground(Material material, String color) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(colorize(color));
            item.setItemMeta(meta);
        }
        
        int[] slots = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 17, 18, 26, 27, 35, 36, 44, 50, 51, 52};
        for (int slot : slots) {
            if (slot < inventory.getSize()) {
                inventory.setItem(slot, item);
            }
        }
    }
    
    protected void setItem(int slot, ItemStack item) {
        inventory.setItem(slot, item);
    }
    
    /**
     * Runs colorize on the name and on each lore line. If the item has no meta, it is returned
     * plain, without a name or lore.
     */
    private ItemStack createMenuItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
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
     * Recomputes the ranking and page count instead of keeping them from setupItems. The arrow
     * slots act only under the same conditions that made setupItems draw them. A click on an
     * undrawn arrow slot falls through to the content lookup, which ignores it because 36 and 44
     * are not content slots.
     */
    public void onInventoryClick(int slot) {
        RaidRankingManager rankingManager = plugin.getRaidManager().getRaidRankingManager();
        List<Map.Entry<String, Integer>> topClans = rankingManager.getTopRaidClans(0);
        int clansPerPage = CONTENT_SLOTS.length;
        int totalPages = Math.max(1,
                (topClans.size() + clansPerPage - 1) / clansPerPage);
        // Clamped as setupItems clamps it, so clicks and arrows act on the page that is shown.
        int currentPage = Math.min(page, totalPages - 1);

        if (slot == 40) {
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            new RaidMenu(plugin, player).open();
            return;
        }

        if (slot == 36 && currentPage > 0) {
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            new RaidRankingMenu(plugin, player, currentPage - 1).open();
            return;
        }

        if (slot == 44 && currentPage < totalPages - 1) {
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            new RaidRankingMenu(plugin, player, currentPage + 1).open();
            return;
        }

        int displayIndex = -1;
        // A linear search maps the slot to its index in CONTENT_SLOTS. A slot outside the array
        // leaves -1, and the click does nothing.
        for (int i = 0; i < CONTENT_SLOTS.length; i++) {
            if (CONTENT_SLOTS[i] == slot) {
                displayIndex = i;
                break;
            }
        }

        if (displayIndex != -1) {
            // Maps the clicked slot back to the ranking index using the shown page. For page 1
            // and slot 19 (display index 7), the index is 1 * 21 + 7 = 28.
            int clanIndex = currentPage * clansPerPage + displayIndex;
            // Skips empty content slots on the last page, which have no clan behind them.
            if (clanIndex < topClans.size()) {
                String clanName = topClans.get(clanIndex).getKey();
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                new ClanRaidStatsMenu(plugin, player, clanName).open();
            }
        }
    }
}
