// Stand-in for Minecraft's Registry: entries by their resource location.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    public <V extends T> V register(ResourceLocation id, V value) {
        // A repeated id replaces its entry; the game's registries reject duplicate ids.
        entries.put(id, value);
        return value;
    }

    public boolean containsKey(ResourceLocation id) {
        return entries.containsKey(id);
    }

    @Nullable
    public T get(@Nullable ResourceLocation id) {
        return entries.get(id);
    }
}
