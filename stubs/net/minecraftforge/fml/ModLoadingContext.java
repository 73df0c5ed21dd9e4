// Stand-in for Forge 1.20.1's mod loading, written from the callers in src/ (see README).
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private final List<ModConfig> configs = new ArrayList<>();
    private String activeModId;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** Constructs a @Mod class, as the loader does, with its mod id active while it registers. */
    public static Object load(Class<?> modClass) throws ReflectiveOperationException {
        INSTANCE.activeModId = modClass.getAnnotation(Mod.class).value();
        try {
            return modClass.getDeclaredConstructor().newInstance();
        } finally {
            INSTANCE.activeModId = null;
        }
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, activeModId));
    }

    public List<ModConfig> configs() {
        return configs;
    }
}
