// Stand-in for Paper's org.bukkit.entity.ArmorStand (only what the plugin calls).
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {

    boolean isMarker();

    void setMarker(boolean marker);

    boolean isSmall();

    void setSmall(boolean small);

    boolean isVisible();

    void setVisible(boolean visible);
}
