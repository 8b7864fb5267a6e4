/*
 * Builds a 54-slot clan treasury screen for one player. setupItems first resolves which clan to
 * show: the clan passed in at construction, or, when none was given, the viewer's own clan looked
 * up by UUID at that moment. It then places a deposit item, a balance readout, a withdraw control
 * whose look depends on the viewer's rights and a back arrow, and finally fills the remaining
 * slots. All visible text is fetched from the language manager for the viewing player, so the
 * balance and the access state reflect the moment setupItems runs.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;
import com.valnelix.models.ClanPermission;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TreasuryMenu extends GUIMenu {

    private final ValneLix plugin;
    /**
     * Clan chosen by the caller, for example when an admin opens another clan's treasury; null
     * means setupItems resolves the viewer's own clan instead.
     */
    private final Clan contextClan;

    public TreasuryMenu(ValneLix plugin, Player player) {
        // Delegates with a null context clan, so this constructor always shows the viewer's own
        // clan.
        this(plugin, player, null);
    }

    public TreasuryMenu(ValneLix plugin, Player player, Clan contextClan) {
        // The 54 passed up is the inventory size, six rows of nine. In that grid slots 20, 22 and
        // 24 sit in the third row two columns apart with 22 centred, and slot 40 is centred in the
        // fifth row.
        super(plugin, player, 54, plugin.getLanguageManager().getString(player, "menus.treasury.title"));
        this.plugin = plugin;
        this.contextClan = contextClan;
    }

    @Override
    public void setupItems() {
        // Use context clan if provided, otherwise use player's clan
        Clan clan = contextClan != null ? contextClan : plugin.getClanManager().getPlayerClan(player.getUniqueId());

        // Without a clan there is nothing to show, so the inventory is closed and setupItems
        // returns before any item is placed or the empty slots are filled.
        if (clan == null) {
            player.closeInventory();
            player.sendMessage(plugin.getLanguageManager().getStringForSender(player, "menus.treasury.not_in_clan"));
            return;
        }

        // Deposit
        ItemStack depositItem = new ItemStack(Material.EMERALD_BLOCK);
        // Changes made to the meta only take effect once it is written back with setItemMeta, so
        // each item follows the same get, edit, set order.
        ItemMeta depositMeta = depositItem.getItemMeta();
        depositMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.treasury.deposit.name_display"));
        List<String> depositLore = new ArrayList<>();
        depositLore.add(getLang("general.separator_lore"));
        depositLore.add(plugin.getLanguageManager().getString(player, "menus.treasury.deposit.description"));
        depositLore.add(plugin.getLanguageManager().getString(player, "menus.treasury.deposit.description2"));
        depositLore.add("");
        depositLore.add(plugin.getLanguageManager().getString(player, "menus.treasury.deposit.available_label"));
        depositLore.add("");
        depositLore.add(plugin.getLanguageManager().getString(player, "menus.treasury.click_to_deposit"));
        depositLore.add(getLang("general.separator_lore"));
        depositMeta.setLore(depositLore);
        depositItem.setItemMeta(depositMeta);
        inventory.setItem(20, depositItem);

        // Balance
        ItemStack balanceItem = new ItemStack(Material.GOLD_BLOCK);
        ItemMeta balanceMeta = balanceItem.getItemMeta();
        balanceMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.treasury.balance.name_display"));
        List<String> balanceLore = new ArrayList<>();
        balanceLore.add(getLang("general.separator_lore"));
        balanceLore.add(plugin.getLanguageManager().getString(player, "menus.treasury.balance.current_label"));
        // The balance is formatted to two decimals before filling the 'balance' placeholder, e.g.
        // 1234.5 becomes 1234.50. String.format uses the default locale, so the decimal separator
        // can be a comma on some systems.
        balanceLore.add(plugin.getLanguageManager().getString(player, "menus.treasury.balance.balance_amount", "balance", String.format("%.2f", clan.getBalance())));
        balanceLore.add("");
        balanceLore.add(plugin.getLanguageManager().getString(player, "menus.treasury.balance.description"));
        balanceLore.add(plugin.getLanguageManager().getString(player, "menus.treasury.balance.description2"));
        balanceLore.add(getLang("general.separator_lore"));
        balanceMeta.setLore(balanceLore);
        balanceItem.setItemMeta(balanceMeta);
        inventory.setItem(22, balanceItem);

        // Withdraw (only for viewing admins, the leader or members with TREASURY_WITHDRAW permission)
        boolean canWithdraw = plugin.isAdminViewingClan(player.getUniqueId()) ||
                clan.isLeader(player.getUniqueId()) ||
                clan.hasPermission(player.getUniqueId(), ClanPermission.TREASURY_WITHDRAW);

        // Any one of three checks grants access: an admin viewing the clan, the clan leader, or a
        // member holding TREASURY_WITHDRAW. The || chain short-circuits, so later checks are
        // skipped once one passes.
        if (canWithdraw) {
            ItemStack withdrawItem = new ItemStack(Material.REDSTONE_BLOCK);
            ItemMeta withdrawMeta = withdrawItem.getItemMeta();
            withdrawMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.treasury.withdraw.name_display"));
            List<String> withdrawLore = new ArrayList<>();
            withdrawLore.add(getLang("general.separator_lore"));
            withdrawLore.add(plugin.getLanguageManager().getString(player, "menus.treasury.withdraw.description"));
            withdrawLore.add(plugin.getLanguageManager().getString(player, "menus.treasury.withdraw.description2"));
            withdrawLore.add("");
            withdrawLore.add(plugin.getLanguageManager().getString(player, "menus.treasury.withdraw.required_label"));
            withdrawLore.add(plugin.getLanguageManager().getString(player, "menus.treasury.withdraw.has_access"));
            withdrawLore.add("");
            withdrawLore.add(plugin.getLanguageManager().getString(player, "menus.treasury.click_to_withdraw"));
            withdrawLore.add(getLang("general.separator_lore"));
            withdrawMeta.setLore(withdrawLore);
            withdrawItem.setItemMeta(withdrawMeta);
            // Only viewers who passed the access check get this item and its click prompt in slot
            // 24.
            inventory.setItem(24, withdrawItem);
        } else {
            // Locked message for players without permission
            ItemStack lockedItem = new ItemStack(Material.RED_STAINED_GLASS_PANE);
            ItemMeta lockedMeta = lockedItem.getItemMeta();
            lockedMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.treasury.withdraw.locked_name"));
            List<String> lockedLore = new ArrayList<>();
            lockedLore.add(getLang("general.separator_lore"));
            lockedLore.add(plugin.getLanguageManager().getString(player, "menus.treasury.withdraw.locked_description"));
            lockedLore.add("");
            lockedLore.add(plugin.getLanguageManager().getString(player, "menus.treasury.withdraw.locked_required"));
            lockedMeta.setLore(lockedLore);
            lockedItem.setItemMeta(lockedMeta);
            // The locked pane takes the same slot 24 as the withdraw button, so the layout is
            // identical for every viewer and only the item and its text change; it carries no
            // click prompt.
            inventory.setItem(24, lockedItem);
        }

        // Back button
        ItemStack backItem = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.treasury.back_button"));
        List<String> backLore = new ArrayList<>();
        backLore.add(getLang("general.separator_lore"));
        backLore.add(plugin.getLanguageManager().getString(player, "menus.treasury.back"));
        backLore.add(getLang("general.separator_lore"));
        backMeta.setLore(backLore);
        backItem.setItemMeta(backMeta);
        // The back arrow sits centred below the three action items.
        inventory.setItem(40, backItem);

        // Fill empty slots
        MenuHelper.fillEmptySlots(inventory);
    }
}
