/*
 * Mod entry point: the constructor registers the common config spec, then puts one instance of
 * each tweak handler on the Forge event bus, where their subscribed methods receive game events.
 * Also holds the shared logger and a shared exact entity-type check.
 */
package com.example.sporetweaks;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

@Mod(SporeTweaks.MODID)
public class SporeTweaks {
    public static final String MODID = "sporetweaks";
    public static final Logger LOGGER = LogUtils.getLogger();

    public SporeTweaks() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, TweaksConfig.SPEC);
        // one event handler per tweak.
        MinecraftForge.EVENT_BUS.register(new TumorTracker());
        MinecraftForge.EVENT_BUS.register(new ProtoGate());
        MinecraftForge.EVENT_BUS.register(new DomeCollapse());
        MinecraftForge.EVENT_BUS.register(new HiveTumorRebuild());
        MinecraftForge.EVENT_BUS.register(new SporeDifficulty());
        MinecraftForge.EVENT_BUS.register(new SpikeFall());
    }

    /** exact registry-id match. the shared "is this entity type X" check. */
    public static boolean isType(Entity entity, String id) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // An unregistered type yields a null key and returns false; the match compares the full
        // namespace:path id, so a bare path never matches.
        return key != null && key.toString().equals(id);
    }
}
