// Stand-in for Paper's io.papermc.paper.registry.RegistryBuilderFactory (only what the plugin calls).
package io.papermc.paper.registry;

public interface RegistryBuilderFactory<T, B extends RegistryBuilder<T>> {

    B empty();
}
