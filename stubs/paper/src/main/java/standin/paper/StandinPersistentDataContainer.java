// Stand-in server's PersistentDataContainer: primitive values by key, copied with the meta that holds them.
package standin.paper;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class StandinPersistentDataContainer implements PersistentDataContainer, PersistentDataAdapterContext {

    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        if (key == null || type == null || value == null) {
            throw new IllegalArgumentException("The key, type and value cannot be null");
        }
        values.put(key, type.toPrimitive(value, this));
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        P primitive = primitive(key, type);
        return primitive == null ? null : type.fromPrimitive(primitive, this);
    }

    /**
     * A stored value whose class differs from the type's primitive class is converted instead of
     * rejected. Any number is narrowed or widened to the wanted number class, so a stored 300 read
     * as Byte gives 44. A boolean read as Byte gives 1 or 0, and anything else gives null. Paper's
     * container throws IllegalArgumentException on such a mismatch.
     */
    private <P, C> P primitive(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value == null) {
            return null;
        }
        Class<P> wanted = type.getPrimitiveType();
        if (wanted.isInstance(value)) {
            return wanted.cast(value);
        }
        if (value instanceof Number number) {
            Object converted = null;
            if (wanted == Integer.class) {
                converted = number.intValue();
            } else if (wanted == Long.class) {
                converted = number.longValue();
            } else if (wanted == Double.class) {
                converted = number.doubleValue();
            } else if (wanted == Float.class) {
                converted = number.floatValue();
            } else if (wanted == Short.class) {
                converted = number.shortValue();
            } else if (wanted == Byte.class) {
                converted = number.byteValue();
            }
            return converted == null ? null : wanted.cast(converted);
        }
        if (value instanceof Boolean bool && wanted == Byte.class) {
            return wanted.cast((byte) (bool ? 1 : 0));
        }
        return null;
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    StandinPersistentDataContainer copy() {
        StandinPersistentDataContainer copy = new StandinPersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    Map<String, Object> serialize() {
        Map<String, Object> out = new LinkedHashMap<>();
        values.forEach((key, value) -> {
            if (value instanceof String || value instanceof Integer || value instanceof Double) {
                out.put(key.toString(), value);
            } else {
                Map<String, Object> typed = new LinkedHashMap<>();
                typed.put("type", value.getClass().getSimpleName());
                typed.put("value", value.toString());
                out.put(key.toString(), typed);
            }
        });
        return out;
    }

    private static Object typed(Map<?, ?> typed) {
        String value = String.valueOf(typed.get("value"));
        return switch (String.valueOf(typed.get("type"))) {
            case "Byte" -> Byte.valueOf(value);
            case "Short" -> Short.valueOf(value);
            case "Long" -> Long.valueOf(value);
            case "Float" -> Float.valueOf(value);
            case "Boolean" -> Boolean.valueOf(value);
            default -> value;
        };
    }

    static StandinPersistentDataContainer deserialize(Map<?, ?> map) {
        StandinPersistentDataContainer container = new StandinPersistentDataContainer();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            NamespacedKey key = NamespacedKey.fromString(entry.getKey().toString());
            if (key != null && entry.getValue() != null) {
                container.values.put(key, entry.getValue() instanceof Map<?, ?> typed ? typed(typed) : entry.getValue());
            }
        }
        return container;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StandinPersistentDataContainer other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
