/*
 * Shows Paper dialogs to a player and passes the player's answer back to a caller's callback. Each
 * show method builds a dialog with two custom-click buttons, closes the player's inventory, shows
 * the dialog and stores a DialogSession under the player's UUID. handleDialogResponse later looks
 * up that session and reads the answer from the response view and the clicked button's key. It
 * then removes the session and runs the callback through the scheduler. A player holds at most one
 * session, so showing a new dialog replaces the old one without calling its callback.
 */
package com.valnelix.managers;

import com.valnelix.ValneLix;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.BooleanDialogInput;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.input.NumberRangeDialogInput;
import io.papermc.paper.registry.data.dialog.input.TextDialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Bukkit calls onPlayerQuit only once this object is registered as a listener; answers arrive only
 * through calls to handleDialogResponse.
 */
public class DialogManager implements Listener {

    private final ValneLix plugin;
    /**
     * Pending dialog per player, added after a dialog is shown and removed when its answer is
     * handled or the player quits.
     */
    private final Map<UUID, DialogSession> activeDialogs = new HashMap<>();

    public DialogManager(ValneLix plugin) {
        this.plugin = plugin;
    }

    public void showTextInputDialog(Player player, String title, String placeholder, Consumer<String> callback) {
        showTextInputDialog(player, title, placeholder, "", 32, callback);
    }

    public void showTextInputDialog(Player player, String title, String placeholder, String defaultText, Consumer<String> callback) {
        showTextInputDialog(player, title, placeholder, defaultText, 32, callback);
    }

    public void showTextInputDialog(Player player, String title, String placeholder, String defaultText, int maxLength,
            Consumer<String> callback) {
        try {
            Component titleComponent = Component.text(title, NamedTextColor.GOLD);
            Component placeholderComponent = Component.text(placeholder, NamedTextColor.GRAY);

            // The key "clanName" is read back by the same key in handleDialogResponse, so both
            // must change together. An initial text longer than maxLength is cut to its first
            // maxLength characters: a 40-character default with the limit 32 shows its first 32. A
            // null default is passed through as is.
            TextDialogInput textInput = DialogInput.text("clanName", placeholderComponent)
                    .initial(defaultText != null && defaultText.length() > maxLength
                            ? defaultText.substring(0, maxLength)
                            : defaultText)
                    .maxLength(maxLength)
                    .build();

            // Both buttons send a key and no payload. handleDialogResponse tells them apart only
            // by whether the key contains "cancel", which "valnelix:cancel" does and
            // "valnelix:create" does not.
            ActionButton confirmBtn = ActionButton.builder(
                    Component.text(plugin.getLanguageManager().getPlayerString(player, "dialogs.buttons.create"), NamedTextColor.GREEN))
                    .action(DialogAction.customClick(Key.key("valnelix:create"), null))
                    .build();

            ActionButton cancelBtn = ActionButton.builder(
                    Component.text(plugin.getLanguageManager().getPlayerString(player, "dialogs.buttons.cancel"), NamedTextColor.RED))
                    .action(DialogAction.customClick(Key.key("valnelix:cancel"), null))
                    .build();

            Dialog dialog = Dialog.create(builder -> builder.empty()
                    .base(DialogBase.builder(titleComponent).inputs(List.of(textInput)).build())
                    .type(DialogType.confirmation(confirmBtn, cancelBtn)));

            player.closeInventory();
            player.showDialog(dialog);

            // The session is stored only after showDialog returns without throwing, so a failed
            // show leaves any earlier session in place and answers through the catch block
            // instead.
            activeDialogs.put(player.getUniqueId(), new DialogSession("textInput", callback));

        } catch (Exception e) {
            plugin.getLogger().warning("Text input dialog error: " + e.getMessage());
            // A failure here gives null, as the Cancel button does. Otherwise a shown dialog
            // answers with a string, "" if nothing could be read.
            callback.accept(null);
        }
    }

