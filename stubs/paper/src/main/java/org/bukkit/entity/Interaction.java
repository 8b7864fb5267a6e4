// Stand-in for Paper's org.bukkit.entity.Interaction (only what the plugin calls).
package org.bukkit.entity;

public interface Interaction extends Entity {

    float getInteractionWidth();

    void setInteractionWidth(float width);

    float getInteractionHeight();

    void setInteractionHeight(float height);
}
