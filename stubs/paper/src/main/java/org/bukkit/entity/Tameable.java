// Stand-in for Paper's org.bukkit.entity.Tameable.
package org.bukkit.entity;

public interface Tameable extends Animals {

    void setTamed(boolean tame);

    void setOwner(AnimalTamer tamer);
}
