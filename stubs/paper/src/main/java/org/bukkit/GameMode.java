// Stand-in for Paper's org.bukkit.GameMode.
package org.bukkit;

public enum GameMode {
    CREATIVE,
    SURVIVAL,
    SPECTATOR
}
