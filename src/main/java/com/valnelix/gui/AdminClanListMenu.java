/*
 * Shows administrators a paged 54-slot list of every clan, 21 per page, with each item carrying
 * the clan's name in its persistent data. A click handler can read that name back through
 * getClanNameFromItem. Opening the menu first records its page in the plugin per admin UUID, and
 * only then builds the items. Previous and next arrows appear only when there is a page in that
 * direction, and a barrier in slot 40 serves as the close button.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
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

public class AdminClanListMenu extends GUIMenu {

    /**
     * The namespace and key match AdminDashboardMenu.CLAN_NAME_KEY, so either class's
     * getClanNameFromItem reads names tagged by both menus.
     */
    public static final NamespacedKey CLAN_NAME_KEY = new NamespacedKey("valnelix", "admin_clan_name");
    private final ValneLix plugin;
    private final Player player;
    /**
     * This matches the 21 entries in clanSlots, so one page fills the grid exactly.
     */
    private static final int CLANS_PER_PAGE = 21;
    /**
     * The page number is zero-based and is not clamped. A page past the last clan shows an empty
     * grid with only a previous arrow.
     */
    private final int currentPage;

    public AdminClanListMenu(ValneLix plugin, Player player) {
        this(plugin, player, 0);
    }

    public AdminClanListMenu(ValneLix plugin, Player player, int page) {
        super(plugin, player, 54,
                plugin.getLanguageManager().getString(player, "menus.admin_clan_list.title"));
        this.plugin = plugin;
        this.player = player;
        this.currentPage = page;
    }

    @Override
    public void open() {
        // The page is stored before super.open(), keyed by the admin's UUID, so the plugin holds
        // this page number for this admin.
        plugin.setAdminClanListPage(player.getUniqueId(), currentPage);
        super.open();
    }

    @Override
    public void setupItems() {
        // The clans are copied into a list for index access. No sorting is applied, so the order
        // is whatever getAllClans() yields.
        List<Clan> allClans = new ArrayList<>(plugin.getClanManager().getAllClans());
        // For example, 50 clans on page 2 give startIndex 42 and endIndex min(63, 50) = 50, so 8
        // clans are shown and no next arrow is drawn.
        int startIndex = currentPage * CLANS_PER_PAGE;
        int endIndex = Math.min(startIndex + CLANS_PER_PAGE, allClans.size());

        // Slots for clans
        int[] clanSlots = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34
        };

        int slotIndex = 0;
        for (int i = startIndex; i < endIndex && slotIndex < clanSlots.length; i++, slotIndex++) {
            Clan clan = allClans.get(i);
            ItemStack clanItem;

            if (clan.getCoatOfArms() != null) {
                // The coat of arms is cloned so that setAmount and setItemMeta below change only
                // the menu copy, not the clan's stored banner.
                clanItem = clan.getCoatOfArms().clone();
                clanItem.setAmount(1);
            } else {
                clanItem = new ItemStack(Material.WHITE_BANNER);
            }

            ItemMeta meta = clanItem.getItemMeta();
            meta.setDisplayName(clan.getColoredName());

            // Bukkit returns a null name for a UUID the server has no name for, and "?" is shown
            // in that case.
            String ownerName = Bukkit.getOfflinePlayer(clan.getLeader()).getName();
            if (ownerName == null) ownerName = "?";

            List<String> lore = new ArrayList<>();
            lore.add(getLang("general.separator_lore"));
            lore.add(plugin.getLanguageManager().getString(player, "menus.admin_clan_list.owner",
                            new String[]{"owner", ownerName}));
            lore.add(plugin.getLanguageManager().getString(player, "menus.admin_clan_list.members_count",
                            new String[]{"count", String.valueOf(clan.getTotalMembers())}));
            lore.add("");
            lore.add(plugin.getLanguageManager().getString(player, "menus.admin_clan_list.click_to_edit"));
            lore.add(getLang("general.separator_lore"));
            meta.setLore(lore);

            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            // The clan name stored here is what getClanNameFromItem returns when the item is
            // clicked later.
            pdc.set(CLAN_NAME_KEY, PersistentDataType.STRING, clan.getName());

            clanItem.setItemMeta(meta);
            inventory.setItem(clanSlots[slotIndex], clanItem);
        }

        // Close button
        ItemStack closeItem = new ItemStack(Material.BARRIER);
        ItemMeta closeMeta = closeItem.getItemMeta();
        closeMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.admin_clan_list.close"));
        closeItem.setItemMeta(closeMeta);
        inventory.setItem(40, closeItem);

        // Pagination
        if (currentPage > 0) {
            ItemStack prev = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = prev.getItemMeta();
            prevMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_list.previous_page_button"));
            prev.setItemMeta(prevMeta);
            inventory.setItem(36, prev);
        }
        // A next arrow is drawn only when clans remain after endIndex.
        if (endIndex < allClans.size()) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = next.getItemMeta();
            nextMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_list.next_page_button"));
            next.setItemMeta(nextMeta);
            inventory.setItem(44, next);
        }

        MenuHelper.fillEmptySlots(inventory);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns null for a null item, an item without meta, or an item lacking the key, such as
     * filler panes and buttons.
     */
    public static String getClanNameFromItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        return pdc.get(CLAN_NAME_KEY, PersistentDataType.STRING);
    }
}
