/*
 * Renders an administrator dashboard with a row of server-wide clan statistics, a search
 * indicator, and a paged grid of clans, 28 per page. An optional lowercase search query filters
 * clans by name, tag or leader name, and the results are sorted by level from highest to lowest.
 * setupItems clamps an out-of-range page to the last page and writes it back to the field. open()
 * then records the clamped page in the plugin. Each clan item is tagged with the clan name in its
 * persistent data so that getClanNameFromItem can resolve clicks. All text is built from colour
 * tags through ColorUtil rather than from language keys.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.managers.ColorUtil;
import com.valnelix.models.Clan;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class AdminDashboardMenu extends GUIMenu {

    /**
     * The key is identical to AdminClanListMenu.CLAN_NAME_KEY, so items from either menu resolve
     * through either getter.
     */
    public static final NamespacedKey CLAN_NAME_KEY = new NamespacedKey("valnelix", "admin_clan_name");
    private final ValneLix plugin;
    private final Player player;
    private int currentPage;
    /**
     * Kept in lowercase by the four-argument constructor, and an empty value means no filtering.
     */
    private String searchQuery = "";

    /**
     * This equals the four rows of seven in clanSlots.
     */
    private static final int CLANS_PER_PAGE = 28;

    public AdminDashboardMenu(ValneLix plugin, Player player) {
        super(plugin, player, 54, ColorUtil.colorize("<#FF3366>§l⚡ ValneLix Admin"));
        this.plugin = plugin;
        this.menuKey = "admin_dashboard";
        this.player = player;
        this.currentPage = 0;
    }

    public AdminDashboardMenu(ValneLix plugin, Player player, int page) {
        this(plugin, player);
        this.currentPage = page;
    }

    public AdminDashboardMenu(ValneLix plugin, Player player, int page, String search) {
        this(plugin, player, page);
        // A null search becomes "", which shows every clan. Lowercasing here lets the contains()
        // checks in setupItems compare against lowercased clan fields.
        this.searchQuery = search != null ? search.toLowerCase() : "";
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    @Override
    public void open() {
        super.open();
        // Stored after setupItems has clamped the page, for the click handler to step from.
        plugin.setAdminClanListPage(player.getUniqueId(), currentPage);
    }

    @Override
    public void setupItems() {
        List<Clan> allClans = new ArrayList<>(plugin.getClanManager().getAllClans());

        List<Clan> filtered = new ArrayList<>();
        // A clan matches when the query is a substring of its name, its tag (if present) or its
        // leader's name, ignoring case.
        if (searchQuery.isEmpty()) {
            filtered.addAll(allClans);
        } else {
            for (Clan clan : allClans) {
                // The leader's name is looked up for every clan while searching. A null name
                // becomes "", which matches only an empty query, and that case never reaches this
                // loop.
                String ownerName = Bukkit.getOfflinePlayer(clan.getLeader()).getName();
                if (ownerName == null) ownerName = "";
                if (clan.getName().toLowerCase().contains(searchQuery)
                    || (clan.getTag() != null && clan.getTag().toLowerCase().contains(searchQuery))
                    || ownerName.toLowerCase().contains(searchQuery)) {
                    filtered.add(clan);
                }
            }
        }

        // List.sort is stable, so clans with equal levels keep the order getAllClans() gave them.
        filtered.sort((a, b) -> Integer.compare(b.getLevel(), a.getLevel()));

        // The statistics are taken over all clans, not the filtered list, so a search does not
        // change the top row.
        int totalClans = allClans.size();
        int totalPlayers = 0;
        int onlinePlayers = Bukkit.getOnlinePlayers().size();
        int topLevel = 0;
        for (Clan clan : allClans) {
            totalPlayers += clan.getTotalMembers();
            if (clan.getLevel() > topLevel) topLevel = clan.getLevel();
        }

        // The trailing "" adds a blank lore line before the closing separator. For example, the
        // lore here is separator, count, blank line, separator.
        setSlot(0, Material.NETHER_STAR, "<#00C8FF>Total Clans", "<#F0F4F8>" + totalClans, "");
        setSlot(1, Material.PLAYER_HEAD, "<#00C8FF>Total Players", "<#F0F4F8>" + totalPlayers, "");
        setSlot(2, Material.EMERALD, "<#00C8FF>Online", "<#F0F4F8>" + onlinePlayers, "");
        setSlot(3, Material.EXPERIENCE_BOTTLE, "<#00C8FF>Top Level", "<#F0F4F8>" + topLevel, "");
        setSlot(4, Material.COMPASS, "<#00C8FF>Search", "<#F0F4F8>Click to search clans", "");
        // The only lore argument is "", so setSlot adds no lore to this indicator.
        setSlot(5, Material.PAPER, "<#F0F4F8>Search: <#00C8FF>" + (searchQuery.isEmpty() ? "All" : searchQuery), "");

        // For example, 60 matches give ceil(60 / 28.0) = 3 pages. No matches still give 1 page, so
        // the clamp below never yields -1.
        int totalPages = Math.max(1, (int) Math.ceil((double) filtered.size() / CLANS_PER_PAGE));

        // Only pages that are too high are lowered. For example, page 5 of 3 becomes index 2,
        // which then shows clans 56 to 59 of 60.
        if (currentPage >= totalPages) currentPage = totalPages - 1;

        int[] clanSlots = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
        };

        int startIndex = currentPage * CLANS_PER_PAGE;
        int endIndex = Math.min(startIndex + CLANS_PER_PAGE, filtered.size());

        int slotIndex = 0;
        for (int i = startIndex; i < endIndex && slotIndex < clanSlots.length; i++, slotIndex++) {
            Clan clan = filtered.get(i);
            String ownerName = Bukkit.getOfflinePlayer(clan.getLeader()).getName();
            if (ownerName == null) ownerName = "?";

            ItemStack item;
            if (clan.getCoatOfArms() != null) {
                item = clan.getCoatOfArms().clone();
                item.setAmount(1);
            } else {
                item = new ItemStack(Material.OAK_SIGN);
            }

            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(ColorUtil.colorize(clan.getColoredName() + " <#8B949E>Lv." + clan.getLevel()));

            List<String> lore = new ArrayList<>();
            lore.add(ColorUtil.colorize("<#8B949E>\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"));
            lore.add(ColorUtil.colorize("<#F0F4F8>Owner: <#00C8FF>" + ownerName));
            lore.add(ColorUtil.colorize("<#F0F4F8>Members: <#00C8FF>" + clan.getTotalMembers()));
            lore.add(ColorUtil.colorize("<#F0F4F8>Balance: <#00C8FF>$" + String.format("%.2f", clan.getBalance())));
            lore.add(ColorUtil.colorize("<#F0F4F8>Tag: <#F0F4F8>" + (clan.getTag() != null ? clan.getTag() : "")));
            lore.add("");
            lore.add(ColorUtil.colorize("<#00C8FF>Click to manage"));
            lore.add(ColorUtil.colorize("<#8B949E>\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"));
            meta.setLore(lore);

            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            pdc.set(CLAN_NAME_KEY, PersistentDataType.STRING, clan.getName());
            item.setItemMeta(meta);

            inventory.setItem(clanSlots[slotIndex], item);
        }

        if (currentPage > 0) {
            // Because currentPage is zero-based, its own value is the one-based number of the
            // previous page. For example, index 2 labels the arrow "Page 2 of 3".
            setSlot(45, Material.ARROW, "<#00C8FF>Previous Page", "<#F0F4F8>Page " + currentPage + " of " + totalPages, "");
        }
        if (currentPage < totalPages - 1) {
            setSlot(53, Material.ARROW, "<#00C8FF>Next Page", "<#F0F4F8>Page " + (currentPage + 2) + " of " + totalPages, "");
        }

        // The BOOK page indicator shows the one-based page number; the other buttons occupy slots
        // 45, 46, 50 and 53 of the bottom row.
        setSlot(49, Material.BOOK, "<#F0F4F8>Page <#00C8FF>" + (currentPage + 1) + "<#F0F4F8>/" + totalPages, "");
        setSlot(46, Material.ENDER_PEARL, "<#00C8FF>Refresh", "<#F0F4F8>Reload clan list", "");
        setSlot(50, Material.BARRIER, "<#FF3366>Close", "");

        MenuHelper.fillEmptySlots(inventory);
    }

    /**
     * Returns null for a null item, an item without meta, or an item without the clan-name key,
     * such as stat items and buttons.
     */
    public static String getClanNameFromItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        return pdc.get(CLAN_NAME_KEY, PersistentDataType.STRING);
    }

    // Lore is only added when the first lore line is non-empty; it is framed by separator lines
    private void setSlot(int slot, Material material, String name, String... loreLines) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // When getItemMeta() yields null, the item is still placed, but without a name or lore.
        if (meta != null) {
            meta.setDisplayName(ColorUtil.colorize(name));
            // For example, setSlot(5, ..., "") skips lore because its first line is empty, while
            // the stat calls pass a value followed by "" and so receive framed lore.
            if (loreLines.length > 0 && !loreLines[0].isEmpty()) {
                List<String> lore = new ArrayList<>();
                lore.add(ColorUtil.colorize("<#8B949E>\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"));
                for (String line : loreLines) {
                    lore.add(ColorUtil.colorize(line));
                }
                lore.add(ColorUtil.colorize("<#8B949E>\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"));
                meta.setLore(lore);
            }
            item.setItemMeta(meta);
        }
        inventory.setItem(slot, item);
    }
}
