// Stand-in for Paper's org.bukkit.entity.ArmorStand (only what the plugin calls).
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {

    boolean isMarker();

    boolean isSmall();
}
