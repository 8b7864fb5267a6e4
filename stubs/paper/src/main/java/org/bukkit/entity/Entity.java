// Stand-in for Paper's org.bukkit.entity.Entity (only what the plugin calls).
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;

public interface Entity extends CommandSender {

    Location getLocation();

    World getWorld();

    float getYaw();

    float getPitch();

    boolean teleport(Location location);

    boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause);

    int getEntityId();

    UUID getUniqueId();

    EntityType getType();

    boolean isDead();

    boolean isValid();

    void remove();

    boolean isInvulnerable();

    void setInvulnerable(boolean flag);

    boolean hasGravity();

    void setGravity(boolean gravity);

    void setCustomName(String name);

    boolean isCustomNameVisible();

    void setCustomNameVisible(boolean flag);

    void setVisibleByDefault(boolean visibleByDefault);

    boolean addPassenger(Entity passenger);

    boolean eject();
}
