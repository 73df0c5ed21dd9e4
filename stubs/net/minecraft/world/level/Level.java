// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README). ServerLevel holds the world.
package net.minecraft.world.level;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
}
