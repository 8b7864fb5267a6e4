// Stand-in for Paper's org.bukkit.Keyed.
package org.bukkit;

public interface Keyed {

    NamespacedKey getKey();
}