    /**
     * The callback gets true only for the yes button, and false for the no button or when building
     * or showing the dialog throws.
     */
    public void showConfirmDialog(Player player, String title, String message, Consumer<Boolean> callback) {
        try {
            Component titleComponent = Component.text(title, NamedTextColor.GOLD);
            Component messageComponent = Component.text(message, NamedTextColor.WHITE);

            DialogBody body = DialogBody.plainMessage(messageComponent, 300);

            ActionButton yesBtn = ActionButton.builder(
                    Component.text(plugin.getLanguageManager().getPlayerString(player, "dialogs.buttons.yes"), NamedTextColor.GREEN))
                    .action(DialogAction.customClick(Key.key("valnelix:yes"), null))
                    .build();

            ActionButton noBtn = ActionButton.builder(
                    Component.text(plugin.getLanguageManager().getPlayerString(player, "dialogs.buttons.no"), NamedTextColor.RED))
                    .action(DialogAction.customClick(Key.key("valnelix:no"), null))
                    .build();

            Dialog dialog = Dialog.create(builder -> builder.empty()
                    .base(DialogBase.builder(titleComponent).body(List.of(body)).build())
                    .type(DialogType.confirmation(yesBtn, noBtn)));

            player.closeInventory();
            player.showDialog(dialog);

            activeDialogs.put(player.getUniqueId(), new DialogSession("confirm", callback));

        } catch (Exception e) {
            plugin.getLogger().warning("Confirm dialog error: " + e.getMessage());
            callback.accept(false);
        }
    }

    /**
     * Reuses the text dialog unchanged, so the callback gets raw text, or null on cancel, with the
     * 32-character limit and empty initial text. Any parsing into a number is left to the caller.
     */
    public void showNumberInputDialog(Player player, String title, String placeholder, Consumer<String> callback) {
        showTextInputDialog(player, title, placeholder, callback);
    }

