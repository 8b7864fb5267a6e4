// Stand-in for PlaceholderAPI's me.clip.placeholderapi.expansion.PlaceholderExpansion:
// register() puts the expansion in the stand-in registry under its identifier.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderHook;
import standin.paper.PlaceholderRegistry;

public abstract class PlaceholderExpansion extends PlaceholderHook {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public boolean canRegister() {
        return true;
    }

    public boolean register() {
        if (!canRegister()) {
            return false;
        }
        return PlaceholderRegistry.register(this);
    }
}
