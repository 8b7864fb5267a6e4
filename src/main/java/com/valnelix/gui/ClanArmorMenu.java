/*
 * Builds the 54-slot armor settings screen for one clan from the pieces stored on the Clan. Slots
 * 20 to 24 hold, in turn, the helmet, chestplate, leggings, boots and offhand item. Each stored
 * piece is shown as a copy with a localized title and a blank line put at the top of its lore. An
 * unset piece shows as a gray glass pane with a name and drag hint instead. Slot 31 below them
 * shows whether clan armor is enabled, and slot 40 a back arrow. All text is looked up in the
 * language manager for the viewing player, and `inventory` and `player` come from GUIMenu.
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

/**
 * Only builds the item layout in setupItems; it reads the clan's armor state but never changes it.
 */
public class ClanArmorMenu extends GUIMenu {

    private final ValneLix plugin;
    /**
     * The clan whose armor pieces and enabled flag are shown; it is read again each time
     * setupItems runs.
     */
    private final Clan clan;

    public ClanArmorMenu(ValneLix plugin, Player player, Clan clan) {
        // The menu title comes from the language key for the armor settings name, resolved for the
        // opening player so it follows that player's language.
        super(plugin, player, 54, plugin.getLanguageManager().getString(player, "menus.settings.armor.name"));
        this.plugin = plugin;
        this.clan = clan;
    }