    /**
     * Shows a priority slider plus one checkbox per permissions entry, in that map's iteration
     * order. On save the callback gets a new map with a value for each original key, plus the
     * slider's priority. On cancel it gets null, and if anything is thrown it gets the passed map
     * and priority back.
     */
    public void showPermissionsDialog(Player player, String targetName, Map<String, Boolean> permissions, int priority,
            Consumer<PermissionsResult> callback) {
        try {
            Component titleComponent = Component.text(
                    plugin.getLanguageManager().getPlayerString(player, "dialogs.permissions.title", "player", targetName),
                    NamedTextColor.GOLD);

            Component bodyText = Component.text(
                    plugin.getLanguageManager().getPlayerString(player, "dialogs.permissions.body", "target", targetName),
                    NamedTextColor.GRAY);
            DialogBody body = DialogBody.plainMessage(bodyText, 300);

            // Permission display names (localized)
            Map<String, String> permNames = new LinkedHashMap<>();
            // Keys whose display names are looked up; the raw key is used if the translation is missing
            String[] permissionKeys = {
                "treasury_deposit", "treasury_withdraw", "set_home", "teleport_home", "delete_home",
                "access_storage", "manage_invitations", "manage_requests", "start_raid", "kick_member",
                "edit_permissions", "upgrade_clan", "change_coat_of_arms", "change_name", "change_open_closed",
                "change_armor", "change_pvp", "change_tag", "toggle_holograms", "edit_priority"
            };

            // Only these twenty keys get localized labels; a permissions entry with any other key
            // is labeled with the key itself through getOrDefault below.
            for (String permissionKey : permissionKeys) {
                String localized = plugin.getLanguageManager().getPlayerString(player, "permissions." + permissionKey + ".name");
                if (localized.startsWith("§c[Missing:")) {
                    localized = permissionKey; // fall back to the raw key
                }
                permNames.put(permissionKey, localized);
            }

            // Create inputs: priority slider + boolean checkboxes
            List<DialogInput> inputs = new ArrayList<>();

            // Priority slider, clamped to 0..100
            NumberRangeDialogInput priorityInput = DialogInput.numberRange("priority",
                    Component.text(plugin.getLanguageManager().getPlayerString(player, "dialogs.permissions.priority")),
                    0.0f, 100.0f)
                    .initial((float) Math.max(0, Math.min(100, priority)))
                    .step(1.0f)
                    .width(300)
                    .build();
            // The slider goes first, ahead of the checkboxes. The clamp only sets the shown start
            // value: a priority of 150 starts at 100 and -5 at 0. The session below keeps the
            // unclamped number as its fallback.
            inputs.add(priorityInput);

            // Boolean checkboxes for each permission
            for (Map.Entry<String, Boolean> entry : permissions.entrySet()) {
                String permKey = entry.getKey();
                Boolean isEnabled = entry.getValue();
                String displayName = permNames.getOrDefault(permKey, permKey);

                Component label = Component.text(displayName, NamedTextColor.WHITE);

                // The permission key doubles as the input key, which is how handleDialogResponse
                // reads each box back with getBoolean.
                BooleanDialogInput boolInput = DialogInput.bool(permKey, label)
                        .initial(isEnabled)
                        .build();
                inputs.add(boolInput);
            }

            ActionButton saveBtn = ActionButton.builder(
                    Component.text(plugin.getLanguageManager().getPlayerString(player, "dialogs.buttons.save"), NamedTextColor.GREEN))
                    .action(DialogAction.customClick(Key.key("valnelix:save_perms"), null))
                    .build();

            ActionButton cancelBtn = ActionButton.builder(
                    Component.text(plugin.getLanguageManager().getPlayerString(player, "dialogs.buttons.cancel"), NamedTextColor.RED))
                    .action(DialogAction.customClick(Key.key("valnelix:cancel_perms"), null))
                    .build();

            Dialog dialog = Dialog.create(builder -> builder.empty()
                    .base(DialogBase.builder(titleComponent).body(List.of(body)).inputs(inputs).build())
                    .type(DialogType.confirmation(saveBtn, cancelBtn)));

            player.closeInventory();
            player.showDialog(dialog);

            // The permissions are copied, so keys the caller adds or removes later do not change
            // which checkboxes are read back.
            PermissionsSessionData sessionData = new PermissionsSessionData(
                    new HashMap<>(permissions), priority, callback);
            activeDialogs.put(player.getUniqueId(), new DialogSession("permissions", sessionData));

        } catch (Throwable e) {
            plugin.getLogger().warning("Permissions dialog error: " + e.getMessage());
            e.printStackTrace();
            // Fallback: return original values without changes
            callback.accept(new PermissionsResult(permissions, priority));
        }
    }

