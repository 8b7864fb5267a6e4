package com.valnelix.api;

import com.valnelix.models.Clan;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * A button drawn into the clan management menu after the built-in ones. Only a button whose slot
 * is 34 receives clicks.
 */
public interface IManagementButton {

    int getSlot();

    void render(Inventory inventory, Player viewer, Clan clan, boolean adminMode);

    void onClick(Player player, Clan clan, boolean adminMode);
}
