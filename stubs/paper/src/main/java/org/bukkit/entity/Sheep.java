// Stand-in for Paper's org.bukkit.entity.Sheep.
package org.bukkit.entity;

public interface Sheep extends Animals {

    boolean isSheared();

    void setSheared(boolean flag);
}