    /**
     * The removed session's callback is never run for a player who quits with a dialog open.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        activeDialogs.remove(event.getPlayer().getUniqueId());
    }

    /**
     * The dialog transition is recorded before the session lookup, so it is recorded even when no
     * session exists and the method returns early. Each branch removes the session and schedules
     * its callback with runTask, so the callback runs on the main thread on a later tick rather
     * than inside this call.
     */
    public void handleDialogResponse(Player player, DialogResponseView view, Key identifier) {
        player.closeInventory();

        // Mark player as transitioning out of a dialog
        plugin.addDialogTransition(player.getUniqueId());

        UUID playerId = player.getUniqueId();
        plugin.getLogger().info("handleDialogResponse called for player: " + player.getName() + ", view=" + view + ", id=" + identifier);

        DialogSession session = activeDialogs.get(playerId);

        if (session == null) {
            plugin.getLogger().warning("No active dialog session for player: " + player.getName());
            return;
        }

        plugin.getLogger().info("Dialog session type: " + session.getType());

        // The type strings must match those given to DialogSession in the show methods; an unknown
        // type matches no branch and leaves the session in place.
        if (session.getType().equals("textInput")) {
            @SuppressWarnings("unchecked")
            Consumer<String> callback = (Consumer<String>) session.getCallback();

            // rawValue stays "" when the view is null or getText throws. A null from getText also
            // becomes "" below, so only the cancel key gives null; "valnelix:create" with the text
            // "Foo" gives "Foo".
            String rawValue = "";
            if (view != null) {
                try {
                    rawValue = view.getText("clanName");
                } catch (Exception e) {
                    plugin.getLogger().warning("getText error: " + e.getMessage());
                }
            }

            // The Cancel button answers null, as a dialog that could not be shown does.
            String value = identifier != null && identifier.asString().contains("cancel") ? null
                    : rawValue != null ? rawValue : "";

            // The session is removed before the callback is scheduled, so a second response for
            // the same dialog finds no session and only logs a warning.
            activeDialogs.remove(playerId);
            player.closeInventory();

            Bukkit.getScheduler().runTask(plugin, () -> {
                callback.accept(value);
            });

        } else if (session.getType().equals("confirm")) {
            @SuppressWarnings("unchecked")
            Consumer<Boolean> callback = (Consumer<Boolean>) session.getCallback();
            // A response counts as yes only when the key contains "yes": "valnelix:yes" gives
            // true, while "valnelix:no", any other key or a null identifier gives false.
            boolean isYes = identifier != null && identifier.asString().contains("yes");

            activeDialogs.remove(playerId);
            player.closeInventory();

            Bukkit.getScheduler().runTask(plugin, () -> {
                callback.accept(isYes);
            });

        } else if (session.getType().equals("permissions")) {
            PermissionsSessionData permSession = (PermissionsSessionData) session.getCallback();

            // "valnelix:cancel_perms" contains "cancel" and gives null; "valnelix:save_perms" does
            // not and reads the view.
            if (identifier != null && identifier.asString().contains("cancel")) {
                activeDialogs.remove(playerId);
                Bukkit.getScheduler().runTask(plugin, () -> permSession.callback.accept(null));
            } else if (view != null) {
                Float priorityVal = view.getFloat("priority");
                // The slider's float is truncated to int, so 42.0 gives 42. A missing value falls
                // back to the original, unclamped priority.
                int newPriority = priorityVal != null ? priorityVal.intValue() : permSession.originalPriority;

                Map<String, Boolean> resultPerms = new HashMap<>();
                // Only the original keys are read, and each gets a definite true or false: an
                // unchecked box and a missing (null) value both give false.
                for (String key : permSession.originalPermissions.keySet()) {
                    Boolean val = view.getBoolean(key);
                    resultPerms.put(key, val != null && val);
                }

                activeDialogs.remove(playerId);
                player.closeInventory();

                Bukkit.getScheduler().runTask(plugin, () -> {
                    permSession.callback.accept(new PermissionsResult(resultPerms, newPriority));
                });
            }
        }
    }

    /**
     * The callback's real type follows the type string: Consumer<String> for "textInput",
     * Consumer<Boolean> for "confirm", and PermissionsSessionData for "permissions".
     * handleDialogResponse casts it on that basis.
     */
    public static class DialogSession {
        private final String type;
        private final Object callback;

        public DialogSession(String type, Object callback) {
            this.type = type;
            this.callback = callback;
        }

        public String getType() {
            return type;
        }

        public Object getCallback() {
            return callback;
        }
    }

    /**
     * Holds what the permissions response needs besides the view: which keys to read, the priority
     * to fall back on, and the consumer to call.
     */
    public static class PermissionsSessionData {
        public final Map<String, Boolean> originalPermissions;
        public final int originalPriority;
        public final Consumer<PermissionsResult> callback;

        public PermissionsSessionData(Map<String, Boolean> originalPermissions, int originalPriority,
                Consumer<PermissionsResult> callback) {
            this.originalPermissions = originalPermissions;
            this.originalPriority = originalPriority;
            this.callback = callback;
        }
    }

    /**
     * Given to the permissions callback; both getter pairs return the same two fields.
     */
    public static class PermissionsResult {
        private final Map<String, Boolean> permissions;
        private final int priority;

        public PermissionsResult(Map<String, Boolean> permissions, int priority) {
            this.permissions = permissions;
            this.priority = priority;
        }

        public Map<String, Boolean> getPermissions() {
            return permissions;
        }

        public int getPriority() {
            return priority;
        }

        public Map<String, Boolean> permissions() {
            return permissions;
        }

        public int priority() {
            return priority;
        }
    }
}
