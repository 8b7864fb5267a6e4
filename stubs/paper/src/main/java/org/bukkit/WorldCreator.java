// Stand-in for Paper's org.bukkit.WorldCreator (name only).
package org.bukkit;

public class WorldCreator {

    private final String name;

    public WorldCreator(String name) {
        if (name == null) {
            throw new IllegalArgumentException("World name cannot be null");
        }
        this.name = name;
    }

    public String name() {
        return name;
    }
}
