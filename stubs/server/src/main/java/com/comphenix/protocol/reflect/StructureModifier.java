// Stand-in for ProtocolLib's StructureModifier: reads and writes the packet's fields of one type by index.
package com.comphenix.protocol.reflect;

import java.util.ArrayList;
import java.util.List;

public class StructureModifier<T> {
    private final T defaultValue;
    private final List<T> values = new ArrayList<>();

    public StructureModifier(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T read(int index) {
        return index < values.size() ? values.get(index) : defaultValue;
    }

    public StructureModifier<T> write(int index, T value) {
        while (values.size() <= index) {
            values.add(defaultValue);
        }
        values.set(index, value);
        return this;
    }
}
