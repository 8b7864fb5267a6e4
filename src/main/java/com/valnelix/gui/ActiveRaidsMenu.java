/*
 * Shows every active raid in a paged 54-slot chest menu and lets a player join one from it.
 * setupItems copies the raid manager's active raids and takes out at most 21 for the current page.
 * It lays them into a fixed grid, along with a page-info compass, previous/next arrows and a back
 * button. onInventoryClick repeats the same page arithmetic to turn a clicked slot back into a
 * raid. Changing page opens a new ActiveRaidsMenu with another page number, because page is final.
 * The player's distance to the raid centre is checked both when the lore is built and again on
 * click, before the join is handed to the raid manager.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.managers.LanguageManager;
import com.valnelix.managers.RaidManager;
import com.valnelix.models.Clan;
import com.valnelix.models.Raid;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ActiveRaidsMenu extends GUIMenu {

    /**
     * Three rows of seven in a 6x9 inventory: columns 1 to 7 of rows 1 to 3, so column 0 and
     * column 8 stay free. Its length (21) is the page size, and its index order is the order in
     * which raids fill a page and in which clicks are mapped back.
     */
    private static final int[] CONTENT_SLOTS = {
        10, 11, 12, 13, 14, 15, 16,
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34
    };
    private final ValneLix plugin;
    private final Player player;
    /**
     * Zero-based page requested by the caller; it is clamped against the real page count each time
     * it is used, never stored clamped.
     */
    private final int page;

    public ActiveRaidsMenu(ValneLix plugin, Player player) {
        // Opens on the first page (index 0).
        this(plugin, player, 0);
    }

    public ActiveRaidsMenu(ValneLix plugin, Player player, int page) {
        // Constructor parent de GUIMenu
        super(plugin, player, 54,
                buildTitle(plugin, page));
        this.plugin = plugin;
        // Set after super because the parent constructor must run first; the title it needs is
        // computed statically by buildTitle for the same reason.
        this.menuKey = "active_raids";
        this.player = player;
        this.page = page;
    }

    /**
     * Static so it can be evaluated inside the super(...) call before any field exists. The page
     * number is shown one-based, so page 0 shows as 1. If the prefix is missing or empty, only the
     * plain title is used.
     */
    private static String buildTitle(ValneLix plugin, int page) {
        String pagePrefix = plugin.getLanguageManager().getString("general.page_prefix");
        String title = plugin.getLanguageManager().getString("raids.menu.active_raids.title");
        if (pagePrefix != null && !pagePrefix.isEmpty()) {
            return title + " " + pagePrefix + (page + 1) + ")";
        }
        return title;
    }

    @Override
    public void setupItems() {
        // Clear inventory before re-adding items
        inventory.clear();
        LanguageManager lang = plugin.getLanguageManager();

        // Copied into an indexable list so page slicing can use positions. onInventoryClick
        // rebuilds this list when a click arrives, so a click is resolved against the raids
        // present at that moment, not the ones drawn.
        List<Raid> activeRaids = new ArrayList<>(plugin.getRaidManager().getAllActiveRaids());
        int raidsPerPage = CONTENT_SLOTS.length; // 21 slots
        // Ceiling division with a floor of one page: 0 raids gives 1 page, 21 gives 1, and 22
        // gives (22+20)/21 = 2.
        int totalPages = Math.max(1, (activeRaids.size() + raidsPerPage - 1) / raidsPerPage);
        // Keeps an out-of-range page on the last existing page. For example, page 3 with only 2
        // pages shows index 1, which can happen if raids ended since the menu was opened.
        int currentPage = Math.min(page, totalPages - 1);
        // Index of the first raid on this page, e.g. 21 for the second page.
        int startIndex = currentPage * raidsPerPage;

        // Information de la page (slot 4, above the content slots, of which 13 is one)
        setItem(4, createMenuItem(
                Material.COMPASS,
                "<#00C8FF>📋 " + lang.getString("raids.menu.active_raids.title"),
                List.of(
                        "<#F0F4F8>" + lang.getString("active_raids.description"),
                        "",
                        lang.getString("active_raids.active_count", "count", String.valueOf(activeRaids.size())),
                        lang.getString("active_raids.page", "page", String.valueOf(currentPage + 1), "total", String.valueOf(totalPages)),
                        "",
                        "<#00C8FF>▶ <#F0F4F8>" + lang.getString("active_raids.click_to_join")
                )
        ));

        // Raids disponibles (sélectionner la tranche pour la page courante)
        if (activeRaids.isEmpty()) {
            // Slot 22 lies inside the content grid, so it is only used when there are no raids;
            // onInventoryClick treats a click there as "go back" only in that same case.
            setItem(22, createMenuItem(
                    Material.BARRIER,
                    "<#FF3366>" + lang.getString("active_raids.no_raids"),
                    List.of(
                            "<#F0F4F8>" + lang.getString("active_raids.no_raids_line1"),
                            "<#F0F4F8>" + lang.getString("active_raids.no_raids_line2"),
                            "",
                            "<#00C8FF>▶ <#F0F4F8>" + lang.getString("active_raids.click_to_return")
                    )
            ));
        } else {
            // Afficher les raids de la page courante
            int displayCount = 0;
            // Stops at whichever comes first, the end of the list or a full page. With 25 raids,
            // the second page starts at 21 and fills slots 10 to 13 only.
            for (int i = startIndex; i < activeRaids.size() && displayCount < raidsPerPage; i++) {
                Raid raid = activeRaids.get(i);
                int slot = CONTENT_SLOTS[displayCount++];
                // The number passed is the raid's global one-based position, so the first raid on
                // page two is labelled 22, not 1.
                setItem(slot, createRaidItem(raid, i + 1));
            }
        }

        // Navigation (boutons dédiés pour navigation compacte)
        // Bouton précédent (slot 36)
        if (currentPage > 0) {
            // Passing currentPage shows the previous page in one-based form: on the second page
            // (index 1) the lore reads page 1.
            setItem(36, createMenuItem(
                    Material.ARROW,
                    "<#00C8FF>◄ " + lang.getString("active_raids.previous_page"),
                    List.of(
                            "<#F0F4F8>" + lang.getString("active_raids.click_to_navigate"),
                            "",
                            "<#F0F4F8>" + lang.getString("active_raids.page", "page", String.valueOf(currentPage), "total", String.valueOf(totalPages))
                    )
            ));
        }

        // Bouton suivant (slot 44)
        if (currentPage < totalPages - 1) {
            // currentPage + 2 is the next page in one-based form: on index 0 it shows page 2.
            setItem(44, createMenuItem(
                    Material.ARROW,
                    "<#00C8FF>" + lang.getString("active_raids.next_page") + " ►",
                    List.of(
                            "<#F0F4F8>" + lang.getString("active_raids.click_to_navigate"),
                            "",
                            "<#F0F4F8>" + lang.getString("active_raids.page", "page", String.valueOf(currentPage + 2), "total", String.valueOf(totalPages))
                    )
            ));
        }

        // Bouton retour (slot 40)
        setItem(40, createMenuItem(
                Material.BARRIER,
                "<#FF3366>◄ " + lang.getString("active_raids.back"),
                List.of(
                        "<#F0F4F8>" + lang.getString("active_raids.back_description"),
                        "",
                        "<#00C8FF>▶ <#F0F4F8>" + lang.getString("active_raids.click_to_return")
                )
        ));

        // Remplir le fond (doit être fait à la fin pour ne pas écraser)
        MenuHelper.fillEmptySlots(inventory);
    }

    /**
     * Builds one raid entry. The distance check below must match the raid-radius rule in
     * onInventoryClick and joinRaid, or the lore would promise a join that the click refuses.
     */
    private ItemStack createRaidItem(Raid raid, int position) {
        LanguageManager lang = plugin.getLanguageManager();
        Material material = Material.BEACON;
        String displayName = "<#00C8FF>📍 " + lang.getString("active_raids.raid_title", "position", String.valueOf(position), "id", raid.getId());

        Clan starterClan = plugin.getClanManager().getClan(raid.getStarterClanName());
        // When the starter clan cannot be found, a bare colour code stands in for the tag, and the
        // clan name is still printed after it.
        String clanTag = starterClan != null ? starterClan.getTag() : "&f";

        List<String> lore = new ArrayList<>();
        lore.add("<#F0F4F8>▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");
        lore.add(lang.getString("active_raids.clan_label", "clan", clanTag + raid.getStarterClanName()));
        // Only the ACTIVE state shows as active; every other state is labelled as waiting.
        lore.add("<#F0F4F8>" + lang.getString("active_raids.status") + " " + (raid.getState() == Raid.RaidState.ACTIVE ? "<#00C8FF>" + lang.getString("active_raids.status_active") : "<#00C8FF>" + lang.getString("active_raids.status_waiting")));
        // Waves have no upper bound here, so the total is always shown as the infinity sign.
        lore.add(lang.getString("active_raids.wave", "wave", String.valueOf(raid.getCurrentWave()), "total", "∞"));
        lore.add(lang.getString("raids.shards.info", "amount", String.valueOf(raid.getShards())));
        lore.add(lang.getString("active_raids.participants", "count", String.valueOf(raid.getParticipants().size())));
        lore.add("");
        Location center = raid.getCenterLocation();
        // The placeholders are filled with empty strings, so this line only serves as a heading;
        // the block coordinates follow on the next three lines.
        lore.add("<#F0F4F8>" + lang.getString("active_raids.coordinates", "x", "", "y", "", "z", ""));
        lore.add("  <#F0F4F8>X: <#00C8FF>" + center.getBlockX());
        lore.add("  <#F0F4F8>Y: <#00C8FF>" + center.getBlockY());
        lore.add("  <#F0F4F8>Z: <#00C8FF>" + center.getBlockZ());
        lore.add("");

        // Vérifier si proche
        // Location.distance requires both locations to be in the same world and throws otherwise,
        // so a raid in another world counts as out of reach.
        // The value is truncated for display, so 99.9 shows as 99.
        double distance = player.getWorld().equals(center.getWorld()) ? player.getLocation().distance(center) : Double.MAX_VALUE;
        // The radius check is inclusive: a player exactly at the radius counts as close enough.
        if (distance <= raid.getRaidRadius()) {
            lore.add("<#00C8FF>✓ <#F0F4F8>" + lang.getString("active_raids.close_enough", "distance", String.valueOf((int) distance)));
            lore.add("");
            lore.add("<#00C8FF>▶ <#F0F4F8>" + lang.getString("active_raids.click_to_join"));
        } else {
            lore.add("<#FF3366>✗ <#F0F4F8>" + lang.getString("active_raids.too_far", "distance", String.valueOf((int) distance)));
            lore.add("");
            lore.add("<#F0F4F8>" + lang.getString("active_raids.approach_closer"));
        }

        // Every raid uses the beacon material; only the name and lore differ.
        return createMenuItem(material, displayName, lore);
    }

    private void fillBackground(Material material, String color) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(colorize(color));
            item.setItemMeta(meta);
        }
        int[] slots = {0, 1, 2, 3, 4, 5, 6, 7, 8,
            9, 17,
            18, 26,
            27, 35,
            36, 44,
            50, 51, 52
        };
        for (int slot : slots) {
            if (slot < inventory.getSize()) {
                inventory.setItem(slot, item);
            }
        }
    }

    /**
     * Writes straight into the inventory with no slot check, so callers must stay within 0 to 53.
     */
    protected void setItem(int slot, ItemStack item) {
        inventory.setItem(slot, item);
    }

    /**
     * Colorizes the name and each lore line separately. If the item has no meta, it is returned
     * without a name or lore.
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
     * Resolves a raw slot number in a fixed order: back button, previous page, next page, then
     * raid slots. Clicks on filler or unused slots fall through and do nothing.
     */
    public void onInventoryClick(int slot) {
        LanguageManager lang = plugin.getLanguageManager();
        List<Raid> activeRaids = new ArrayList<>(plugin.getRaidManager().getAllActiveRaids());
        // The page size and page count must match setupItems exactly, or the slot-to-raid mapping
        // would point at a raid other than the one drawn there.
        int raidsPerPage = CONTENT_SLOTS.length;
        int totalPages = Math.max(1, (activeRaids.size() + raidsPerPage - 1) / raidsPerPage);
        // Clamped as setupItems clamps it, so clicks and arrows act on the page that is shown.
        int currentPage = Math.min(page, totalPages - 1);

        // Bouton retour au menu principal (or the "No active raids" item)
        if (slot == 40 || (slot == 22 && activeRaids.isEmpty())) {
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
            new RaidMenu(plugin, player).open();
            return;
        }

        // Navigation - Page précédente
        if (slot == 36 && currentPage > 0) {
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
            new ActiveRaidsMenu(plugin, player, currentPage - 1).open();
            return;
        }

        // Navigation - Page suivante
        if (slot == 44 && currentPage < totalPages - 1) {
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
            new ActiveRaidsMenu(plugin, player, currentPage + 1).open();
            return;
        }

        // Clic sur un raid à rejoindre
        int displayIndex = -1;
        // Linear search from slot to grid position, e.g. slot 19 gives index 7.
        for (int i = 0; i < CONTENT_SLOTS.length; i++) {
            if (CONTENT_SLOTS[i] == slot) {
                displayIndex = i;
                break;
            }
        }
        if (displayIndex != -1) {
            // On the second page (index 1), slot 19 maps to raid 21 + 7 = 28.
            int raidIndex = currentPage * raidsPerPage + displayIndex;
            // Grid slots past the last raid on the final page hold filler and are ignored.
            if (raidIndex < activeRaids.size()) {
                Raid raid = activeRaids.get(raidIndex);
                // Recomputed at click time because the player may have moved since the lore was
                // drawn. A different world again counts as out of reach, which avoids
                // Location.distance throwing.
                double distance = player.getWorld().equals(raid.getCenterLocation().getWorld())
                        ? player.getLocation().distance(raid.getCenterLocation()) : Double.MAX_VALUE;
                if (distance <= raid.getRaidRadius()) {
                    player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
                    // The level-up sound has already played, but joinRaid can still refuse; each
                    // refusal gets its own message below.
                    RaidManager.RaidJoinResult result = plugin.getRaidManager().joinRaid(player, raid.getId());
                    switch (result) {
                        case SUCCESS ->
                            player.sendMessage(colorize("<#00C8FF>✓ " + lang.getString("active_raids.joined_success")));
                        case RAID_NOT_FOUND ->
                            player.sendMessage(colorize("<#FF3366>✗ " + lang.getString("active_raids.raid_not_found")));
                        case TOO_FAR ->
                            player.sendMessage(colorize("<#FF3366>✗ " + lang.getString("active_raids.too_far_zone")));
                        case NO_CLAN ->
                            player.sendMessage(colorize("<#FF3366>✗ " + lang.getString("active_raids.no_clan")));
                        case ALREADY_IN_RAID ->
                            player.sendMessage(colorize("<#FF3366>✗ " + lang.getString("active_raids.already_in_raid")));
                        // Any result not listed here produces no message, though the menu is still
                        // reopened.
                        default -> {
                        }
                    }
                    player.closeInventory();
                    // Reopens the same page so the lore shows fresh participant counts and
                    // distances after the join attempt.
                    new ActiveRaidsMenu(plugin, player, currentPage).open();
                } else {
                    // Out of reach: the menu stays open and only a message and sound are given.
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
                    player.sendMessage(colorize("<#FF3366>✗ " + lang.getString("active_raids.too_far_message")));
                }
            }
        }
    }
}
