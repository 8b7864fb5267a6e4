// Stand-in for Paper's org.bukkit.command.PluginCommand: routes to the executor and tab completer the plugin sets.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter completer;

    /**
     * The owner is ignored, while Paper keeps it and uses it as the default executor.
     */
    public PluginCommand(String name, Plugin owner) {
        super(name);
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (executor == null) {
            return false;
        }
        return executor.onCommand(sender, this, commandLabel, args);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (completer != null) {
            List<String> result = completer.onTabComplete(sender, this, alias, args);
            if (result != null) {
                return result;
            }
        }
        // Paper would fall back to player names instead.
        return new ArrayList<>();
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }
}
