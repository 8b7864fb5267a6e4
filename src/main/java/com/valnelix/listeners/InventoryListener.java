/*
 * Routes Bukkit inventory drag, click and close events for the clan GUI to the right action. Each
 * open menu is recognised either by comparing its title, with colour codes stripped, against the
 * player's localised titles, or, for the raid menus and the admin dashboard, by the top
 * inventory's holder or its lack of a location. Clicks become calls on Clan objects and the
 * plugin's managers (clan, data, economy, treasury, house, dialog), usually followed by building
 * and opening a fresh menu. Editable slots (coat of arms slot 13, armor slots 20–24, the clan
 * storage) let the item move first and read it back one tick later. Most handlers act on the
 * effective clan: the clan an admin is flagged as editing, otherwise the player's own.
 */
package com.valnelix.listeners;

import com.valnelix.ValneLix;
import com.valnelix.api.IManagementButton;
import com.valnelix.commands.ClanCommand;
import com.valnelix.gui.ActiveInvitationsMenu;
import com.valnelix.gui.ActiveRaidsMenu;
import com.valnelix.gui.AdminClanListMenu;
import com.valnelix.gui.AdminDashboardMenu;
import com.valnelix.gui.ClanArmorMenu;
import com.valnelix.gui.ClanListMenu;
import com.valnelix.gui.ClanManagementMenu;
import com.valnelix.gui.ClanRaidStatsMenu;
import com.valnelix.gui.ClanRequestsMenu;
import com.valnelix.gui.ClanSettingsMenu;
import com.valnelix.gui.ClanStorageMenu;
import com.valnelix.gui.CoatOfArmsMenu;
import com.valnelix.gui.GUIMenu;
import com.valnelix.gui.InvitationsMenu;
import com.valnelix.gui.InvitePlayerMenu;
import com.valnelix.gui.MembersMenu;
import com.valnelix.gui.MyInvitationsMenu;
import com.valnelix.gui.QuestsMenu;
import com.valnelix.gui.RaidBuffSubMenu;
import com.valnelix.gui.RaidCoreSubMenu;
import com.valnelix.gui.RaidMenu;
import com.valnelix.gui.RaidRankingMenu;
import com.valnelix.gui.RaidTacticalSubMenu;
import com.valnelix.gui.RaidUpgradeMenu;
import com.valnelix.gui.RankingMenu;
import com.valnelix.gui.TpHereClanListMenu;
import com.valnelix.gui.TreasuryMenu;
import com.valnelix.gui.UpgradeMenu;
import com.valnelix.managers.ColorUtil;
import com.valnelix.models.Clan;
import com.valnelix.models.ClanPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.persistence.PersistentDataType;

/**
 * A Bukkit listener with no per-player fields of its own. Admin viewing flags, edited clan names,
 * list pages and storage-to-clan mappings are all read from and written to the plugin, so they
 * stay shared with the menus and commands that use the same plugin accessors.
 */
public class InventoryListener implements Listener {
    
    /**
     * Single access point to every manager used here (language, clan, data, economy, dialog,
     * house, hologram, level, treasury, armor listener); set once in the constructor and never
     * replaced.
     */
    private final ValneLix plugin;

    /**
     * Menu keys of GUIMenu holders whose events are taken over completely: drags on them are
     * always cancelled and clicks go to handleRaidMenuClick before any title test runs. A key
     * added here also needs a case in that switch, because an unmatched key falls through to the
     * default branch and is cast to the tactical sub menu.
     */
    private static final Set<String> RAID_MENU_KEYS = Set.of("raid_menu", "active_raids", "clan_stats",
            "raid_ranking", "raid_upgrade", "raid_buff_sub", "raid_core_sub", "raid_tactical_sub");
    
    /**
     * True when the trimmed, lower-cased input equals one of the comma-separated words in the
     * player's localised general.cancel_words, or the literal "cancel", which still works when
     * that key is missing. Example: cancel words "abort, Stop" and input " STOP " become "stop",
     * which equals the second word after it is trimmed and lower-cased. Null input is never a
     * cancel.
     */
    private boolean isCancelInput(Player player, String input) {
        if (input == null) return false;
        String lower = input.toLowerCase().trim();
        String cancelWords = plugin.getLanguageManager().getString(player, "general.cancel_words");
        if (cancelWords != null) {
            for (String word : cancelWords.toLowerCase().split(",")) {
                if (lower.equals(word.trim())) return true;
            }
        }
        return lower.equals("cancel");
    }
    
