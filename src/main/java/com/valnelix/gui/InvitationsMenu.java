/*
 * Builds the 54-slot hub menu for a clan's invitations. A book at slot 13 sums up the clan and its
 * active invitation count, and an ender pearl at 21 carries the invite-player texts. A map at 23
 * takes a name and a last lore line that depend on whether any invitation is active, and a back
 * arrow sits at 40. Every item's text is resolved in the viewer's language, with placeholder
 * values filled from the clan.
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

public class InvitationsMenu extends GUIMenu {
    
    /**
     * Holds the same plugin instance the superclass receives; every per-player text lookup here
     * goes through it.
     */
    private final ValneLix plugin;
    private final Clan clan;
    /**
     * Set only through the four-argument constructor; the three-argument one passes false.
     */
    private final boolean adminMode; // Modo admin
    
    public InvitationsMenu(ValneLix plugin, Player player, Clan clan) {
        this(plugin, player, clan, false);
    }
    
    public InvitationsMenu(ValneLix plugin, Player player, Clan clan, boolean adminMode) {
        // The title is looked up in the viewer's language before the superclass builds the
        // inventory, since that title is fixed once the inventory exists.
        super(plugin, player, 54, plugin.getLanguageManager().getString(player, "menus.invitations.title"));
        this.plugin = plugin;
        this.clan = clan;
        this.adminMode = adminMode;
    }
    
    @Override
    public void setupItems() {
        // Item central informativo
        ItemStack titleItem = new ItemStack(Material.BOOK);
        ItemMeta titleMeta = titleItem.getItemMeta();
        titleMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.invitations.title_item.name_display"));
        List<String> titleLore = new ArrayList<>();
        titleLore.add(getLang("general.separator_lore"));
        titleLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.title_item.description"));
        titleLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.title_item.description2"));
        titleLore.add("");
        // Placeholder arrays pair a name with its value, here "clan" with the clan's coloured
        // name, so the translated line can embed it.
        titleLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.title_item.clan", new String[]{"clan", clan.getColoredName()}));
        
        // Contar convites ativos
        int activeInvites = clan.getInvitationsCount();
        titleLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.title_item.active_invites", new String[]{"count", String.valueOf(activeInvites)}));
        titleLore.add(getLang("general.separator_lore"));
        
        titleMeta.setLore(titleLore);
        titleItem.setItemMeta(titleMeta);
        // Slot 13 is row 1, column 4 (1*9+4), centred above the two action items.
        inventory.setItem(13, titleItem);
        
        // Slot 21: Convidar novo jogador
        ItemStack invitePlayerItem = new ItemStack(Material.ENDER_PEARL);
        ItemMeta invitePlayerMeta = invitePlayerItem.getItemMeta();
        invitePlayerMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.invitations.invite_player.name_display"));
        List<String> invitePlayerLore = new ArrayList<>();
        invitePlayerLore.add(getLang("general.separator_lore"));
        invitePlayerLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.invite_player.description"));
        invitePlayerLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.invite_player.description2"));
        invitePlayerLore.add("");
        invitePlayerLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.invite_player.click_to_open"));
        invitePlayerLore.add(getLang("general.separator_lore"));
        invitePlayerMeta.setLore(invitePlayerLore);
        invitePlayerItem.setItemMeta(invitePlayerMeta);
        // Slots 21 (2*9+3) and 23 (2*9+5) flank slot 22 in the row below the book.
        inventory.setItem(21, invitePlayerItem);
        
        // Slot 23: Convites ativos (Mapa)
        ItemStack activeInvitesItem = new ItemStack(Material.MAP);
        ItemMeta activeInvitesMeta = activeInvitesItem.getItemMeta();
        // Read again here; both reads happen in the same build, so the book and the map agree
        // unless the clan changes in between.
        int invitesCount = clan.getInvitationsCount();
        
        // With a count of 3 the name uses the name_with_count key filled with "3"; with 0 it uses
        // the plain name key.
        if (invitesCount > 0) {
            activeInvitesMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.name_with_count", new String[]{"count", String.valueOf(invitesCount)}));
        } else {
            activeInvitesMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.name_display"));
        }
        
        List<String> activeInvitesLore = new ArrayList<>();
        activeInvitesLore.add(getLang("general.separator_lore"));
        activeInvitesLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.description"));
        activeInvitesLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.description2"));
        activeInvitesLore.add("");
        activeInvitesLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.active_count", new String[]{"count", String.valueOf(invitesCount)}));
        activeInvitesLore.add("");
        
        // The closing hint follows the same split: a click hint only when at least one invitation
        // exists, otherwise a line saying there are none.
        if (invitesCount > 0) {
            activeInvitesLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.click_to_view"));
        } else {
            activeInvitesLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.active_invitations.no_invites"));
        }
        activeInvitesLore.add(getLang("general.separator_lore"));
        activeInvitesMeta.setLore(activeInvitesLore);
        activeInvitesItem.setItemMeta(activeInvitesMeta);
        inventory.setItem(23, activeInvitesItem);
        
        // Botão de voltar
        ItemStack backItem = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.invitations.back.name_display"));
        List<String> backLore = new ArrayList<>();
        backLore.add(getLang("general.separator_lore"));
        backLore.add(plugin.getLanguageManager().getString(player, "menus.invitations.back.description"));
        backLore.add(getLang("general.separator_lore"));
        backMeta.setLore(backLore);
        backItem.setItemMeta(backMeta);
        // Slot 40 is row 4, column 4, in the same column as the book.
        inventory.setItem(40, backItem);
        
        // Preencher espaços vazios
        MenuHelper.fillEmptySlots(inventory);
    }
}
