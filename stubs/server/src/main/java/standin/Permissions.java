// Stand-in for Paper's permission handling: the permissions plugin.yml declares (default and children) and the
// per-player values set with the console line `perm`, resolved as Bukkit's PermissibleBase does.
package standin;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Holds the plugin.yml permission declarations, with names lower-cased, and answers has by
 * rebuilding the effective map on each call. Declared defaults that apply go in first, then
 * overrides, and each spreads to its children, with the child's value flipped when the parent is
 * false. A node with no value falls back to its declared default, or else to op.
 */
final class Permissions {
    private record Declared(String defaultValue, Map<String, Boolean> children) {
    }

    private final Map<String, Declared> declared = new LinkedHashMap<>();

    Permissions(Map<?, ?> section) {
        for (Map.Entry<?, ?> entry : section.entrySet()) {
            String defaultValue = "op";
            Map<String, Boolean> children = new LinkedHashMap<>();
            if (entry.getValue() instanceof Map<?, ?> props) {
                if (props.get("default") != null) {
                    defaultValue = String.valueOf(props.get("default")).toLowerCase(Locale.ROOT);
                }
                if (props.get("children") instanceof Map<?, ?> kids) {
                    for (Map.Entry<?, ?> kid : kids.entrySet()) {
                        children.put(String.valueOf(kid.getKey()).toLowerCase(Locale.ROOT),
                                !Boolean.FALSE.equals(kid.getValue()));
                    }
                }
            }
            declared.put(String.valueOf(entry.getKey()).toLowerCase(Locale.ROOT),
                    new Declared(defaultValue, children));
        }
    }

    private static boolean defaultFor(String value, boolean op) {
        return switch (value) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "notop", "!op", "not_op", "isnotop", "!operator", "notoperator", "!admin", "notadmin" -> !op;
            default -> op;
        };
    }

    /** The effective permissions: declared defaults that apply and the overrides, each with its children. */
    Map<String, Boolean> effective(boolean op, Map<String, Boolean> overrides) {
        Map<String, Boolean> result = new LinkedHashMap<>();
        for (Map.Entry<String, Declared> entry : declared.entrySet()) {
            if (defaultFor(entry.getValue().defaultValue, op)) {
                apply(result, entry.getKey(), true);
            }
        }
        for (Map.Entry<String, Boolean> entry : overrides.entrySet()) {
            apply(result, entry.getKey(), entry.getValue());
        }
        return result;
    }

    private void apply(Map<String, Boolean> result, String node, boolean value) {
        apply(result, node, value, new HashSet<>());
    }

    private void apply(Map<String, Boolean> result, String node, boolean value, Set<String> seen) {
        result.put(node, value);
        Declared permission = declared.get(node);
        if (permission == null || !seen.add(node)) {
            return;
        }
        for (Map.Entry<String, Boolean> child : permission.children.entrySet()) {
            apply(result, child.getKey(), child.getValue() == value, seen);
        }
    }

    boolean has(String node, boolean op, Map<String, Boolean> overrides) {
        String name = node.toLowerCase(Locale.ROOT);
        Boolean value = effective(op, overrides).get(name);
        if (value != null) {
            return value;
        }
        Declared permission = declared.get(name);
        return permission != null ? defaultFor(permission.defaultValue, op) : op;
    }
}
