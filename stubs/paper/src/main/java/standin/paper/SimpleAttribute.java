// Stand-in server's value behind each org.bukkit.attribute.Attribute constant.
package standin.paper;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;

public final class SimpleAttribute implements Attribute {

    private static final Map<String, Attribute> BY_NAME = new ConcurrentHashMap<>();

    private final String name;
    private final NamespacedKey key;

    private SimpleAttribute(String name) {
        this.name = name;
        this.key = NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT));
    }

    public static Attribute of(String name) {
        return BY_NAME.computeIfAbsent(name, SimpleAttribute::new);
    }

    public static Attribute byName(String name) {
        Attribute.ARMOR.getKey();
        String plain = name.startsWith("minecraft:") ? name.substring("minecraft:".length()) : name;
        return BY_NAME.get(plain.toUpperCase(Locale.ROOT));
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