    public InventoryListener(ValneLix plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Looks up the player's localised title for menuKey and hands the comparison to the
     * two-argument form, so every key-based menu check shares the same colour and placeholder
     * rules.
     */
    private boolean isMenu(Player player, String title, String menuKey) {
        String expectedTitle = plugin.getLanguageManager().getString(player, menuKey);
        return isMenu(title, expectedTitle);
    }
    
    /**
     * Matches in up to three steps: exact equality; then, if the expected title has a {
     * placeholder, a prefix test on the colour-free text before the first {; otherwise equality
     * after stripping colours. Example: expected "§6Members {clan}" and open title "§eMembers
     * Wolves" strip to the prefix "Members " and "Members Wolves", so they match. Because
     * placeholder titles only need a prefix, a short prefix can also match titles of other menus.
     */
    private boolean isMenu(String title, String expectedTitle) {
        if (title.equals(expectedTitle)) {
            return true;
        }
        

        // The pattern removes only § followed by a digit, a lowercase a–f, k–o or r. Uppercase
        // codes and §x hex sequences keep their characters after stripping, so titles built that
        // way compare with those characters still in them.
        String titleNoColor = title.replaceAll("§[0-9a-fk-or]", "");
        String expectedNoColor = expectedTitle.replaceAll("§[0-9a-fk-or]", "");
        

        // A { marks a part filled at runtime, such as a clan name or page number. Only the text
        // before the first one is fixed, so that text alone decides the match.
        if (expectedTitle.contains("{")) {
            String basePattern = expectedTitle.split("\\{")[0];
            String basePatternNoColor = basePattern.replaceAll("§[0-9a-fk-or]", "");
            return titleNoColor.startsWith(basePatternNoColor);
        }
        

        // Fixed titles match when they are equal apart from colour codes. This lets a recoloured
        // title in the language file still match menus that were opened with the older colours.
        return titleNoColor.equals(expectedNoColor);
    }
    
    /**
     * Members titles carry runtime parts, so only the colour-free text before the first { must
     * begin the open title. If the localised title begins with a placeholder the prefix is empty,
     * and startsWith("") accepts any title. Where this check sits in each handler therefore
     * decides which menus it can capture.
     */
    private boolean isMembersMenu(Player player, String title) {

        String expected = plugin.getLanguageManager().getString(player, "menus.members.title");

        String basePattern = expected.split("\\{")[0].replaceAll("§[0-9a-fk-or]", "");
        String titleNoColor = title.replaceAll("§[0-9a-fk-or]", "");

        return titleNoColor.startsWith(basePattern);
    }
    
    /**
     * Fills the player placeholder with an empty string first, then keeps whatever precedes any
     * remaining { as a colour-free prefix that the open title must start with.
     */
    private boolean isPermissionsMenu(Player player, String title) {
        String expected = plugin.getLanguageManager().getString(player, "menus.permissions.title", "player", "");
        String basePattern = expected.split("\\{")[0].replaceAll("§[0-9a-fk-or]", "");
        String titleNoColor = title.replaceAll("§[0-9a-fk-or]", "");
        return titleNoColor.startsWith(basePattern);
    }
    
    /**
     * Same prefix rule as the members check. The clan list title can carry a page, which the clan
     * list click branch parses out of the title separately.
     */
    private boolean isClanListMenu(Player player, String title) {
        String expected = plugin.getLanguageManager().getString(player, "menus.clan_list.title");
        String basePattern = expected.split("\\{")[0].replaceAll("§[0-9a-fk-or]", "");
        String titleNoColor = title.replaceAll("§[0-9a-fk-or]", "");
        return titleNoColor.startsWith(basePattern);
    }
    
    /**
     * Recognised by a fixed, non-localised marker text instead of a language key. The caller in
     * onInventoryClick also requires isVirtualMenu, so a block inventory whose custom name
     * contains the text is not treated as the dashboard.
     */
    private boolean isAdminDashboardMenu(String title) {
        return title.contains("§x§F§F§3§3§6§6§l⚡ ValneLix Admin") ||
               title.contains("ValneLix Admin");
    }

    /**
     * Inventories created by a plugin without a backing block report no location, while chests and
     * other placed containers report one. A null location therefore marks a plugin-built menu. A
     * null top inventory counts as not virtual.
     */
    private boolean isVirtualMenu(InventoryView view) {
        Inventory top = view.getTopInventory();
        return top != null && top.getLocation() == null;
    }
    
    /**
     * Returns the clan an admin is flagged as editing when that name is set and still resolves.
     * Otherwise it returns the player's own clan, which may be null. Example: an admin flagged on
     * "Wolves" after Wolves was deleted gets their own clan back, or null when they have none.
     * Handlers that must not fall back to the player's own clan resolve the clan themselves
     * instead.
     */
    private Clan getEffectiveClan(Player player) {
        if (plugin.isAdminViewingClan(player.getUniqueId())) {
            String adminClanName = plugin.getAdminEditingClanName(player.getUniqueId());
            if (adminClanName != null) {
                Clan adminClan = plugin.getClanManager().getClan(adminClanName);
                if (adminClan != null) return adminClan;
            }
        }
        return plugin.getClanManager().getPlayerClan(player.getUniqueId());
    }
    
    /**
     * The admin clan list title has no runtime parts, so a colour-free exact match is enough; the
     * page comes from the plugin's stored page instead of the title.
     */
    private boolean isAdminClanListMenu(Player player, String title) {
        String expected = plugin.getLanguageManager().getString(player, "menus.admin_clan_list.title");
        String titleNoColor = title.replaceAll("§[0-9a-fk-or]", "");
        String expectedNoColor = expected.replaceAll("§[0-9a-fk-or]", "");
        return titleNoColor.equals(expectedNoColor);
    }
    
    /**
     * Same exact match as the admin list. Paging for this list is also read from the plugin,
     * through the teleport-list page accessor.
     */
    private boolean isTpHereClanListMenu(Player player, String title) {
        String expected = plugin.getLanguageManager().getString(player, "menus.tphere_clan_list.title");
        String titleNoColor = title.replaceAll("§[0-9a-fk-or]", "");
        String expectedNoColor = expected.replaceAll("§[0-9a-fk-or]", "");
        return titleNoColor.equals(expectedNoColor);
    }
    
    /**
     * Renders the quests title once for each level from 1 to 5 and accepts the open title if it
     * starts with any of those colour-free prefixes. When the language manager fills {level}, the
     * number becomes part of the prefix. For example, "Quests - Level 3" is accepted only on the
     * third pass, and a title carrying a level outside 1–5 matches none of the prefixes.
     */
    private boolean isQuestsMenu(Player player, String title) {
        for (int level = 1; level <= 5; level++) {
            String expected = plugin.getLanguageManager().getString(player, "menus.quests.title", "level", String.valueOf(level));
            String basePattern = expected.split("\\{")[0].replaceAll("§[0-9a-fk-or]", "");
            String titleNoColor = title.replaceAll("§[0-9a-fk-or]", "");
            if (titleNoColor.startsWith(basePattern)) return true;
        }
        return false;
    }
    
    /**
     * The tag is filled with an empty string so that the part of the title before the clan tag,
     * once colours are removed, is what the open title must start with.
     */
    private boolean isStorageMenu(Player player, String title) {
        String expected = plugin.getLanguageManager().getString(player, "menus.storage.title", "tag", "");
        String basePattern = expected.split("\\{")[0].replaceAll("§[0-9a-fk-or]", "");
        String titleNoColor = title.replaceAll("§[0-9a-fk-or]", "");
        return titleNoColor.startsWith(basePattern);
    }
    

    /**
     * The plugin's registry of storage inventories is consulted first, so a storage is found by
     * identity even when its title does not match. The title prefix test runs only as a fallback
     * and only when a top inventory exists.
     */
    private boolean isStorageView(Player player, String title, Inventory topInv) {
        if (topInv != null && plugin.isClanStorageInventory(topInv)) return true;
        if (topInv == null) return false;
        return isStorageMenu(player, title);
    }

    /**
     * Prefers the clan the plugin registered for this exact inventory, so an admin browsing
     * another clan's storage saves into that clan. It falls back to the effective clan when the
     * inventory is not registered.
     */
    private Clan resolveStorageClan(Player player, Inventory topInv) {
        Clan byInv = plugin.getClanOfStorage(topInv);
        if (byInv != null) return byInv;
        return getClanForStorage(player);
    }

    
    /**
     * Exact colour-free match. The invitations hub title has no runtime parts, unlike the
     * invite-player title that carries a page.
     */
    private boolean isInvitationsMenu(Player player, String title) {
        String expected = plugin.getLanguageManager().getString(player, "menus.invitations.title");
        String titleNoColor = title.replaceAll("§[0-9a-fk-or]", "");
        String expectedNoColor = expected.replaceAll("§[0-9a-fk-or]", "");
        return titleNoColor.equals(expectedNoColor);
    }
    
    /**
     * Prefix match, because the invite-player title includes a page number that the click handler
     * later reads back from the title.
     */
    private boolean isInvitePlayerMenu(Player player, String title) {
        String expected = plugin.getLanguageManager().getString(player, "menus.invitations.invite_player.title");
        String basePattern = expected.split("\\{")[0].replaceAll("§[0-9a-fk-or]", "");
        String titleNoColor = title.replaceAll("§[0-9a-fk-or]", "");
        return titleNoColor.startsWith(basePattern);
    }
    
    /**
     * Exact colour-free match for the list of invitations the clan has sent.
     */
    private boolean isActiveInvitationsMenu(Player player, String title) {
        String expected = plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.title");
        String titleNoColor = title.replaceAll("§[0-9a-fk-or]", "");
        String expectedNoColor = expected.replaceAll("§[0-9a-fk-or]", "");
        return titleNoColor.equals(expectedNoColor);
    }
    
    /**
     * Exact colour-free match for the list of invitations the player has received.
     */
    private boolean isMyInvitationsMenu(Player player, String title) {
        String expected = plugin.getLanguageManager().getString(player, "menus.my_invitations.title");
        String titleNoColor = title.replaceAll("§[0-9a-fk-or]", "");
        String expectedNoColor = expected.replaceAll("§[0-9a-fk-or]", "");
        return titleNoColor.equals(expectedNoColor);
    }
    

    /**
     * Handles drags menu by menu, in a fixed order: raid menus and the members menu refuse every
     * drag; storage drags are allowed and saved a tick later; settings, coat of arms and armor
     * menus allow drags only onto their editable slots and apply the change on the next tick, once
     * the dropped items are really in place. Drags in any other inventory are left to the server.
     */
    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();
        // Raid menus are recognised by their GUIMenu holder and key rather than by title, and
        // nothing may be dragged in them.
        if (event.getView().getTopInventory().getHolder() instanceof GUIMenu menu
                && menu.getMenuKey() != null && RAID_MENU_KEYS.contains(menu.getMenuKey())) {
            event.setCancelled(true);
            return;
        }


        // Storage drags are never cancelled. The save is scheduled because the server places the
        // dragged items only after this event returns, so reading the contents now would miss
        // them.
        if (isStorageView(player, title, event.getView().getTopInventory())) {
            Inventory topInv = event.getView().getTopInventory();
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                Clan clan = resolveStorageClan(player, topInv);
                if (clan != null && topInv != null) {
                    try {
                        ItemStack[] contents = topInv.getContents();
                        // Slot 40 holds the back arrow, so that entry is cleared before the
                        // contents are handed to the clan, keeping the button out of the saved
                        // storage. Storages of 40 slots or fewer have no such entry and are stored
                        // as they are.
                        if (contents.length > 40) contents[40] = null;
                        clan.setStorageContents(contents);
                        plugin.getDataManager().saveClan(clan);
                    } catch (Exception e) { e.printStackTrace(); }
                }
            });
            return;
        }

        // The members menu only shows heads and buttons, so any drag into it is cancelled.
        if (isMembersMenu(player, title)) {
            event.setCancelled(true);
            return;
        }
        

        // Raw slots below the top inventory's size are in the menu; higher ones are in the
        // player's own inventory. The loop records whether the drag touches slot 13, the coat of
        // arms slot, and whether it touches any other menu slot.
        if (isMenu(player, title, "menus.settings.title")) {
            int topInventorySize = event.getView().getTopInventory().getSize();
            boolean draggingToSlot13 = false;
            boolean draggingToOtherTopSlots = false;
            
            for (int rawSlot : event.getRawSlots()) {
                if (rawSlot < topInventorySize) {
                    if (rawSlot == 13) {
                        draggingToSlot13 = true;
                    } else {
                        draggingToOtherTopSlots = true;
                    }
                }
            }
            
            // Only a drag whose menu slots are slot 13 alone goes ahead. One that also spreads
            // into other menu slots is cancelled, and one that stays entirely in the player's own
            // inventory passes untouched.
            if (draggingToSlot13 && !draggingToOtherTopSlots) {

                // Unlike getEffectiveClan, an admin-viewing player whose edited clan name is
                // missing or no longer resolves gets null here, not their own clan, and the drag
                // is refused.
                Clan clan = null;
                if (plugin.isAdminViewingClan(player.getUniqueId())) {
                    String adminClanName = plugin.getAdminEditingClanName(player.getUniqueId());
                    clan = adminClanName != null ? plugin.getClanManager().getClan(adminClanName) : null;
                } else {
                    clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
                }
                
                if (clan == null) {
                    event.setCancelled(true);
                    return;
                }
                

                // The coat may be changed by the leader, by a member holding CHANGE_COAT_OF_ARMS,
                // or by an admin viewing the clan; anyone else has the drag cancelled.
                if (!clan.isLeader(player.getUniqueId()) &&
                    !clan.hasPermission(player.getUniqueId(), ClanPermission.CHANGE_COAT_OF_ARMS) &&
                    !plugin.isAdminViewingClan(player.getUniqueId())) {
                    event.setCancelled(true);
                    return;
                }
                
                final Clan finalClan = clan;
                

                // The stored coat is read before the drag lands, so it can be handed back once a
                // different item replaces it.
                ItemStack previousCoat = finalClan.getCoatOfArms();
                final boolean hadCoat = (previousCoat != null && previousCoat.getType() != Material.AIR);
                
                // Snapshot of slot 13 before the drag. If an item similar to it is still there a
                // tick later, nothing new arrived and the task leaves the coat alone.
                final ItemStack before = event.getView().getTopInventory().getItem(13);
                // One tick later the dropped stack is in the slot. The task first checks that the
                // player is online and still looking at the settings menu, because otherwise slot
                // 13 of the open inventory would belong to some other view.
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    if (!player.isOnline() || player.getOpenInventory() == null ||
                        !isMenu(player, player.getOpenInventory().getTitle(), "menus.settings.title")) {
                        return;
                    }
                    
                    ItemStack slotItem = player.getOpenInventory().getTopInventory().getItem(13);
                    // An empty slot or the item frame placeholder means no real item was left
                    // there, so there is nothing to store.
                    if (slotItem == null || slotItem.getType() == Material.AIR || slotItem.getType() == Material.ITEM_FRAME) {

                        return;
                    }
                    

                    if (before != null && slotItem.isSimilar(before)) return;
                    
                    // Only one item becomes the coat. Example: dragging 5 banners onto the slot
                    // stores 1 banner and gives the other 4 back through addItem. The whole menu
                    // is rebuilt below, and the stack that sat in the old inventory goes with it.
                    int draggedAmount = slotItem.getAmount();
                    ItemStack coatOfArms = slotItem.clone();
                    coatOfArms.setAmount(1);
                    

                    // The previous coat goes back to the player with its display name and lore
                    // removed, so menu decoration copied into the stored item does not follow it
                    // into the inventory.
                    if (hadCoat) {
                        ItemStack toReturn = cleanItemMeta(previousCoat.clone());
                        if (toReturn != null) {
                            player.getInventory().addItem(toReturn);
                        }
                    }
                    

                    ItemStack cleanCoat = cleanItemMeta(coatOfArms);
                    // The clan manager stores the single, undecorated item as the clan's new coat.
                    plugin.getClanManager().updateClanCoatOfArms(finalClan, cleanCoat);
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.coat_of_arms_updated"));
                    
                    if (draggedAmount > 1) {
                        ItemStack remainder = slotItem.clone();
                        remainder.setAmount(draggedAmount - 1);
                        player.getInventory().addItem(remainder);
                    }
                    
                    // The settings menu is rebuilt from the effective clan, so slot 13 now shows
                    // the stored single item instead of the dragged stack.
                    Clan updatedClan = getEffectiveClan(player);
                    if (updatedClan != null) {
                        ClanSettingsMenu settingsMenu = new ClanSettingsMenu(plugin, player, updatedClan);
                        settingsMenu.open();
                    }
                }, 1L);
                return;
            } else if (draggingToOtherTopSlots) {
                event.setCancelled(true);
                return;
            }
            // Reached when the drag stays in the player's own inventory, which is allowed as is.
            return;
        }
        
        // Same steps as the settings menu's slot 13, except that any drag touching another menu
        // slot is refused first, and success reopens the coat of arms menu instead of the settings
        // menu.
        if (isMenu(player, title, "menus.settings.coat_of_arms.name")) {
            int topInventorySize = event.getView().getTopInventory().getSize();
            boolean draggingToSlot13 = false;
            boolean draggingToOtherTopSlots = false;
            
            for (int rawSlot : event.getRawSlots()) {
                if (rawSlot < topInventorySize) {
                    if (rawSlot == 13) {
                        draggingToSlot13 = true;
                    } else {
                        draggingToOtherTopSlots = true;
                    }
                }
            }
            
            if (draggingToOtherTopSlots) {
                event.setCancelled(true);
                return;
            }
            
            if (draggingToSlot13) {

                Clan clan = null;
                if (plugin.isAdminViewingClan(player.getUniqueId())) {
                    String adminClanName = plugin.getAdminEditingClanName(player.getUniqueId());
                    clan = adminClanName != null ? plugin.getClanManager().getClan(adminClanName) : null;
                } else {
                    clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
                }
                
                if (clan == null) {
                    event.setCancelled(true);
                    return;
                }
                

                if (!clan.isLeader(player.getUniqueId()) &&
                    !clan.hasPermission(player.getUniqueId(), ClanPermission.CHANGE_COAT_OF_ARMS) &&
                    !plugin.isAdminViewingClan(player.getUniqueId())) {
                    event.setCancelled(true);
                    return;
                }
                
                final Clan finalClan = clan;
                

                ItemStack previousCoat = finalClan.getCoatOfArms();
                final boolean hadCoat = (previousCoat != null && previousCoat.getType() != Material.AIR);
                
                final ItemStack before = event.getView().getTopInventory().getItem(13);
                // Re-checks on the next tick that the coat of arms menu, by its title, is still
                // open before reading slot 13, so a closed or replaced view is ignored.
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    if (!player.isOnline() || player.getOpenInventory() == null ||
                        !isMenu(player, player.getOpenInventory().getTitle(), "menus.settings.coat_of_arms.name")) {
                        return;
                    }
                    
                    ItemStack slotItem = player.getOpenInventory().getTopInventory().getItem(13);
                    if (slotItem == null || slotItem.getType() == Material.AIR || slotItem.getType() == Material.ITEM_FRAME) {

                        return;
                    }
                    

                    // An item similar to the pre-drag snapshot means the slot did not really
                    // change, so no coat is returned or stored.
                    if (before != null && slotItem.isSimilar(before)) return;
                    
                    int draggedAmount = slotItem.getAmount();
                    ItemStack coatOfArms = slotItem.clone();
                    coatOfArms.setAmount(1);
                    

                    if (hadCoat) {
                        ItemStack toReturn = cleanItemMeta(previousCoat.clone());
                        if (toReturn != null) {
                            player.getInventory().addItem(toReturn);
                        }
                    }
                    

                    ItemStack cleanCoat = cleanItemMeta(coatOfArms);
                    plugin.getClanManager().updateClanCoatOfArms(finalClan, cleanCoat);
                    player.sendMessage(plugin.getLanguageManager()
                            .getStringForSender(player, "inventory.coat_of_arms_updated"));
                    
                    if (draggedAmount > 1) {
                        ItemStack remainder = slotItem.clone();
                        remainder.setAmount(draggedAmount - 1);
                        player.getInventory().addItem(remainder);
                    }
                    
                    // Reopening builds a new coat menu for the player from current clan data,
                    // replacing the inventory that held the dropped stack.
                    CoatOfArmsMenu coatMenu = new CoatOfArmsMenu(plugin, player);
                    coatMenu.open();
                }, 1L);
                return;
            }
            
            // Here the drag touched no menu slot at all. Such a drag is still refused while slot
            // 13 holds a real coat, and allowed when the slot is empty or shows the item frame
            // placeholder.
            boolean hasBottomInventorySlots = false;
            for (int rawSlot : event.getRawSlots()) {
                if (rawSlot >= topInventorySize) {
                    hasBottomInventorySlots = true;
                    break;
                }
            }
            
            if (hasBottomInventorySlots) {
                ItemStack itemInSlot13 = event.getView().getTopInventory().getItem(13);
                if (itemInSlot13 != null && itemInSlot13.getType() != Material.AIR && itemInSlot13.getType() != Material.ITEM_FRAME) {
                    event.setCancelled(true);
                    return;
                }
            }
            return;
        }
        
        // Armor slots 20 to 24 map to helmet, chestplate, leggings, boots and offhand, matching
        // getClanArmorBySlot and saveArmorFromMenu. Any other menu slot in the drag cancels it.
        if (isMenu(player, title, "menus.settings.armor.name")) {
            int topInventorySize = event.getView().getTopInventory().getSize();
            boolean draggingToArmorSlots = false;
            boolean draggingToOtherTopSlots = false;
            Set<Integer> armorSlots = Set.of(20, 21, 22, 23, 24);
            
            for (int rawSlot : event.getRawSlots()) {
                if (rawSlot < topInventorySize) {
                    if (armorSlots.contains(rawSlot)) {
                        draggingToArmorSlots = true;
                    } else {
                        draggingToOtherTopSlots = true;
                    }
                }
            }
            
            if (draggingToOtherTopSlots) {
                event.setCancelled(true);
                return;
            }
            
            // A drag only into armor slots needs a resolved clan and leader rank, CHANGE_ARMOR or
            // admin view. The clan is found as in the coat drag, with no fallback for an admin
            // whose edited clan is gone.
            if (draggingToArmorSlots) {
                Clan clan = null;
                if (plugin.isAdminViewingClan(player.getUniqueId())) {
                    String adminClanName = plugin.getAdminEditingClanName(player.getUniqueId());
                    clan = adminClanName != null ? plugin.getClanManager().getClan(adminClanName) : null;
                } else {
                    clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
                }
                
                if (clan == null) {
                    event.setCancelled(true);
                    return;
                }
                
                if (clan.isLeader(player.getUniqueId()) ||
                    clan.hasPermission(player.getUniqueId(), ClanPermission.CHANGE_ARMOR) ||
                    plugin.isAdminViewingClan(player.getUniqueId())) {

                    final Clan finalClan = clan;
                    // The stored pieces before the drag. For each slot that ends up holding a
                    // different real item, the matching old piece is handed back.
                    ItemStack oldHelmet = finalClan.getClanHelmet();
                    ItemStack oldChestplate = finalClan.getClanChestplate();
                    ItemStack oldLeggings = finalClan.getClanLeggings();
                    ItemStack oldBoots = finalClan.getClanBoots();
                    ItemStack oldOffhand = finalClan.getClanOffhand();
                    

                    // What each armor slot showed before the drag. A slot whose item is still
                    // similar afterwards did not change, so its old piece is not returned.
                    ItemStack beforeHelmet = event.getView().getTopInventory().getItem(20);
                    ItemStack beforeChestplate = event.getView().getTopInventory().getItem(21);
                    ItemStack beforeLeggings = event.getView().getTopInventory().getItem(22);
                    ItemStack beforeBoots = event.getView().getTopInventory().getItem(23);
                    ItemStack beforeOffhand = event.getView().getTopInventory().getItem(24);
                    

                    // One tick later all five slots are read back from the open menu; each holds a
                    // real item, the gray glass pane placeholder, or nothing.
                    plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                        if (!player.isOnline() || player.getOpenInventory() == null || 
                            !isMenu(player, player.getOpenInventory().getTitle(), "menus.settings.armor.name")) {
                            return;
                        }
                        

                        ItemStack helmet = player.getOpenInventory().getTopInventory().getItem(20);
                        ItemStack chestplate = player.getOpenInventory().getTopInventory().getItem(21);
                        ItemStack leggings = player.getOpenInventory().getTopInventory().getItem(22);
                        ItemStack boots = player.getOpenInventory().getTopInventory().getItem(23);
                        ItemStack offhand = player.getOpenInventory().getTopInventory().getItem(24);
                        

                        // An old piece is returned only when the slot now has a real item, a piece
                        // was stored, and the slot changed. Example: the slot showed the stored
                        // iron helmet and a diamond helmet is dragged in. Diamond is not similar
                        // to the iron snapshot, so a cleaned iron helmet is added to the player's
                        // inventory.
                        if (helmet != null && helmet.getType() != Material.AIR && 
                            helmet.getType() != Material.GRAY_STAINED_GLASS_PANE && oldHelmet != null && oldHelmet.getType() != Material.AIR) {
                            if (beforeHelmet == null || !helmet.isSimilar(beforeHelmet)) {
                                ItemStack toReturn = cleanItemMeta(oldHelmet.clone());
                                if (toReturn != null) {
                                    player.getInventory().addItem(toReturn);
                                }
                            }
                        }
                        
                        if (chestplate != null && chestplate.getType() != Material.AIR && 
                            chestplate.getType() != Material.GRAY_STAINED_GLASS_PANE && oldChestplate != null && oldChestplate.getType() != Material.AIR) {
                            if (beforeChestplate == null || !chestplate.isSimilar(beforeChestplate)) {
                                ItemStack toReturn = cleanItemMeta(oldChestplate.clone());
                                if (toReturn != null) {
                                    player.getInventory().addItem(toReturn);
                                }
                            }
                        }
                        
                        if (leggings != null && leggings.getType() != Material.AIR && 
                            leggings.getType() != Material.GRAY_STAINED_GLASS_PANE && oldLeggings != null && oldLeggings.getType() != Material.AIR) {
                            if (beforeLeggings == null || !leggings.isSimilar(beforeLeggings)) {
                                ItemStack toReturn = cleanItemMeta(oldLeggings.clone());
                                if (toReturn != null) {
                                    player.getInventory().addItem(toReturn);
                                }
                            }
                        }
                        
                        if (boots != null && boots.getType() != Material.AIR && 
                            boots.getType() != Material.GRAY_STAINED_GLASS_PANE && oldBoots != null && oldBoots.getType() != Material.AIR) {
                            if (beforeBoots == null || !boots.isSimilar(beforeBoots)) {
                                ItemStack toReturn = cleanItemMeta(oldBoots.clone());
                                if (toReturn != null) {
                                    player.getInventory().addItem(toReturn);
                                }
                            }
                        }
                        
                        if (offhand != null && offhand.getType() != Material.AIR && 
                            offhand.getType() != Material.GRAY_STAINED_GLASS_PANE && oldOffhand != null && oldOffhand.getType() != Material.AIR) {
                            if (beforeOffhand == null || !offhand.isSimilar(beforeOffhand)) {
                                ItemStack toReturn = cleanItemMeta(oldOffhand.clone());
                                if (toReturn != null) {
                                    player.getInventory().addItem(toReturn);
                                }
                            }
                        }

                        // All five pieces are rewritten from the menu: a real item is stored
                        // without name and lore, while a placeholder or empty slot clears that
                        // piece. Slots the drag did not touch are therefore stored again from what
                        // they currently show.
                        if (helmet != null && helmet.getType() != Material.AIR && helmet.getType() != Material.GRAY_STAINED_GLASS_PANE) {
                            ItemStack cleanHelmet = cleanItemMeta(helmet.clone());
                            finalClan.setClanHelmet(cleanHelmet);
                        } else {
                            finalClan.setClanHelmet(null);
                        }
                        if (chestplate != null && chestplate.getType() != Material.AIR && chestplate.getType() != Material.GRAY_STAINED_GLASS_PANE) {
                            ItemStack cleanChest = cleanItemMeta(chestplate.clone());
                            finalClan.setClanChestplate(cleanChest);
                        } else {
                            finalClan.setClanChestplate(null);
                        }
                        if (leggings != null && leggings.getType() != Material.AIR && leggings.getType() != Material.GRAY_STAINED_GLASS_PANE) {
                            ItemStack cleanLeg = cleanItemMeta(leggings.clone());
                            finalClan.setClanLeggings(cleanLeg);
                        } else {
                            finalClan.setClanLeggings(null);
                        }
                        if (boots != null && boots.getType() != Material.AIR && boots.getType() != Material.GRAY_STAINED_GLASS_PANE) {
                            ItemStack cleanBoot = cleanItemMeta(boots.clone());
                            finalClan.setClanBoots(cleanBoot);
                        } else {
                            finalClan.setClanBoots(null);
                        }
                        if (offhand != null && offhand.getType() != Material.AIR && offhand.getType() != Material.GRAY_STAINED_GLASS_PANE) {
                            ItemStack cleanOffhand = cleanItemMeta(offhand.clone());
                            finalClan.setClanOffhand(cleanOffhand);
                        } else {
                            finalClan.setClanOffhand(null);
                        }
                        
                        // Saved before the armor listener pushes the new look to members, so what
                        // they are shown is what the data holds.
                        plugin.getDataManager().saveClan(finalClan);
                        // The armor_updated message goes only to someone who is not a member of
                        // the clan, such as an admin editing another clan.
                        if (!finalClan.isMember(player.getUniqueId())) {
                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.armor_updated"));
                        }
                        plugin.getClanArmorListener().updateClanArmor(finalClan);
                        

                        // Reopening puts placeholders back into emptied slots and shows the stored
                        // pieces without the dragged stacks.
                        ClanArmorMenu armorMenu = new ClanArmorMenu(plugin, player, finalClan);
                        armorMenu.open();
                    }, 1L);
                } else {
                    // Players without rights have the armor drag cancelled, so nothing lands in
                    // the slots.
                    event.setCancelled(true);
                }
                return;
            }
            
            return;
        }
    }
    
    /**
     * The raid menus take their own clicks: every click while one is open is cancelled, and a click
     * in the menu itself goes to that menu's handler, found by its menu key.
     */
    private boolean handleRaidMenuClick(InventoryClickEvent event) {
        // Returns false unless the top holder is a GUIMenu whose key is a raid key, letting
        // onInventoryClick go on to the title-based menus.
        if (!(event.getView().getTopInventory().getHolder() instanceof GUIMenu menu)
                || menu.getMenuKey() == null || !RAID_MENU_KEYS.contains(menu.getMenuKey())) return false;
        event.setCancelled(true);
        int slot = event.getRawSlot();
        // Clicks in the player's own inventory or outside the window, which has a negative raw
        // slot, stay cancelled but reach no menu handler.
        if (slot < 0 || slot >= event.getView().getTopInventory().getSize()) return true;
        // The first four keys use onInventoryClick and the next three handleClick. The default
        // branch serves raid_tactical_sub, the only remaining key in RAID_MENU_KEYS.
        switch (menu.getMenuKey()) {
            case "raid_menu" -> ((RaidMenu) menu).onInventoryClick(slot);
            case "active_raids" -> ((ActiveRaidsMenu) menu).onInventoryClick(slot);
            case "clan_stats" -> ((ClanRaidStatsMenu) menu).onInventoryClick(slot);
            case "raid_ranking" -> ((RaidRankingMenu) menu).onInventoryClick(slot);
            case "raid_upgrade" -> ((RaidUpgradeMenu) menu).handleClick(slot);
            case "raid_buff_sub" -> ((RaidBuffSubMenu) menu).handleClick(slot);
            case "raid_core_sub" -> ((RaidCoreSubMenu) menu).handleClick(slot);
            default -> ((RaidTacticalSubMenu) menu).handleClick(slot);
        }
        return true;
    }

    /**
     * Tries raid menus first, then title tests in this order: coat of arms, admin dashboard, admin
     * list, teleport list, clan list, management, members, storage and upgrade. The final else
     * holds the shared back-button group, quests, treasury, ranking, confirmations, ranks info,
     * settings, requests, invitations, invite player, sent invitations, received invitations and
     * armor. The first match wins, so an early prefix test can claim a title meant for a later
     * menu.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();
        if (handleRaidMenuClick(event)) return;
        

        // Clicks in the player's own inventory are left alone, so items can be picked up and
        // carried to slot 13. Every click inside the menu is cancelled and then handled by hand.
        if (isMenu(player, title, "menus.settings.coat_of_arms.name")) {
            int topInventorySize = event.getView().getTopInventory().getSize();
            boolean isTopInventory = event.getRawSlot() < topInventorySize;
            
            if (!isTopInventory) {

                return;
            }
            
            // Uses getEffectiveClan, so an admin whose edited clan is gone acts on their own clan
            // here, unlike in the drag handler.
            Clan clan = getEffectiveClan(player);
            if (clan == null) {
                event.setCancelled(true);
                return;
            }
            
            if (!clan.isLeader(player.getUniqueId()) &&
                !clan.hasPermission(player.getUniqueId(), ClanPermission.CHANGE_COAT_OF_ARMS) &&
                !plugin.isAdminViewingClan(player.getUniqueId())) {
                event.setCancelled(true);
                return;
            }
            
            // The back arrow sits in slot 40. Because clicks in the player's own inventory
            // returned above, getSlot here is an index in the menu.
            if (event.getSlot() == 40 && event.getCurrentItem() != null &&
                event.getCurrentItem().getType() == Material.ARROW) {
                event.setCancelled(true);
                ClanSettingsMenu settingsMenu = new ClanSettingsMenu(plugin, player, clan);
                settingsMenu.open();
                return;
            }
            
            // Slot 13 has four cases: a shift-click removes the coat into the inventory; a click
            // with an empty cursor on a coat moves it to the cursor; a click with an item on the
            // cursor sets that item as the new coat; anything else is refused. The item frame
            // placeholder counts as no coat.
            if (event.getSlot() == 13) {
                ItemStack cursor = event.getCursor();
                ItemStack current = event.getCurrentItem();

                boolean hasCoat = (current != null && current.getType() != Material.AIR && current.getType() != Material.ITEM_FRAME);
                boolean cursorHasItem = (cursor != null && cursor.getType() != Material.AIR && cursor.getType() != Material.ITEM_FRAME);

                // A shift-click hands back the stored coat, not the item displayed in the slot. If
                // the inventory cannot take it all, the click is refused and the coat stays.
                if (event.getClick().isShiftClick()) {
                    if (hasCoat) {
                        ItemStack oldCoat = clan.getCoatOfArms();
                        if (oldCoat != null && oldCoat.getType() != Material.AIR) {
                            // addItem returns the stacks it could not place, keyed by argument
                            // index. A non-empty map means the inventory was full, and the coat is
                            // kept so it is not lost.
                            HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(cleanItemMeta(oldCoat.clone()));
                            if (!leftover.isEmpty()) { event.setCancelled(true); return; }
                        }
                        event.getView().getTopInventory().setItem(13, null);
                        event.setCancelled(true);
                        plugin.getClanManager().updateClanCoatOfArms(clan, null);
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.coat_of_arms_deleted"));
                        // The coat menu is reopened on the next tick, after this click event has
                        // finished.
                        plugin.getServer().getScheduler().runTask(plugin, () -> new CoatOfArmsMenu(plugin, player).open());
                    } else {
                        event.setCancelled(true);
                    }
                    return;
                }

                // Taking the coat out: the cursor gets a clean copy of the stored coat, or of the
                // displayed item if nothing is stored. The slot shows the item frame placeholder
                // and the clan's coat is cleared, with no reopen.
                if (!cursorHasItem && hasCoat) {
                    ItemStack oldCoat = clan.getCoatOfArms();
                    ItemStack toReturn = (oldCoat != null && oldCoat.getType() != Material.AIR)
                            ? cleanItemMeta(oldCoat.clone()) : cleanItemMeta(current.clone());
                    event.getView().setCursor(toReturn);
                    ItemStack placeholder = createCoatPlaceholder(player);
                    event.getView().getTopInventory().setItem(13, placeholder);
                    event.setCancelled(true);
                    plugin.getClanManager().updateClanCoatOfArms(clan, null);
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.coat_of_arms_deleted"));
                    return;
                }

                // Placing or swapping: a stored coat goes to the inventory first, and if it does
                // not fit nothing changes. Example: a cursor with 3 shields sets 1 shield as the
                // coat and leaves 2 on the cursor. A single item leaves the cursor empty.
                if (cursorHasItem) {
                    if (hasCoat) {
                        ItemStack oldCoat = clan.getCoatOfArms();
                        if (oldCoat != null && oldCoat.getType() != Material.AIR) {
                            HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(cleanItemMeta(oldCoat.clone()));
                            if (!leftover.isEmpty()) { event.setCancelled(true); return; }
                        }
                    }
                    ItemStack coatOfArms = cursor.clone();
                    int totalAmount = coatOfArms.getAmount();
                    coatOfArms.setAmount(1);
                    plugin.getClanManager().updateClanCoatOfArms(clan, cleanItemMeta(coatOfArms));

                    if (totalAmount > 1) {
                        ItemStack remainder = cursor.clone();
                        remainder.setAmount(totalAmount - 1);
                        event.getView().setCursor(remainder);
                    } else {
                        event.getView().setCursor(null);
                    }
                    event.setCancelled(true);
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.coat_of_arms_updated"));
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        CoatOfArmsMenu coatMenu = new CoatOfArmsMenu(plugin, player);
                        coatMenu.open();
                    });
                    return;
                }

                // Clicking slot 13 with nothing on the cursor and no coat in the slot does
                // nothing.
                event.setCancelled(true);
                return;
            }
            
            // Every other menu slot of the coat menu is inert.
            event.setCancelled(true);
            return;
        }
        
        // The dashboard is identified by its marker text and a block-less inventory, and every
        // click in it is cancelled. The page comes from the plugin's stored admin page. The search
        // is taken from the AdminDashboardMenu holder, or is empty when the holder is another
        // type.
        if (isAdminDashboardMenu(title) && isVirtualMenu(event.getView())) {
            event.setCancelled(true);
            if (event.getCurrentItem() == null) return;
            
            int slot = event.getSlot();

            int page = plugin.getAdminClanListPage(player.getUniqueId());
            String search = event.getView().getTopInventory().getHolder() instanceof AdminDashboardMenu dashboard
                    ? dashboard.getSearchQuery() : "";

            // Slot 4 opens a text dialog. A null result keeps the current search, and any text
            // becomes the new filter; either way the dashboard reopens at page 0.
            if (slot == 4) {
                plugin.getDialogManager().showTextInputDialog(player, "Search clans", "Clan name, tag or leader",
                    text -> new AdminDashboardMenu(plugin, player, 0, text != null ? text : search).open());
                return;
            }

            // The previous page opens only above page 0, keeping the current search.
            if (slot == 45) {
                if (page > 0) {

                    AdminDashboardMenu previousPage = new AdminDashboardMenu(plugin, player, page - 1, search);
                    previousPage.open();
                }
                return;
            }
            
            // Slot 53 opens page + 1 with the same search; slot 46 reopens the current page, and
            // slot 50 closes.
            if (slot == 53) {

                AdminDashboardMenu nextPage = new AdminDashboardMenu(plugin, player, page + 1, search);
                nextPage.open();
                return;
            }
            
            if (slot == 46) {

                AdminDashboardMenu refresh = new AdminDashboardMenu(plugin, player, page, search);
                refresh.open();
                return;
            }
            
            if (slot == 50) {

                player.closeInventory();
                return;
            }
            

            // 28 clan slots, columns 1–7 of rows 1–4 in a 9-wide chest, so borders and the button
            // row never count as clans.
            int[] clanSlots = {
                10, 11, 12, 13, 14, 15, 16,
                19, 20, 21, 22, 23, 24, 25,
                28, 29, 30, 31, 32, 33, 34,
                37, 38, 39, 40, 41, 42, 43
            };

            boolean isClanSlot = false;
            for (int s : clanSlots) {
                if (slot == s) {
                    isClanSlot = true;
                    break;
                }
            }

            if (isClanSlot) {
                ItemStack clickedItem = event.getCurrentItem();
                if (clickedItem == null || !clickedItem.hasItemMeta()) return;

                // The clan name is read from the item by AdminDashboardMenu. If that gives
                // nothing, the colour-free display name up to "Lv." is used instead. Example:
                // display name "Wolves Lv.3" gives "Wolves".
                String clanName = AdminDashboardMenu.getClanNameFromItem(clickedItem);
                String displayName = ChatColor.stripColor(clickedItem.getItemMeta().getDisplayName());

                if ((clanName == null || clanName.isEmpty()) && displayName != null && !displayName.isEmpty()) {
                    clanName = displayName.split("Lv\\.")[0].trim();
                }

                if (clanName == null || clanName.isEmpty()) return;

                Clan clickedClan = plugin.getClanManager().getClan(clanName);
                if (clickedClan == null) return;

                // Setting the admin-viewing flag and the edited clan name makes getEffectiveClan
                // and every later handler act on this clan for this admin, until the flag is
                // cleared.
                plugin.setAdminViewingClan(player.getUniqueId(), true);
                plugin.setAdminEditingClanName(player.getUniqueId(), clickedClan.getName());
                ClanManagementMenu menu = new ClanManagementMenu(plugin, player, clickedClan, true);
                // The management menu opens on the next tick, after this click has finished.
                plugin.getServer().getScheduler().runTask(plugin, () -> menu.open());
            }
            return;
        }
        
        // Layout of the paged admin list: close in 40, back arrow in 36, forward arrow in 44, and
        // 21 clan slots over three rows. Every click is cancelled.
        if (isAdminClanListMenu(player, title) && isVirtualMenu(event.getView())) {
            event.setCancelled(true);
            if (event.getCurrentItem() == null) return;
            int slot = event.getSlot();
            
            if (slot == 40) {
                player.closeInventory();
                return;
            }
            
            if (slot == 36 && event.getCurrentItem().getType() == Material.ARROW) {
                int page = plugin.getAdminClanListPage(player.getUniqueId());
                if (page > 0) new AdminClanListMenu(plugin, player, page - 1).open();
                return;
            }
            if (slot == 44 && event.getCurrentItem().getType() == Material.ARROW) {
                int page = plugin.getAdminClanListPage(player.getUniqueId());
                List<Clan> all = new ArrayList<>(plugin.getClanManager().getAllClans());
                // 21 clans per page and at least one page. Example: 43 clans give ceil(43 / 21.0)
                // = 3 pages, so the forward arrow works from page 0 and page 1 (0-based) and does
                // nothing on page 2.
                int totalPages = Math.max(1, (int) Math.ceil(all.size() / 21.0));
                if (page + 1 < totalPages) new AdminClanListMenu(plugin, player, page + 1).open();
                return;
            }
            
            int[] clanSlots = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34};
            for (int s : clanSlots) {
                if (slot == s && event.getCurrentItem() != null && event.getCurrentItem().hasItemMeta()) {
                    String clanName = AdminClanListMenu.getClanNameFromItem(event.getCurrentItem());
                    // When the menu helper finds no name, the display name is used: colours are
                    // removed with ChatColor.stripColor, and with the § pattern if that left
                    // nothing.
                    if (clanName == null) {
                        ItemMeta meta = event.getCurrentItem().getItemMeta();
                        if (meta != null && meta.hasDisplayName()) {
                            String name = ChatColor.stripColor(meta.getDisplayName()).trim();
                            if (name.isEmpty()) name = meta.getDisplayName().replaceAll("§[0-9a-fk-or]", "").trim();
                            clanName = name;
                        }
                    }
                    if (clanName != null && !clanName.isEmpty()) {
                        Clan target = plugin.getClanManager().getClan(clanName);
                        // The management menu is opened with its admin argument true, while the
                        // plugin's admin-viewing flag and edited clan name are left as they were.
                        if (target != null) new ClanManagementMenu(plugin, player, target, true).open();
                    }
                    return;
                }
            }
            return;
        }
        
        // Same layout as the admin list, but picking a clan teleports its online members to the
        // clicker. Every click is cancelled.
        if (isTpHereClanListMenu(player, title) && isVirtualMenu(event.getView())) {
            event.setCancelled(true);
            if (event.getCurrentItem() == null) return;
            int slot = event.getSlot();
            
            if (slot == 40) {
                player.closeInventory();
                return;
            }
            
            // Paging reads and compares the teleport list's own stored page, using the same
            // 21-per-page count as the admin list.
            if (slot == 36 && event.getCurrentItem().getType() == Material.ARROW) {
                int page = plugin.getTphereClanListPage(player.getUniqueId());
                if (page > 0) new TpHereClanListMenu(plugin, player, page - 1).open();
                return;
            }
            if (slot == 44 && event.getCurrentItem().getType() == Material.ARROW) {
                int page = plugin.getTphereClanListPage(player.getUniqueId());
                List<Clan> all = new ArrayList<>(plugin.getClanManager().getAllClans());
                int totalPages = Math.max(1, (int) Math.ceil(all.size() / 21.0));
                if (page + 1 < totalPages) new TpHereClanListMenu(plugin, player, page + 1).open();
                return;
            }
            
            int[] tpClanSlots = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34};
            for (int s : tpClanSlots) {
                if (slot == s && event.getCurrentItem() != null && event.getCurrentItem().hasItemMeta()) {
                    ItemMeta meta = event.getCurrentItem().getItemMeta();
                    if (meta != null && meta.hasDisplayName()) {
                        String name = ChatColor.stripColor(meta.getDisplayName()).trim();
                        if (name.isEmpty()) name = meta.getDisplayName().replaceAll("§[0-9a-fk-or]", "").trim();
                        Clan target = plugin.getClanManager().getClan(name);
                        if (target != null) {
                            int count = 0;
                            // Every online member of the clicked clan except the clicker is
                            // teleported to the clicker's location and counted. The count goes
                            // into the tphere.done message before the menu closes.
                            for (UUID memberId : target.getMembers()) {
                                Player member = plugin.getServer().getPlayer(memberId);
                                if (member != null && member.isOnline() && !member.getUniqueId().equals(player.getUniqueId())) {
                                    member.teleport(player.getLocation());
                                    count++;
                                    // Holograms are recreated one tick after each teleport, once
                                    // the member stands at the new location.
                                    plugin.getServer().getScheduler().runTaskLater(plugin,
                                            () -> plugin.getHologramManager().createHolograms(member), 1L);
                                }
                            }
                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player,
                                    "commands.clan.tphere.done",
                                    "clan", target.getName(), "count", String.valueOf(count)));
                            player.closeInventory();
                        }
                    }
                    return;
                }
            }
            return;
        }
        
        // Every click is cancelled. The page is parsed from the title, between the localised page
        // prefix and the first ')', and made 0-based. A missing prefix or unparsable text gives
        // page 0. Example: prefix "Page " and title "Clans (Page 3)" give "3", which is page 2.
        if (isClanListMenu(player, title)) {
            event.setCancelled(true);
            if (event.getCurrentItem() == null) return;
            
            int pageNumber = 0;
            String pagePrefix = plugin.getLanguageManager().getString(player, "general.page_prefix");
            if (pagePrefix != null && !pagePrefix.isEmpty() && title.contains(pagePrefix)) {
                try {
                    String pageStr = title.substring(title.indexOf(pagePrefix) + pagePrefix.length(), title.indexOf(")"));
                    pageNumber = Integer.parseInt(pageStr) - 1;
                } catch (Exception e) {
                    pageNumber = 0;
                }
            }
            final int currentPage = pageNumber;
            Material type = event.getCurrentItem().getType();
            int slot = event.getSlot();
            
            // Each click is written to the server log with player, slot and material.
            plugin.getLogger().info("=== CLAN LIST MENU CLICK ===");
            plugin.getLogger().info("Player: " + player.getName());
            plugin.getLogger().info("Slot: " + slot);
            plugin.getLogger().info("Material: " + type);
            plugin.getLogger().info("Item: " + (event.getCurrentItem() != null ? event.getCurrentItem().getType().toString() : "null"));
            
            // Slot 41 holds either the create button (emerald block) or a close barrier, so the
            // material decides which action runs.
            if (type == Material.EMERALD_BLOCK && slot == 41) {
                plugin.getLogger().info("Create clan button clicked!");
                Clan existingClan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
                // A member stays in their clan until createClan accepts the new name.
                if (existingClan != null) {
                    // Leaders are refused before any dialog opens; other members may go on, as the
                    // comment above says.
                    if (existingClan.isLeader(player.getUniqueId())) {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.leader_cant_create_new"));
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.leader_cant_create_help"));
                        return;
                    }
                }
                

                // The dialog calls back later with the typed name, or with null when cancelled.
                // Clan membership, permission and money are checked again inside the callback,
                // because they may have changed while the dialog was open.
                plugin.getDialogManager().showTextInputDialog(
                    player,
                    plugin.getLanguageManager().getString(player, "dialog.create_clan_title"),
                    plugin.getLanguageManager().getString(player, "dialog.create_clan_placeholder"),
                    (inputName) -> {
                        if (inputName == null) {
                            plugin.getServer().getScheduler().runTask(plugin, () -> new ClanListMenu(plugin, player).open());
                            return;
                        }
                        

                        // A configured price of -1 makes creation permission-only: buying is then
                        // impossible and only valnelix.create or op allows it. The default price
                        // is 1000.
                        double price = plugin.getConfig().getDouble("clan_creation.price", 1000);
                        boolean onlyByPermission = price == -1;
                        boolean hasPermission = player.hasPermission("valnelix.create") || player.isOp();
                        boolean canBuy = !onlyByPermission && plugin.getEconomyManager().hasMoney(player, price);
                        
                        plugin.getLogger().info("=== CHAT INPUT PERMISSION CHECK for " + player.getName() + " ===");
                        plugin.getLogger().info("Price: " + price);
                        plugin.getLogger().info("onlyByPermission: " + onlyByPermission);
                        plugin.getLogger().info("hasPermission (valnelix.create or OP): " + hasPermission);
                        plugin.getLogger().info("canBuy: " + canBuy);
                        plugin.getLogger().info("Balance: " + plugin.getEconomyManager().getBalance(player));
                        
                        // Passing needs either the permission or enough money; only after that is
                        // the typed name looked at.
                        if (!hasPermission && !canBuy) {
                            plugin.getLogger().info("Player " + player.getName() + " does NOT have permission or money to create clan in callback");
                            if (onlyByPermission) {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.no_permission"));
                            } else {
                                String balanceStr = String.format("%.2f", plugin.getEconomyManager().getBalance(player));
                                String priceStr = String.format("%.2f", price);
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.not_enough_money", 
                                    "price", priceStr, "balance", balanceStr));
                            }
                            return;
                        }
                        
                        plugin.getLogger().info("Player " + player.getName() + " ALLOWED to create clan via chat input");
                        
                        if (inputName == null || inputName.trim().isEmpty()) {
                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.clan_list.name_empty"));
                            return;
                        }
                        
                        // New clans start with the white colour code as their tag. The tag book in
                        // the settings menu cycles it later.
                        String tag = "§f";
                        Clan checkClan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
                        // A member goes on: createClan leaves their old clan once the name is accepted.
                        if (checkClan != null && checkClan.isLeader(player.getUniqueId())) {
                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.clan_list.still_in_clan", "clan", checkClan.getName()));
                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.clan_list.leader_cant_create"));
                            return;
                        }
                        

                        // Price, permission and balance are read once more right before creation,
                        // and these values decide whether money is withdrawn.
                        double recheckPrice = plugin.getConfig().getDouble("clan_creation.price", 1000);
                        boolean recheckOnlyByPermission = recheckPrice == -1;
                        boolean recheckHasPermission = player.hasPermission("valnelix.create") || player.isOp();
                        boolean recheckCanBuy = !recheckOnlyByPermission && plugin.getEconomyManager().hasMoney(player, recheckPrice);
                        

                        if (!recheckHasPermission && !recheckCanBuy) {
                            plugin.getLogger().info("Player " + player.getName() + " does NOT have permission or money before createClan call");
                            if (recheckOnlyByPermission) {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.no_permission"));
                            } else {
                                String balanceStr = String.format("%.2f", plugin.getEconomyManager().getBalance(player));
                                String priceStr = String.format("%.2f", recheckPrice);
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.not_enough_money", 
                                    "price", priceStr, "balance", balanceStr));
                            }
                            return;
                        }

                        // The trimmed name must pass the data manager's file-name check before
                        // createClan is attempted.
                        if (!plugin.getDataManager().isSafeClanFileName(inputName.trim())) {
                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.invalid_name"));
                            return;
                        }
                        // On success, money is withdrawn only when the player lacks the permission
                        // and the price is positive. Example: price 500, no permission and balance
                        // 800 mean createClan succeeds, 500 is withdrawn, and success_paid shows
                        // "500.00". A permission holder, or a price of 0, pays nothing.
                        if (plugin.getClanManager().createClan(player, inputName.trim(), tag)) {
                            Clan newClan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
                            if (!recheckHasPermission && recheckPrice > 0) {
                                plugin.getEconomyManager().withdrawPlayer(player, recheckPrice);
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.success_paid", "price", String.format("%.2f", recheckPrice)));
                            } else {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.success"));
                            }
                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.name", "name", newClan != null ? newClan.getName() : inputName));
                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.tag", "tag", tag));
                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.change_tag"));
                            

                            // The management menu opens on the next tick, using the clan looked up
                            // after creation; nothing opens if that lookup found none.
                            plugin.getServer().getScheduler().runTask(plugin, () -> {
                                if (newClan != null) {
                                    ClanManagementMenu managementMenu = new ClanManagementMenu(plugin, player, newClan);
                                    managementMenu.open();
                                }
                            });
                        } else {




                            // After a failed create, the permission counts only if valnelix.create
                            // holds and does not come solely through valnelix.*. A player with
                            // valnelix.* but no explicit true valnelix.create entry among the
                            // effective permissions is treated as lacking it.
                            boolean hasCreatePermission = false;
                            if (player.hasPermission("valnelix.create")) {

                                boolean hasWildcard = player.hasPermission("valnelix.*");
                                boolean hasExplicitCreate = false;


                                for (PermissionAttachmentInfo perm : player.getEffectivePermissions()) {
                                    if (perm.getPermission().equals("valnelix.create") && perm.getValue()) {
                                        hasExplicitCreate = true;
                                        break;
                                    }
                                }


                                if (hasWildcard && !hasExplicitCreate) {

                                    hasCreatePermission = false;
                                } else {


                                    hasCreatePermission = true;
                                }
                            }

                            // Without that permission and without enough money, only the
                            // no-permission message is shown, and no reason for the failure is
                            // given.
                            if (!hasCreatePermission && !recheckCanBuy) {

                                plugin.getLogger().info("Player " + player.getName() + " does NOT have explicit permission valnelix.create after createClan failed");
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.no_permission"));
                                return;
                            }

                            Clan stillInClan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
                            // A member whose name was refused is still in their clan, so the taken name is told first.
                            if (plugin.getClanManager().getClan(inputName.trim()) != null) {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.clan_list.create_failed_name_taken", "name", inputName.trim()));
                            } else if (stillInClan != null) {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.clan_list.create_failed_still_in", "clan", stillInClan.getName()));
                            } else {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.create.failed"));
                            }
                        }
                    }
                );
                return;
            }
            // The book in slot 38 does nothing; the book in slot 39 opens the player's received
            // invitations.
            if (type == Material.BOOK && slot == 38) {
                return;
            } else if (type == Material.BOOK && slot == 39) {
                MyInvitationsMenu myInvitationsMenu = new MyInvitationsMenu(plugin, player);
                myInvitationsMenu.open();
                return;
            } else if (type == Material.BARRIER && (slot == 40 || slot == 41)) {
                // A barrier in 40 or 41 closes the menu; an emerald block in 41 was handled as
                // create above.
                player.closeInventory();
                return;
            } else if (type == Material.ARROW && (slot == 36 || slot == 37)) {
                // Back arrows in 36 or 37 go one page down, but not below page 0.
                if (currentPage > 0) {
                    ClanListMenu previousMenu = new ClanListMenu(plugin, player, currentPage - 1);
                    previousMenu.open();
                }
                return;
            } else if (type == Material.ARROW && (slot == 44 || slot == 42)) {
                // Forward arrows in 44 or 42 open currentPage + 1.
                ClanListMenu nextMenu = new ClanListMenu(plugin, player, currentPage + 1);
                nextMenu.open();
                return;
            }
            

            // 21 clan slots over three rows; clicks on borders and buttons never reach the lookup
            // below.
            int[] allowedClanSlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
            boolean isClanSlot = false;
            for (int allowedSlot : allowedClanSlots) {
                if (slot == allowedSlot) {
                    isClanSlot = true;
                    break;
                }
            }
            
            if (isClanSlot && event.getCurrentItem() != null && event.getCurrentItem().hasItemMeta()) {
                ItemMeta meta = event.getCurrentItem().getItemMeta();
                if (meta != null && meta.hasDisplayName()) {
                    String displayName = meta.getDisplayName();

                    // stripColor is tried first. If it changed nothing or left an empty string,
                    // the § pattern is used instead.
                    String clanName = ChatColor.stripColor(displayName);
                    if (clanName.equals(displayName) || clanName.isEmpty()) {
                        clanName = displayName.replaceAll("§[0-9a-fk-or]", "");
                    }
                    
                    Clan targetClan = null;
                    // The clan is found by exact, case-sensitive comparison with each clan's name,
                    // not through getClan.
                    for (Clan clan : plugin.getClanManager().getAllClans()) {
                        if (clan.getName().equals(clanName)) {
                            targetClan = clan;
                            break;
                        }
                    }
                    
                    if (targetClan != null) {
                        ClickType clickType = event.getClick();
                        boolean playerInClan = plugin.getClanManager().getPlayerClan(player.getUniqueId()) != null;
                        
                        // A right-click shows the members of any clan, and clears this player's
                        // admin flags so the members menu treats them as a normal viewer.
                        if (clickType == ClickType.RIGHT) {
                            plugin.setAdminViewingClan(player.getUniqueId(), false);
                            plugin.setAdminEditingClanName(player.getUniqueId(), null);
                            MembersMenu membersMenu = new MembersMenu(plugin, player, targetClan, 0);
                            membersMenu.open();
                            return;
                        }

                        // Players already in a clan may only look at other clans' members; joining
                        // is refused.
                        if (playerInClan) {
                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "errors.already_in_clan"));
                            return;
                        }
                        // An open clan is joined at once. For a closed clan, a player with no
                        // pending request triggers joinClan and the menu closes.
                        if (targetClan.isOpen()) {
                            if (plugin.getClanManager().joinClan(player, targetClan.getName())) {
                                player.sendMessage("\u00a7a\u00a7l\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac");
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.joined_clan"));
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.joined_clan_title"));
                                player.sendMessage("");
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.joined_clan_name", "name", targetClan.getColoredName()));
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.joined_clan_welcome"));


                                // The management menu opens on the next tick, using the clan the
                                // player now belongs to.
                                plugin.getServer().getScheduler().runTask(plugin, () -> {
                                    Clan joinedClan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
                                    if (joinedClan != null) {
                                        ClanManagementMenu managementMenu = new ClanManagementMenu(plugin, player, joinedClan);
                                        managementMenu.open();
                                    }
                                });
                            } else {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "errors.clan_not_found"));


                                // After a failed join, the same list page is reopened on the next
                                // tick.
                                plugin.getServer().getScheduler().runTask(plugin, () -> {
                                    ClanListMenu menu = new ClanListMenu(plugin, player, currentPage);
                                    menu.open();
                                });
                            }
                        } else {
                            if (targetClan.hasJoinRequest(player.getUniqueId())) {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "errors.already_requested"));
                            } else {
                                plugin.getClanManager().joinClan(player, targetClan.getName());
                                player.closeInventory();
                            }
                        }
                    }
                }
            }
        } else if (isMenu(player, title, "menus.clan_management.title")) {
            // Only clicks inside the menu are cancelled; clicks in the player's own inventory pass
            // through. In admin view the clan is looked up by the edited name with no fallback to
            // the player's own clan, and a missing clan closes the menu.
            int topInventorySize = event.getView().getTopInventory().getSize();
            int rawSlot = event.getRawSlot();
            boolean isTopInventory = rawSlot < topInventorySize;
            
            if (isTopInventory) {
                event.setCancelled(true);
                if (event.getCurrentItem() == null) return;
                Clan managementClan = plugin.isAdminViewingClan(player.getUniqueId()) ? 
                            plugin.getClanManager().getClan(plugin.getAdminEditingClanName(player.getUniqueId())) : 
                            plugin.getClanManager().getPlayerClan(player.getUniqueId());
                if (managementClan == null) {
                    player.closeInventory();
                    return;
                }
                Material type = event.getCurrentItem().getType();
                int slot = event.getSlot();
                // The information items in slots 10 and 13 do nothing when clicked.
                if ((type == Material.BOOK || type == Material.ENCHANTED_BOOK || type == Material.BEACON) && (slot == 13 || slot == 10)) {
                    return;
                } else if (type == Material.GOLDEN_AXE && slot == 12) {
                    // Left-click teleports to the house, right-click sets it at the player's
                    // location, shift-right deletes it. In admin view the clan-level house methods
                    // act on the edited clan, and success reopens the menu in the same mode on the
                    // next tick.
                    ClickType clickType = event.getClick();
                    boolean adminViewing = plugin.isAdminViewingClan(player.getUniqueId());
                    if (clickType == ClickType.LEFT) {
                        if (managementClan.getHouseLocation() != null) {
                            if (adminViewing) {
                                plugin.getHouseManager().teleportToClanHouse(player, managementClan);
                            } else {
                                plugin.getHouseManager().teleportToHouse(player);
                            }
                            player.closeInventory();
                        } else {
                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.house_not_set"));
                        }
                    } else if (clickType == ClickType.RIGHT || clickType == ClickType.SHIFT_RIGHT) {
                        if (clickType == ClickType.SHIFT_RIGHT) {
                            if (managementClan.getHouseLocation() != null) {
                                boolean ok = adminViewing ? plugin.getHouseManager().removeHouseForClan(managementClan) : plugin.getHouseManager().removeHouse(player);
                                if (ok) {
                                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.house_deleted"));
                                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                                        new ClanManagementMenu(plugin, player, managementClan, adminViewing).open();
                                    });
                                } else {
                                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.house_delete_failed"));
                                }
                            } else {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.house_not_set"));
                            }
                        } else {
                            boolean ok = adminViewing ? plugin.getHouseManager().setHouseForClan(managementClan, player.getLocation()) : plugin.getHouseManager().setHouse(player, player.getLocation());
                            if (ok) {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.house_set"));
                                plugin.getServer().getScheduler().runTask(plugin, () -> {
                                    new ClanManagementMenu(plugin, player, managementClan, adminViewing).open();
                                });
                            } else {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.house_set_failed"));
                            }
                        }
                    }
                } else if (type == Material.ENDER_PEARL && slot == 12) {
                    // The ender pearl in slot 12 always uses the player's own teleportToHouse,
                    // whichever clan the menu shows.
                    if (managementClan.getHouseLocation() != null) {
                        plugin.getHouseManager().teleportToHouse(player);
                        player.closeInventory();
                    } else {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.house_not_set"));
                    }
                } else if (type == Material.PLAYER_HEAD && (slot == 25 || slot == 16 || slot == 13)) {
                    // A head in 25, 16 or 13 opens page 0 of the members list. Slot 13 books and
                    // beacons were caught above, so the material tells them apart.
                    MembersMenu membersMenu = new MembersMenu(plugin, player, managementClan, 0);
                    membersMenu.open();
                } else if (type == Material.GOLDEN_SWORD && slot == 14) {
                    RankingMenu rankingMenu = new RankingMenu(plugin, player);
                    rankingMenu.open();
                } else if (type == Material.GOLD_INGOT && (slot == 19 || slot == 20)) {
                    TreasuryMenu treasuryMenu = new TreasuryMenu(plugin, player, managementClan);
                    treasuryMenu.open();
                } else if (type == Material.ANVIL && (slot == 21 || slot == 22)) {
                    // Upgrades need admin view, leader rank or UPGRADE_CLAN. The refusal names the
                    // localised member rank.
                    if (!plugin.isAdminViewingClan(player.getUniqueId()) &&
                        !managementClan.isLeader(player.getUniqueId()) && 
                        !managementClan.hasPermission(player.getUniqueId(), ClanPermission.UPGRADE_CLAN)) {
                        String memberRankName = plugin.getLanguageManager().getString(player, "menus.ranks_info.member.name");
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.no_permission_rank_member", "rank", memberRankName));
                    } else {
                        UpgradeMenu upgradeMenu = new UpgradeMenu(plugin, player, managementClan);
                        upgradeMenu.open();
                    }
                } else if (type == Material.CHEST && (slot == 23 || slot == 24)) {
                    // Storage needs admin view, leader rank or ACCESS_STORAGE. The refusal names
                    // the localised trusted rank.
                    if (!plugin.isAdminViewingClan(player.getUniqueId()) &&
                        !managementClan.isLeader(player.getUniqueId()) &&
                        !managementClan.hasPermission(player.getUniqueId(), ClanPermission.ACCESS_STORAGE)) {
                        String trustedRankName = plugin.getLanguageManager().getString(player, "menus.ranks_info.trusted.name");
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.no_permission_rank_trusted", "rank", trustedRankName));
                    } else {
                        ClanStorageMenu storageMenu = new ClanStorageMenu(plugin, player, managementClan);
                        storageMenu.open();
                    }
                } else if (type == Material.NETHER_STAR && slot == ClanManagementMenu.SLOT_TRANSFER_OWNER) {

                    // Transferring ownership needs admin view plus op or valnelix.admin. The typed
                    // name is resolved to a UUID first, so unknown players and the current leader
                    // are refused before any transfer is tried.
                    if (plugin.isAdminViewingClan(player.getUniqueId()) && (player.isOp() || player.hasPermission("valnelix.admin"))) {
                        plugin.getDialogManager().showTextInputDialog(
                            player,
                            plugin.getLanguageManager().getString(player, "dialog.transfer_owner_title"),
                            plugin.getLanguageManager().getString(player, "dialog.transfer_owner_placeholder"),
                            (input) -> {
                                if (input == null || input.trim().isEmpty()) return;
                                
                                UUID newOwnerId = plugin.getClanManager().resolveUUIDByName(input.trim());
                                if (newOwnerId == null) {
                                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.clan_management.transfer_owner.player_not_found"));
                                    return;
                                }
                                
                                if (managementClan.getLeader().equals(newOwnerId)) {
                                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.clan_management.transfer_owner.already_leader"));
                                    return;
                                }
                                
                                boolean result = false;
                                // The admin flag is read again when the dialog returns. If it was
                                // cleared meanwhile, the non-admin transferOwnership runs with the
                                // clicker as the acting player.
                                if (plugin.isAdminViewingClan(player.getUniqueId())) {
                                    result = plugin.getClanManager().transferOwnershipAsAdmin(managementClan, input.trim());
                                } else {
                                    result = plugin.getClanManager().transferOwnership(managementClan, input.trim(), player.getUniqueId());
                                }
                                
                                if (result) {
                                    // The offline-player name is preferred in the message, and the
                                    // typed text is used when the server knows no name for that
                                    // UUID.
                                    String newOwnerName = plugin.getServer().getOfflinePlayer(newOwnerId).getName();
                                    if (newOwnerName == null) newOwnerName = input.trim();
                                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.clan_management.transfer_owner.success_admin", 
                                        "clan", managementClan.getName(), "player", newOwnerName));
                                    

                                    Player newOwnerPlayer = plugin.getServer().getPlayer(newOwnerId);
                                    if (newOwnerPlayer != null && newOwnerPlayer.isOnline()) {
                                        newOwnerPlayer.sendMessage(plugin.getLanguageManager().getStringForSender(newOwnerPlayer, "menus.clan_management.transfer_owner.success_new_owner", 
                                            "clan", managementClan.getName()));
                                    }
                                    

                                    // The clan is fetched again by name on the next tick. The menu
                                    // reopens in admin mode, or closes if the clan is gone.
                                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                                        Clan updated = plugin.getClanManager().getClan(managementClan.getName());
                                        if (updated != null) {

                                            ClanManagementMenu menu = new ClanManagementMenu(plugin, player, updated, true);
                                            menu.open();
                                        } else {
                                            player.closeInventory();
                                        }
                                    });
                                } else {
                                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.clan_management.transfer_owner.failed"));
                                }
                            }
                        );
                    }
                } else if (type == Material.HOPPER && slot == ClanManagementMenu.SLOT_CLEAR_INVENTORIES) {

                    // Needs admin view plus op or valnelix.admin. Every online member's main
                    // inventory is cleared and all four armor slots are emptied; offline members
                    // are untouched and not counted.
                    if (plugin.isAdminViewingClan(player.getUniqueId()) && (player.isOp() || player.hasPermission("valnelix.admin"))) {


                        int cleared = 0;
                        for (UUID memberId : managementClan.getMembers()) {
                            Player member = plugin.getServer().getPlayer(memberId);
                            if (member != null && member.isOnline()) {

                                member.getInventory().clear();
                                member.getInventory().setArmorContents(new ItemStack[4]);


                                String msgToMember = plugin.getLanguageManager().getString(member, "menus.clan_management.clear_inventories.message_to_member");
                                member.sendMessage(msgToMember);
                                cleared++;
                            }
                        }


                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.clan_management.clear_inventories.success", 
                            "count", String.valueOf(cleared)));

                    }
                } else if (type == Material.CHEST && slot == ClanManagementMenu.SLOT_CREATE_KIT) {

                    // Needs admin view plus op or valnelix.admin. The admin's own first 36
                    // inventory slots and 4 armor slots become the clan kit, with air stored as
                    // null. The storage branch above is checked first, so this branch only sees
                    // chests outside slots 23 and 24.
                    if (plugin.isAdminViewingClan(player.getUniqueId()) && (player.isOp() || player.hasPermission("valnelix.admin"))) {

                        ItemStack[] contents = player.getInventory().getContents();

                        ItemStack[] armor = player.getInventory().getArmorContents();


                        // The kit has fixed sizes of 36 and 4. The loops also stop at the source
                        // array's length, so a shorter array leaves the remaining kit entries
                        // null.
                        ItemStack[] kitContents = new ItemStack[36];
                        ItemStack[] kitArmor = new ItemStack[4];


                        for (int i = 0; i < 36 && i < contents.length; i++) {
                            kitContents[i] = (contents[i] != null && contents[i].getType() != Material.AIR) ? contents[i].clone() : null;
                        }


                        for (int i = 0; i < 4 && i < armor.length; i++) {
                            kitArmor[i] = (armor[i] != null && armor[i].getType() != Material.AIR) ? armor[i].clone() : null;
                        }


                        managementClan.setKitContents(kitContents);
                        managementClan.setKitArmor(kitArmor);
                        plugin.getDataManager().saveClan(managementClan);




                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.clan_management.create_kit.success"));

                    }
                } else if (type == Material.ENDER_CHEST && slot == ClanManagementMenu.SLOT_GIVE_KIT) {

                    // Needs admin view plus op or valnelix.admin, and a kit on the clan. Each
                    // online member's inventory contents and armor are replaced by clones of the
                    // kit, and those members are counted.
                    if (plugin.isAdminViewingClan(player.getUniqueId()) && (player.isOp() || player.hasPermission("valnelix.admin"))) {

                        if (!managementClan.hasKit()) {
                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.clan_management.give_kit.no_kit"));
                        } else {
                            int count = 0;
                            ItemStack[] kitContents = managementClan.getKitContents();
                            ItemStack[] kitArmor = managementClan.getKitArmor();


                            for (UUID memberId : managementClan.getMembers()) {
                                Player member = plugin.getServer().getPlayer(memberId);
                                if (member != null && member.isOnline()) {
                                    String msgToMember = plugin.getLanguageManager().getString(member, "menus.clan_management.give_kit.message_to_member");


                                    if (kitContents != null) {
                                        // The loop reads 36 kit entries and the armor loop 4,
                                        // matching the sizes the create-kit branch writes; each
                                        // entry is cloned so members never share one ItemStack.
                                        ItemStack[] give = new ItemStack[36];
                                        for (int i = 0; i < 36; i++) {
                                            give[i] = (kitContents[i] != null) ? kitContents[i].clone() : null;
                                        }


                                        member.getInventory().setContents(give);
                                    }


                                    if (kitArmor != null) {
                                        ItemStack[] giveArmor = new ItemStack[4];
                                        for (int i = 0; i < 4; i++) {
                                            giveArmor[i] = (kitArmor[i] != null) ? kitArmor[i].clone() : null;
                                        }


                                        member.getInventory().setArmorContents(giveArmor);
                                    }


                                    member.sendMessage(msgToMember);
                                    count++;
                                }
                            }


                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.clan_management.give_kit.success", 
                                "count", String.valueOf(count)));
                        }
                    }
                } else if (type == Material.ENCHANTED_BOOK && slot == 30) {

                    // The enchanted book in slot 30 is information only; a comparator in 30 or 31
                    // opens settings.
                    return;
                } else if (type == Material.COMPARATOR && (slot == 30 || slot == 31)) {
                    // Settings open for admins or members with any settings permission; others get
                    // no message.
                    if (plugin.isAdminViewingClan(player.getUniqueId()) || managementClan.hasAnySettingsPermission(player.getUniqueId())) {
                        ClanSettingsMenu settingsMenu = new ClanSettingsMenu(plugin, player, managementClan);
                        settingsMenu.open();
                    }
                } else if (type == Material.WRITABLE_BOOK && slot == 32) {
                    // Join requests need admin view, leader rank or MANAGE_REQUESTS. The refusal
                    // names the localised elder rank.
                    if (!plugin.isAdminViewingClan(player.getUniqueId()) &&
                        !managementClan.isLeader(player.getUniqueId()) &&
                        !managementClan.hasPermission(player.getUniqueId(), ClanPermission.MANAGE_REQUESTS)) {
                        String elderRankName = plugin.getLanguageManager().getString(player, "menus.ranks_info.elder.name");
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.no_permission_rank_elder", "rank", elderRankName));
                    } else {
                        ClanRequestsMenu requestsMenu = new ClanRequestsMenu(plugin, player, managementClan);
                        requestsMenu.open();
                    }
                } else if (type == Material.ENDER_PEARL && slot == 28) {
                    // Invitations need admin view, leader rank or MANAGE_INVITATIONS, with the
                    // same elder-rank refusal.
                    if (!plugin.isAdminViewingClan(player.getUniqueId()) &&
                        !managementClan.isLeader(player.getUniqueId()) &&
                        !managementClan.hasPermission(player.getUniqueId(), ClanPermission.MANAGE_INVITATIONS)) {
                        String elderRankName = plugin.getLanguageManager().getString(player, "menus.ranks_info.elder.name");
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.no_permission_rank_elder", "rank", elderRankName));
                    } else {
                        InvitationsMenu invitationsMenu = new InvitationsMenu(plugin, player, managementClan);
                        invitationsMenu.open();
                    }
                } else if (slot == 34) {
                    // Slot 34 goes to the first registered API management button whose slot is 34,
                    // whatever the clicked material. The button receives the clan and whether an
                    // admin is viewing it.
                    boolean adminMode = plugin.isAdminViewingClan(player.getUniqueId());
                    boolean handled = false;
                    for (IManagementButton button : plugin.getAPI().getManagementButtons()) {
                        if (button.getSlot() == 34) {
                            button.onClick(player, managementClan, adminMode);
                            handled = true;
                            break;
                        }
                    }
                    if (!handled) event.setCancelled(true);
                    return;
                } else if (type == Material.BARRIER && slot == 40) {
                    // Leaving is offered only outside admin view. A confirmation dialog asks
                    // first, and declining reopens the menu on the next tick.
                    if (!plugin.isAdminViewingClan(player.getUniqueId())) {
                        plugin.getDialogManager().showConfirmDialog(
                            player,
                            plugin.getLanguageManager().getString(player, "dialog.leave_title"),
                            plugin.getLanguageManager().getString(player, "dialog.leave_body", "clan", managementClan.getName()),
                            (confirmed) -> {
                                if (confirmed) {
                                    String clanName = managementClan.getName();
                                    if (plugin.getClanManager().leaveClan(player.getUniqueId())) {
                                        player.closeInventory();
                                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.left_clan"));
                                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.left_clan_name", "name", clanName));
                                    } else {
                                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.leave.failed"));
                                    }
                                } else {
                                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                                        ClanManagementMenu menu = new ClanManagementMenu(plugin, player, managementClan, false);
                                        menu.open();
                                    });
                                }
                            }
                        );
                    }
                } else if (type == Material.LAVA_BUCKET && slot == 40) {
                    // Deleting needs leader rank or admin view. The mode is captured now, so the
                    // later dialog callback deletes and reopens using the same mode even if the
                    // flag changes.
                    if (managementClan.isLeader(player.getUniqueId()) || plugin.isAdminViewingClan(player.getUniqueId())) {
                        final boolean isAdminDelete = plugin.isAdminViewingClan(player.getUniqueId());
                        plugin.getDialogManager().showConfirmDialog(
                            player,
                            plugin.getLanguageManager().getString(player, "dialog.delete_title"),
                            plugin.getLanguageManager().getString(player, "dialog.delete_body", "clan", managementClan.getName()),
                            (confirmed) -> {
                                if (confirmed) {
                                    String clanName = managementClan.getName();
                                    boolean deleted;
                                    if (isAdminDelete) {
                                        deleted = plugin.getClanManager().deleteClan(managementClan);
                                    } else {
                                        deleted = plugin.getClanManager().deleteClan(clanName, player.getUniqueId());
                                    }
                                    if (deleted) {
                                        // After a deletion the admin-viewing flag is cleared, so
                                        // getEffectiveClan no longer tries the removed clan.
                                        plugin.setAdminViewingClan(player.getUniqueId(), false);
                                        player.closeInventory();
                                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.clan_deleted"));
                                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.clan_deleted_name", "name", clanName));
                                    } else {
                                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.delete.failed"));
                                    }
                                } else {
                                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                                        ClanManagementMenu menu = new ClanManagementMenu(plugin, player, managementClan, isAdminDelete);
                                        menu.open();
                                    });
                                }
                            }
                        );
                    }
                }
            }
        } else if (isMembersMenu(player, title)) {
            // Every click is cancelled. The effective clan is replaced by the clan named in the
            // title when the title has separators, and for an admin whose effective clan is null,
            // by the edited clan.
            plugin.getLogger().info("=== MembersMenu CLICK ===");
            plugin.getLogger().info("Title: " + title);
            plugin.getLogger().info("Player: " + player.getName());
            event.setCancelled(true);
            Clan clan = getEffectiveClan(player);
            // The title names the clan shown, which need not be the viewer's own
            if (clan == null || ChatColor.stripColor(title).contains(" | ")) {

                String cleanTitle = ChatColor.stripColor(title);
                plugin.getLogger().info("Clean title: " + cleanTitle);

                String clanName = null;
                if (cleanTitle.contains(" | ")) {


                    try {

                        // The clan name is the text after the first " | ", up to the next one if
                        // present. Example: "Members | Wolves | Page 2" gives "Wolves"; "Members |
                        // Wolves" also gives "Wolves".
                        int firstSep = cleanTitle.indexOf(" | ");
                        String afterFirst = cleanTitle.substring(firstSep + 3).trim();
                        int secondSep = afterFirst.indexOf(" | ");
                        if (secondSep >= 0) {
                            clanName = afterFirst.substring(0, secondSep).trim();
                        } else {

                            clanName = afterFirst.trim();
                        }

                        clan = plugin.getClanManager().getClan(clanName);
                        plugin.getLogger().info("Extracted clan name from title: '" + clanName + "', clan found: " + (clan != null));
                    } catch (Exception e) {
                        plugin.getLogger().warning("Failed to extract clan name from title: " + cleanTitle + " - " + e.getMessage());
                    }
                } else {
                    plugin.getLogger().warning("Clean title does not contain ' | ': " + cleanTitle);
                }
            }
            

            // An admin whose effective clan and title both failed is sent to the clan they are
            // editing.
            if (clan == null && plugin.isAdminViewingClan(player.getUniqueId())) {
                String adminClanName = plugin.getAdminEditingClanName(player.getUniqueId());
                if (adminClanName != null) {
                    clan = plugin.getClanManager().getClan(adminClanName);
                }
            }
            
            if (clan == null) {
                player.closeInventory();
                return;
            }
            
            final Clan membersClan = clan;
            
            // The page is parsed from the title as in the clan list, 0-based, and falls back to 0.
            int pageNumber = 0;
            String pagePrefix = plugin.getLanguageManager().getString(player, "general.page_prefix");
            if (pagePrefix != null && !pagePrefix.isEmpty() && title.contains(pagePrefix)) {
                try {
                    String pageStr = title.substring(title.indexOf(pagePrefix) + pagePrefix.length(), title.indexOf(")"));
                    pageNumber = Integer.parseInt(pageStr) - 1;
                } catch (Exception e) {
                    pageNumber = 0;
                }
            }
            final int currentPage = pageNumber;
            
            Material type = event.getCurrentItem() != null ? event.getCurrentItem().getType() : Material.AIR;
            int slot = event.getSlot();
            
            // Slot 40 means three things, told apart by material: a compass goes back to the
            // rankings, a barrier to management, an arrow to the clan list.
            if (type == Material.COMPASS && slot == 40) {
                plugin.getLogger().info("Player " + player.getName() + " clicked 'Back to Rankings'");

                RankingMenu rankingMenu = new RankingMenu(plugin, player);
                rankingMenu.open();
                return;
            } else if (type == Material.BARRIER && slot == 40) {
                // The barrier opens management only when the player belongs to the shown clan;
                // otherwise nothing happens.
                Clan playerClan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
                boolean playerInClan = (playerClan != null && playerClan.getName().equals(membersClan.getName()));
                
                if (playerInClan) {
                    boolean adminMode = plugin.isAdminViewingClan(player.getUniqueId());
                    ClanManagementMenu managementMenu = new ClanManagementMenu(plugin, player, membersClan, adminMode);
                    managementMenu.open();
                }
                return;
            } else if (type == Material.ARROW && slot == 40) {
                plugin.getLogger().info("Player " + player.getName() + " clicked 'Back to Clan List'");
                ClanListMenu clanListMenu = new ClanListMenu(plugin, player, currentPage);
                clanListMenu.open();
                return;
            } else if (type == Material.ARROW && slot == 38) {
                // The "(R)" marker in the title keeps ranking view across pages, so read-only
                // browsing stays read-only.
                if (currentPage > 0) {
                    MembersMenu previousMenu = new MembersMenu(plugin, player, membersClan, currentPage - 1, title.contains("(R)"));
                    previousMenu.open();
                }
                return;
            } else if (type == Material.ARROW && slot == 42) {
                MembersMenu nextMenu = new MembersMenu(plugin, player, membersClan, currentPage + 1, title.contains("(R)"));
                nextMenu.open();
                return;
            }
            
            final boolean isAdmin = plugin.isAdminViewingClan(player.getUniqueId());

            final boolean fromRankingView = title.contains("(R)");
            // Head clicks either act or return; every other click falls through to the rebuild at
            // the end.
            if (event.getCurrentItem() != null && event.getCurrentItem().getType() == Material.PLAYER_HEAD) {
                ItemStack item = event.getCurrentItem();
                if (item.hasItemMeta() && item.getItemMeta() instanceof SkullMeta) {
                    SkullMeta skullMeta = (SkullMeta) item.getItemMeta();
                    if (skullMeta.getOwningPlayer() != null) {
                        UUID memberId = skullMeta.getOwningPlayer().getUniqueId();
                        ClickType clickType = event.getClick();
                        boolean adminViewingMembers = plugin.isAdminViewingClan(player.getUniqueId());
                        // A viewer can manage a member only when the member is someone else and
                        // has a strictly lower priority. Admins can manage anyone but themselves.
                        // Example: viewer 5 and target 5 cannot; viewer 5 and target 4 can.
                        int viewerPriority = membersClan.getPriorityFor(player.getUniqueId());
                        int targetPriority = membersClan.getPriorityFor(memberId);

                        boolean canManageTarget = adminViewingMembers
                                ? !memberId.equals(player.getUniqueId())
                                : (!memberId.equals(player.getUniqueId()) && viewerPriority > targetPriority);

                        if (clickType == ClickType.LEFT) {
                            if (fromRankingView) return; // перегляд із ранкінгу — тільки читання
                            boolean hasPermEdit = membersClan.hasPermission(player.getUniqueId(), ClanPermission.EDIT_PERMISSIONS) || isAdmin;
                            if (!hasPermEdit) {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.no_permission_edit_permissions"));
                                return;
                            }
                            if (!canManageTarget) {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.cannot_manage_higher_priority"));
                                return;
                            }

                            // Current permissions are gathered in enum order into a LinkedHashMap
                            // so the dialog lists them in a stable order.
                            Map<String, Boolean> currentPerms = new LinkedHashMap<>();
                            for (ClanPermission p : ClanPermission.values()) {
                                currentPerms.put(p.getKey(), membersClan.hasPermission(memberId, p));
                            }
                            int currentPriority = membersClan.getPriorityFor(memberId);

                            String targetName = Bukkit.getOfflinePlayer(memberId).getName();
                            if (targetName == null) targetName = "?";
                            final String finalTargetName = targetName;

                            plugin.getDialogManager().showPermissionsDialog(
                                player, finalTargetName, currentPerms, currentPriority,
                                result -> {
                                    // A null dialog result means it was closed, and the members
                                    // page reopens unchanged.
                                    if (result == null) {
                                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                                            MembersMenu menu = new MembersMenu(plugin, player, membersClan, currentPage);
                                            menu.open();
                                        });
                                        return;
                                    }
                                    // Permission keys the dialog returned true are kept; missing
                                    // or false keys drop that permission.
                                    Set<ClanPermission> newPerms = new HashSet<>();
                                    for (ClanPermission p : ClanPermission.values()) {
                                        Boolean val = result.permissions().get(p.getKey());
                                        if (Boolean.TRUE.equals(val)) newPerms.add(p);
                                    }
                                    membersClan.setPermissionsFor(memberId, newPerms);
                                    int newPriority = result.priority();
                                    // Negative priorities become 0. A new priority applies only
                                    // when below the editor's own, unless the editor is admin
                                    // viewing. Example: an editor at 5 setting 5 gets
                                    // priority_too_high, but the permissions set above are still
                                    // saved.
                                    if (newPriority < 0) newPriority = 0;
                                    int viewerPri = membersClan.getPriorityFor(player.getUniqueId());

                                    if (newPriority < viewerPri || plugin.isAdminViewingClan(player.getUniqueId())) {
                                        membersClan.setPriorityFor(memberId, newPriority);
                                    } else {
                                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.priority_too_high"));
                                    }
                                    plugin.getDataManager().saveClan(membersClan);
                                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.permissions_saved", "player", finalTargetName));
                                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                                        MembersMenu menu = new MembersMenu(plugin, player, membersClan, currentPage);
                                        menu.open();
                                    });
                                }
                            );
                            return;
                        } else if (clickType == ClickType.SHIFT_RIGHT) {
                            if (fromRankingView) return; // перегляд із ранкінгу — тільки читання
                            // Kicking needs KICK_MEMBER or admin view, and the priority rule
                            // above. The name shown falls back to "?" when the head has no owner
                            // name.
                            boolean hasPermKick = membersClan.hasPermission(player.getUniqueId(), ClanPermission.KICK_MEMBER) || isAdmin;
                            if (!hasPermKick) {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.no_permission_kick"));
                                return;
                            }
                            if (!canManageTarget) {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.cannot_manage_higher_priority"));
                                return;
                            }
                            final String kickedPlayerName = (skullMeta.getOwningPlayer() != null && skullMeta.getOwningPlayer().getName() != null)
                                    ? skullMeta.getOwningPlayer().getName() : "?";
                            plugin.getDialogManager().showConfirmDialog(
                                player,
                                plugin.getLanguageManager().getString(player, "dialog.kick_title"),
                                plugin.getLanguageManager().getString(player, "dialog.kick_body", "player", kickedPlayerName),
                                (confirmed) -> {
                                    if (confirmed) {
                                        boolean kicked;
                                        // In admin view the kick names the shown clan and the
                                        // admin explicitly. Otherwise kickMember works from the
                                        // two player IDs.
                                        if (plugin.isAdminViewingClan(player.getUniqueId())) {
                                            kicked = plugin.getClanManager().kickMemberFromClan(membersClan, player.getUniqueId(), memberId);
                                        } else {
                                            kicked = plugin.getClanManager().kickMember(player.getUniqueId(), memberId);
                                        }
                                        if (kicked) {
                                            player.sendMessage("\u00a7c\u00a7l\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac");
                                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.player_kicked_title"));
                                            player.sendMessage("");
                                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.player_kicked_message", "player", kickedPlayerName));
                                            Player kickedTarget = plugin.getServer().getPlayer(memberId);
                                            if (kickedTarget != null && kickedTarget.isOnline()) {
                                                kickedTarget.sendMessage("\u00a7c\u00a7l\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac");
                                                kickedTarget.sendMessage(plugin.getLanguageManager().getStringForSender(kickedTarget, "inventory.you_were_kicked_title"));
                                                kickedTarget.sendMessage("");
                                                kickedTarget.sendMessage(plugin.getLanguageManager().getStringForSender(kickedTarget, "inventory.you_were_kicked_clan", "clan", membersClan.getName()));
                                                kickedTarget.sendMessage(plugin.getLanguageManager().getStringForSender(kickedTarget, "inventory.you_were_kicked_by", "leader", player.getName()));
                                            }
                                            plugin.getServer().getScheduler().runTask(plugin, () -> {
                                                MembersMenu membersMenu = new MembersMenu(plugin, player, membersClan, currentPage);
                                                membersMenu.open();
                                            });
                                        } else {
                                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.kick_failed"));
                                        }
                                    } else {
                                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.action_cancelled"));
                                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                                            MembersMenu membersMenu = new MembersMenu(plugin, player, membersClan, currentPage);
                                            membersMenu.open();
                                        });
                                    }
                                }
                            );
                            return;
                        }
                    }
                }
                return;
            }
            // Clicks on anything else rebuild the members menu on the next tick, keeping the page
            // and the ranking marker.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                MembersMenu updatedMenu = new MembersMenu(plugin, player, membersClan, currentPage, fromRankingView);
                updatedMenu.open();
            });
        } else if (isStorageView(player, title, event.getView().getTopInventory())) {
            // Storage clicks are not cancelled, except a double-click collect with an arrow on the
            // cursor, which would gather the slot-40 back arrow. Each allowed click schedules a
            // save of the whole storage for the next tick, once the server has moved the items.
            final ItemStack storageCurrent = event.getCurrentItem();
            int storageTopSize = event.getView().getTopInventory().getSize();
            // Clicks in the player's own inventory are saved as well, since shift-clicks there
            // move items into the storage.
            if (event.getRawSlot() >= storageTopSize) {
                if (event.getAction() == InventoryAction.COLLECT_TO_CURSOR
                    && event.getCursor() != null && event.getCursor().getType() == Material.ARROW) {
                    event.setCancelled(true);
                    return;
                }
                // Captures the top inventory, which is the storage, for the scheduled save.
                Inventory bottomInv = event.getView().getTopInventory();
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    Clan clan = resolveStorageClan(player, bottomInv);
                    if (clan != null && bottomInv != null) {
                        try {
                            ItemStack[] contents = bottomInv.getContents();
                            if (contents.length > 40) contents[40] = null;
                            clan.setStorageContents(contents);
                            plugin.getDataManager().saveClan(clan);
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                });
                return;
            }
            // The back arrow at raw slot 40 checks access again, saves the storage immediately
            // through the plugin, then opens management in the current mode.
            if (event.getRawSlot() == 40 && storageCurrent != null &&
                storageCurrent.getType() == Material.ARROW) {
                event.setCancelled(true);
                Clan clan = resolveStorageClan(player, event.getView().getTopInventory());
                if (clan == null) { player.closeInventory(); return; }
                if (!plugin.isAdminViewingClan(player.getUniqueId()) &&
                    !clan.isLeader(player.getUniqueId()) &&
                    !clan.hasPermission(player.getUniqueId(), ClanPermission.ACCESS_STORAGE)) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.no_permission"));
                    player.closeInventory();
                    return;
                }
                plugin.saveClanStorage(clan, event.getView().getTopInventory());
                boolean adminMode = plugin.isAdminViewingClan(player.getUniqueId());
                ClanManagementMenu menu = new ClanManagementMenu(plugin, player, clan, adminMode);
                menu.open();
                return;
            }
            // The arrow collect check is repeated for clicks inside the storage.
            if (event.getAction() == InventoryAction.COLLECT_TO_CURSOR
                && event.getCursor() != null && event.getCursor().getType() == Material.ARROW) {
                event.setCancelled(true);
                return;
            }
            Inventory topInv = event.getView().getTopInventory();
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                Clan clan = resolveStorageClan(player, topInv);
                if (clan != null && topInv != null) {
                    try {
                        ItemStack[] contents = topInv.getContents();
                        if (contents.length > 40) contents[40] = null;
                        clan.setStorageContents(contents);
                        plugin.getDataManager().saveClan(clan);
                    } catch (Exception e) { e.printStackTrace(); }
                }
            });
        } else if (isMenu(player, title, "menus.upgrade.title")) {
            // Every click is cancelled. Slots 13 and 22 upgrade with an emerald block or nether
            // star and only message on a redstone block; 31 opens quests, and an arrow in 40 goes
            // back.
            event.setCancelled(true);
            if (event.getCurrentItem() == null) return;
            Material type = event.getCurrentItem().getType();
            Clan upgradeTitleClan = getEffectiveClan(player);
            if (upgradeTitleClan == null) {
                player.closeInventory();
                return;
            }
            
            // Upgrading needs leader rank, admin view or UPGRADE_CLAN. A successful upgrade
            // reports the new level and member cap, then reopens the menu on the next tick.
            if (event.getSlot() == 13 || event.getSlot() == 22) {
                if (!upgradeTitleClan.isLeader(player.getUniqueId()) &&
                    !plugin.isAdminViewingClan(player.getUniqueId()) &&
                    !upgradeTitleClan.hasPermission(player.getUniqueId(), ClanPermission.UPGRADE_CLAN)) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.no_permission_upgrade"));
                    return;
                }
                if (type == Material.EMERALD_BLOCK || type == Material.NETHER_STAR) {
                    if (plugin.getLevelManager().upgradeClan(upgradeTitleClan)) {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.level_increased", "level", String.valueOf(upgradeTitleClan.getLevel())));
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.max_members_now", "max", String.valueOf(plugin.getLevelManager().getMaxMembers(upgradeTitleClan.getLevel()))));
                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            UpgradeMenu upgradeMenu = new UpgradeMenu(plugin, player, upgradeTitleClan);
                            upgradeMenu.open();
                        });
                    } else {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.upgrade_failed"));
                    }
                } else if (type == Material.REDSTONE_BLOCK) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.meet_requirements"));
                }
                return;
            }
            
            if (event.getSlot() == 31) {
                if (type == Material.WRITABLE_BOOK || type == Material.BOOK) {
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        QuestsMenu questsMenu = new QuestsMenu(plugin, player, upgradeTitleClan);
                        questsMenu.open();
                    });
                }
                return;
            }
            
            if (event.getSlot() == 40 && type == Material.ARROW) {
                boolean adminMode = plugin.isAdminViewingClan(player.getUniqueId());
                ClanManagementMenu managementMenu = new ClanManagementMenu(plugin, player, upgradeTitleClan, adminMode);
                managementMenu.open();
                return;
            }
        } else {
            // Four titles share a back arrow in slot 45: from quests it returns to upgrade, from
            // the other three to management. The quests title is fetched without a level, so its
            // match depends on isMenu's placeholder prefix rule.
            String treasuryTitle = plugin.getLanguageManager().getString(player, "menus.treasury.title");
            String upgradeTitle = plugin.getLanguageManager().getString(player, "menus.upgrade.title");
            String rankingTitle = plugin.getLanguageManager().getString(player, "menus.ranking.title");
            String questsTitle = plugin.getLanguageManager().getString(player, "menus.quests.title");
            
            if (isMenu(title, treasuryTitle) || isMenu(title, upgradeTitle) || isMenu(title, rankingTitle) || isMenu(title, questsTitle)) {
                event.setCancelled(true);
                if (event.getCurrentItem() == null) return;
                Material type = event.getCurrentItem().getType();
                if (event.getSlot() == 45 && type == Material.ARROW) {
                    Clan clan = getEffectiveClan(player);
                    if (clan != null) {
                        boolean adminMode = plugin.isAdminViewingClan(player.getUniqueId());
                        if (isMenu(title, questsTitle)) {
                            UpgradeMenu upgradeMenu = new UpgradeMenu(plugin, player, clan);
                            upgradeMenu.open();
                        } else {
                            ClanManagementMenu managementMenu = new ClanManagementMenu(plugin, player, clan, adminMode);
                            managementMenu.open();
                        }
                    }
                    return;
                }
                // Upgrade handling here mirrors the upgrade branch above, with the clan read
                // through getEffectiveClan.
                if (isMenu(title, upgradeTitle)) {
                    Clan clan = getEffectiveClan(player);
                    if (clan == null) {
                        player.closeInventory();
                        return;
                    }
                    if (event.getSlot() == 13 || event.getSlot() == 22) {
                        boolean canUpgrade = plugin.isAdminViewingClan(player.getUniqueId()) ||
                                            clan.isLeader(player.getUniqueId()) ||
                                            clan.hasPermission(player.getUniqueId(), ClanPermission.UPGRADE_CLAN);
                        if (!canUpgrade) {
                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.no_permission_upgrade"));
                            return;
                        }
                        if (type == Material.EMERALD_BLOCK || type == Material.NETHER_STAR) {
                            if (plugin.getLevelManager().upgradeClan(clan)) {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.level_increased", "level", String.valueOf(clan.getLevel())));
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.max_members_now", "max", String.valueOf(plugin.getLevelManager().getMaxMembers(clan.getLevel()))));
                                plugin.getServer().getScheduler().runTask(plugin, () -> {
                                    UpgradeMenu upgradeMenu = new UpgradeMenu(plugin, player, clan);
                                    upgradeMenu.open();
                                });
                            } else {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.upgrade_failed"));
                            }
                        } else if (type == Material.REDSTONE_BLOCK) {
                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.meet_requirements"));
                        }
                        return;
                    }
                    if (event.getSlot() == 31) {
                        if (type == Material.WRITABLE_BOOK || type == Material.BOOK) {
                            plugin.getServer().getScheduler().runTask(plugin, () -> {
                                QuestsMenu questsMenu = new QuestsMenu(plugin, player, clan);
                                questsMenu.open();
                            });
                        }
                        return;
                    }
                    if (event.getSlot() == 40 && type == Material.ARROW) {
                        boolean adminMode = plugin.isAdminViewingClan(player.getUniqueId());
                        ClanManagementMenu managementMenu = new ClanManagementMenu(plugin, player, clan, adminMode);
                        managementMenu.open();
                        return;
                    }
                }
            }
            
            // In quests only the arrow in 40 acts, returning to upgrade on the next tick. Clicks
            // in the player's own inventory are cancelled too.
            if (isQuestsMenu(player, title)) {
                event.setCancelled(true);
                int slot = event.getSlot();
                int rawSlot = event.getRawSlot();
                int topSize = event.getView().getTopInventory().getSize();

                if (rawSlot >= topSize) return;
                if (event.getCurrentItem() == null) return;

                Material clickedType = event.getCurrentItem().getType();
                Clan clan = getEffectiveClan(player);
                if (clan == null) { player.closeInventory(); return; }

                if (slot == 40 && clickedType == Material.ARROW) {
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        UpgradeMenu upgradeMenu = new UpgradeMenu(plugin, player, clan);
                        upgradeMenu.open();
                    });
                    return;
                }
                return;
            }
            
            // Deposit is an emerald block in 12 or 20, withdraw a redstone block in 14 or 24, and
            // a gold item in 13 or 22 refreshes; an arrow in 40 goes back.
            if (isMenu(player, title, "menus.treasury.title")) {
                event.setCancelled(true);
                if (event.getCurrentItem() == null) return;
                Clan treasuryClan = getEffectiveClan(player);
                Material treasuryType = event.getCurrentItem().getType();
                
                // Deposits need admin view, leader rank or TREASURY_DEPOSIT.
                if ((treasuryType == Material.EMERALD_BLOCK) && (event.getSlot() == 12 || event.getSlot() == 20)) {
                    if (treasuryClan == null) {
                        player.closeInventory();
                        return;
                    }
                    if (!plugin.isAdminViewingClan(player.getUniqueId()) &&
                        !treasuryClan.isLeader(player.getUniqueId()) &&
                        !treasuryClan.hasPermission(player.getUniqueId(), ClanPermission.TREASURY_DEPOSIT)) {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.no_permission_deposit"));
                        return;
                    }
                    // The input is parsed as a double, and zero, negative or non-numeric values
                    // are refused. On failure the reasons are tried in order: economy disabled,
                    // player short of money, then a generic failure. Example: "12.5" deposits
                    // 12.5, shown through the economy's format.
                    plugin.getDialogManager().showNumberInputDialog(
                        player,
                        plugin.getLanguageManager().getString(player, "dialog.deposit_title"),
                        plugin.getLanguageManager().getString(player, "dialog.deposit_placeholder"),
                        (input) -> {
                            if (input == null) {
                                plugin.getServer().getScheduler().runTask(plugin, () -> {
                                    TreasuryMenu menu = new TreasuryMenu(plugin, player, treasuryClan);
                                    menu.open();
                                });
                                return;
                            }
                            try {
                                double amount = Double.parseDouble(input.trim());
                                if (amount <= 0) {
                                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.amount_must_be_positive"));
                                    return;
                                }
                                if (plugin.getTreasuryManager().deposit(treasuryClan, player, amount)) {
                                    String formattedAmount = plugin.getEconomyManager().format(amount);
                                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.deposit_success", "amount", formattedAmount));
                                } else {
                                    if (!plugin.getEconomyManager().isEnabled()) {
                                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.economy_not_setup"));
                                    } else if (!plugin.getEconomyManager().hasMoney(player, amount)) {
                                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.insufficient_funds", "balance", plugin.getEconomyManager().format(plugin.getEconomyManager().getBalance(player))));
                                    } else {
                                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.deposit_failed"));
                                    }
                                }
                            } catch (NumberFormatException e) {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.invalid_amount_format"));
                            }
                        }
                    );
                } else if ((treasuryType == Material.REDSTONE_BLOCK) && (event.getSlot() == 14 || event.getSlot() == 24)) {
                    // Withdrawals need admin view, leader rank or TREASURY_WITHDRAW, and admins
                    // use withdrawAsAdmin.
                    if (treasuryClan == null) {
                        player.closeInventory();
                        return;
                    }
                    if (!plugin.isAdminViewingClan(player.getUniqueId()) &&
                        !treasuryClan.isLeader(player.getUniqueId()) &&
                        !treasuryClan.hasPermission(player.getUniqueId(), ClanPermission.TREASURY_WITHDRAW)) {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.no_permission_withdraw"));
                        return;
                    }
                    plugin.getDialogManager().showNumberInputDialog(
                        player,
                        plugin.getLanguageManager().getString(player, "dialog.withdraw_title"),
                        plugin.getLanguageManager().getString(player, "dialog.withdraw_placeholder"),
                        (input) -> {
                            if (input == null) {
                                plugin.getServer().getScheduler().runTask(plugin, () -> {
                                    TreasuryMenu menu = new TreasuryMenu(plugin, player, treasuryClan);
                                    menu.open();
                                });
                                return;
                            }
                            try {
                                double amount = Double.parseDouble(input.trim());
                                if (amount <= 0) {
                                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.amount_must_be_positive"));
                                    return;
                                }
                                boolean withdrawn;
                                if (plugin.isAdminViewingClan(player.getUniqueId())) {
                                    withdrawn = plugin.getTreasuryManager().withdrawAsAdmin(treasuryClan, player, amount);
                                } else {
                                    withdrawn = plugin.getTreasuryManager().withdraw(treasuryClan, player, amount);
                                }
                                if (withdrawn) {
                                    String formattedAmount = plugin.getEconomyManager().format(amount);
                                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.withdraw_success", "amount", formattedAmount));
                                } else {
                                    // Failure reasons are tried in order: treasury balance below
                                    // the amount, shown with two decimals; economy disabled;
                                    // otherwise a generic failure.
                                    if (treasuryClan.getBalance() < amount) {
                                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.insufficient_treasury", "balance", String.format("%.2f", treasuryClan.getBalance())));
                                    } else if (!plugin.getEconomyManager().isEnabled()) {
                                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.economy_not_setup"));
                                    } else {
                                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.withdraw_failed"));
                                    }
                                }
                            } catch (NumberFormatException e) {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.invalid_amount_format"));
                            }
                        }
                    );
                } else if ((treasuryType == Material.GOLD_INGOT || treasuryType == Material.GOLD_BLOCK) && 
                         (event.getSlot() == 13 || event.getSlot() == 22)) {
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        TreasuryMenu menu = new TreasuryMenu(plugin, player, treasuryClan);
                        menu.open();
                    });
                } else if (treasuryType == Material.ARROW && event.getSlot() == 40) {
                    if (treasuryClan != null) {
                        boolean adminMode = plugin.isAdminViewingClan(player.getUniqueId());
                        ClanManagementMenu managementMenu = new ClanManagementMenu(plugin, player, treasuryClan, adminMode);
                        managementMenu.open();
                    } else {
                        player.closeInventory();
                    }
                }
            } else if (isMenu(player, title, "menus.ranking.title")) {
                // Every click is cancelled. An arrow in 40 returns to management, or closes when
                // there is no clan; only a right-click on a clan slot acts.
                event.setCancelled(true);
                
                if (event.getCurrentItem() != null && event.getCurrentItem().getType() == Material.ARROW && event.getSlot() == 40) {
                    Clan clan = getEffectiveClan(player);
                    if (clan != null) {
                        boolean adminMode = plugin.isAdminViewingClan(player.getUniqueId());
                        ClanManagementMenu managementMenu = new ClanManagementMenu(plugin, player, clan, adminMode);
                        managementMenu.open();
                    } else {
                        player.closeInventory();
                    }
                    return;
                }
                
                int[] allowedSlots = {10, 11, 12, 13, 14, 15, 16, 
                                     19, 20, 21, 22, 23, 24, 25,
                                     28, 29, 30, 31, 32, 33, 34};
                boolean isClanSlot = false;
                for (int slot : allowedSlots) {
                    if (event.getSlot() == slot) {
                        isClanSlot = true;
                        break;
                    }
                }
                
                if (isClanSlot && event.getCurrentItem() != null && event.getCurrentItem().hasItemMeta()) {
                    String displayName = event.getCurrentItem().getItemMeta().getDisplayName();
                    plugin.getLogger().info("RankingMenu click - displayName: " + displayName);
                    
                    // The name comes from RankingMenu's item data first. The fallback strips
                    // colours and, when the text has a "#number " rank, keeps what follows the
                    // first space after '#'. Example: "#3 Wolves" gives "Wolves".
                    String clanName = RankingMenu.getClanNameFromItem(event.getCurrentItem());
                    if (clanName == null || clanName.isEmpty()) {

                        String cleanName = ColorUtil.stripColorCodes(displayName);
                        plugin.getLogger().info("After stripColor: " + cleanName);

                        if (cleanName.matches(".*#[0-9]+\\s+.*")) {

                            int hashPos = cleanName.indexOf('#');
                            if (hashPos >= 0) {
                                String afterHash = cleanName.substring(hashPos + 1);

                                int spacePos = afterHash.indexOf(' ');
                                if (spacePos >= 0) {
                                    cleanName = afterHash.substring(spacePos + 1).trim();
                                }
                            }
                            plugin.getLogger().info("After removing rank: " + cleanName);
                        }
                        clanName = cleanName.trim();
                    }
                    plugin.getLogger().info("Clean clanName: " + clanName);
                    
                    // getClan is tried first, then a scan comparing each clan's plain and exact
                    // names.
                    Clan targetClan = plugin.getClanManager().getClan(clanName);
                    if (targetClan == null) {

                        for (Clan clan : plugin.getClanManager().getAllClans()) {
                            if (clan.getPlainName().equals(clanName) || clan.getName().equals(clanName)) {
                                targetClan = clan;
                                break;
                            }
                        }
                    }
                    
                    if (targetClan != null) {
                        plugin.getLogger().info("Clan found: " + targetClan.getName());
                        ClickType clickType = event.getClick();
                        plugin.getLogger().info("Click type: " + clickType);
                        
                        // A right-click opens the members menu in ranking view with admin flags
                        // cleared, so it is read-only and acts on no edited clan.
                        if (clickType == ClickType.RIGHT) {
                            plugin.getLogger().info("Opening MembersMenu for clan: " + targetClan.getName() + " (from RankingMenu)");
                            plugin.setAdminViewingClan(player.getUniqueId(), false);
                            plugin.setAdminEditingClanName(player.getUniqueId(), null);
                            MembersMenu membersMenu = new MembersMenu(plugin, player, targetClan, 0, true);
                            membersMenu.open();
                            return;
                        }
                    } else {
                        plugin.getLogger().warning("Clan not found for name: " + clanName + " (from displayName: " + displayName + ")");
                    }
                }
            } else if (isMenu(player, title, "commands.clan.delete.confirmation_title") || isMenu(player, title, "commands.clan.leave.confirmation_title")) {
                // Every click is cancelled. A lime terracotta in 30 or 21 confirms, a red one in
                // 32 or 23 returns to management, and an arrow in 40 does the same.
                event.setCancelled(true);
                if (event.getCurrentItem() == null) return;
                Material type = event.getCurrentItem().getType();
                int slot = event.getSlot();
                Clan clan = getEffectiveClan(player);
                
                // Deleting needs leader rank or admin view; admins delete by clan object and
                // leaders by name and ID.
                if ((type == Material.LIME_TERRACOTTA) && (slot == 30 || slot == 21)) {
                    if (isMenu(player, title, "commands.clan.delete.confirmation_title")) {
                        if (clan != null && (clan.isLeader(player.getUniqueId()) || plugin.isAdminViewingClan(player.getUniqueId()))) {
                            String clanName = clan.getName();
                            boolean deleted = false;
                            if (plugin.isAdminViewingClan(player.getUniqueId())) {
                                deleted = plugin.getClanManager().deleteClan(clan);
                            } else {
                                deleted = plugin.getClanManager().deleteClan(clanName, player.getUniqueId());
                            }
                            if (deleted) {
                                plugin.setAdminViewingClan(player.getUniqueId(), false);
                                player.closeInventory();
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.clan_deleted"));
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.clan_deleted_title"));
                                player.sendMessage("");
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.clan_deleted_name", "name", clanName));
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.clan_deleted_data"));
                                player.closeInventory();
                            } else {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.delete.failed"));
                                player.closeInventory();
                            }
                        } else {
                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.delete.no_permission"));
                            player.closeInventory();
                        }
                    } else if (isMenu(player, title, "commands.clan.leave.confirmation_title")) {
                        // Leaving needs only an effective clan; leaveClan itself decides whether
                        // it succeeds.
                        if (clan != null) {
                            String clanName = clan.getName();
                            if (plugin.getClanManager().leaveClan(player.getUniqueId())) {
                                player.closeInventory();
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.left_clan"));
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.left_clan_title"));
                                player.sendMessage("");
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.left_clan_name", "name", clanName));
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.left_clan_lost"));
                                player.closeInventory();
                            } else {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.leave.failed"));
                                player.closeInventory();
                            }
                        }
                    }
                } else if ((type == Material.RED_TERRACOTTA) && (slot == 32 || slot == 23)) {
                    if (clan != null) {
                        boolean adminMode = plugin.isAdminViewingClan(player.getUniqueId());
                        ClanManagementMenu managementMenu = new ClanManagementMenu(plugin, player, clan, adminMode);
                        managementMenu.open();
                    } else {
                        player.closeInventory();
                    }
                } else if (type == Material.ARROW && slot == 40) {
                    if (clan != null) {
                        boolean adminMode = plugin.isAdminViewingClan(player.getUniqueId());
                        ClanManagementMenu managementMenu = new ClanManagementMenu(plugin, player, clan, adminMode);
                        managementMenu.open();
                    } else {
                        player.closeInventory();
                    }
                }
            } else if (isMenu(player, title, "menus.ranks_info.title")) {
                // Ranks info is read-only: only the arrow in 40 acts, returning to management or
                // closing.
                event.setCancelled(true);
                if (event.getCurrentItem() != null && event.getCurrentItem().getType() == Material.ARROW && event.getSlot() == 40) {
                    Clan clan = getEffectiveClan(player);
                    if (clan != null) {
                        boolean adminMode = plugin.isAdminViewingClan(player.getUniqueId());
                        ClanManagementMenu managementMenu = new ClanManagementMenu(plugin, player, clan, adminMode);
                        managementMenu.open();
                    } else {
                        player.closeInventory();
                    }
                }
            } else if (isMenu(player, title, "menus.settings.title")) {
                // Players without leader rank, admin view or any settings permission have the
                // click cancelled and the menu closed.
                Clan settingsClan = getEffectiveClan(player);
                if (settingsClan == null || (!settingsClan.isLeader(player.getUniqueId()) && 
                                    !plugin.isAdminViewingClan(player.getUniqueId()) &&
                                    !settingsClan.hasAnySettingsPermission(player.getUniqueId()))) {
                    event.setCancelled(true);
                    player.closeInventory();
                    return;
                }
                int rawSlot = event.getRawSlot();
                int topSize = event.getView().getTopInventory().getSize();
                
                // Clicks in the player's own inventory are allowed, except shift-clicks, which
                // would push items into the menu.
                if (rawSlot >= topSize) {
                    if (event.isShiftClick()) {
                        event.setCancelled(true);
                        return;
                    }
                    return;
                }
                
                event.setCancelled(true);
                if (event.getCurrentItem() == null) return;
                Material type = event.getCurrentItem().getType();
                int slot = event.getSlot();
                
                if (type == Material.ARROW && slot == 40) {
                    boolean adminMode = plugin.isAdminViewingClan(player.getUniqueId());
                    ClanManagementMenu managementMenu = new ClanManagementMenu(plugin, player, settingsClan, adminMode);
                    managementMenu.open();
                    return;
                }
                
                // Slot 13 follows the coat of arms menu's rules, without the cursor pickup case.
                // It needs leader rank, admin view or CHANGE_COAT_OF_ARMS.
                if (slot == 13) {
                    if (!settingsClan.isLeader(player.getUniqueId()) && 
                        !plugin.isAdminViewingClan(player.getUniqueId()) &&
                        !settingsClan.hasPermission(player.getUniqueId(), ClanPermission.CHANGE_COAT_OF_ARMS)) {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.no_permission"));
                        return;
                    }
                    // A shift-click on a real coat hands the stored coat back, keeping it if the
                    // inventory is full, then clears it and reopens settings on the next tick.
                    if (event.getClick().isShiftClick()) {
                        ItemStack current = event.getCurrentItem();
                        if (current != null && current.getType() != Material.AIR && current.getType() != Material.ITEM_FRAME) {
                            ItemStack oldCoat = settingsClan.getCoatOfArms();
                            if (oldCoat != null && oldCoat.getType() != Material.AIR) {
                                HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(cleanItemMeta(oldCoat.clone()));
                                if (!leftover.isEmpty()) return;
                            }
                            plugin.getClanManager().updateClanCoatOfArms(settingsClan, null);
                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.coat_of_arms_deleted"));
                            plugin.getServer().getScheduler().runTask(plugin, () -> {
                                if (player.isOnline()) new ClanSettingsMenu(plugin, player, settingsClan).open();
                            });
                        }
                        return;
                    }
                    ItemStack cursor = event.getCursor();
                    if (cursor != null && cursor.getType() != Material.AIR && cursor.getType() != Material.ITEM_FRAME) {
                        event.setCancelled(true);
                        ItemStack previousCoat = settingsClan.getCoatOfArms();
                        boolean hadCoat = (previousCoat != null && previousCoat.getType() != Material.AIR);
                        ItemStack coatOfArms = cursor.clone();
                        int totalAmount = coatOfArms.getAmount();
                        coatOfArms.setAmount(1);

                        // The old coat must fit in the inventory before the cursor is touched;
                        // otherwise the click stays cancelled and nothing changes.
                        if (hadCoat) {
                            HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(cleanItemMeta(previousCoat.clone()));
                            if (!leftover.isEmpty()) return;
                        }

                        // Example: a cursor with 3 banners leaves 2 on the cursor, and a single
                        // banner empties it.
                        if (totalAmount > 1) {
                            ItemStack remainder = cursor.clone();
                            remainder.setAmount(totalAmount - 1);
                            event.getView().setCursor(remainder);
                        } else {
                            event.getView().setCursor(null);
                        }

                        plugin.getClanManager().updateClanCoatOfArms(settingsClan, cleanItemMeta(coatOfArms));
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.coat_of_arms_updated"));
                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            if (player.isOnline()) new ClanSettingsMenu(plugin, player, settingsClan).open();
                        });
                    }
                    return;
                }
                
                // A lime or red dye in 19 toggles open joining, saves, and reports the new mode.
                // Needs CHANGE_OPEN_CLOSED, leader rank or admin view.
                if (slot == 19 && (type == Material.LIME_DYE || type == Material.RED_DYE)) {
                    if (!settingsClan.isLeader(player.getUniqueId()) && 
                        !plugin.isAdminViewingClan(player.getUniqueId()) &&
                        !settingsClan.hasPermission(player.getUniqueId(), ClanPermission.CHANGE_OPEN_CLOSED)) {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.no_permission"));
                        return;
                    }
                    settingsClan.setOpen(!settingsClan.isOpen());
                    plugin.getDataManager().saveClan(settingsClan);
                    if (settingsClan.isOpen()) {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.settings.access.clan_now_open"));
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.settings.access.players_can_join"));
                    } else {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.settings.access.clan_now_closed"));
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.settings.access.players_must_request"));
                    }
                    ClanSettingsMenu settingsMenu = new ClanSettingsMenu(plugin, player, settingsClan);
                    settingsMenu.open();
                    return;
                }
                
                // The chestplate in 22 opens the armor menu for players with CHANGE_ARMOR, leader
                // rank or admin view.
                if (slot == 22 && type == Material.DIAMOND_CHESTPLATE) {
                    if (!settingsClan.isLeader(player.getUniqueId()) && 
                        !plugin.isAdminViewingClan(player.getUniqueId()) &&
                        !settingsClan.hasPermission(player.getUniqueId(), ClanPermission.CHANGE_ARMOR)) {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.no_permission"));
                        return;
                    }
                    ClanArmorMenu armorMenu = new ClanArmorMenu(plugin, player, settingsClan);
                    armorMenu.open();
                    return;
                }
                
                // The rename dialog is prefilled with the current name. Needs CHANGE_NAME, leader
                // rank or admin view.
                if (slot == 10 && type == Material.NAME_TAG) {
                    if (!settingsClan.isLeader(player.getUniqueId()) && 
                        !plugin.isAdminViewingClan(player.getUniqueId()) &&
                        !settingsClan.hasPermission(player.getUniqueId(), ClanPermission.CHANGE_NAME)) {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.no_permission"));
                        return;
                    }

                    plugin.getDialogManager().showTextInputDialog(
                        player,
                        plugin.getLanguageManager().getString(player, "dialog.rename_title"),
                        plugin.getLanguageManager().getString(player, "dialog.rename_placeholder"),
                        settingsClan.getName(),
                        (input) -> {
                            if (input == null) {
                                plugin.getServer().getScheduler().runTask(plugin, () -> {
                                    new ClanSettingsMenu(plugin, player, settingsClan).open();
                                });
                                return;
                            }
                            // Lengths are counted on the input as typed, untrimmed, and must be 3
                            // to 16 characters.
                            if (input.length() < 3 || input.length() > 16) {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.settings.rename.length_error"));
                                new ClanSettingsMenu(plugin, player, settingsClan).open();
                                return;
                            }
                            if (!plugin.getDataManager().isSafeClanFileName(input)) {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.settings.rename.invalid_name"));
                                new ClanSettingsMenu(plugin, player, settingsClan).open();
                                return;
                            }
                            // Another clan's name is refused. equalsIgnoreCase lets a clan change
                            // only the case of its own name; for example "wolves" for "Wolves"
                            // passes even though getClan finds a clan.
                            if (plugin.getClanManager().getClan(input) != null && !input.equalsIgnoreCase(settingsClan.getName())) {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.settings.rename.exists_error"));
                                new ClanSettingsMenu(plugin, player, settingsClan).open();
                                return;
                            }
                            // The clan object is renamed, the manager's index moves from the old
                            // name to the new, and the clan is saved. An admin editing this clan
                            // has the stored edited name updated, otherwise getEffectiveClan would
                            // lose the clan.
                            String oldName = settingsClan.getName();
                            settingsClan.setName(input);
                            plugin.getClanManager().updateClanName(oldName, input);
                            plugin.getDataManager().saveClan(settingsClan);
                            String adminEditing = plugin.getAdminEditingClanName(player.getUniqueId());
                            if (adminEditing != null && adminEditing.equalsIgnoreCase(oldName)) {
                                plugin.setAdminEditingClanName(player.getUniqueId(), input);
                            }
                            plugin.getHologramManager().updateClanHolograms(settingsClan);
                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.settings.rename.name_changed", "old", oldName, "new", input));
                            new ClanSettingsMenu(plugin, player, settingsClan).open();
                        }
                    );
                    return;
                }
                
                if (slot == 16 && type == Material.BOOK) {
                    event.setCancelled(true);
                    if (!settingsClan.isLeader(player.getUniqueId()) && 
                        !plugin.isAdminViewingClan(player.getUniqueId()) &&
                        !settingsClan.hasPermission(player.getUniqueId(), ClanPermission.CHANGE_TAG)) {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.no_permission"));
                        return;
                    }
                    // The tag is one of ten colour codes. Its index is the first code it starts
                    // with, or 0 if none matches.
                    String currentTag = settingsClan.getTag();
                    String[] colors = {"&f", "&c", "&e", "&a", "&b", "&9", "&6", "&d", "&4", "&8"};
                    int currentIndex = 0;
                    for (int i = 0; i < colors.length; i++) {
                        if (currentTag != null && currentTag.startsWith(colors[i])) {
                            currentIndex = i;
                            break;
                        }
                    }

                    // A right-click moves to the next code, wrapping after the tenth. Example:
                    // "&8" is index 9, and (9 + 1) % 10 = 0 gives "&f". It only sets the tag on
                    // the clan and reopens; any other click saves and refreshes holograms.
                    if (event.getClick() == ClickType.RIGHT) {
                        int nextIndex = (currentIndex + 1) % colors.length;
                        String nextColor = colors[nextIndex];
                        settingsClan.setTag(nextColor);
                        ClanSettingsMenu settingsMenu = new ClanSettingsMenu(plugin, player, settingsClan);
                        settingsMenu.open();
                        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
                    } else {
                        plugin.getDataManager().saveClan(settingsClan);
                        plugin.getHologramManager().updateClanHolograms(settingsClan);
                        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.0f);
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.settings.tag_menu.saved", "tag", settingsClan.getColoredName()));
                        ClanSettingsMenu settingsMenu = new ClanSettingsMenu(plugin, player, settingsClan);
                        settingsMenu.open();
                    }
                    return;
                }
                
                // A sword or shield in 31 toggles friendly fire and saves. Needs CHANGE_PVP,
                // leader rank or admin view.
                if (slot == 31 && (type == Material.DIAMOND_SWORD || type == Material.SHIELD)) {
                    if (!settingsClan.isLeader(player.getUniqueId()) && 
                        !plugin.isAdminViewingClan(player.getUniqueId()) &&
                        !settingsClan.hasPermission(player.getUniqueId(), ClanPermission.CHANGE_PVP)) {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.no_permission"));
                        return;
                    }
                    settingsClan.setFriendlyFireEnabled(!settingsClan.isFriendlyFireEnabled());
                    plugin.getDataManager().saveClan(settingsClan);
                    if (settingsClan.isFriendlyFireEnabled()) {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.settings.pvp.enabled_message"));
                    } else {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.settings.pvp.disabled_message"));
                    }
                    ClanSettingsMenu settingsMenu = new ClanSettingsMenu(plugin, player, settingsClan);
                    settingsMenu.open();
                    return;
                }
                
                // An ender eye or pearl in 25 toggles holograms and saves. Turning them off
                // removes holograms from every online member. Needs TOGGLE_HOLOGRAMS, leader rank
                // or admin view.
                if (slot == 25 && (type == Material.ENDER_EYE || type == Material.ENDER_PEARL)) {
                    if (!settingsClan.isLeader(player.getUniqueId()) && 
                        !plugin.isAdminViewingClan(player.getUniqueId()) &&
                        !settingsClan.hasPermission(player.getUniqueId(), ClanPermission.TOGGLE_HOLOGRAMS)) {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.no_permission"));
                        return;
                    }
                    settingsClan.setHologramsEnabled(!settingsClan.isHologramsEnabled());
                    plugin.getDataManager().saveClan(settingsClan);
                    if (settingsClan.isHologramsEnabled()) {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.settings.holograms.enabled_message"));
                        plugin.getHologramManager().updateClanHolograms(settingsClan);
                    } else {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.settings.holograms.disabled_message"));
                        for (UUID memberUUID : settingsClan.getMembers()) {
                            Player member = Bukkit.getPlayer(memberUUID);
                            if (member != null && member.isOnline()) {
                                plugin.getHologramManager().removeHolograms(member);
                            }
                        }
                    }
                    ClanSettingsMenu settingsMenu = new ClanSettingsMenu(plugin, player, settingsClan);
                    settingsMenu.open();
                    return;
                }
                
            } else if (isMenu(player, title, "menus.clan_management.requests.name")) {
                // Requests need admin view, leader rank or MANAGE_REQUESTS; refusal closes the
                // menu and names the elder rank. An arrow in 40 goes back.
                event.setCancelled(true);
                if (event.getCurrentItem() == null) return;
                Clan requestsClan = getEffectiveClan(player);
                if (requestsClan == null) {
                    player.closeInventory();
                    return;
                }
                
                boolean hasPermissionCheck = plugin.isAdminViewingClan(player.getUniqueId()) ||
                                            requestsClan.isLeader(player.getUniqueId()) ||
                                            requestsClan.hasPermission(player.getUniqueId(), ClanPermission.MANAGE_REQUESTS);
                if (!hasPermissionCheck) {
                    player.closeInventory();
                    String elderRankName = plugin.getLanguageManager().getString(player, "menus.ranks_info.elder.name");
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.no_permission_rank_elder", "rank", elderRankName));
                    return;
                }
                Material type = event.getCurrentItem().getType();
                int slot = event.getSlot();
                if (type == Material.ARROW && slot == 40) {
                    boolean adminMode = plugin.isAdminViewingClan(player.getUniqueId());
                    ClanManagementMenu managementMenu = new ClanManagementMenu(plugin, player, requestsClan, adminMode);
                    managementMenu.open();
                    return;
                }
                // Heads below slot 40 are requests: a left-click accepts and a right-click
                // rejects, with the admin variants in admin view. The menu reopens on the next
                // tick either way.
                if (type == Material.PLAYER_HEAD && slot < 40) {
                    ItemStack item = event.getCurrentItem();
                    if (item.hasItemMeta() && item.getItemMeta() instanceof SkullMeta) {
                        SkullMeta skullMeta = (SkullMeta) item.getItemMeta();
                        if (skullMeta.getOwningPlayer() != null) {
                            UUID requesterId = skullMeta.getOwningPlayer().getUniqueId();
                            ClickType clickType = event.getClick();
                            if (clickType == ClickType.LEFT) {
                                boolean success = false;
                                if (plugin.isAdminViewingClan(player.getUniqueId())) {
                                    success = plugin.getClanManager().acceptJoinRequestAsAdmin(requestsClan, requesterId);
                                } else {
                                    success = plugin.getClanManager().acceptJoinRequest(requestsClan, requesterId, player.getUniqueId());
                                }
                                if (success) {
                                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.request_accepted_title"));
                                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.request_accepted_player", "player", skullMeta.getOwningPlayer().getName()));
                                } else {
                                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.accept.failed"));
                                }
                                plugin.getServer().getScheduler().runTask(plugin, () -> {
                                    ClanRequestsMenu requestsMenu = new ClanRequestsMenu(plugin, player, requestsClan);
                                    requestsMenu.open();
                                });
                            } else if (clickType == ClickType.RIGHT) {
                                boolean success = false;
                                if (plugin.isAdminViewingClan(player.getUniqueId())) {
                                    success = plugin.getClanManager().rejectJoinRequestAsAdmin(requestsClan, requesterId);
                                } else {
                                    success = plugin.getClanManager().rejectJoinRequest(requestsClan, requesterId, player.getUniqueId());
                                }
                                if (success) {
                                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "messages.request_rejected_title"));
                                } else {
                                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "commands.clan.decline.failed"));
                                }
                                plugin.getServer().getScheduler().runTask(plugin, () -> {
                                    ClanRequestsMenu requestsMenu = new ClanRequestsMenu(plugin, player, requestsClan);
                                    requestsMenu.open();
                                });
                            }
                        }
                    }
                }
            } else if (isInvitationsMenu(player, title)) {
                // Needs leader rank, admin view or MANAGE_INVITATIONS. A pearl in 20 or 21 opens
                // invite page 1, a map in 23 or 24 opens the sent invitations, and an arrow in 40
                // or 49 goes back.
                event.setCancelled(true);
                if (event.getCurrentItem() == null) return;
                Clan clan = getEffectiveClan(player);
                if (clan == null) {
                    player.closeInventory();
                    return;
                }
                
                if (!clan.isLeader(player.getUniqueId()) && 
                    !plugin.isAdminViewingClan(player.getUniqueId()) &&
                    !clan.hasPermission(player.getUniqueId(), ClanPermission.MANAGE_INVITATIONS)) {
                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.no_permission"));
                    player.closeInventory();
                    return;
                }
                
                Material type = event.getCurrentItem().getType();
                int slot = event.getSlot();
                
                if (type == Material.ENDER_PEARL && (slot == 21 || slot == 20)) {
                    InvitePlayerMenu invitePlayerMenu = new InvitePlayerMenu(plugin, player, clan, 1);
                    invitePlayerMenu.open();
                    return;
                } else if (type == Material.MAP && (slot == 23 || slot == 24)) {
                    ActiveInvitationsMenu activeInvitationsMenu = new ActiveInvitationsMenu(plugin, player, clan);
                    activeInvitationsMenu.open();
                    return;
                } else if (type == Material.ARROW && (slot == 40 || slot == 49)) {
                    boolean adminMode = plugin.isAdminViewingClan(player.getUniqueId());
                    ClanManagementMenu managementMenu = new ClanManagementMenu(plugin, player, clan, adminMode);
                    managementMenu.open();
                    return;
                }
            } else if (isInvitePlayerMenu(player, title)) {
                event.setCancelled(true);
                if (event.getCurrentItem() == null) return;
                Clan inviteClan = getEffectiveClan(player);
                if (inviteClan == null) {
                    player.closeInventory();
                    return;
                }
                
                // This menu's pages are 1-based, unlike the clan and member lists: the parsed
                // number is used as is, with 1 as the fallback.
                int pageNumber = 1;
                String pagePrefix = plugin.getLanguageManager().getString(player, "general.page_prefix");
                if (pagePrefix != null && !pagePrefix.isEmpty() && title.contains(pagePrefix)) {
                    try {
                        String pageStr = title.substring(title.indexOf(pagePrefix) + pagePrefix.length(), title.indexOf(")"));
                        pageNumber = Integer.parseInt(pageStr.trim());
                    } catch (Exception e) {
                        pageNumber = 1;
                    }
                }
                final int currentPage = pageNumber;
                
                Material type = event.getCurrentItem().getType();
                int slot = event.getSlot();
                

                // 28 candidate slots over four rows, including 40. A head there is a candidate,
                // while an arrow in 40 is the back button.
                int[] allowedSlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};
                boolean isPlayerSlot = false;
                for (int allowedSlot : allowedSlots) {
                    if (slot == allowedSlot) {
                        isPlayerSlot = true;
                        break;
                    }
                }
                
                if (isPlayerSlot && type == Material.PLAYER_HEAD) {
                    ItemStack item = event.getCurrentItem();
                    if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                        String playerName = null;
                        ItemMeta meta = item.getItemMeta();
                        if (meta != null) {
                            // The invitee's name is read from the head's PersistentDataContainer
                            // key, then from the skull owner.
                            playerName = meta.getPersistentDataContainer().get(InvitePlayerMenu.PLAYER_NAME_KEY, PersistentDataType.STRING);
                            if (playerName == null && meta instanceof SkullMeta skullMeta) {
                                if (skullMeta.getOwningPlayer() != null && skullMeta.getOwningPlayer().getName() != null) {
                                    playerName = skullMeta.getOwningPlayer().getName();
                                }
                            }
                        }
                        // The last fallback strips colours and skips leading non-letter, non-digit
                        // characters. Example: "● Player1" gives "Player1".
                        if ((playerName == null || playerName.isEmpty())) {
                            String cleaned = ColorUtil.stripColorCodes(item.getItemMeta().getDisplayName());
                            int nameStart=0;
                            while (nameStart<cleaned.length() && !Character.isLetterOrDigit(cleaned.charAt(nameStart))) nameStart++;
                            playerName = cleaned.substring(nameStart).trim();
                        }
                        Player targetPlayer = playerName != null ? plugin.getServer().getPlayer(playerName) : null;
                        plugin.getLogger().info("[InviteDebug] resolved name='" + playerName + "', online="+ (targetPlayer != null) + ", adminMode=" + plugin.isAdminViewingClan(player.getUniqueId()) + ", clan=" + (inviteClan != null ? inviteClan.getName() : "null"));
                        
                        // Only online players can be invited. Those already in a clan or already
                        // invited get a message, and the menu reopens on the same page.
                        if (targetPlayer != null && targetPlayer.isOnline()) {
                            UUID targetId = targetPlayer.getUniqueId();
                            Clan targetClan = plugin.getClanManager().getPlayerClan(targetId);
                            if (targetClan != null) {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "invite_messages.player_already_in_clan"));
                                InvitePlayerMenu invitePlayerMenu = new InvitePlayerMenu(plugin, player, inviteClan, currentPage);
                                invitePlayerMenu.open();
                                return;
                            }
                            if (inviteClan.hasInvitation(targetId)) {
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "invite_messages.player_already_invited"));
                                InvitePlayerMenu invitePlayerMenu = new InvitePlayerMenu(plugin, player, inviteClan, currentPage);
                                invitePlayerMenu.open();
                                return;
                            }
                            boolean success;
                            // Admins invite on behalf of the edited clan; members invite through
                            // their own clan.
                            if (plugin.isAdminViewingClan(player.getUniqueId())) {
                                success = plugin.getClanManager().invitePlayerToClan(inviteClan, player.getUniqueId(), targetId);
                            } else {
                                success = plugin.getClanManager().invitePlayer(player.getUniqueId(), targetId);
                            }
                            if (success) {
                                plugin.getLogger().info("[InviteDebug] invite SENT to " + targetPlayer.getName() + " for clan " + inviteClan.getName());
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "invite_messages.invite_sent", "player", targetPlayer.getName()));
                                // On success the invitee receives clickable invite messages naming
                                // the inviter and the clan.
                                ClanCommand.sendClickableInviteMessages(plugin, targetPlayer, player.getName(), inviteClan);
                            } else {
                                plugin.getLogger().info("[InviteDebug] invite FAILED: inClan=" + (plugin.getClanManager().getPlayerClan(targetId)!=null) + ", alreadyInvited=" + inviteClan.hasInvitation(targetId) + ", members="+inviteClan.getTotalMembers()+", max="+plugin.getLevelManager().getMaxMembers(inviteClan.getLevel()));
                                player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "invite_messages.invite_failed"));
                            }
                            InvitePlayerMenu invitePlayerMenu = new InvitePlayerMenu(plugin, player, inviteClan, currentPage);
                            invitePlayerMenu.open();
                        } else {
                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "invite_messages.player_not_online"));
                            InvitePlayerMenu invitePlayerMenu = new InvitePlayerMenu(plugin, player, inviteClan, currentPage);
                            invitePlayerMenu.open();
                        }
                    }
                } else if (type == Material.ARROW && (slot == 40 || slot == 49)) {
                    // An arrow in 40 or 49 returns to the invitations hub; arrows in 36 or 45 go
                    // one page down but not below 1, and arrows in 44 or 53 go one page up.
                    InvitationsMenu invitationsMenu = new InvitationsMenu(plugin, player, inviteClan);
                    invitationsMenu.open();
                    return;
                } else if (type == Material.ARROW && (slot == 36 || slot == 45)) {
                    if (currentPage > 1) {
                        InvitePlayerMenu invitePlayerMenu = new InvitePlayerMenu(plugin, player, inviteClan, currentPage - 1);
                        invitePlayerMenu.open();
                    }
                    return;
                } else if (type == Material.ARROW && (slot == 44 || slot == 53)) {
                    InvitePlayerMenu invitePlayerMenu = new InvitePlayerMenu(plugin, player, inviteClan, currentPage + 1);
                    invitePlayerMenu.open();
                    return;
                }
            } else if (isActiveInvitationsMenu(player, title)) {
                // Clicking a head below slot 40 withdraws that invitation through
                // declineInvitation for the invitee and this clan, then the list reopens on the
                // next tick.
                event.setCancelled(true);
                if (event.getCurrentItem() == null) return;
                Clan activeInvitesClan = getEffectiveClan(player);
                if (activeInvitesClan == null) {
                    player.closeInventory();
                    return;
                }
                
                Material type = event.getCurrentItem().getType();
                int slot = event.getSlot();
                
                if (type == Material.PLAYER_HEAD && slot < 40) {
                    ItemStack item = event.getCurrentItem();
                    if (item.hasItemMeta() && item.getItemMeta() instanceof SkullMeta) {
                        SkullMeta skullMeta = (SkullMeta) item.getItemMeta();
                        if (skullMeta.getOwningPlayer() != null) {
                            UUID invitedId = skullMeta.getOwningPlayer().getUniqueId();
                            plugin.getClanManager().declineInvitation(invitedId, activeInvitesClan.getName());
                            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "invite_messages.invite_cancelled", "player", skullMeta.getOwningPlayer().getName()));
                            plugin.getServer().getScheduler().runTask(plugin, () -> {
                                ActiveInvitationsMenu activeInvitationsMenu = new ActiveInvitationsMenu(plugin, player, activeInvitesClan);
                                activeInvitationsMenu.open();
                            });
                        }
                    }
                } else if (type == Material.ARROW && (slot == 40 || slot == 49)) {
                    InvitationsMenu invitationsMenu = new InvitationsMenu(plugin, player, activeInvitesClan);
                    invitationsMenu.open();
                    return;
                }
            } else if (isMyInvitationsMenu(player, title)) {
                // Heads in slots 10 to 34 are invitations. The clan is found by its colour-free
                // display name, then by comparing coloured and plain names.
                event.setCancelled(true);
                if (event.getCurrentItem() == null) return;
                Material type = event.getCurrentItem().getType();
                int slot = event.getSlot();
                
                if (slot >= 10 && slot <= 34 && type == Material.PLAYER_HEAD) {
                    ItemStack item = event.getCurrentItem();
                    if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                        String displayName = item.getItemMeta().getDisplayName();
                        String clanName = ChatColor.stripColor(displayName);
                        Clan targetClan = plugin.getClanManager().getClan(clanName);
                        if (targetClan == null) {
                            for (Clan clan : plugin.getClanManager().getAllClans()) {
                                if (clan.getColoredName().equals(displayName) || clan.getPlainName().equals(clanName)) {
                                    targetClan = clan;
                                    break;
                                }
                            }
                        }
                        
                        if (targetClan != null) {
                            ClickType clickType = event.getClick();
                            // A left-click accepts, then cancels the player's other invitations
                            // and closes. A right-click declines and reopens the list on the next
                            // tick.
                            if (clickType == ClickType.LEFT) {
                                boolean success = plugin.getClanManager().acceptInvitation(player.getUniqueId(), targetClan.getName());
                                if (success) {
                                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "invite_messages.invite_accepted", "clan", targetClan.getColoredName()));
                                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "invite_messages.invite_welcome"));
                                    plugin.getClanManager().cancelAllPlayerInvitations(player.getUniqueId());
                                    player.closeInventory();
                                } else {
                                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "invite_messages.invite_accept_failed"));
                                }
                            } else if (clickType == ClickType.RIGHT) {
                                boolean success = plugin.getClanManager().declineInvitation(player.getUniqueId(), targetClan.getName());
                                if (success) {
                                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "invite_messages.invite_declined", "clan", targetClan.getColoredName()));
                                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                                        MyInvitationsMenu myInvitationsMenu = new MyInvitationsMenu(plugin, player);
                                        myInvitationsMenu.open();
                                    });
                                } else {
                                    player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "invite_messages.invite_decline_failed"));
                                }
                            }
                        }
                    }
                } else if (type == Material.ARROW && slot == 40) {
                    ClanListMenu clanListMenu = new ClanListMenu(plugin, player);
                    clanListMenu.open();
                    return;
                }
            } else if (isMenu(player, title, "menus.settings.armor.name")) {
                // Clicks in the player's own inventory pass through so armor can be picked up.
                // Menu clicks need a clan and leader rank, CHANGE_ARMOR or admin view.
                int topInventorySize = event.getView().getTopInventory().getSize();
                int rawSlot = event.getRawSlot();
                boolean isTopInventory = rawSlot < topInventorySize;
                
                if (!isTopInventory) {

                    return;
                }
                
                Clan clan = getEffectiveClan(player);
                if (clan == null) {
                    event.setCancelled(true);
                    return;
                }
                
                if (!clan.isLeader(player.getUniqueId()) && 
                    !clan.hasPermission(player.getUniqueId(), ClanPermission.CHANGE_ARMOR) &&
                    !plugin.isAdminViewingClan(player.getUniqueId())) {
                    event.setCancelled(true);
                    return;
                }
                
                Material type = event.getCurrentItem() != null ? event.getCurrentItem().getType() : Material.AIR;
                int slot = event.getSlot();
                
                if (type == Material.ARROW && slot == 40) {
                    event.setCancelled(true);
                    ClanSettingsMenu settingsMenu = new ClanSettingsMenu(plugin, player, clan);
                    settingsMenu.open();
                    return;
                }
                
                // A dye in 31 toggles clan armor, saves, and asks the armor listener to update it.
                if ((type == Material.LIME_DYE || type == Material.RED_DYE) && slot == 31) {
                    event.setCancelled(true);
                    clan.setArmorEnabled(!clan.isArmorEnabled());
                    plugin.getDataManager().saveClan(clan);
                    plugin.getClanArmorListener().updateClanArmor(clan);
                    
                    if (clan.isArmorEnabled()) {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.settings.armor.enabled_message"));
                    } else {
                        player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.settings.armor.disabled_message"));
                        // Clan mates keep the last clan armor they were sent until they get the real gear
                        for (UUID memberId : clan.getMembers()) {
                            Player member = plugin.getServer().getPlayer(memberId);
                            // Each ordered pair of distinct online members gets the wearer's real
                            // gear sent to the viewer; three online members make six calls.
                            for (UUID viewerId : clan.getMembers()) {
                                Player viewer = plugin.getServer().getPlayer(viewerId);
                                if (member != null && viewer != null && member != viewer) {
                                    plugin.getClanArmorListener().sendRealEquipment(member, viewer);
                                }
                            }
                        }
                    }
                    
                    ClanArmorMenu armorMenu = new ClanArmorMenu(plugin, player, clan);
                    armorMenu.open();
                    return;
                }
                
                // The armor slots are 20 to 24. A shift-click on a real piece returns the stored
                // piece, or refuses if the inventory is full, then clears the slot. The save runs
                // on the next tick.
                Set<Integer> armorSlots = Set.of(20, 21, 22, 23, 24);
                if (armorSlots.contains(slot)) {
                    ItemStack cursor = event.getCursor();
                    ItemStack current = event.getCurrentItem();
                    boolean isPlaceholder = current != null && current.getType() == Material.GRAY_STAINED_GLASS_PANE;

                    if (event.getClick().isShiftClick() && !isPlaceholder && current != null && current.getType() != Material.AIR) {
                        ItemStack oldArmor = getClanArmorBySlot(clan, slot);
                        if (oldArmor != null && oldArmor.getType() != Material.AIR) {
                            HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(cleanItemMeta(oldArmor.clone()));
                            if (!leftover.isEmpty()) { event.setCancelled(true); return; }
                        }
                        event.getView().getTopInventory().setItem(slot, null);
                        event.setCancelled(true);
                        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                            if (!player.isOnline() || player.getOpenInventory() == null ||
                                !isMenu(player, player.getOpenInventory().getTitle(), "menus.settings.armor.name")) return;
                            saveArmorFromMenu(player, clan);
                        }, 1L);
                        return;
                    }

                    // Placing: a real piece already in the slot is returned first. The whole
                    // cursor stack goes into the slot, the cursor is emptied, and the menu is
                    // saved on the next tick.
                    if (cursor != null && cursor.getType() != Material.AIR && cursor.getType() != Material.GRAY_STAINED_GLASS_PANE) {
                        if (!isPlaceholder && current != null && current.getType() != Material.AIR) {
                            ItemStack oldArmor = getClanArmorBySlot(clan, slot);
                            if (oldArmor != null && oldArmor.getType() != Material.AIR) {
                                HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(cleanItemMeta(oldArmor.clone()));
                                if (!leftover.isEmpty()) { event.setCancelled(true); return; }
                            }
                        }
                        event.getView().getTopInventory().setItem(slot, cursor.clone());
                        event.getView().setCursor(null);
                        event.setCancelled(true);
                        // The save is skipped if the armor menu closed meanwhile, because
                        // saveArmorFromMenu reads the player's currently open inventory.
                        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                            if (!player.isOnline() || player.getOpenInventory() == null ||
                                !isMenu(player, player.getOpenInventory().getTitle(), "menus.settings.armor.name")) return;
                            saveArmorFromMenu(player, clan);
                        }, 1L);
                        return;
                    }
                    event.setCancelled(true);
                    return;
                }

                // Every other armor menu slot is inert.
                event.setCancelled(true);
                return;
            }
        }
    }
    
    /**
     * Reads slots 20–24 of the open menu and stores each real item as a clan piece without name or
     * lore. Empty or pane slots clear their piece. It then saves, tells non-members, updates
     * member armor, and reopens so placeholders reappear. Callers must make sure the armor menu is
     * still open.
     */
    private void saveArmorFromMenu(Player player, Clan clan) {
        ItemStack helmet = player.getOpenInventory().getTopInventory().getItem(20);
        ItemStack chestplate = player.getOpenInventory().getTopInventory().getItem(21);
        ItemStack leggings = player.getOpenInventory().getTopInventory().getItem(22);
        ItemStack boots = player.getOpenInventory().getTopInventory().getItem(23);
        ItemStack offhand = player.getOpenInventory().getTopInventory().getItem(24);

        if (helmet != null && helmet.getType() != Material.AIR && helmet.getType() != Material.GRAY_STAINED_GLASS_PANE)
            clan.setClanHelmet(cleanItemMeta(helmet.clone()));
        else clan.setClanHelmet(null);

        if (chestplate != null && chestplate.getType() != Material.AIR && chestplate.getType() != Material.GRAY_STAINED_GLASS_PANE)
            clan.setClanChestplate(cleanItemMeta(chestplate.clone()));
        else clan.setClanChestplate(null);

        if (leggings != null && leggings.getType() != Material.AIR && leggings.getType() != Material.GRAY_STAINED_GLASS_PANE)
            clan.setClanLeggings(cleanItemMeta(leggings.clone()));
        else clan.setClanLeggings(null);

        if (boots != null && boots.getType() != Material.AIR && boots.getType() != Material.GRAY_STAINED_GLASS_PANE)
            clan.setClanBoots(cleanItemMeta(boots.clone()));
        else clan.setClanBoots(null);

        if (offhand != null && offhand.getType() != Material.AIR && offhand.getType() != Material.GRAY_STAINED_GLASS_PANE)
            clan.setClanOffhand(cleanItemMeta(offhand.clone()));
        else clan.setClanOffhand(null);

        plugin.getDataManager().saveClan(clan);
        if (!clan.isMember(player.getUniqueId())) {
            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "inventory.armor_updated"));
        }
        plugin.getClanArmorListener().updateClanArmor(clan);
        new ClanArmorMenu(plugin, player, clan).open();
    }

    /**
     * Maps menu slots 20–24 to helmet, chestplate, leggings, boots and offhand; any other slot
     * gives null.
     */
    private ItemStack getClanArmorBySlot(Clan clan, int slot) {
        switch (slot) {
            case 20: return clan.getClanHelmet();
            case 21: return clan.getClanChestplate();
            case 22: return clan.getClanLeggings();
            case 23: return clan.getClanBoots();
            case 24: return clan.getClanOffhand();
            default: return null;
        }
    }
    
    /**
     * Strips display name and lore in place and returns the same stack, so callers pass a clone
     * when the original must keep its look. Items with no meta, such as air, come back unchanged.
     */
    private ItemStack cleanItemMeta(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(null);
            meta.setLore(null);
            item.setItemMeta(meta);
        }
        return item;
    }
    
    /**
     * Builds the item frame shown in an empty coat slot. The coat handlers treat ITEM_FRAME as "no
     * coat", so this item is never stored.
     */
    private ItemStack createCoatPlaceholder(Player player) {
        ItemStack placeholder = new ItemStack(Material.ITEM_FRAME);
        ItemMeta meta = placeholder.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.coat_of_arms.name_display"));
            List<String> lore = new ArrayList<>();
            lore.add(plugin.getLanguageManager().getString(player, "menus.settings.coat_of_arms.not_set"));
            lore.add("");
            lore.add(plugin.getLanguageManager().getString(player, "menus.settings.coat_of_arms.drag_to_set"));
            lore.add(plugin.getLanguageManager().getString(player, "menus.settings.coat_of_arms.drag_to_set_description"));
            meta.setLore(lore);
            placeholder.setItemMeta(meta);
        }
        return placeholder;
    }
    
    /**
     * Invitation menus need nothing on close. For storage, the registered clan, or else the
     * effective clan, is passed to the plugin with the closing inventory.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        Player player = (Player) event.getPlayer();
        String title = event.getView().getTitle();
        
        if (isInvitationsMenu(player, title) || isInvitePlayerMenu(player, title) || isActiveInvitationsMenu(player, title)) {

            return;
        }

        if (isStorageView(player, title, event.getView().getTopInventory())) {
            Clan clan = plugin.getClanOfStorage(event.getView().getTopInventory());
            if (clan == null) clan = getEffectiveClan(player);
            if (clan != null) {
                plugin.handleClanStorageClose(clan, event.getView().getTopInventory());
            }
            return;
        }
    }

    /**
     * Storage fallback used by resolveStorageClan; it returns the effective clan, or null.
     */
    private Clan getClanForStorage(Player player) {
        Clan clan = getEffectiveClan(player);
        if (clan != null) {
            return clan;
        }
        return null;
    }

    /**
     * Colours text through ColorUtil; null input returns null without calling it.
     */
    private String colorize(String text) {
        if (text == null) return null;
        return ColorUtil.colorize(text);
    }

    /**
     * Stores the view's top inventory as the clan's storage and saves it. A null clan or view does
     * nothing.
     */
    private void saveStorageInventory(Player player, InventoryView view, Clan clan) {
        if (clan == null || view == null) return;
        ItemStack[] contents = view.getTopInventory().getContents();
        // slot 40 holds the back button, not a stored item
        if (contents.length > 40) {
            contents[40] = null;
        }
        clan.setStorageContents(contents);
        plugin.getDataManager().saveClan(clan);

    }

}
