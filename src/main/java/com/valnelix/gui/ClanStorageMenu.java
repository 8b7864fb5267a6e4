/*
 * Routes clan storage through the menu system: the title carries the clan tag, but open hands off
 * to plugin.openClanStorage, so setupItems places no items.
 */
package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;

import org.bukkit.entity.Player;

public class ClanStorageMenu extends GUIMenu {
    
    private final ValneLix plugin;
    private final Clan clan;

    public ClanStorageMenu(ValneLix plugin, Player player, Clan clan) {
        super(plugin, player, 54, plugin.getLanguageManager().getString(player, "menus.storage.title", new String[]{"tag", clan.getTag()}));
        this.plugin = plugin;
        this.clan = clan;
    }
    
    @Override
    public void open() {
        plugin.openClanStorage(player, clan);
    }
    
    @Override
    public void setupItems() {
    }

}
