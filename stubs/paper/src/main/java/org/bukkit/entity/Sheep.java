// Stand-in for Paper's org.bukkit.entity.Sheep.
package org.bukkit.entity;

public interface Sheep extends Animals {

    void setSheared(boolean flag);
}
