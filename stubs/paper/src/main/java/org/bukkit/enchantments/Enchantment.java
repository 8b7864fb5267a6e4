// Stand-in for Paper's org.bukkit.enchantments.Enchantment (the 1.21 names the plugin and the stand-in server use).
package org.bukkit.enchantments;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {

    private static final Map<NamespacedKey, Enchantment> BY_KEY = new ConcurrentHashMap<>();

    /**
     * UNBREAKING is the only enchantment defined, so getByKey gives null for every other key,
     * whereas Paper resolves keys through its enchantment registry.
     */
    public static final Enchantment UNBREAKING = register("unbreaking", 3);

    private static Enchantment register(String key, int maxLevel) {
        NamespacedKey namespacedKey = NamespacedKey.minecraft(key);
        Enchantment enchantment = new Enchantment() {
            @Override
            public NamespacedKey getKey() {
                return namespacedKey;
            }

            @Override
            public int getMaxLevel() {
                return maxLevel;
            }
        };
        BY_KEY.put(namespacedKey, enchantment);
        return enchantment;
    }

    public static Enchantment getByKey(NamespacedKey key) {
        return key == null ? null : BY_KEY.get(key);
    }

    public abstract int getMaxLevel();

    public int getStartLevel() {
        return 1;
    }

    @Override
    public String toString() {
        return "Enchantment[" + getKey() + "]";
    }
}
