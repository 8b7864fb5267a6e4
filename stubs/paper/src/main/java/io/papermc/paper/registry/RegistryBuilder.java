// Stand-in for Paper's io.papermc.paper.registry.RegistryBuilder.
package io.papermc.paper.registry;

public interface RegistryBuilder<T> {
}
