// Stand-in for Paper's org.bukkit.entity.Interaction (only what the plugin calls).
package org.bukkit.entity;

public interface Interaction extends Entity {

    void setInteractionWidth(float width);

    void setInteractionHeight(float height);
}
