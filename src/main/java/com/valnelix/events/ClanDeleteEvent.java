package com.valnelix.events;

import com.valnelix.models.Clan;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * A clan has been deleted. The clan still lists the members it had.
 */
public class ClanDeleteEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();
    private final Clan clan;

    public ClanDeleteEvent(Clan clan) {
        this.clan = clan;
    }

    public Clan getClan() {
        return clan;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
