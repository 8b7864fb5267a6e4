// Stand-in for Paper's org.bukkit.entity.Tameable.
package org.bukkit.entity;

public interface Tameable extends Animals {

    boolean isTamed();

    void setTamed(boolean tame);

    AnimalTamer getOwner();

    void setOwner(AnimalTamer tamer);
}
