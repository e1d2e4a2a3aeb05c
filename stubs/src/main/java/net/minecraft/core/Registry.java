// Stand-in for Minecraft's Registry: values by id in the minecraft namespace.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    public T register(String path, T value) {
        entries.put(new ResourceLocation("minecraft", path), value);
        return value;
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(entries.get(id));
    }

    public ResourceLocation getKey(T value) {
        for (Map.Entry<ResourceLocation, T> entry : entries.entrySet()) {
            if (entry.getValue() == value) return entry.getKey();
        }
        return null;
    }

    /**
     * Always a new holder; Minecraft returns the registered reference holder for known values.
     */
    public Holder<T> wrapAsHolder(T value) {
        return new Holder<>(value);
    }
}
