// Stand-in for Forge 1.20.1's registries, written from the callers in src/ (see README).
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Values by id and ids by value. */
public class ForgeRegistry<V> {
    private final Map<ResourceLocation, V> values = new HashMap<>();
    private final Map<V, ResourceLocation> keys = new HashMap<>();

    public void register(String id, V value) {
        values.put(new ResourceLocation(id), value);
        keys.put(value, new ResourceLocation(id));
    }

    /** The id of a registered value, or null. */
    public ResourceLocation getKey(V value) {
        return keys.get(value);
    }

    public boolean containsKey(ResourceLocation key) {
        return values.containsKey(key);
    }

    public V getValue(ResourceLocation key) {
        return values.get(key);
    }
}
