package com.valnelix.api;

import com.valnelix.models.Clan;

import org.bukkit.entity.Player;

/**
 * Opens the clan management menu; ValneLix registers itself as the opener.
 */
public interface IManagementMenuOpener {

    void open(Player player, Clan clan, boolean adminMode);
}
