// Stand-in for Paper's org.bukkit.plugin.PluginDescriptionFile: plugin.yml read through snakeyaml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;
    private final List<String> authors;
    private final Map<String, Map<String, Object>> commands;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        this(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        Object loaded;
        try {
            loaded = new Yaml().load(reader);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e, "Invalid plugin.yml");
        }
        if (!(loaded instanceof Map)) {
            throw new InvalidDescriptionException("plugin.yml is not a map");
        }
        Map<String, Object> map = (Map<String, Object>) loaded;
        // Paper also rejects a name with characters other than letters, digits, space, underscore,
        // dot and hyphen, and turns spaces into underscores; the stub takes the name as written.
        this.name = string(map, "name", true);
        this.version = string(map, "version", true);
        this.main = string(map, "main", true);
        // A single non-list authors value becomes a one-entry list here, where Paper rejects
        // authors of the wrong type.
        List<String> authorList = list(map.get("authors"));
        if (map.get("author") != null) {
            authorList.add(0, map.get("author").toString());
        }
        this.authors = Collections.unmodifiableList(authorList);
        Map<String, Map<String, Object>> cmds = new LinkedHashMap<>();
        if (map.get("commands") instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) map.get("commands")).entrySet()) {
                Map<String, Object> props = new LinkedHashMap<>();
                // A command whose value is not a map gets no properties, where Paper raises a
                // wrong-type error.
                if (e.getValue() instanceof Map) {
                    for (Map.Entry<?, ?> p : ((Map<?, ?>) e.getValue()).entrySet()) {
                        props.put(String.valueOf(p.getKey()), p.getValue());
                    }
                }
                cmds.put(String.valueOf(e.getKey()), props);
            }
        }
        this.commands = Collections.unmodifiableMap(cmds);
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
        this.authors = Collections.emptyList();
        this.commands = Collections.emptyMap();
    }

    private static String string(Map<String, Object> map, String key, boolean required)
            throws InvalidDescriptionException {
        Object value = map.get(key);
        if (value == null) {
            if (required) {
                throw new InvalidDescriptionException(key + " is not defined");
            }
            return null;
        }
        return value.toString();
    }

    private static List<String> list(Object value) {
        List<String> result = new ArrayList<>();
        if (value instanceof Iterable) {
            for (Object o : (Iterable<?>) value) {
                result.add(String.valueOf(o));
            }
        } else if (value != null) {
            result.add(value.toString());
        }
        return result;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
