// Stand-in for the Paper server console and the players' clients: runs console lines that act as players do.
package standin;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.Pair;
import io.papermc.paper.event.player.PlayerTradeEvent;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.damage.DamageSource;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Tameable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.meta.ItemMeta;
import me.clip.placeholderapi.PlaceholderAPI;
import standin.paper.StandinInventory;
import standin.paper.StandinInventoryView;
import standin.paper.dialog.StandinActionButton;
import standin.paper.dialog.StandinBooleanInput;
import standin.paper.dialog.StandinConnection;
import standin.paper.dialog.StandinCustomClickAction;
import standin.paper.dialog.StandinCustomClickEvent;
import standin.paper.dialog.StandinDialog;
import standin.paper.dialog.StandinDialogBase;
import standin.paper.dialog.StandinDialogResponseView;
import standin.paper.dialog.StandinNumberRangeInput;
import standin.paper.dialog.StandinPlainMessageBody;
import standin.paper.dialog.StandinTextInput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The console lines, one action a line; blank lines and lines starting with {@code #} are skipped. NAME is a
 * player's name; ENTITY is a player's name or an entity id (as listed by {@code entities}); MATERIAL and TYPE are
 * Bukkit enum names (any case), those the stand-in's Material and EntityType keep. Quoted words ("two words") count
 * as one. Every line prints what the plugin sends
 * (player messages as "[NAME] text", console messages as "[console] text", log lines as "[Plugin] LEVEL message");
 * the lines below print only their own replies as described, and "[server] error: ..." when they cannot run.
 *
 * <pre>
 * join NAME [op]                  joins (PlayerJoinEvent); a returning player keeps inventory, location, op, perms
 * quit NAME                       closes the open inventory (InventoryCloseEvent), then PlayerQuitEvent
 * op NAME true|false              sets the player's operator status
 * cmd NAME /LABEL ARGS...         runs a plugin command (by name or alias) as the player; an unknown command, a
 *                                 missing command permission or a false result prints what Bukkit sends
 * console /LABEL ARGS...          the same as the server console
 * tab NAME /LABEL ARGS...         prints "tab: a, b, c", the completions for the last (possibly empty) argument
 * chat NAME TEXT                  AsyncPlayerChatEvent; unless cancelled each recipient gets "[R] <NAME> TEXT";
 *                                 TEXT starting with / runs it as a command
 * show NAME                       the open dialog ("dialog 'TITLE'", "  body: ...", "  input KEY KIND 'LABEL' =
 *                                 INITIAL", "  button N: 'LABEL' -> KEY") or the open inventory ("inventory 'TITLE'
 *                                 (SIZE slots)", "  SLOT: ITEM" per non-empty slot) or "no inventory open"; then
 *                                 "  cursor: ITEM" when the cursor holds one. ITEM is "MATERIAL x AMOUNT 'name'
 *                                 [lore | lore]"; colour codes are removed everywhere
 * click NAME SLOT [left|right|shift_left|shift_right|middle|double]
 *                                 InventoryClickEvent on raw SLOT of the open view (the crafting view when no menu
 *                                 is open; -999 is outside, dropping the cursor); unless cancelled the item moves
 *                                 between slot and cursor (shift moves it to the other inventory, double collects
 *                                 to the cursor)
 * drag NAME SLOT,SLOT,...         InventoryDragEvent spreading the cursor evenly over the raw slots; applied unless
 *                                 cancelled
 * close NAME                      closes the open dialog, else the open inventory (InventoryCloseEvent)
 * dialog NAME BUTTON [ID=VALUE ...]
 *                                 presses a button of the open dialog, by number (1-based) or label: the dialog
 *                                 closes and PlayerCustomClickEvent fires with the button's key and the input values
 *                                 (each input's initial value unless given)
 * give NAME MATERIAL [AMOUNT]     adds items to the player's inventory
 * inv NAME                        "inventory of NAME", then "  SLOT: ITEM" per non-empty slot (0-8 hotbar, 9-35,
 *                                 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off hand), then the cursor
 * money NAME AMOUNT               sets the Vault balance
 * perm NAME NODE true|false|unset sets or removes a permission of the player (children follow plugin.yml)
 * gamemode NAME MODE              sets the game mode
 * locale NAME LOCALE              sets the client locale (default en_us)
 * move NAME X Y Z [WORLD]         PlayerMoveEvent; applied unless cancelled
 * where NAME                      "NAME at WORLD X Y Z"
 * spawn TYPE [X Y Z [WORLD]]      spawns an entity (at the spawn point by default), prints "spawned TYPE #ID"
 * entities                        "entity #ID TYPE WORLD X Y Z ['name or text']" per live entity, players first
 * interact NAME ENTITY            PlayerInteractEntityEvent
 * use NAME                        PlayerInteractEvent (right click in the air with the held item)
 * damage ATTACKER VICTIM AMOUNT   EntityDamageByEntityEvent; prints "damage: A -> V AMOUNT (health H)" or
 *                                 "damage: A -> V cancelled"; a victim brought to 0 dies as with kill
 * shoot SHOOTER VICTIM AMOUNT     the same, dealt by an arrow the shooter fired
 * kill KILLER|none VICTIM         PlayerDeathEvent / EntityDeathEvent with the killer set; prints "death: MESSAGE"
 * respawn NAME                    PlayerRespawnEvent; back at full health at the respawn location
 * swap NAME                       PlayerSwapHandItemsEvent; main and off hand swap unless cancelled
 * break NAME MATERIAL [X Y Z]     BlockBreakEvent on a block of MATERIAL (next to the player by default); it
 *                                 becomes air unless cancelled
 * place NAME MATERIAL [X Y Z]     BlockPlaceEvent; the block stays unless cancelled
 * craft NAME MATERIAL [AMOUNT]    CraftItemEvent taking the result of a crafting table; the result goes to the
 *                                 inventory unless cancelled
 * smelt NAME MATERIAL [AMOUNT]    FurnaceExtractEvent; the items go to the inventory
 * brew NAME                       opens a brewing stand next to the player, puts nether wart in (InventoryClickEvent
 *                                 on slot 3), BrewEvent of its three potions, then closes it
 * enchant NAME [MATERIAL]         EnchantItemEvent on the held item (or a new MATERIAL); enchanted unless cancelled
 * fish NAME                       PlayerFishEvent CAUGHT_FISH; a cod goes to the inventory unless cancelled
 * eat NAME MATERIAL               PlayerItemConsumeEvent; one MATERIAL is taken from the inventory unless cancelled
 * pickup NAME MATERIAL [AMOUNT]   PlayerAttemptPickupItemEvent then EntityPickupItemEvent of a dropped item; added
 *                                 to the inventory unless cancelled
 * pickup NAME ITEM                the same for a dropped item already in the world (ITEM: its entity id)
 * breed NAME TYPE                 EntityBreedEvent of two new animals of TYPE bred by the player
 * tame NAME TYPE|ENTITY           EntityTameEvent on a new animal of TYPE or an existing one; tamed unless cancelled
 * shear NAME [ENTITY]             PlayerShearEntityEvent on that sheep or a new one
 * trade NAME [MATERIAL [AMOUNT]]  PlayerTradeEvent with a villager (default result: one emerald)
 * papi NAME TEXT                  "papi: TEXT" with placeholders replaced for that (possibly offline) player
 * packets NAME                    "packet NAME: ..." per ProtocolLib packet the player received
 * wear NAME MATERIAL              puts MATERIAL on (helmet, chestplate, leggings or boots by its name, else the off
 *                                 hand), then sends ENTITY_EQUIPMENT with the player's gear to every other online
 *                                 player, as the server does when gear changes
 * bossbars NAME                   "bossbar NAME: 'TITLE' COLOR PROGRESS" per visible boss bar the player sees
 * tick N                          advances the clock N ticks (20 a second), running the tasks that fall due
 * stop                            disables the plugin and stops the server; later lines are ignored
 * </pre>
 */
final class Console {
    private final StandinServer server;

    Console(StandinServer server) {
        this.server = server;
    }

    private static final class ConsoleError extends RuntimeException {
        ConsoleError(String message) {
            super(message);
        }
    }

    void execute(String rawLine) {
        String line = rawLine.replace("\r", "").stripLeading();
        if (line.isBlank() || line.startsWith("#")) {
            return;
        }
        int space = line.indexOf(' ');
        String verb = (space < 0 ? line : line.substring(0, space)).toLowerCase(Locale.ROOT);
        String rest = space < 0 ? "" : line.substring(space + 1);
        List<String> a = words(rest);
        try {
            run(verb, rest, a);
        } catch (ConsoleError e) {
            server.print("[server] error: " + e.getMessage());
        }
    }

    private void run(String verb, String rest, List<String> a) {
        switch (verb) {
            case "join" -> join(arg(a, 0), a.size() > 1 && a.get(1).equalsIgnoreCase("op"));
            case "quit" -> quit(player(arg(a, 0)));
            case "op" -> knownPlayer(arg(a, 0)).setOp(Boolean.parseBoolean(arg(a, 1)));
            case "cmd" -> dispatch(player(arg(a, 0)), commandLine(afterWords(rest, 1)));
            case "console" -> dispatch(server.console, commandLine(rest));
            case "tab" -> tab(player(arg(a, 0)), commandLine(afterWords(rest, 1)));
            case "chat" -> chat(player(arg(a, 0)), afterWords(rest, 1));
            case "show" -> show(player(arg(a, 0)));
            case "click" -> click(player(arg(a, 0)), integer(arg(a, 1)), a.size() > 2 ? a.get(2) : "left");
            case "drag" -> drag(player(arg(a, 0)), arg(a, 1));
            case "close" -> close(player(arg(a, 0)));
            case "dialog" -> dialog(player(arg(a, 0)), arg(a, 1), a.subList(Math.min(2, a.size()), a.size()));
            case "give" -> give(player(arg(a, 0)), new ItemStack(material(arg(a, 1)), amount(a, 2)));
            case "inv" -> inv(player(arg(a, 0)));
            case "money" -> server.economy.setBalance(knownPlayer(arg(a, 0)).getUniqueId(), number(arg(a, 1)));
            case "perm" -> knownPlayer(arg(a, 0)).setPermission(arg(a, 1),
                    arg(a, 2).equalsIgnoreCase("unset") ? null : Boolean.parseBoolean(arg(a, 2)));
            case "gamemode" -> player(arg(a, 0)).setGameMode(GameMode.valueOf(arg(a, 1).toUpperCase(Locale.ROOT)));
            case "locale" -> knownPlayer(arg(a, 0)).setLocale(arg(a, 1));
            case "move" -> move(player(arg(a, 0)), a);
            case "where" -> where(player(arg(a, 0)));
            case "spawn" -> spawn(a);
            case "entities" -> entities();
            case "interact" -> call(new PlayerInteractEntityEvent(player(arg(a, 0)), entity(arg(a, 1))));
            case "use" -> use(player(arg(a, 0)));
            case "damage" -> damage(entity(arg(a, 0)), entity(arg(a, 1)), number(arg(a, 2)), false);
            case "shoot" -> damage(entity(arg(a, 0)), entity(arg(a, 1)), number(arg(a, 2)), true);
            case "kill" -> kill(a);
            case "respawn" -> respawn(player(arg(a, 0)));
            case "swap" -> swap(player(arg(a, 0)));
            case "break" -> breakBlock(player(arg(a, 0)), material(arg(a, 1)), a);
            case "place" -> place(player(arg(a, 0)), material(arg(a, 1)), a);
            case "craft" -> craft(player(arg(a, 0)), new ItemStack(material(arg(a, 1)), amount(a, 2)));
            case "smelt" -> smelt(player(arg(a, 0)), material(arg(a, 1)), amount(a, 2));
            case "brew" -> brew(player(arg(a, 0)));
            case "enchant" -> enchant(player(arg(a, 0)), a.size() > 1 ? material(a.get(1)) : null);
            case "fish" -> fish(player(arg(a, 0)));
            case "eat" -> eat(player(arg(a, 0)), material(arg(a, 1)));
            case "pickup" -> pickup(player(arg(a, 0)), arg(a, 1).matches("\\d+") ? (Item) entity(arg(a, 1))
                    : player(arg(a, 0)).getWorld().dropItemNaturally(player(arg(a, 0)).getLocation(),
                    new ItemStack(material(arg(a, 1)), amount(a, 2))));
            case "breed" -> breed(player(arg(a, 0)), entityType(arg(a, 1)));
            case "tame" -> tame(player(arg(a, 0)), arg(a, 1));
            case "shear" -> shear(player(arg(a, 0)), a.size() > 1 ? entity(a.get(1)) : null);
            case "trade" -> trade(player(arg(a, 0)),
                    new ItemStack(a.size() > 1 ? material(a.get(1)) : Material.EMERALD, amount(a, 2)));
            case "papi" -> papi(arg(a, 0), afterWords(rest, 1));
            case "packets" -> packets(player(arg(a, 0)));
            case "wear" -> wear(player(arg(a, 0)), material(arg(a, 1)));
            case "bossbars" -> bossbars(player(arg(a, 0)));
            case "tick" -> server.scheduler.tick(integer(arg(a, 0)));
            case "stop" -> server.stop();
            default -> throw new ConsoleError("unknown console line '" + verb + "'");
        }
    }

    // --- parsing ---

    /** Splits on spaces; a double-quoted part counts as one word. */
    private static List<String> words(String text) {
        List<String> result = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (char c : text.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                any = true;
            } else if (c == ' ' && !quoted) {
                if (any) {
                    result.add(word.toString());
                }
                word.setLength(0);
                any = false;
            } else {
                word.append(c);
                any = true;
            }
        }
        if (any) {
            result.add(word.toString());
        }
        return result;
    }

    /** The text after the first n space-separated words, as typed. */
    private static String afterWords(String text, int n) {
        String rest = text.stripLeading();
        for (int i = 0; i < n; i++) {
            int space = rest.indexOf(' ');
            rest = space < 0 ? "" : rest.substring(space + 1);
        }
        return rest;
    }

    private static String commandLine(String text) {
        String line = text.stripLeading();
        if (!line.startsWith("/")) {
            throw new ConsoleError("a command starts with /");
        }
        return line.substring(1);
    }

    private static String arg(List<String> a, int i) {
        if (i >= a.size()) {
            throw new ConsoleError("missing argument " + (i + 1));
        }
        return a.get(i);
    }

    private static int integer(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new ConsoleError("not a whole number: " + text);
        }
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new ConsoleError("not a number: " + text);
        }
    }

    private static int amount(List<String> a, int i) {
        return a.size() > i ? integer(a.get(i)) : 1;
    }

    private static Material material(String name) {
        try {
            return Material.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new ConsoleError("unknown material " + name);
        }
    }

    private static EntityType entityType(String name) {
        try {
            return EntityType.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new ConsoleError("unknown entity type " + name);
        }
    }

    private StandinPlayer knownPlayer(String name) {
        StandinPlayer player = server.knownPlayer(name);
        if (player == null) {
            throw new ConsoleError(name + " has never joined");
        }
        return player;
    }

    private StandinPlayer player(String name) {
        StandinPlayer player = server.knownPlayer(name);
        if (player == null || !player.isOnline()) {
            throw new ConsoleError(name + " is not online");
        }
        return player;
    }

    private Entity entity(String ref) {
        if (!ref.matches("\\d+")) {
            return player(ref);
        }
        int id = Integer.parseInt(ref);
        for (StandinWorld world : server.worlds.values()) {
            for (Entity entity : world.getEntities()) {
                if (entity.getEntityId() == id) {
                    return entity;
                }
            }
        }
        throw new ConsoleError("no entity #" + id);
    }

    private <T extends Event> T call(T event) {
        server.pluginManager.callEvent(event);
        return event;
    }

    private static String text(String s) {
        return StandinServer.strip(s);
    }

    private static String coord(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String where(Location l) {
        return l.getWorld().getName() + " " + coord(l.getX()) + " " + coord(l.getY()) + " " + coord(l.getZ());
    }

    static String describe(ItemStack item) {
        StringBuilder s = new StringBuilder(item.getType().name()).append(" x ").append(item.getAmount());
        if (item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            if (meta.hasDisplayName()) {
                s.append(" '").append(text(meta.getDisplayName())).append('\'');
            }
            if (meta.hasLore()) {
                List<String> lore = new ArrayList<>();
                for (String line : meta.getLore()) {
                    lore.add(text(line));
                }
                s.append(" [").append(String.join(" | ", lore)).append(']');
            }
        }
        return s.toString();
    }

    // --- players and commands ---

    private void join(String name, boolean op) {
        StandinPlayer previous = server.knownPlayer(name);
        if (previous != null && previous.isOnline()) {
            throw new ConsoleError(name + " is already online");
        }
        StandinPlayer player = new StandinPlayer(server, name, previous);
        if (op) {
            player.setOp(true);
        }
        server.players.put(name.toLowerCase(Locale.ROOT), player);
        player.setOnline(true);
        call(new PlayerJoinEvent(player, player.getName() + " joined the game"));
        player.markPlayed();
    }

    private void quit(StandinPlayer player) {
        player.closeInventory(InventoryCloseEvent.Reason.DISCONNECT);
        player.closeDialog();
        call(new PlayerQuitEvent(player, player.getName() + " left the game"));
        player.setOnline(false);
    }

    /** Runs "label args..." as the sender, as Bukkit's command map does. */
    boolean dispatch(CommandSender sender, String commandLine) {
        // Player commands come straight here, whether from "cmd" lines or from chat text that
        // starts with /, and no PlayerCommandPreprocessEvent fires first as it does on a real
        // server. Listeners on that event never see commands run from this console.
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        // Whatever comes before ':' is dropped, and the bare label is used both for the lookup and
        // as the label passed to execute. Bukkit's command map works differently: it only resolves
        // prefixes that were registered, and it passes the label exactly as typed, prefix
        // included. So "/anything:cmd" runs cmd here.
        label = label.substring(label.indexOf(':') + 1);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        // Only the one plugin's own commands resolve here, and none resolve while it is disabled.
        // Built-in server commands such as /help or /plugins, which Bukkit would run, get the
        // unknown-command reply.
        PluginCommand command = command(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        if (!permitted(sender, command, true)) {
            return true;
        }
        boolean success;
        try {
            success = command.execute(sender, label, args);
        } catch (Throwable t) {
            server.logError("Unhandled exception executing command '" + commandLine + "' in plugin "
                    + server.plugin.getDescription().getFullName(), t);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
        if (!success) {
            Object usage = properties(command).get("usage");
            String text = usage == null ? "/<command>" : usage.toString();
            for (String line : text.replace("<command>", label).split("\n")) {
                if (!line.isEmpty()) {
                    sender.sendMessage(line);
                }
            }
        }
        return success;
    }

    private PluginCommand command(String label) {
        return server.plugin == null || !server.plugin.isEnabled() ? null : server.plugin.getCommand(label);
    }

    private Map<String, Object> properties(PluginCommand command) {
        Map<String, Object> props = server.plugin.getDescription().getCommands().get(command.getName());
        return props == null ? Map.of() : props;
    }

    private boolean permitted(CommandSender sender, PluginCommand command, boolean tell) {
        // The permission is read from the plugin.yml entry, so a permission changed at runtime
        // with setPermission is not checked. The value is also tested as one whole node. Bukkit's
        // testPermissionSilent instead splits it on ';' and accepts any one of the parts.
        Object permission = properties(command).get("permission");
        if (permission == null || sender.hasPermission(permission.toString())) {
            return true;
        }
        if (tell) {
            Object message = properties(command).get("permission-message");
            sender.sendMessage(message != null ? message.toString()
                    : "I'm sorry, but you do not have permission to perform this command. Please contact the server"
                    + " administrators if you believe that this is in error.");
        }
        return false;
    }

    private void tab(StandinPlayer player, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        // Unlike dispatch, no "prefix:" is stripped here. So "/plugin:cmd ..." completes nothing,
        // where Bukkit would complete the prefixed form.
        String label = parts[0].toLowerCase(Locale.ROOT);
        PluginCommand command = command(label);
        List<String> completions = new ArrayList<>();
        if (command != null && permitted(player, command, false)) {
            try {
                completions = command.tabComplete(player, label,
                        Arrays.copyOfRange(parts, 1, parts.length));
            } catch (Throwable t) {
                server.logError("Exception when " + player.getName() + " attempted to tab complete " + commandLine,
                        t);
            }
        }
        server.print("tab: " + String.join(", ", completions));
    }

    private void chat(StandinPlayer player, String message) {
        if (message.startsWith("/")) {
            dispatch(player, message.substring(1));
            return;
        }
        // The event is flagged asynchronous but runs on the calling thread. A real server fires
        // player chat off the main thread, so listeners here never see that threading.
        AsyncPlayerChatEvent event = call(new AsyncPlayerChatEvent(true, player, message,
                new LinkedHashSet<>(server.onlinePlayers())));
        if (event.isCancelled()) {
            return;
        }
        String line = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
        for (Player recipient : event.getRecipients()) {
            recipient.sendMessage(line);
        }
    }

    // --- inventories and dialogs ---

    private void show(StandinPlayer player) {
        StandinDialog dialog = (StandinDialog) player.getOpenDialog();
        if (dialog != null) {
            StandinDialogBase base = (StandinDialogBase) dialog.base();
            server.print("dialog '" + text(StandinDialog.plain(base.title())) + "'");
            for (DialogBody body : base.body()) {
                if (body instanceof StandinPlainMessageBody message) {
                    server.print("  body: " + text(StandinDialog.plain(message.contents())));
                }
            }
            for (DialogInput input : base.inputs()) {
                if (input instanceof StandinTextInput t) {
                    server.print("  input " + t.key() + " text '" + text(StandinDialog.plain(t.label())) + "' = '"
                            + t.initial() + "'");
                } else if (input instanceof StandinBooleanInput b) {
                    server.print("  input " + b.key() + " bool '" + text(StandinDialog.plain(b.label())) + "' = "
                            + b.initial());
                } else if (input instanceof StandinNumberRangeInput n) {
                    server.print("  input " + n.key() + " number '" + text(StandinDialog.plain(n.label())) + "' "
                            + n.start() + ".." + n.end() + " = " + (n.initial() != null ? n.initial() : n.start()));
                }
            }
            List<ActionButton> buttons = dialog.buttons();
            for (int i = 0; i < buttons.size(); i++) {
                StandinActionButton button = (StandinActionButton) buttons.get(i);
                String key = button.action() instanceof StandinCustomClickAction click ? click.id().asString()
                        : "none";
                server.print("  button " + (i + 1) + ": '" + text(StandinDialog.plain(button.label())) + "' -> "
                        + key);
            }
        } else if (player.getOpenMenu() != null) {
            InventoryView view = player.getOpenMenu();
            Inventory top = view.getTopInventory();
            server.print("inventory '" + text(view.getTitle()) + "' (" + top.getSize() + " slots)");
            for (int slot = 0; slot < top.getSize(); slot++) {
                ItemStack item = top.getItem(slot);
                if (item != null) {
                    server.print("  " + slot + ": " + describe(item));
                }
            }
        } else {
            server.print("no inventory open");
        }
        printCursor(player);
    }

    private void printCursor(StandinPlayer player) {
        if (player.getItemOnCursor() != null) {
            server.print("  cursor: " + describe(player.getItemOnCursor()));
        }
    }

    private void inv(StandinPlayer player) {
        server.print("inventory of " + player.getName());
        PlayerInventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                server.print("  " + slot + ": " + describe(item));
            }
        }
        printCursor(player);
    }

    private void give(StandinPlayer player, ItemStack item) {
        Map<Integer, ItemStack> left = player.getInventory().addItem(item);
        if (!left.isEmpty()) {
            server.print("[server] inventory of " + player.getName() + " is full");
        }
    }

    private static boolean empty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }

    private static ItemStack withAmount(ItemStack item, int amount) {
        if (amount <= 0) {
            return null;
        }
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }

    private void click(StandinPlayer player, int rawSlot, String how) {
        ClickType click = switch (how.toLowerCase(Locale.ROOT)) {
            case "left" -> ClickType.LEFT;
            case "right" -> ClickType.RIGHT;
            case "shift_left", "shift" -> ClickType.SHIFT_LEFT;
            case "shift_right" -> ClickType.SHIFT_RIGHT;
            case "middle" -> ClickType.MIDDLE;
            case "double" -> ClickType.DOUBLE_CLICK;
            default -> throw new ConsoleError("unknown click " + how);
        };
        InventoryView view = player.getOpenInventory();
        if (rawSlot != InventoryView.OUTSIDE && (rawSlot < 0 || rawSlot >= view.countSlots())) {
            throw new ConsoleError("no slot " + rawSlot + " in the open view");
        }
        ItemStack current = rawSlot == InventoryView.OUTSIDE ? null : view.getItem(rawSlot);
        ItemStack cursor = player.getItemOnCursor();
        InventoryAction action = rawSlot == InventoryView.OUTSIDE
                ? empty(cursor) ? InventoryAction.NOTHING
                        : click == ClickType.RIGHT ? InventoryAction.DROP_ONE_CURSOR : InventoryAction.DROP_ALL_CURSOR
                : action(click, current, cursor, player);
        InventoryType.SlotType slotType = view.getSlotType(rawSlot);
        InventoryClickEvent event = call(new InventoryClickEvent(view, slotType, rawSlot, click, action));
        if (event.isCancelled() || player.getOpenInventory() != view) {
            return;
        }
        current = rawSlot == InventoryView.OUTSIDE ? null : view.getItem(rawSlot);
        cursor = player.getItemOnCursor();
        int max = current != null ? current.getMaxStackSize() : cursor != null ? cursor.getMaxStackSize() : 64;
        switch (action) {
            case PICKUP_ALL -> {
                player.setItemOnCursor(current);
                view.setItem(rawSlot, null);
            }
            case PICKUP_HALF -> {
                int take = (current.getAmount() + 1) / 2;
                player.setItemOnCursor(withAmount(current, take));
                view.setItem(rawSlot, withAmount(current, current.getAmount() - take));
            }
            case PLACE_ALL, PLACE_SOME -> {
                int there = empty(current) ? 0 : current.getAmount();
                int moved = Math.min(cursor.getAmount(), max - there);
                view.setItem(rawSlot, withAmount(cursor, there + moved));
                player.setItemOnCursor(withAmount(cursor, cursor.getAmount() - moved));
            }
            case PLACE_ONE -> {
                int there = empty(current) ? 0 : current.getAmount();
                view.setItem(rawSlot, withAmount(cursor, there + 1));
                player.setItemOnCursor(withAmount(cursor, cursor.getAmount() - 1));
            }
            case SWAP_WITH_CURSOR -> {
                view.setItem(rawSlot, cursor);
                player.setItemOnCursor(current);
            }
            case MOVE_TO_OTHER_INVENTORY -> {
                Inventory target = view.getInventory(rawSlot) == view.getTopInventory() ? view.getBottomInventory()
                        : view.getTopInventory();
                Map<Integer, ItemStack> left = target.addItem(current);
                view.setItem(rawSlot, left.isEmpty() ? null : left.get(0));
            }
            case COLLECT_TO_CURSOR -> {
                int amount = cursor.getAmount();
                for (int slot = 0; slot < view.countSlots() && amount < max; slot++) {
                    ItemStack item = view.getItem(slot);
                    if (item != null && item.isSimilar(cursor)) {
                        int take = Math.min(item.getAmount(), max - amount);
                        amount += take;
                        view.setItem(slot, withAmount(item, item.getAmount() - take));
                    }
                }
                player.setItemOnCursor(withAmount(cursor, amount));
            }
            case CLONE_STACK -> player.setItemOnCursor(withAmount(current, current.getMaxStackSize()));
            case DROP_ALL_CURSOR, DROP_ONE_CURSOR -> {
                int dropped = action == InventoryAction.DROP_ALL_CURSOR ? cursor.getAmount() : 1;
                player.getWorld().dropItemNaturally(player.getLocation(), withAmount(cursor, dropped));
                player.setItemOnCursor(withAmount(cursor, cursor.getAmount() - dropped));
            }
            default -> {
            }
        }
    }

    private static InventoryAction action(ClickType click, ItemStack current, ItemStack cursor, Player player) {
        boolean hasCurrent = !empty(current);
        boolean hasCursor = !empty(cursor);
        switch (click) {
            case SHIFT_LEFT, SHIFT_RIGHT -> {
                return hasCurrent ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.NOTHING;
            }
            case MIDDLE -> {
                return hasCurrent && !hasCursor && player.getGameMode() == GameMode.CREATIVE
                        ? InventoryAction.CLONE_STACK : InventoryAction.NOTHING;
            }
            case DOUBLE_CLICK -> {
                return hasCursor ? InventoryAction.COLLECT_TO_CURSOR : InventoryAction.NOTHING;
            }
            default -> {
            }
        }
        boolean right = click == ClickType.RIGHT;
        if (!hasCurrent && !hasCursor) {
            return InventoryAction.NOTHING;
        }
        if (!hasCurrent) {
            return right ? InventoryAction.PLACE_ONE : InventoryAction.PLACE_ALL;
        }
        if (!hasCursor) {
            return right ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL;
        }
        if (current.isSimilar(cursor)) {
            if (current.getAmount() >= current.getMaxStackSize()) {
                return InventoryAction.NOTHING;
            }
            if (right) {
                return InventoryAction.PLACE_ONE;
            }
            return current.getAmount() + cursor.getAmount() <= current.getMaxStackSize() ? InventoryAction.PLACE_ALL
                    : InventoryAction.PLACE_SOME;
        }
        return InventoryAction.SWAP_WITH_CURSOR;
    }

    private void drag(StandinPlayer player, String slotList) {
        ItemStack cursor = player.getItemOnCursor();
        if (cursor == null) {
            throw new ConsoleError(player.getName() + " has nothing on the cursor");
        }
        InventoryView view = player.getOpenInventory();
        String[] slots = slotList.split(",");
        int each = cursor.getAmount() / slots.length;
        if (each == 0) {
            throw new ConsoleError("not enough items on the cursor for " + slots.length + " slots");
        }
        Map<Integer, ItemStack> added = new LinkedHashMap<>();
        for (String slot : slots) {
            int raw = integer(slot.trim());
            ItemStack there = view.getItem(raw);
            added.put(raw, withAmount(cursor, (there != null && there.isSimilar(cursor) ? there.getAmount() : 0)
                    + each));
        }
        ItemStack newCursor = withAmount(cursor, cursor.getAmount() - each * slots.length);
        InventoryDragEvent event = call(new InventoryDragEvent(view, newCursor, cursor.clone(), false, added));
        if (!event.isCancelled() && player.getOpenInventory() == view) {
            added.forEach(view::setItem);
            player.setItemOnCursor(newCursor);
        }
    }

    private void close(StandinPlayer player) {
        if (player.getOpenDialog() != null) {
            player.closeDialog();
        } else {
            player.closeInventory(InventoryCloseEvent.Reason.PLAYER);
        }
    }

    private void dialog(StandinPlayer player, String buttonRef, List<String> values) {
        StandinDialog dialog = (StandinDialog) player.getOpenDialog();
        if (dialog == null) {
            throw new ConsoleError(player.getName() + " has no dialog open");
        }
        List<ActionButton> buttons = dialog.buttons();
        StandinActionButton button = null;
        if (buttonRef.matches("\\d+")) {
            int n = Integer.parseInt(buttonRef);
            if (n >= 1 && n <= buttons.size()) {
                button = (StandinActionButton) buttons.get(n - 1);
            }
        } else {
            for (ActionButton b : buttons) {
                String label = text(StandinDialog.plain(((StandinActionButton) b).label()));
                if (label.trim().equalsIgnoreCase(buttonRef.trim())) {
                    button = (StandinActionButton) b;
                }
            }
        }
        if (button == null) {
            throw new ConsoleError("no button " + buttonRef + " in the open dialog");
        }
        Map<String, String> response = new LinkedHashMap<>();
        for (DialogInput input : ((StandinDialogBase) dialog.base()).inputs()) {
            if (input instanceof StandinTextInput t) {
                response.put(t.key(), t.initial());
            } else if (input instanceof StandinBooleanInput b) {
                response.put(b.key(), String.valueOf(b.initial()));
            } else if (input instanceof StandinNumberRangeInput n) {
                response.put(n.key(), String.valueOf(n.initial() != null ? n.initial() : n.start()));
            }
        }
        for (String value : values) {
            int eq = value.indexOf('=');
            if (eq <= 0) {
                throw new ConsoleError("an input value is written ID=VALUE: " + value);
            }
            response.put(value.substring(0, eq), value.substring(eq + 1));
        }
        player.closeDialog();
        if (button.action() instanceof StandinCustomClickAction click) {
            call(new StandinCustomClickEvent(click.id(), new StandinConnection(player), click.additions(),
                    new StandinDialogResponseView(response)));
        }
    }

    // --- movement and entities ---

    private void move(StandinPlayer player, List<String> a) {
        World world = a.size() > 4 ? server.world(a.get(4)) : player.getWorld();
        Location from = player.getLocation();
        Location to = new Location(world, number(arg(a, 1)), number(arg(a, 2)), number(arg(a, 3)), from.getYaw(),
                from.getPitch());
        PlayerMoveEvent event = call(new PlayerMoveEvent(player, from, to));
        if (!event.isCancelled()) {
            player.setLocationDirect(event.getTo());
        }
    }

    private void where(StandinPlayer player) {
        server.print(player.getName() + " at " + where(player.getLocation()));
    }

    private void spawn(List<String> a) {
        EntityType type = entityType(arg(a, 0));
        Location location = a.size() > 3
                ? new Location(a.size() > 4 ? server.world(a.get(4)) : server.defaultWorld(), number(a.get(1)),
                        number(a.get(2)), number(a.get(3)))
                : server.spawnLocation();
        Entity entity = StandinEntity.spawn(server, location, type);
        server.print("spawned " + type + " #" + entity.getEntityId());
    }

    private void entities() {
        for (StandinWorld world : server.worlds.values()) {
            for (Entity entity : world.getEntities()) {
                StandinEntity data = StandinEntity.of(entity);
                String label = data != null ? data.label() : entity.getName();
                server.print("entity #" + entity.getEntityId() + " " + entity.getType() + " "
                        + where(entity.getLocation()) + (label != null ? " '" + text(label) + "'" : ""));
            }
        }
    }

    private void use(StandinPlayer player) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, empty(hand) ? null : hand, null, null));
    }

    private record Source(Entity causing, Entity direct, Location location) implements DamageSource {
    }

    private static Player playerOf(Entity entity) {
        if (entity instanceof Player player) {
            return player;
        }
        if (entity instanceof Projectile projectile && projectile.getShooter() instanceof Player shooter) {
            return shooter;
        }
        return null;
    }

    private void damage(Entity attacker, Entity victim, double amount, boolean shot) {
        Entity damager = attacker;
        if (shot) {
            damager = StandinEntity.spawn(server, attacker.getLocation(), EntityType.ARROW);
            ((Projectile) damager).setShooter((LivingEntity) attacker);
        }
        EntityDamageByEntityEvent event = call(new EntityDamageByEntityEvent(damager, victim,
                shot ? EntityDamageEvent.DamageCause.PROJECTILE : EntityDamageEvent.DamageCause.ENTITY_ATTACK,
                new Source(attacker, damager, victim.getLocation()), amount));
        if (shot) {
            damager.remove();
        }
        String who = "damage: " + name(attacker) + " -> " + name(victim);
        if (event.isCancelled()) {
            server.print(who + " cancelled");
            return;
        }
        if (!(victim instanceof LivingEntity living)) {
            server.print(who + " " + event.getFinalDamage());
            return;
        }
        // The event was built from the bare amount, so no armour, resistance or invulnerability
        // reduction applies as on a real server. Health simply drops by the final damage, floored
        // at 0.
        double health = Math.max(0, living.getHealth() - event.getFinalDamage());
        if (victim instanceof StandinPlayer player) {
            player.setHealth(health);
        } else {
            living.setHealth(health);
        }
        server.print(who + " " + event.getFinalDamage() + " (health " + health + ")");
        if (health <= 0) {
            die(playerOf(damager), damager, living);
        }
    }

    private static String name(Entity entity) {
        return entity instanceof Player ? entity.getName() : entity.getType() + "#" + entity.getEntityId();
    }

    private void kill(List<String> a) {
        String killerRef = arg(a, 0);
        Entity killer = killerRef.equalsIgnoreCase("none") || killerRef.equals("-") ? null : entity(killerRef);
        Entity victim = entity(arg(a, 1));
        if (!(victim instanceof LivingEntity living)) {
            victim.remove();
            server.print("removed " + name(victim));
            return;
        }
        die(killer == null ? null : playerOf(killer), killer, living);
    }

    private void die(Player killer, Entity damager, LivingEntity victim) {
        DamageSource source = new Source(damager, damager, victim.getLocation());
        if (victim instanceof StandinPlayer player) {
            if (player.isDead()) {
                throw new ConsoleError(player.getName() + " is already dead");
            }
            List<ItemStack> drops = new ArrayList<>();
            for (ItemStack item : player.getInventory().getContents()) {
                if (item != null) {
                    drops.add(item);
                }
            }
            player.setDead(true, killer);
            String message = killer != null ? player.getName() + " was slain by " + killer.getName()
                    : player.getName() + " died";
            // The drops list is only handed to the event and nothing is ever spawned in the world.
            // When keepInventory is false, the inventory is cleared and the items are gone,
            // whereas a real server drops them around the body. Dropped experience is fixed at 0.
            PlayerDeathEvent event = call(new PlayerDeathEvent(player, source, drops, 0, message));
            if (event.isCancelled()) {
                player.setDead(false, null);
                server.print("death: " + player.getName() + " cancelled");
                return;
            }
            player.closeInventory(InventoryCloseEvent.Reason.DEATH);
            if (!event.getKeepInventory()) {
                player.getInventory().clear();
            }
            server.print("death: " + (event.getDeathMessage() != null ? text(event.getDeathMessage())
                    : player.getName()));
            return;
        }
        StandinEntity data = StandinEntity.of(victim);
        data.setKiller(killer);
        victim.setHealth(0);
        // Mobs die with an empty drops list and 0 experience here, unlike the loot a real server
        // would pass.
        EntityDeathEvent event = call(new EntityDeathEvent(victim, source, new ArrayList<>(), 0));
        if (event.isCancelled()) {
            victim.setHealth(victim.getMaxHealth());
            server.print("death: " + name(victim) + " cancelled");
            return;
        }
        data.die();
        server.print("death: " + name(victim) + (killer != null ? " killed by " + killer.getName() : ""));
    }

    private void respawn(StandinPlayer player) {
        PlayerRespawnEvent event = call(new PlayerRespawnEvent(player, server.spawnLocation(), false, false,
                PlayerRespawnEvent.RespawnReason.DEATH));
        player.setDead(false, null);
        player.setLocationDirect(event.getRespawnLocation());
    }

    private void swap(StandinPlayer player) {
        PlayerInventory inventory = player.getInventory();
        ItemStack main = inventory.getItemInMainHand();
        ItemStack off = inventory.getItemInOffHand();
        PlayerSwapHandItemsEvent event = call(new PlayerSwapHandItemsEvent(player, off, main));
        if (!event.isCancelled()) {
            inventory.setItemInMainHand(event.getMainHandItem());
            inventory.setItemInOffHand(event.getOffHandItem());
        }
    }

    // --- game events the quests count ---

    private Block target(StandinPlayer player, List<String> a) {
        if (a.size() > 4) {
            return player.getWorld().getBlockAt(integer(a.get(2)), integer(a.get(3)), integer(a.get(4)));
        }
        return player.getLocation().getBlock().getRelative(BlockFace.EAST);
    }

    private void breakBlock(StandinPlayer player, Material type, List<String> a) {
        Block block = target(player, a);
        // The block is given the requested material just for this event. If the break goes ahead
        // it becomes air with no items dropped, whereas a real server drops the block's items
        // unless a listener turns drops off.
        block.setType(type);
        if (!call(new BlockBreakEvent(block, player)).isCancelled()) {
            block.setType(Material.AIR);
        }
    }

    private void place(StandinPlayer player, Material type, List<String> a) {
        Block block = target(player, a);
        BlockState replaced = block.getState();
        block.setType(type);
        BlockPlaceEvent event = call(new BlockPlaceEvent(block, replaced, block.getRelative(BlockFace.DOWN),
                new ItemStack(type), player, true, EquipmentSlot.HAND));
        if (event.isCancelled()) {
            block.setType(replaced.getType());
        }
    }

    /** A crafting table's inventory: result in slot 0, the grid in slots 1-9. */
    private static final class Workbench extends StandinInventory implements CraftingInventory {
        private final Recipe recipe;

        Workbench(Recipe recipe) {
            super(null, 10, "Crafting", InventoryType.WORKBENCH);
            this.recipe = recipe;
            setItem(0, recipe.getResult());
        }
    }

    private void craft(StandinPlayer player, ItemStack result) {
        Recipe recipe = result::clone;
        Workbench table = new Workbench(recipe);
        InventoryView view = new StandinInventoryView(table, player.getInventory(), player, "Crafting");
        // No ingredients exist or are consumed, because the grid slots 1-9 stay empty. The result
        // is added with addItem rather than the real shift-click placement rules. The recipe
        // passed is only a lambda that returns a copy of the result.
        CraftItemEvent event = call(new CraftItemEvent(recipe, view, InventoryType.SlotType.RESULT, 0,
                ClickType.SHIFT_LEFT, InventoryAction.MOVE_TO_OTHER_INVENTORY));
        if (!event.isCancelled()) {
            give(player, result);
        }
    }

    private void smelt(StandinPlayer player, Material type, int amount) {
        Block furnace = target(player, List.of());
        call(new FurnaceExtractEvent(player, furnace, type, amount, 0));
        give(player, new ItemStack(type, amount));
    }

    /** A brewing stand's inventory: bottles in slots 0-2, ingredient in 3, fuel in 4; located at its block. */
    private static final class BrewingStand extends StandinInventory implements BrewerInventory {
        private final Location location;

        BrewingStand(Location location) {
            super(null, 5, "Brewing Stand", InventoryType.BREWING);
            this.location = location;
        }

        @Override
        public Location getLocation() {
            return location;
        }
    }

    private void brew(StandinPlayer player) {
        Block block = target(player, List.of());
        block.setType(Material.BREWING_STAND);
        BrewingStand stand = new BrewingStand(block.getLocation());
        List<ItemStack> results = new ArrayList<>();
        for (int slot = 0; slot < 3; slot++) {
            stand.setItem(slot, new ItemStack(Material.POTION));
            results.add(new ItemStack(Material.POTION));
        }
        stand.setItem(4, new ItemStack(Material.BLAZE_POWDER));
        player.openInventory(stand);
        player.setItemOnCursor(new ItemStack(Material.NETHER_WART));
        click(player, 3, "left");
        // A real stand fires BrewEvent only after its brewing time and changes the bottles. Here
        // the event fires at once with three plain POTION results and fuel level 20. The nether
        // wart click just before goes through the ordinary click handling, so the ingredient lands
        // in slot 3 unless that click is cancelled.
        call(new BrewEvent(block, stand, results, 20));
        player.closeInventory(InventoryCloseEvent.Reason.PLAYER);
    }

    private void enchant(StandinPlayer player, Material type) {
        PlayerInventory inventory = player.getInventory();
        boolean held = type == null;
        ItemStack item = held ? inventory.getItemInMainHand() : new ItemStack(type);
        if (empty(item)) {
            throw new ConsoleError(player.getName() + " holds nothing to enchant");
        }
        StandinInventory table = new StandinInventory(null, 2, "Enchant", InventoryType.ENCHANTING);
        table.setItem(0, item);
        InventoryView view = new StandinInventoryView(table, inventory, player, "Enchant");
        Block block = target(player, List.of());
        block.setType(Material.ENCHANTING_TABLE);
        Map<Enchantment, Integer> enchants = new HashMap<>();
        enchants.put(Enchantment.UNBREAKING, 1);
        EnchantItemEvent event = call(new EnchantItemEvent(player, view, block, item, 1, enchants,
                Enchantment.UNBREAKING, 1, 0));
        if (!event.isCancelled()) {
            ItemStack result = event.getItem();
            event.getEnchantsToAdd().forEach(result::addUnsafeEnchantment);
            if (held) {
                inventory.setItemInMainHand(result);
            } else {
                give(player, result);
            }
        }
    }

    private void fish(StandinPlayer player) {
        FishHook hook = (FishHook) StandinEntity.spawn(server, player.getLocation(), EntityType.FISHING_BOBBER);
        hook.setShooter(player);
        // The caught cod is dropped and then removed after the event, rather than flung toward the
        // player as on a real server. The stack goes straight into the inventory, and the bobber
        // is spawned only for this event.
        Item caught = player.getWorld().dropItemNaturally(player.getLocation(), new ItemStack(Material.COD));
        PlayerFishEvent event = call(new PlayerFishEvent(player, caught, hook, EquipmentSlot.HAND,
                PlayerFishEvent.State.CAUGHT_FISH));
        if (!event.isCancelled()) {
            give(player, caught.getItemStack());
        }
        caught.remove();
        hook.remove();
    }

    private void eat(StandinPlayer player, Material type) {
        PlayerItemConsumeEvent event = call(new PlayerItemConsumeEvent(player, new ItemStack(type),
                EquipmentSlot.HAND));
        if (!event.isCancelled()) {
            // Only the item is taken from the inventory. No hunger, saturation or potion effect is
            // applied as a real server would after eating.
            player.getInventory().removeItem(new ItemStack(type));
        }
    }

    private void pickup(StandinPlayer player, Item item) {
        if (call(new PlayerAttemptPickupItemEvent(player, item, 0)).isCancelled()
                || call(new EntityPickupItemEvent(player, item, 0)).isCancelled()) {
            return;
        }
        give(player, item.getItemStack());
        item.remove();
    }

    private void breed(StandinPlayer player, EntityType type) {
        if (!type.isAlive()) {
            throw new ConsoleError(type + " cannot breed");
        }
        Location at = player.getLocation();
        LivingEntity mother = (LivingEntity) StandinEntity.spawn(server, at, type);
        LivingEntity father = (LivingEntity) StandinEntity.spawn(server, at, type);
        LivingEntity child = (LivingEntity) StandinEntity.spawn(server, at, type);
        // All three animals are already in the world when the event fires, and the parents stay
        // there whether or not it is cancelled. On cancel only the child is removed. The breeding
        // item is always one wheat, and the experience is 1.
        if (call(new EntityBreedEvent(child, mother, father, player, new ItemStack(Material.WHEAT), 1)).isCancelled()) {
            child.remove();
        }
    }

    private void tame(StandinPlayer player, String ref) {
        Entity entity = ref.matches("\\d+") ? entity(ref)
                : StandinEntity.spawn(server, player.getLocation(), entityType(ref));
        if (!(entity instanceof Tameable tameable)) {
            throw new ConsoleError(name(entity) + " cannot be tamed");
        }
        if (!call(new EntityTameEvent(tameable, player)).isCancelled()) {
            tameable.setTamed(true);
            tameable.setOwner(player);
        }
    }

    private void shear(StandinPlayer player, Entity target) {
        Entity entity = target != null ? target
                : StandinEntity.spawn(server, player.getLocation(), EntityType.SHEEP);
        if (!call(new PlayerShearEntityEvent(player, entity, new ItemStack(Material.SHEARS), EquipmentSlot.HAND))
                .isCancelled() && entity instanceof Sheep sheep) {
            // The sheep is marked sheared, but no wool drops, unlike a real server.
            sheep.setSheared(true);
        }
    }

    private void trade(StandinPlayer player, ItemStack result) {
        AbstractVillager villager = (AbstractVillager) StandinEntity.spawn(server, player.getLocation(),
                EntityType.VILLAGER);
        // A fresh villager exists only for this one trade and is removed afterwards. The recipe
        // has no ingredients and allows 12 uses, so the player pays nothing and still receives the
        // result whenever the trade is not cancelled.
        if (!call(new PlayerTradeEvent(player, villager, new MerchantRecipe(result, 12), true, true)).isCancelled()) {
            give(player, result);
        }
        villager.remove();
    }

    // --- plugins ---

    private void papi(String name, String text) {
        OfflinePlayer player = Bukkit.getOfflinePlayer(name);
        server.print("papi: " + text(PlaceholderAPI.setPlaceholders(player, text)));
    }

    private void bossbars(StandinPlayer player) {
        for (StandinBossBar bar : server.bossBars) {
            if (bar.isVisible() && bar.getPlayers().contains(player)) {
                server.print("bossbar " + player.getName() + ": '" + text(bar.getTitle()) + "' " + bar.getColor()
                        + " " + String.format(Locale.ROOT, "%.2f", bar.getProgress()));
            }
        }
    }

    private void wear(StandinPlayer player, Material material) {
        PlayerInventory inventory = player.getInventory();
        ItemStack item = new ItemStack(material);
        String name = material.name();
        if (name.endsWith("_HELMET")) {
            inventory.setHelmet(item);
        } else if (name.endsWith("_CHESTPLATE")) {
            inventory.setChestplate(item);
        } else if (name.endsWith("_LEGGINGS")) {
            inventory.setLeggings(item);
        } else if (name.endsWith("_BOOTS")) {
            inventory.setBoots(item);
        } else {
            inventory.setItemInOffHand(item);
        }
        for (StandinPlayer viewer : server.onlinePlayers()) {
            if (viewer == player) {
                continue;
            }
            List<Pair<EnumWrappers.ItemSlot, ItemStack>> gear = new ArrayList<>();
            gear.add(new Pair<>(EnumWrappers.ItemSlot.HEAD, inventory.getHelmet()));
            gear.add(new Pair<>(EnumWrappers.ItemSlot.CHEST, inventory.getChestplate()));
            gear.add(new Pair<>(EnumWrappers.ItemSlot.LEGS, inventory.getLeggings()));
            gear.add(new Pair<>(EnumWrappers.ItemSlot.FEET, inventory.getBoots()));
            gear.add(new Pair<>(EnumWrappers.ItemSlot.OFFHAND, inventory.getItemInOffHand()));
            PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_EQUIPMENT);
            packet.getIntegers().write(0, player.getEntityId());
            packet.getSlotStackPairLists().write(0, gear);
            server.protocol.sendServerPacket(viewer, packet);
        }
    }

    private void packets(StandinPlayer player) {
        for (String packet : player.getPackets()) {
            server.print("packet " + player.getName() + ": " + text(packet));
        }
    }
}
