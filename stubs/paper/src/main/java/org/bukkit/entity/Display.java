// Stand-in for Paper's org.bukkit.entity.Display (only what the plugin calls).
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface Display extends Entity {

    Transformation getTransformation();

    void setTransformation(Transformation transformation);

    int getInterpolationDuration();

    void setInterpolationDuration(int duration);

    int getTeleportDuration();

    void setTeleportDuration(int duration);

    float getViewRange();

    void setViewRange(float range);

    Display.Billboard getBillboard();

    void setBillboard(Display.Billboard billboard);

    enum Billboard {
        FIXED,
        CENTER
    }
}
