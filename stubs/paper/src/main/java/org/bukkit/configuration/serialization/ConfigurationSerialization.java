// Stand-in for Paper's org.bukkit.configuration.serialization.ConfigurationSerialization: maps with a "==" type
// key turn back into objects through the class's static deserialize(Map) or valueOf(Map), or a Map constructor.
package org.bukkit.configuration.serialization;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.inventory.ItemStack;
import standin.paper.StandinItemMeta;

public class ConfigurationSerialization {

    public static final String SERIALIZED_TYPE_KEY = "==";

    private static final Map<String, Class<? extends ConfigurationSerializable>> ALIASES = new ConcurrentHashMap<>();

    static {
        // Only these three classes are registered in advance, whereas Bukkit's own static block
        // also registers others such as Vector, Color and Location.
        registerClass(ItemStack.class);
        registerClass(StandinItemMeta.class);
        registerClass(AttributeModifier.class);
    }

    private final Class<? extends ConfigurationSerializable> clazz;

    protected ConfigurationSerialization(Class<? extends ConfigurationSerializable> clazz) {
        this.clazz = clazz;
    }

    public ConfigurationSerializable deserialize(Map<String, ?> args) {
        try {
            Method method = findMethod("deserialize");
            if (method == null) {
                method = findMethod("valueOf");
            }
            if (method != null) {
                return (ConfigurationSerializable) method.invoke(null, args);
            }
            Constructor<? extends ConfigurationSerializable> ctor = clazz.getConstructor(Map.class);
            return ctor.newInstance(args);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            Logger.getLogger(ConfigurationSerialization.class.getName()).log(Level.SEVERE,
                    "Could not call deserialize of " + clazz + " for data " + args, ex);
            return null;
        }
    }

    private Method findMethod(String name) {
        try {
            Method method = clazz.getDeclaredMethod(name, Map.class);
            if (!ConfigurationSerializable.class.isAssignableFrom(method.getReturnType())
                    || !Modifier.isStatic(method.getModifiers())) {
                return null;
            }
            return method;
        } catch (NoSuchMethodException ex) {
            return null;
        }
    }

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args,
            Class<? extends ConfigurationSerializable> clazz) {
        return new ConfigurationSerialization(clazz).deserialize(args);
    }

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        Object alias = args.get(SERIALIZED_TYPE_KEY);
        if (alias == null) {
            throw new IllegalArgumentException("Args doesn't contain type key ('" + SERIALIZED_TYPE_KEY + "')");
        }
        // The type value is turned into text with toString, whereas Bukkit casts it to String and
        // rejects values that are not strings.
        Class<? extends ConfigurationSerializable> clazz = getClassByAlias(alias.toString());
        if (clazz == null) {
            throw new IllegalArgumentException("Specified class does not exist ('" + alias + "')");
        }
        return deserializeObject(args, clazz);
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz) {
        ALIASES.put(getAlias(clazz), clazz);
        ALIASES.put(clazz.getName(), clazz);
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends ConfigurationSerializable> getClassByAlias(String alias) {
        Class<? extends ConfigurationSerializable> clazz = ALIASES.get(alias);
        if (clazz != null) {
            return clazz;
        }
        // If the alias is not registered, the stub loads a class by that name, whereas Bukkit's
        // getClassByAlias only looks in the registered aliases.
        try {
            Class<?> found = Class.forName(alias);
            if (ConfigurationSerializable.class.isAssignableFrom(found)) {
                return (Class<? extends ConfigurationSerializable>) found;
            }
        } catch (ClassNotFoundException ex) {
            return null;
        }
        return null;
    }

    public static String getAlias(Class<? extends ConfigurationSerializable> clazz) {
        // Only SerializableAs is checked here, whereas Bukkit first looks for a
        // DelegateDeserialization annotation.
        SerializableAs alias = clazz.getAnnotation(SerializableAs.class);
        if (alias != null && alias.value() != null) {
            return alias.value();
        }
        return clazz.getName();
    }
}
