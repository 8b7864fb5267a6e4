package com.valnelix.api;

import org.bukkit.command.CommandSender;

/**
 * A /clan sub-command handled outside ClanCommand. args holds every argument, args[0] being the
 * sub-command's own name.
 */
public interface IClanSubCommand {

    void execute(CommandSender sender, String label, String[] args);
}
