// Stand-in for ProtocolLib's ListenerPriority (only NORMAL, the priority the plugin uses).
package com.comphenix.protocol.events;

public enum ListenerPriority {
    NORMAL
}
