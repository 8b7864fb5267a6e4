/*
 * Builds a 54-slot inventory for one target member of a clan. It shows every clan permission as
 * enabled or disabled, a priority item at slot 34 and a back button at slot 40. setupItems places
 * ClanPermission.values() in declaration order onto PERM_SLOTS, and getPermissionForSlot reverses
 * that same mapping for click handling, so the two must change together. open() records the target
 * member and the members page on the plugin, keyed by the viewer's UUID, before the inventory is
 * shown.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;
import com.valnelix.models.ClanPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PermissionsMenu extends GUIMenu {

    private final ValneLix plugin;
    private final Clan clan;
    private final UUID targetMemberId;
    /**
     * Not used for rendering; it is handed to the plugin in open() and exposed through
     * getMembersPage.
     */
    private final int membersPage;

    // Permission item slots (10-16, 19-25, 28-33); slot 34 holds the priority item
    private static final int[] PERM_SLOTS = {
        10, 11, 12, 13, 14, 15, 16,
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33
    };
    private static final int PRIORITY_SLOT = 34;

    public PermissionsMenu(ValneLix plugin, Player player, Clan clan, UUID targetMemberId, int membersPage) {
        // The title comes from a static helper because the super call has to run before any
        // instance field is assigned.
        super(plugin, player, 54, buildTitle(plugin, clan, targetMemberId, player));
        this.plugin = plugin;
        this.clan = clan;
        this.targetMemberId = targetMemberId;
        this.membersPage = membersPage;
    }

    private static String buildTitle(ValneLix plugin, Clan clan, UUID targetId, Player player) {
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetId);
        // An offline player the server has never seen can have a null name, so the title falls
        // back to "?".
        String name = target.getName() != null ? target.getName() : "?";
        return plugin.getLanguageManager().getString(player, "menus.permissions.title",
                "player", name);
    }

    @Override
    public void setupItems() {
        Set<ClanPermission> memberPerms = clan.getPermissionsFor(targetMemberId);

        // Permission items
        ClanPermission[] allPerms = ClanPermission.values();
        // The loop is bounded by both arrays. If there are more than 20 permissions, the extras
        // get no slot. If there are fewer, the unused slots are left for fillEmptySlots.
        for (int i = 0; i < allPerms.length && i < PERM_SLOTS.length; i++) {
            ClanPermission perm = allPerms[i];
            boolean enabled = memberPerms.contains(perm);
            inventory.setItem(PERM_SLOTS[i], buildPermItem(perm, enabled));
        }

        // Priority item
        inventory.setItem(PRIORITY_SLOT, buildPriorityItem());

        // Back button
        ItemStack backItem = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&',
            plugin.getLanguageManager().getString(player, "menus.permissions.back_button")));
        List<String> backLore = new ArrayList<>();
        backLore.add(getLang("general.separator_lore"));
        backLore.add(ChatColor.translateAlternateColorCodes('&',
            plugin.getLanguageManager().getString(player, "menus.permissions.back_description")));
        backLore.add(getLang("general.separator_lore"));
        backMeta.setLore(backLore);
        backItem.setItemMeta(backMeta);
        inventory.setItem(40, backItem);

        // Runs last so that only the slots not already set above receive filler.
        MenuHelper.fillEmptySlots(inventory);
    }

    private ItemStack buildPermItem(ClanPermission perm, boolean enabled) {
        // Use the permission's own icon
        ItemStack item = new ItemStack(perm.getIcon());
        ItemMeta meta = item.getItemMeta();

        // The name and description use the key-only lookup, while the status, priority and back
        // texts pass the viewer to getString.
        String permName = plugin.getLanguageManager().getString(perm.getLangNameKey());
        String status = enabled
                ? plugin.getLanguageManager().getString(player, "menus.permissions.status_enabled")
                : plugin.getLanguageManager().getString(player, "menus.permissions.status_disabled");

        // The name is green (§a) when the member holds the permission and red (§c) when not.
        meta.setDisplayName((enabled ? "§a" : "§c") + permName);

        List<String> lore = new ArrayList<>();
        lore.add(getLang("general.separator_lore"));
        String desc = plugin.getLanguageManager().getString(perm.getLangDescKey());
        lore.add("§7" + desc);
        lore.add("");
        lore.add(plugin.getLanguageManager().getString(player, "menus.permissions.current_status") + " " + status);
        lore.add("");
        lore.add(plugin.getLanguageManager().getString(player, "menus.permissions.click_to_toggle"));
        lore.add(getLang("general.separator_lore"));

        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildPriorityItem() {
        int priority = clan.getPriorityFor(targetMemberId);
        ItemStack item = new ItemStack(Material.EXPERIENCE_BOTTLE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&',
            plugin.getLanguageManager().getString(player, "menus.permissions.priority_title")));

        List<String> lore = new ArrayList<>();
        lore.add(getLang("general.separator_lore"));
        lore.add(plugin.getLanguageManager().getString(player, "menus.permissions.priority_description"));
        lore.add("");
        lore.add(plugin.getLanguageManager().getString(player, "menus.permissions.priority_current",
            "priority", String.valueOf(priority)));
        lore.add("");
        lore.add(plugin.getLanguageManager().getString(player, "menus.permissions.priority_click"));
        lore.add(getLang("general.separator_lore"));

        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    // Getters
    public UUID getTargetMemberId() { return targetMemberId; }

    @Override
    public void open() {
        // Both values are stored per viewer UUID before super.open(), so later lookups by that
        // UUID find which member and which members page this menu belongs to.
        plugin.setPermissionsMenuTarget(player.getUniqueId(), targetMemberId);
        plugin.setPermissionsMenuPage(player.getUniqueId(), membersPage);
        super.open();
    }

    public int getMembersPage() { return membersPage; }
    public Clan getClan() { return clan; }

    /**
     * Scans linearly for the slot and maps its index into values(). For example, slot 19 is index
     * 7, which gives values()[7]. It returns null for any slot outside PERM_SLOTS, such as 34 or
     * 40, and for an index past the last permission.
     */
    public ClanPermission getPermissionForSlot(int slot) {
        for (int i = 0; i < PERM_SLOTS.length; i++) {
            if (PERM_SLOTS[i] == slot) {
                ClanPermission[] allPerms = ClanPermission.values();
                if (i < allPerms.length) return allPerms[i];
            }
        }
        return null;
    }

    public static int getPrioritySlot() { return PRIORITY_SLOT; }
}
