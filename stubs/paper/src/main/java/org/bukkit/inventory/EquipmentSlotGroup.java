// Stand-in for Paper's org.bukkit.inventory.EquipmentSlotGroup.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public abstract class EquipmentSlotGroup implements Predicate<EquipmentSlot> {

    private static final Map<String, EquipmentSlotGroup> BY_NAME = new HashMap<>();

    /**
     * Only some of Paper's groups; mainhand, offhand and armor are absent, so getByName gives null
     * for them.
     */
    public static final EquipmentSlotGroup ANY = get("any", slot -> true);
    public static final EquipmentSlotGroup HAND = get("hand", EquipmentSlot::isHand);
    public static final EquipmentSlotGroup FEET = get("feet", EquipmentSlot.FEET);
    public static final EquipmentSlotGroup LEGS = get("legs", EquipmentSlot.LEGS);
    public static final EquipmentSlotGroup CHEST = get("chest", EquipmentSlot.CHEST);
    public static final EquipmentSlotGroup HEAD = get("head", EquipmentSlot.HEAD);

    private final String key;

    private EquipmentSlotGroup(String key) {
        this.key = key;
    }

    public static EquipmentSlotGroup getByName(String name) {
        return BY_NAME.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return key;
    }

    private static EquipmentSlotGroup get(String key, EquipmentSlot slot) {
        return get(key, candidate -> candidate == slot);
    }

    private static EquipmentSlotGroup get(String key, Predicate<EquipmentSlot> predicate) {
        EquipmentSlotGroup group = new EquipmentSlotGroup(key) {
            @Override
            public boolean test(EquipmentSlot slot) {
                return predicate.test(slot);
            }
        };
        BY_NAME.put(key, group);
        return group;
    }
}
