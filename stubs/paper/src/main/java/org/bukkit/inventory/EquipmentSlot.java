// Stand-in for Paper's org.bukkit.inventory.EquipmentSlot.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND,
    FEET,
    LEGS,
    CHEST,
    /**
     * Paper 1.21 also has a BODY slot, which this stub lacks, so values() here gives only these
     * six.
     */
    HEAD;

    public boolean isHand() {
        return this == HAND || this == OFF_HAND;
    }
}