    @Override
    public void setupItems() {
        // Casco (slot 20)
        if (clan.getClanHelmet() != null) {
            // Works on a clone so the title lines below go into the copy's lore, not into the item
            // stack the clan keeps as its stored helmet.
            ItemStack helmet = clan.getClanHelmet().clone();
            ItemMeta meta = helmet.getItemMeta();
            if (meta != null) {
                // Existing lore is kept and shifted down rather than replaced, so any text already
                // on the stored piece stays visible below the header.
                List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
                // Inserting at index 0 and then 1 puts the title first and a blank spacer second;
                // lore ["Sharp"] becomes [title, "", "Sharp"].
                lore.add(0, plugin.getLanguageManager().getString(player, "menus.settings.armor.helmet.title"));
                lore.add(1, "");
                meta.setLore(lore);
                helmet.setItemMeta(meta);
            }
            // The copy is placed even when it has no meta, in which case it shows without the
            // added title lines.
            inventory.setItem(20, helmet);
        } else {
            // Vidrio gris
            ItemStack glass = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
            // A gray pane marks the empty helmet slot; its name and drag lore come from the helmet
            // keys rather than from any item.
            ItemMeta meta = glass.getItemMeta();
            meta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.armor.helmet.name"));
            meta.setLore(List.of(plugin.getLanguageManager().getString(player, "menus.settings.armor.helmet.drag")));
            glass.setItemMeta(meta);
            inventory.setItem(20, glass);
        }

        // Pechera (slot 21)
        if (clan.getClanChestplate() != null) {
            // Same steps as the helmet, using the chestplate language keys and slot 21.
            ItemStack chest = clan.getClanChestplate().clone();
            ItemMeta meta = chest.getItemMeta();
            if (meta != null) {
                List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
                lore.add(0, plugin.getLanguageManager().getString(player, "menus.settings.armor.chestplate.title"));
                lore.add(1, "");
                meta.setLore(lore);
                chest.setItemMeta(meta);
            }
            inventory.setItem(21, chest);
        } else {
            ItemStack glass = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
            ItemMeta meta = glass.getItemMeta();
            meta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.armor.chestplate.name"));
            meta.setLore(List.of(plugin.getLanguageManager().getString(player, "menus.settings.armor.chestplate.drag")));
            glass.setItemMeta(meta);
            inventory.setItem(21, glass);
        }

        // Leggings (slot 22)
        if (clan.getClanLeggings() != null) {
            // Same steps as the helmet, using the leggings keys and slot 22.
            ItemStack legs = clan.getClanLeggings().clone();
            ItemMeta meta = legs.getItemMeta();
            if (meta != null) {
                List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
                lore.add(0, plugin.getLanguageManager().getString(player, "menus.settings.armor.leggings.title"));
                lore.add(1, "");
                meta.setLore(lore);
                legs.setItemMeta(meta);
            }
            inventory.setItem(22, legs);
        } else {
            ItemStack glass = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
            ItemMeta meta = glass.getItemMeta();
            meta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.armor.leggings.name"));
            meta.setLore(List.of(plugin.getLanguageManager().getString(player, "menus.settings.armor.leggings.drag")));
            glass.setItemMeta(meta);
            inventory.setItem(22, glass);
        }

        // Botas (slot 23)
        if (clan.getClanBoots() != null) {
            // Same steps as the helmet, using the boots keys and slot 23.
            ItemStack boots = clan.getClanBoots().clone();
            ItemMeta meta = boots.getItemMeta();
            if (meta != null) {
                List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
                lore.add(0, plugin.getLanguageManager().getString(player, "menus.settings.armor.boots.title"));
                lore.add(1, "");
                meta.setLore(lore);
                boots.setItemMeta(meta);
            }
            inventory.setItem(23, boots);
        } else {
            ItemStack glass = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
            ItemMeta meta = glass.getItemMeta();
            meta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.armor.boots.name"));
            meta.setLore(List.of(plugin.getLanguageManager().getString(player, "menus.settings.armor.boots.drag")));
            glass.setItemMeta(meta);
            inventory.setItem(23, glass);
        }

        // Offhand (slot 24)
        if (clan.getClanOffhand() != null) {
            // Same steps as the helmet for the offhand item, in slot 24, the last of the five
            // consecutive piece slots.
            ItemStack offhand = clan.getClanOffhand().clone();
            ItemMeta meta = offhand.getItemMeta();
            if (meta != null) {
                List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
                lore.add(0, plugin.getLanguageManager().getString(player, "menus.settings.armor.offhand.title"));
                lore.add(1, "");
                meta.setLore(lore);
                offhand.setItemMeta(meta);
            }
            inventory.setItem(24, offhand);
        } else {
            ItemStack glass = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
            ItemMeta meta = glass.getItemMeta();
            meta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.armor.offhand.name"));
            meta.setLore(List.of(plugin.getLanguageManager().getString(player, "menus.settings.armor.offhand.drag")));
            glass.setItemMeta(meta);
            inventory.setItem(24, glass);
        }

        // Botón para activar/desactivar armadura (slot 31 - debajo de las piezas)
        if (clan.isArmorEnabled()) {
            // Lime dye stands for the enabled state; slot 31 is directly under the middle piece
            // slot 22, nine slots further in a nine-wide grid.
            ItemStack enableItem = new ItemStack(Material.LIME_DYE);
            ItemMeta enableMeta = enableItem.getItemMeta();
            enableMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.armor.toggle_enabled_name"));

            // The lore is framed by separator lines: status, description and wearing text, then a
            // blank line before the click hint.
            List<String> enableLore = new ArrayList<>();
            enableLore.add(getLang("general.separator_lore"));
            enableLore.add(plugin.getLanguageManager().getString(player, "menus.settings.armor.toggle_enabled_active"));
            enableLore.add(plugin.getLanguageManager().getString(player, "menus.settings.armor.toggle_enabled_description"));
            enableLore.add(plugin.getLanguageManager().getString(player, "menus.settings.armor.toggle_enabled_wearing"));
            enableLore.add("");
            enableLore.add(plugin.getLanguageManager().getString(player, "menus.settings.armor.toggle_enabled_click"));
            enableLore.add(getLang("general.separator_lore"));

            enableMeta.setLore(enableLore);
            enableItem.setItemMeta(enableMeta);
            inventory.setItem(31, enableItem);
        } else {
            // Red dye marks the disabled state, with the same lore layout as the enabled button
            // but drawn from the toggle_disabled keys.
            ItemStack disableItem = new ItemStack(Material.RED_DYE);
            ItemMeta disableMeta = disableItem.getItemMeta();
            disableMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.armor.toggle_disabled_name"));

            List<String> disableLore = new ArrayList<>();
            disableLore.add(getLang("general.separator_lore"));
            disableLore.add(plugin.getLanguageManager().getString(player, "menus.settings.armor.toggle_disabled_inactive"));
            disableLore.add(plugin.getLanguageManager().getString(player, "menus.settings.armor.toggle_disabled_description"));
            disableLore.add(plugin.getLanguageManager().getString(player, "menus.settings.armor.toggle_disabled_wearing"));
            disableLore.add("");
            disableLore.add(plugin.getLanguageManager().getString(player, "menus.settings.armor.toggle_disabled_click"));
            disableLore.add(getLang("general.separator_lore"));

            disableMeta.setLore(disableLore);
            disableItem.setItemMeta(disableMeta);
            inventory.setItem(31, disableItem);
        }

        // Botón para volver (slot 40)
        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(plugin.getLanguageManager().getString(player, "menus.settings.armor.back_button"));
        List<String> backLore = new ArrayList<>();
        backLore.add(getLang("general.separator_lore"));
        backLore.add(plugin.getLanguageManager().getString(player, "menus.settings.armor.back"));
        backLore.add(getLang("general.separator_lore"));
        backMeta.setLore(backLore);
        back.setItemMeta(backMeta);
        // Every fixed slot is set before the empty-slot filler is called on the inventory.
        inventory.setItem(40, back);

        // Rellenar espacios vacíos
        MenuHelper.fillEmptySlots(inventory);
    }
}
