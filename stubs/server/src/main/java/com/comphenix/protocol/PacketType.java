// Stand-in for ProtocolLib's PacketType: the packet types the plugin names.
package com.comphenix.protocol;

public class PacketType {
    private final String name;

    PacketType(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class Play {
        public static class Server {
            public static final PacketType ENTITY_EQUIPMENT = new PacketType("ENTITY_EQUIPMENT");
        }
    }
}
