// Stand-in for Paper's org.bukkit.boss.BarStyle.
package org.bukkit.boss;

public enum BarStyle {
    SOLID
}
