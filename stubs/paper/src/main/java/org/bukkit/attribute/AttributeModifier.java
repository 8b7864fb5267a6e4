// Stand-in for Paper's org.bukkit.attribute.AttributeModifier (a value object).
package org.bukkit.attribute;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.EquipmentSlotGroup;

public class AttributeModifier implements ConfigurationSerializable, Keyed {

    private final NamespacedKey key;
    private final double amount;
    private final Operation operation;
    private final EquipmentSlotGroup slot;

    public AttributeModifier(NamespacedKey key, double amount, Operation operation, EquipmentSlotGroup slot) {
        this.key = Objects.requireNonNull(key, "Key cannot be null");
        this.amount = amount;
        this.operation = Objects.requireNonNull(operation, "Operation cannot be null");
        this.slot = slot == null ? EquipmentSlotGroup.ANY : slot;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("key", key.toString());
        data.put("operation", operation.ordinal());
        data.put("amount", amount);
        data.put("slot", slot.toString());
        return data;
    }

    public static AttributeModifier deserialize(Map<String, Object> args) {
        NamespacedKey key = NamespacedKey.fromString(String.valueOf(args.get("key")));
        Operation operation = Operation.values()[((Number) args.get("operation")).intValue()];
        double amount = ((Number) args.get("amount")).doubleValue();
        EquipmentSlotGroup slot = args.get("slot") == null ? EquipmentSlotGroup.ANY
                : EquipmentSlotGroup.getByName(String.valueOf(args.get("slot")));
        return new AttributeModifier(key, amount, operation, slot);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AttributeModifier mod)) {
            return false;
        }
        return key.equals(mod.key) && amount == mod.amount && operation == mod.operation && slot == mod.slot;
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, amount, operation, slot);
    }

    @Override
    public String toString() {
        return "AttributeModifier{key=" + key + ", operation=" + operation + ", amount=" + amount + ", slot=" + slot
                + "}";
    }

    /**
     * Only ADD_NUMBER exists here, unlike Paper, which also has ADD_SCALAR and MULTIPLY_SCALAR_1,
     * so deserialize throws ArrayIndexOutOfBoundsException for any stored operation ordinal above
     * 0.
     */
    public enum Operation {
        ADD_NUMBER
    }
}
