// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.resources;

/** The id of a value within the registry named by registry. */
public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    /** create */
    public static <T> ResourceKey<T> m_135785_(ResourceKey<?> registry, ResourceLocation location) {
        return new ResourceKey<>(registry.location, location);
    }

    /** location */
    public ResourceLocation m_135782_() {
        return location;
    }
}
