// Stand-in for Paper's org.bukkit.inventory.EquipmentSlotGroup.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public abstract class EquipmentSlotGroup implements Predicate<EquipmentSlot> {

    private static final Map<String, EquipmentSlotGroup> BY_NAME = new HashMap<>();

    public static final EquipmentSlotGroup ANY = get("any", slot -> true, EquipmentSlot.HAND);
    public static final EquipmentSlotGroup MAINHAND = get("mainhand", EquipmentSlot.HAND);
    public static final EquipmentSlotGroup OFFHAND = get("offhand", EquipmentSlot.OFF_HAND);
    public static final EquipmentSlotGroup HAND = get("hand", EquipmentSlot::isHand, EquipmentSlot.HAND);
    public static final EquipmentSlotGroup FEET = get("feet", EquipmentSlot.FEET);
    public static final EquipmentSlotGroup LEGS = get("legs", EquipmentSlot.LEGS);
    public static final EquipmentSlotGroup CHEST = get("chest", EquipmentSlot.CHEST);
    public static final EquipmentSlotGroup HEAD = get("head", EquipmentSlot.HEAD);
    public static final EquipmentSlotGroup ARMOR = get("armor", EquipmentSlot::isArmor, EquipmentSlot.CHEST);
    public static final EquipmentSlotGroup BODY = get("body", EquipmentSlot.BODY);
    public static final EquipmentSlotGroup SADDLE = get("saddle", EquipmentSlot.SADDLE);

    private final String key;
    private final EquipmentSlot example;

    private EquipmentSlotGroup(String key, EquipmentSlot example) {
        this.key = key;
        this.example = example;
    }

    public EquipmentSlot getExample() {
        return example;
    }

    public static EquipmentSlotGroup getByName(String name) {
        return BY_NAME.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return key;
    }

    private static EquipmentSlotGroup get(String key, EquipmentSlot slot) {
        return get(key, candidate -> candidate == slot, slot);
    }

    private static EquipmentSlotGroup get(String key, Predicate<EquipmentSlot> predicate, EquipmentSlot example) {
        EquipmentSlotGroup group = new EquipmentSlotGroup(key, example) {
            @Override
            public boolean test(EquipmentSlot slot) {
                return predicate.test(slot);
            }
        };
        BY_NAME.put(key, group);
        return group;
    }
}
