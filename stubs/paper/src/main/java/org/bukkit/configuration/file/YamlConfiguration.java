// Stand-in for Paper's org.bukkit.configuration.file.YamlConfiguration, over snakeyaml: sections become maps,
// ConfigurationSerializable objects (ItemStack, its meta) become maps tagged with "==" and come back on load.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Represent;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        Map<String, Object> values = toPlainMap(this);
        if (values.isEmpty()) {
            return "";
        }
        // Comments and header are neither kept on load nor written here, unlike Paper, which
        // carries them through a load and save.
        return newYaml().dump(values);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            input = newYaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        } catch (ClassCastException e) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        map.clear();
        if (input == null) {
            return;
        }
        // The map is already cleared when this throws, whereas Paper rejects a non-map top level
        // before clearing, so the old values stay.
        if (!(input instanceof Map<?, ?> root)) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        convertMapsToSections(root, this);
    }

    private static void convertMapsToSections(Map<?, ?> input, ConfigurationSection section) {
        for (Map.Entry<?, ?> entry : input.entrySet()) {
            String key = entry.getKey().toString();
            Object value = entry.getValue();
            if (value instanceof Map<?, ?> child) {
                convertMapsToSections(child, section.createSection(key));
            } else {
                section.set(key, value);
            }
        }
    }

    private static Map<String, Object> toPlainMap(ConfigurationSection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
            Object value = entry.getValue();
            out.put(entry.getKey(), value instanceof ConfigurationSection child ? toPlainMap(child) : value);
        }
        return out;
    }

    /**
     * Indent and width are fixed here; Paper reads them from YamlConfigurationOptions, which this
     * class does not provide.
     */
    private static Yaml newYaml() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setIndent(2);
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setAllowUnicode(true);
        dumperOptions.setWidth(Integer.MAX_VALUE);
        dumperOptions.setSplitLines(false);
        LoaderOptions loaderOptions = new LoaderOptions();
        loaderOptions.setMaxAliasesForCollections(Integer.MAX_VALUE);
        loaderOptions.setCodePointLimit(Integer.MAX_VALUE);
        return new Yaml(new SerializableConstructor(loaderOptions), new SerializableRepresenter(dumperOptions),
                dumperOptions, loaderOptions);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // a missing file gives an empty configuration
        } catch (IOException | InvalidConfigurationException ex) {
            Logger.getLogger(YamlConfiguration.class.getName()).log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException ex) {
            Logger.getLogger(YamlConfiguration.class.getName()).log(Level.SEVERE, "Cannot load configuration from stream",
                    ex);
        }
        return config;
    }

    private static final class SerializableConstructor extends SafeConstructor {

        SerializableConstructor(LoaderOptions options) {
            super(options);
            this.yamlConstructors.put(Tag.MAP, new ConstructSerializable());
        }

        private final class ConstructSerializable extends ConstructYamlMap {

            @Override
            public Object construct(Node node) {
                if (node.isTwoStepsConstruction()) {
                    throw new YAMLException("Unexpected referential mapping structure. Node: " + node);
                }
                Map<?, ?> raw = (Map<?, ?>) super.construct(node);
                if (raw.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)) {
                    Map<String, Object> typed = new LinkedHashMap<>(raw.size());
                    for (Map.Entry<?, ?> entry : raw.entrySet()) {
                        typed.put(entry.getKey().toString(), entry.getValue());
                    }
                    try {
                        return ConfigurationSerialization.deserializeObject(typed);
                    } catch (IllegalArgumentException ex) {
                        throw new YAMLException("Could not deserialize object", ex);
                    }
                }
                return raw;
            }

            @Override
            public void construct2ndStep(Node node, Object object) {
                throw new YAMLException("Unexpected referential mapping structure. Node: " + node);
            }
        }
    }

    private static final class SerializableRepresenter extends Representer {

        SerializableRepresenter(DumperOptions options) {
            super(options);
            this.multiRepresenters.put(ConfigurationSerializable.class, new RepresentSerializable());
            this.multiRepresenters.put(ConfigurationSection.class, new RepresentSection());
        }

        private Node representPlain(Object data) {
            return representData(data);
        }

        private final class RepresentSerializable implements Represent {

            @Override
            public Node representData(Object data) {
                ConfigurationSerializable serializable = (ConfigurationSerializable) data;
                Map<String, Object> values = new LinkedHashMap<>();
                values.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY,
                        ConfigurationSerialization.getAlias(serializable.getClass()));
                values.putAll(serializable.serialize());
                return representPlain(values);
            }
        }

        private final class RepresentSection implements Represent {

            @Override
            public Node representData(Object data) {
                return representPlain(toPlainMap((ConfigurationSection) data));
            }
        }
    }
}
