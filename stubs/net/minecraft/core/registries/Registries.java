// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Registries {
    /** DIMENSION: the registry of levels. */
    public static final ResourceKey<?> f_256858_ =
            new ResourceKey<>(new ResourceLocation("root"), new ResourceLocation("dimension"));

    private Registries() { }
}
