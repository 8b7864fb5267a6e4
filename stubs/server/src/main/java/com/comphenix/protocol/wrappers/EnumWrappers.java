// Stand-in for ProtocolLib's EnumWrappers: the equipment slot enum.
package com.comphenix.protocol.wrappers;

public final class EnumWrappers {
    private EnumWrappers() {
    }

    public enum ItemSlot {
        OFFHAND, FEET, LEGS, CHEST, HEAD
    }
}
