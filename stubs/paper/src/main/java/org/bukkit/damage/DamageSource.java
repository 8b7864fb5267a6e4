// Stand-in for Paper's org.bukkit.damage.DamageSource (only what the stand-in server and listeners read).
package org.bukkit.damage;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public interface DamageSource {

    Entity getCausingEntity();

    Entity getDirectEntity();

    Location getDamageLocation();

    boolean isIndirect();
}
