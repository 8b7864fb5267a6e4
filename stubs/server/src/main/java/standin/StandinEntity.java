// Stand-in for Paper's non-player entities (displays, interactions, armour stands, dropped items, mobs): plain
// data behind a proxy of the entity type's interface. Identity, position, health, death and removal are real;
// other getters return what the matching setter stored (or a neutral default) and visual calls do nothing. A mob's
// pathfinder walks it in a straight line toward its target as the clock advances.
package standin;

import com.destroystokyo.paper.entity.Pathfinder;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class StandinEntity implements InvocationHandler {
    private static final Set<String> TRUE_BY_DEFAULT = Set.of("Gravity");

    private final StandinServer server;
    private final EntityType type;
    private final int id;
    private final UUID uuid = UUID.randomUUID();
    private final Map<String, Object> properties = new HashMap<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Location location;
    private double health = 20;
    private double maxHealth = 20;
    private boolean dead;
    private Player killer;
    private Entity self;
    private Location pathTarget;
    private double pathSpeed;
    private long pathTick;

    private StandinEntity(StandinServer server, EntityType type, Location location) {
        this.server = server;
        this.type = type;
        this.id = server.nextEntityId();
        this.location = location.clone();
    }

    static Entity spawn(StandinServer server, Location location, EntityType type) {
        if (type == EntityType.PLAYER) {
            throw new IllegalArgumentException("Cannot spawn a player");
        }
        StandinEntity data = new StandinEntity(server, type, location);
        data.self = (Entity) Proxy.newProxyInstance(StandinEntity.class.getClassLoader(),
                new Class<?>[] {type.getEntityClass()}, data);
        ((StandinWorld) location.getWorld()).add(data.self);
        return data.self;
    }

    static StandinEntity of(Entity entity) {
        return Proxy.isProxyClass(entity.getClass()) && Proxy.getInvocationHandler(entity) instanceof StandinEntity e
                ? e : null;
    }

    void setKiller(Player killer) {
        this.killer = killer;
    }

    /** Marks the entity dead and takes it out of its world. */
    void die() {
        dead = true;
        health = 0;
        ((StandinWorld) location.getWorld()).remove(self);
    }

    /** Custom name or, for text displays, the text. */
    String label() {
        Object text = properties.get("Text");
        Object name = properties.get("CustomName");
        Object item = properties.get("ItemStack");
        return text != null ? text.toString() : name != null ? name.toString()
                : item instanceof ItemStack stack ? stack.getType() + " x " + stack.getAmount() : null;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        int argc = args == null ? 0 : args.length;
        switch (name) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return id;
            case "toString":
                return type + "#" + id;
            case "getEntityId":
                return id;
            case "getUniqueId":
                return uuid;
            case "getType":
                return type;
            case "getLocation":
                walk();
                return location.clone();
            case "getPathfinder":
                return pathfinder();
            case "getWorld":
                return location.getWorld();
            case "getYaw":
                return location.getYaw();
            case "getPitch":
                return location.getPitch();
            case "teleport":
                return teleport((Location) args[0]);
            case "isDead":
                return dead;
            case "isValid":
                return !dead;
            case "remove":
                if (!dead) {
                    die();
                }
                return null;
            case "getName":
                return properties.get("CustomName") != null ? properties.get("CustomName")
                        : type.name().charAt(0) + type.name().substring(1).toLowerCase(Locale.ROOT).replace('_', ' ');
            case "sendMessage":
                return null;
            case "hasPermission":
            case "isOp":
                return false;
            case "getEffectivePermissions":
                return Set.of();
            case "getHealth":
                return health;
            case "setHealth":
                // Any value is stored, even one below 0 or above the maximum, where Paper throws
                // IllegalArgumentException.
                health = (Double) args[0];
                return null;
            case "getMaxHealth":
                return maxHealth;
            case "setMaxHealth":
                maxHealth = (Double) args[0];
                health = Math.min(health, maxHealth);
                return null;
            case "damage":
                // Only lowers health, stopping at 0; unlike Paper, reaching 0 does not kill or
                // remove the entity, and no damage event is fired.
                health = Math.max(0, health - (Double) args[0]);
                return null;
            case "getKiller":
                return killer;
            case "addPassenger":
                // Only appends to a list that nothing reads, so the passenger is not mounted and
                // getPassengers falls through to the neutral default and gives null, where Paper
                // returns the passengers.
                return passengers.add((Entity) args[0]);
            case "eject":
                boolean had = !passengers.isEmpty();
                passengers.clear();
                return had;
            case "getEquipment":
                return equipment();
            case "addPotionEffect":
                // Reports success but applies nothing: hasPotionEffect stays false and
                // getActivePotionEffects gives null, unlike Paper.
                return true;
            default:
                break;
        }
        if (method.isDefault()) {
            return InvocationHandler.invokeDefault(proxy, method, args);
        }
        if (argc == 1 && name.startsWith("set")) {
            properties.put(name.substring(3), args[0]);
            return null;
        }
        if (argc == 0) {
            String key = name.startsWith("get") ? name.substring(3)
                    : name.startsWith("is") ? name.substring(2)
                    : name.startsWith("has") ? name.substring(3) : null;
            if (key != null && properties.containsKey(key)) {
                return properties.get(key);
            }
            if (key != null && TRUE_BY_DEFAULT.contains(key)) {
                return true;
            }
        }
        return neutral(method.getReturnType());
    }

    private boolean teleport(Location target) {
        if (dead || target.getWorld() == null) {
            return false;
        }
        pathTarget = null;
        if (target.getWorld() != location.getWorld()) {
            ((StandinWorld) location.getWorld()).remove(self);
            ((StandinWorld) target.getWorld()).add(self);
        }
        location = target.clone();
        return true;
    }

    /** Moves along the path for the ticks passed since the last move: 0.2 blocks a tick times the speed. */
    private void walk() {
        if (pathTarget == null || dead) {
            return;
        }
        long now = server.scheduler.getCurrentTick();
        double step = (now - pathTick) * 0.2 * pathSpeed;
        pathTick = now;
        Vector toTarget = pathTarget.toVector().subtract(location.toVector());
        double length = toTarget.length();
        // A mob stops a block short of its target, as it would against a real one's body.
        double distance = length - 1.0;
        if (distance <= step) {
            if (distance > 0) {
                location.add(toTarget.multiply(distance / length));
            }
            pathTarget = null;
        } else if (step > 0) {
            location.add(toTarget.multiply(step / length));
        }
    }

    private Pathfinder pathfinder() {
        return new Pathfinder() {
            @Override
            public boolean moveTo(Location loc, double speed) {
                walk();
                // Fails only for a dead entity or a target in another world; Paper's moveTo also
                // fails when no path is found, and its mobs walk around obstacles.
                if (dead || loc.getWorld() != location.getWorld()) {
                    return false;
                }
                pathTarget = loc.clone();
                pathSpeed = speed;
                pathTick = server.scheduler.getCurrentTick();
                return true;
            }
        };
    }

    private EntityEquipment equipment() {
        Object equipment = properties.get("Equipment");
        if (equipment == null) {
            Map<String, Object> slots = new HashMap<>();
            equipment = Proxy.newProxyInstance(StandinEntity.class.getClassLoader(),
                    new Class<?>[] {EntityEquipment.class}, (p, m, a) -> {
                        if (m.getName().startsWith("set") && a != null && a.length == 1) {
                            slots.put(m.getName().substring(3), a[0]);
                            return null;
                        }
                        return m.getName().startsWith("get") ? slots.get(m.getName().substring(3))
                                : neutral(m.getReturnType());
                    });
            properties.put("Equipment", equipment);
        }
        return (EntityEquipment) equipment;
    }

    static Object neutral(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return '\0';
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        return 0;
    }
}
