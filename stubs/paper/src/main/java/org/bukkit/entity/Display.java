// Stand-in for Paper's org.bukkit.entity.Display (only what the plugin calls).
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface Display extends Entity {

    void setTransformation(Transformation transformation);

    void setInterpolationDuration(int duration);

    void setTeleportDuration(int duration);

    void setViewRange(float range);

    void setBillboard(Display.Billboard billboard);

    enum Billboard {
        FIXED,
        CENTER
    }
}
