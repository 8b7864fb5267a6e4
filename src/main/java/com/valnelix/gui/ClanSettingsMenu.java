/*
 * Renders a 54-slot clan settings panel for the viewer with cards for rename, coat of arms, tag
 * colour, join access, clan armor, holograms and friendly fire, plus a back arrow. setupItems
 * reads the clan's current state on each call and writes each card into a fixed slot, with all
 * text resolved through the language manager for this player. Several cards switch material, name
 * and lore on a boolean from the clan, so the icon itself shows the current state. Nothing shown
 * here modifies the clan; the lore only describes clicks. Leftover slots are filled after all
 * cards are placed.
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

public class ClanSettingsMenu extends GUIMenu {
    
    private final ValneLix plugin;
    private final Clan clan;
    
    public ClanSettingsMenu(ValneLix plugin, Player player, Clan clan) {
        super(plugin, player, 54, plugin.getLanguageManager().getString(player, "menus.settings.title"));
        this.plugin = plugin;
        this.clan = clan;
    }
    
    @Override
    public void setupItems() {
        
        // Cards form a grid: slots 10, 13 and 16 in row 2, slots 19, 22 and 25 in row 3, and slots
        // 31 and 40 centred below. This rename card shows the current clan name through the "name"
        // placeholder.
        ItemStack rename = new ItemStack(Material.NAME_TAG);
        ItemMeta renameMeta = rename.getItemMeta();
        renameMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.rename.name_display"));
        List<String> renameLore = new ArrayList<>();
        renameLore.add(getLang("general.separator_lore"));
        renameLore.add(plugin.getLanguageManager().getString(player, "menus.settings.rename.current_name", new String[]{"name", clan.getName()}));
        renameLore.add("");
        renameLore.add(plugin.getLanguageManager().getString(player, "menus.settings.rename.click_to_change"));
        renameLore.add(getLang("general.separator_lore"));
        renameMeta.setLore(renameLore);
        rename.setItemMeta(renameMeta);
        inventory.setItem(10, rename);
        
        // The coat of arms is null when none is set, and that case shows an item frame placeholder
        // instead.
        ItemStack coatOfArms = clan.getCoatOfArms();
        ItemStack coatItem;
        
        if (coatOfArms != null) {
            // Works on a copy so the name, lore and amount set below do not alter the stack the
            // clan returns. The amount is forced to 1 so a stored stack of several items shows as
            // one.
            coatItem = coatOfArms.clone();
            coatItem.setAmount(1);
            ItemMeta coatMeta = coatItem.getItemMeta();
            // A copy whose meta is null is shown bare, without the settings name or lore.
            if (coatMeta != null) {
                coatMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.coat_of_arms.name_display"));
                List<String> coatLore = new ArrayList<>();
                coatLore.add(getLang("general.separator_lore"));
                coatLore.add(plugin.getLanguageManager().getString(player, "menus.settings.coat_of_arms.installed"));
                coatLore.add("");
                coatLore.add(plugin.getLanguageManager().getString(player, "menus.settings.coat_of_arms.click_to_change"));
                coatLore.add(getLang("general.separator_lore"));
                coatMeta.setLore(coatLore);
                coatItem.setItemMeta(coatMeta);
            }
        } else {
            coatItem = new ItemStack(Material.ITEM_FRAME);
            ItemMeta coatMeta = coatItem.getItemMeta();
            coatMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.coat_of_arms.name_display"));
            List<String> coatLore = new ArrayList<>();
            coatLore.add(getLang("general.separator_lore"));
            coatLore.add(plugin.getLanguageManager().getString(player, "menus.settings.coat_of_arms.not_installed"));
            coatLore.add("");
            coatLore.add(plugin.getLanguageManager().getString(player, "menus.settings.coat_of_arms.drag_to_change"));
            coatLore.add(getLang("general.separator_lore"));
            coatMeta.setLore(coatLore);
            coatItem.setItemMeta(coatMeta);
        }
        inventory.setItem(13, coatItem);
        
        // The tag card shows the coloured clan name, then a list of ten colour choices with the
        // current one marked.
        ItemStack changeTag = new ItemStack(Material.BOOK);
        ItemMeta tagMeta = changeTag.getItemMeta();
        tagMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.tag_menu.name_display"));
        List<String> tagLore = new ArrayList<>();
        tagLore.add(getLang("general.separator_lore"));
        tagLore.add(plugin.getLanguageManager().getString(player, "menus.settings.tag_menu.current", new String[]{"tag", clan.getColoredName()}));
        tagLore.add("");

        String currentTag = clan.getTag();
        // Three parallel arrays indexed together: the ampersand code matched against the stored
        // tag, the section-sign code used to colour the lore line, and the language key suffix for
        // the colour's name. They must keep the same length and order, or the marked entry, its
        // colour and its label will not line up.
        String[] colors = {
            "&f", "&c", "&e", "&a", "&b", "&9", "&6", "&d", "&4", "&8"
        };
        String[] colorsLegacy = {
            "§f", "§c", "§e", "§a", "§b", "§9", "§6", "§d", "§4", "§8"
        };
        String[] colorKeys = {
            "color_white", "color_red", "color_yellow", "color_green", "color_cyan",
            "color_blue", "color_orange", "color_pink", "color_dark", "color_gray"
        };
        
        // Defaults to index 0 when the tag is null or starts with none of the codes. Example: the
        // tag "&aABC" fails "&f", "&c" and "&e" and matches "&a" at index 3, so the color_green
        // line is marked. A tag starting with "§a" matches none of the ampersand codes and marks
        // index 0.
        int selectedIndex = 0;
        for (int i = 0; i < colors.length; i++) {
            if (currentTag != null && currentTag.startsWith(colors[i])) {
                selectedIndex = i;
                // Break keeps the first matching code.
                break;
            }
        }
        tagLore.add(getLang("general.separator_lore"));
        tagLore.add(plugin.getLanguageManager().getString(player, "menus.settings.tag_menu.select_color"));
        for (int i = 0; i < colors.length; i++) {
            String colorName = plugin.getLanguageManager().getString(player, "menus.settings.tag_menu." + colorKeys[i]);
            if (i == selectedIndex) {
                // Only the chosen line gets the colorize-processed marker and the "selected" text
                // appended after its name; every line still starts with its own section-sign
                // colour.
                tagLore.add(colorsLegacy[i] + "■ " + colorName + colorize(" <#F0F4F8>") + plugin.getLanguageManager().getString(player, "menus.settings.tag_menu.selected"));
            } else {
                tagLore.add(colorsLegacy[i] + "■ " + colorName);
            }
        }
        tagLore.add("");
        tagLore.add(getLang("general.separator_lore"));
        tagLore.add(plugin.getLanguageManager().getString(player, "menus.settings.tag_menu.lmb_apply"));
        tagLore.add(plugin.getLanguageManager().getString(player, "menus.settings.tag_menu.rmb_preview"));
        tagMeta.setLore(tagLore);
        changeTag.setItemMeta(tagMeta);
        inventory.setItem(16, changeTag);
        
        // The access card in slot 19 is lime dye when the clan is open and red dye when it is
        // closed.
        ItemStack access;
        ItemMeta accessMeta;
        if (clan.isOpen()) {
            access = new ItemStack(Material.LIME_DYE);
            accessMeta = access.getItemMeta();
            accessMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.access.name_open"));
            List<String> accessLore = new ArrayList<>();
            accessLore.add(plugin.getLanguageManager().getString(player, "menus.settings.access.status_open"));
            accessLore.add("");
            accessLore.add(plugin.getLanguageManager().getString(player, "menus.settings.access.click_to_close"));
            accessMeta.setLore(accessLore);
        } else {
            access = new ItemStack(Material.RED_DYE);
            accessMeta = access.getItemMeta();
            accessMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.access.name_closed"));
            List<String> accessLore = new ArrayList<>();
            accessLore.add(plugin.getLanguageManager().getString(player, "menus.settings.access.status_closed"));
            accessLore.add("");
            
            int requestsCount = clan.getJoinRequestsCount();
            // The pending request count is shown only for a closed clan with at least one request;
            // a count of zero adds no line or spacer.
            if (requestsCount > 0) {
                accessLore.add(plugin.getLanguageManager().getString(player, "menus.settings.access.requests_count", new String[]{"count", String.valueOf(requestsCount)}));
                accessLore.add("");
            }
            
            accessLore.add(plugin.getLanguageManager().getString(player, "menus.settings.access.click_to_open"));
            accessMeta.setLore(accessLore);
        }
        // Meta from either branch is applied here once.
        access.setItemMeta(accessMeta);
        inventory.setItem(19, access);
        
        ItemStack armor = new ItemStack(Material.DIAMOND_CHESTPLATE);
        ItemMeta armorMeta = armor.getItemMeta();
        armorMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.armor.name"));
        List<String> armorLore = new ArrayList<>();
        armorLore.add(plugin.getLanguageManager().getString(player, "menus.settings.armor.description"));
        armorLore.add("");
        
        // Says "not installed" only when all five pieces, offhand included, are null. Otherwise it
        // lists one line for each piece that is set, in helmet, chestplate, leggings, boots,
        // offhand order.
        if (clan.getClanHelmet() == null && clan.getClanChestplate() == null && 
            clan.getClanLeggings() == null && clan.getClanBoots() == null && 
            clan.getClanOffhand() == null) {
            armorLore.add(plugin.getLanguageManager().getString(player, "menus.settings.armor.not_installed"));
        } else {
            armorLore.add(plugin.getLanguageManager().getString(player, "menus.settings.armor.installed"));
            if (clan.getClanHelmet() != null) {
                armorLore.add(plugin.getLanguageManager().getString(player, "menus.settings.armor.helmet_installed"));
            }
            if (clan.getClanChestplate() != null) {
                armorLore.add(plugin.getLanguageManager().getString(player, "menus.settings.armor.chestplate_installed"));
            }
            if (clan.getClanLeggings() != null) {
                armorLore.add(plugin.getLanguageManager().getString(player, "menus.settings.armor.leggings_installed"));
            }
            if (clan.getClanBoots() != null) {
                armorLore.add(plugin.getLanguageManager().getString(player, "menus.settings.armor.boots_installed"));
            }
            if (clan.getClanOffhand() != null) {
                armorLore.add(plugin.getLanguageManager().getString(player, "menus.settings.armor.offhand_installed"));
            }
        }
        
        armorLore.add("");
        armorLore.add(plugin.getLanguageManager().getString(player, "menus.settings.armor.click_to_configure"));
        armorMeta.setLore(armorLore);
        armor.setItemMeta(armorMeta);
        inventory.setItem(22, armor);
        
        ItemStack holograms;
        ItemMeta holoMeta;
        // The holograms card in slot 25 is an ender eye when enabled and an ender pearl when
        // disabled.
        if (clan.isHologramsEnabled()) {
            holograms = new ItemStack(Material.ENDER_EYE);
            holoMeta = holograms.getItemMeta();
            holoMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.holograms.name_enabled"));
            List<String> holoLore = new ArrayList<>();
            holoLore.add(plugin.getLanguageManager().getString(player, "menus.settings.holograms.description_enabled"));
            holoLore.add("");
            holoLore.add(plugin.getLanguageManager().getString(player, "menus.settings.holograms.click_to_disable"));
            holoMeta.setLore(holoLore);
        } else {
            holograms = new ItemStack(Material.ENDER_PEARL);
            holoMeta = holograms.getItemMeta();
            holoMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.holograms.name_disabled"));
            List<String> holoLore = new ArrayList<>();
            holoLore.add(plugin.getLanguageManager().getString(player, "menus.settings.holograms.description_disabled"));
            holoLore.add("");
            holoLore.add(plugin.getLanguageManager().getString(player, "menus.settings.holograms.click_to_enable"));
            holoMeta.setLore(holoLore);
        }
        holograms.setItemMeta(holoMeta);
        inventory.setItem(25, holograms);
        
        ItemStack pvp;
        ItemMeta pvpMeta;
        // The friendly fire card in slot 31 is a diamond sword when enabled and a shield when
        // disabled.
        if (clan.isFriendlyFireEnabled()) {
            pvp = new ItemStack(Material.DIAMOND_SWORD);
            pvpMeta = pvp.getItemMeta();
            pvpMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.pvp.name_enabled"));
            List<String> pvpLore = new ArrayList<>();
            pvpLore.add(plugin.getLanguageManager().getString(player, "menus.settings.pvp.description_enabled"));
            pvpLore.add("");
            pvpLore.add(plugin.getLanguageManager().getString(player, "menus.settings.pvp.click_to_disable"));
            pvpMeta.setLore(pvpLore);
        } else {
            pvp = new ItemStack(Material.SHIELD);
            pvpMeta = pvp.getItemMeta();
            pvpMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.pvp.name_disabled"));
            List<String> pvpLore = new ArrayList<>();
            pvpLore.add(plugin.getLanguageManager().getString(player, "menus.settings.pvp.description_disabled"));
            pvpLore.add("");
            pvpLore.add(plugin.getLanguageManager().getString(player, "menus.settings.pvp.click_to_enable"));
            pvpMeta.setLore(pvpLore);
        }
        pvp.setItemMeta(pvpMeta);
        inventory.setItem(31, pvp);
        
        // The back arrow reuses the treasury menu's language keys for its name and lore.
        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.treasury.back_button"));
        List<String> backLore = new ArrayList<>();
        backLore.add(getLang("general.separator_lore"));
        backLore.add(plugin.getLanguageManager().getString(player, "menus.treasury.back"));
        backLore.add(getLang("general.separator_lore"));
        backMeta.setLore(backLore);
        back.setItemMeta(backMeta);
        inventory.setItem(40, back);
        
        // Called last, after every card is in place.
        MenuHelper.fillEmptySlots(inventory);
    }

}
