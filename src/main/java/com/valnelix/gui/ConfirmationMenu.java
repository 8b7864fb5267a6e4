/*
 * Builds a 54-slot menu that asks the viewer to confirm either deleting or leaving a clan, chosen
 * by the ConfirmationType passed in. The type picks the inventory title, which is resolved
 * statically before the superclass creates the inventory. It also picks the text of the central
 * paper item. The green confirm and red cancel buttons look the same for both types, and getType
 * lets a holder of the menu tell which action it confirms.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ConfirmationMenu extends GUIMenu {
    
    /**
     * Holds the same plugin that is passed to the superclass constructor; setupItems reads the
     * language manager through it.
     */
    private final ValneLix plugin;
    private final ConfirmationType type;
    
    /**
     * Tipos de confirmação suportados.
     */
    public enum ConfirmationType {
        DELETE_CLAN,
        LEAVE_CLAN
    }
    
    /**
     * The title is computed before super runs, because the superclass creates the inventory with
     * that title straight away.
     */
    public ConfirmationMenu(ValneLix plugin, Player player, ConfirmationType type) {
        super(plugin, player, 54, getTitle(type, plugin, player));
        this.plugin = plugin;
        this.type = type;
    }
    
    /**
     * This method is static because it is called inside the super(...) argument list, where no
     * instance method may be used yet. Each type maps to its own title key, resolved in the
     * viewer's language.
     */
    private static String getTitle(ConfirmationType type, ValneLix plugin, Player player) {
        switch (type) {
            case DELETE_CLAN:
                return plugin.getLanguageManager().getString(player, "commands.clan.delete.confirmation_title");
            case LEAVE_CLAN:
                return plugin.getLanguageManager().getString(player, "commands.clan.leave.confirmation_title");
            // Java needs a return on every path of this switch, and this branch also gives any
            // later enum constant the generic confirmation title.
            default:
                return plugin.getLanguageManager().getString(player, "menus.confirmation.title");
        }
    }
    
    @Override
    public void setupItems() {
        // Item central com informações
        ItemStack infoItem = new ItemStack(Material.PAPER);
        ItemMeta infoMeta = infoItem.getItemMeta();
        List<String> infoLore = new ArrayList<>();
        
        // Only the two known types fill the paper item; a type without a case here leaves it with
        // its default name and an empty lore. Empty strings in the lore show as blank spacer
        // lines.
        switch (type) {
            case DELETE_CLAN:
                infoMeta.setDisplayName(plugin.getLanguageManager().getString(player, "commands.clan.delete.confirmation_info.title"));
                infoLore.add(plugin.getLanguageManager().getString(player, "commands.clan.delete.confirmation_info.are_you_sure"));
                infoLore.add("");
                infoLore.add(plugin.getLanguageManager().getString(player, "commands.clan.delete.confirmation_info.warning"));
                infoLore.add(plugin.getLanguageManager().getString(player, "commands.clan.delete.confirmation_info.will_be_deleted"));
                infoLore.add(plugin.getLanguageManager().getString(player, "commands.clan.delete.confirmation_info.members"));
                infoLore.add(plugin.getLanguageManager().getString(player, "commands.clan.delete.confirmation_info.treasury"));
                infoLore.add(plugin.getLanguageManager().getString(player, "commands.clan.delete.confirmation_info.house"));
                infoLore.add(plugin.getLanguageManager().getString(player, "commands.clan.delete.confirmation_info.upgrades"));
                infoLore.add(plugin.getLanguageManager().getString(player, "commands.clan.delete.confirmation_info.storage"));
                break;
                
            case LEAVE_CLAN:
                infoMeta.setDisplayName(plugin.getLanguageManager().getString(player, "commands.clan.leave.confirmation_info.title"));
                infoLore.add(plugin.getLanguageManager().getString(player, "commands.clan.leave.confirmation_info.are_you_sure"));
                infoLore.add("");
                infoLore.add(plugin.getLanguageManager().getString(player, "commands.clan.leave.confirmation_info.warning"));
                infoLore.add(plugin.getLanguageManager().getString(player, "commands.clan.leave.confirmation_info.will_lose_access"));
                infoLore.add(plugin.getLanguageManager().getString(player, "commands.clan.leave.confirmation_info.house"));
                infoLore.add(plugin.getLanguageManager().getString(player, "commands.clan.leave.confirmation_info.storage"));
                infoLore.add(plugin.getLanguageManager().getString(player, "commands.clan.leave.confirmation_info.privileges"));
                infoLore.add("");
                infoLore.add(plugin.getLanguageManager().getString(player, "commands.clan.leave.confirmation_info.contributions_wont_return"));
                break;
        }
        
        infoMeta.setLore(infoLore);
        infoItem.setItemMeta(infoMeta);
        // Slot 22 is row 2, column 4 (2*9+4), in the middle of the upper half of the 6x9 grid.
        inventory.setItem(22, infoItem);
        
        // Botão de confirmação (verde)
        ItemStack confirmItem = new ItemStack(Material.LIME_TERRACOTTA);
        ItemMeta confirmMeta = confirmItem.getItemMeta();
        confirmMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.confirmation.confirm_name"));
        List<String> confirmLore = new ArrayList<>();
        // Separator lines come from getLang, which looks the key up without the player and falls
        // back to the menu title when there is no language manager.
        confirmLore.add(getLang("general.separator_lore"));
        confirmLore.add(plugin.getLanguageManager().getString(player, "menus.confirmation.confirm_click"));
        confirmLore.add(getLang("general.separator_lore"));
        confirmMeta.setLore(confirmLore);
        confirmItem.setItemMeta(confirmMeta);
        // Slots 30 (3*9+3) and 32 (3*9+5) sit one row below the info item, one column to either
        // side of it, with slot 31 left between them.
        inventory.setItem(30, confirmItem);
        
        // Botão de cancelar (vermelho)
        ItemStack cancelItem = new ItemStack(Material.RED_TERRACOTTA);
        ItemMeta cancelMeta = cancelItem.getItemMeta();
        // §c§l are legacy colour codes for red and bold, so the cross after the translated label
        // is red and bold whatever the translation holds.
        cancelMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.confirmation.cancel") + " §c§l✖");
        List<String> cancelLore = new ArrayList<>();
        cancelLore.add(getLang("general.separator_lore"));
        cancelLore.add(plugin.getLanguageManager().getString(player, "menus.confirmation.cancel_click"));
        cancelLore.add(getLang("general.separator_lore"));
        cancelMeta.setLore(cancelLore);
        cancelItem.setItemMeta(cancelMeta);
        inventory.setItem(32, cancelItem);
        
        // Preencher espaços vazios
        MenuHelper.fillEmptySlots(inventory);
    }
    
    public ConfirmationType getType() {
        return type;
    }
}
