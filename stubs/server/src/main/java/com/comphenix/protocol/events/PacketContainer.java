// Stand-in for ProtocolLib's PacketContainer: a packet as typed fields (integers, slot/item lists).
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.Pair;
import org.bukkit.inventory.ItemStack;

import java.util.ArrayList;
import java.util.List;

public class PacketContainer {
    private final PacketType type;
    private final StructureModifier<Integer> integers = new StructureModifier<>(0);
    private final StructureModifier<List<Pair<EnumWrappers.ItemSlot, ItemStack>>> slotStackPairLists =
            new StructureModifier<>(new ArrayList<>());

    public PacketContainer(PacketType type) {
        this.type = type;
    }

    public PacketType getType() {
        return type;
    }

    public StructureModifier<Integer> getIntegers() {
        return integers;
    }

    public StructureModifier<List<Pair<EnumWrappers.ItemSlot, ItemStack>>> getSlotStackPairLists() {
        return slotStackPairLists;
    }

    /**
     * Only index 0 of each field list is copied, and the item list is shared by reference, so
     * values written at higher indexes are lost, whereas ProtocolLib's shallow clone copies every
     * field.
     */
    public PacketContainer shallowClone() {
        PacketContainer clone = new PacketContainer(type);
        clone.integers.write(0, integers.read(0));
        clone.slotStackPairLists.write(0, slotStackPairLists.read(0));
        return clone;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(type.name()).append(" entity=").append(integers.read(0));
        for (Pair<EnumWrappers.ItemSlot, ItemStack> pair : slotStackPairLists.read(0)) {
            ItemStack item = pair.getSecond();
            sb.append(' ').append(pair.getFirst()).append('=');
            if (item == null) {
                sb.append("AIR");
            } else {
                sb.append(item.getType());
                if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                    sb.append(" '").append(item.getItemMeta().getDisplayName()).append('\'');
                }
            }
        }
        return sb.toString();
    }
}
