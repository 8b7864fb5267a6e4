// Stand-in for Paper's org.bukkit.configuration.file.FileConfigurationOptions.
package org.bukkit.configuration.file;

import org.bukkit.configuration.MemoryConfigurationOptions;

/**
 * Paper's header, footer and comment-parsing options are absent here.
 */
public class FileConfigurationOptions extends MemoryConfigurationOptions {

    protected FileConfigurationOptions(FileConfiguration configuration) {
        super(configuration);
    }

    @Override
    public FileConfigurationOptions copyDefaults(boolean value) {
        super.copyDefaults(value);
        return this;
    }
}
