// Stand-in for PlaceholderAPI's me.clip.placeholderapi.PlaceholderHook.
package me.clip.placeholderapi;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class PlaceholderHook {

    public String onRequest(OfflinePlayer player, String params) {
        if (player instanceof Player online) {
            return onPlaceholderRequest(online, params);
        }
        if (player != null && player.isOnline() && Bukkit.getServer() != null) {
            return onPlaceholderRequest(Bukkit.getPlayer(player.getUniqueId()), params);
        }
        return onPlaceholderRequest(null, params);
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }
}
