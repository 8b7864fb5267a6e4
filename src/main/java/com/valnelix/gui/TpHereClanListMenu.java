/*
 * Lists every clan across pages of 21 so the viewer can pick one to teleport. Each entry is the
 * clan's coat of arms, or a white banner when it has none, and shows the clan's online member
 * count. A close button sits at slot 40, a previous arrow at slot 36 when the page is above 0, and
 * a next arrow at slot 44 when more clans remain. open() stores the current page on the plugin
 * under the viewer's UUID before showing the inventory.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TpHereClanListMenu extends GUIMenu {

    private final ValneLix plugin;
    private final Player player;
    /**
     * Equals the 21 entries of allowedSlots, so one page fills every clan slot.
     */
    private static final int CLANS_PER_PAGE = 21;
    private final int currentPage;

    public TpHereClanListMenu(ValneLix plugin, Player player) {
        this(plugin, player, 0);
    }

    public TpHereClanListMenu(ValneLix plugin, Player player, int page) {
        super(plugin, player, 54, plugin.getLanguageManager().getString(player, "menus.tphere_clan_list.title"));
        this.plugin = plugin;
        this.player = player;
        this.currentPage = page;
    }

    @Override
    public void open() {
        plugin.setTphereClanListPage(player.getUniqueId(), currentPage);
        super.open();
    }

    @Override
    public void setupItems() {
        // Copied into a list so it can be read by index; the order follows getAllClans.
        List<Clan> allClans = new ArrayList<>(plugin.getClanManager().getAllClans());
        // Example with 50 clans: page 1 covers indices 21 to 41, and page 2 covers 42 to 49 with
        // no next arrow.
        int start = currentPage * CLANS_PER_PAGE;
        int end = Math.min(start + CLANS_PER_PAGE, allClans.size());
        int[] allowedSlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
        int slotIndex = 0;
        for (int i = start; i < end; i++, slotIndex++) {
            if (slotIndex >= allowedSlots.length) {
                break;
            }
            Clan clan = allClans.get(i);
            ItemStack item;
            if (clan.getCoatOfArms() != null) {
                item = clan.getCoatOfArms().clone();
                // The amount is forced to 1 so a stacked coat of arms shows as a single item.
                item.setAmount(1);
            } else {
                item = new ItemStack(Material.WHITE_BANNER);
            }
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(clan.getColoredName());

            List<String> lore = new ArrayList<>();
            lore.add(getLang("general.separator_lore"));
            lore.add(plugin.getLanguageManager().getString(player, "menus.tphere_clan_list.members_online",
                "count", String.valueOf(clan.getOnlineMembers())));
            lore.add("");
            lore.add(plugin.getLanguageManager().getString(player, "menus.tphere_clan_list.click_to_tp"));
            lore.add(getLang("general.separator_lore"));

            meta.setLore(lore);
            item.setItemMeta(meta);
            inventory.setItem(allowedSlots[slotIndex], item);
        }
        // Close button
        ItemStack closeItem = new ItemStack(Material.BARRIER);
        ItemMeta closeMeta = closeItem.getItemMeta();
        closeMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.tphere_clan_list.close"));
        closeItem.setItemMeta(closeMeta);
        inventory.setItem(40, closeItem);

        // Page navigation
        if (currentPage > 0) {
            ItemStack prev = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = prev.getItemMeta();
            // The page arrows reuse the clan_list language keys rather than tphere_clan_list ones.
            prevMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_list.previous_page_button"));
            prev.setItemMeta(prevMeta);
            inventory.setItem(36, prev);
        }
        // The next arrow appears only while clans remain beyond this page's end index.
        if (end < allClans.size()) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = next.getItemMeta();
            nextMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.clan_list.next_page_button"));
            next.setItemMeta(nextMeta);
            inventory.setItem(44, next);
        }
        MenuHelper.fillEmptySlots(inventory);
    }

    public int getCurrentPage() { return currentPage; }
}
