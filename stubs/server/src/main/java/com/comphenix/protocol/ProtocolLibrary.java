// Stand-in for ProtocolLib's ProtocolLibrary: hands out the running stand-in server's protocol manager.
package com.comphenix.protocol;

import standin.StandinServer;

public class ProtocolLibrary {
    public static ProtocolManager getProtocolManager() {
        return StandinServer.current().getProtocolManager();
    }
}
