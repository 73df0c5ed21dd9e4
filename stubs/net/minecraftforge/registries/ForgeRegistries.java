// Stand-in for Forge 1.20.1's registries, written from the callers in src/ (see README).
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class ForgeRegistries {
    public static final ForgeRegistry<Block> BLOCKS = new ForgeRegistry<>();
    public static final ForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>();

    // The content of the pack: the game's own, and the other mods' that the config names. The two
    // small infected mobs differ in max health, so the infection level's tier caps tell them apart.
    static {
        BLOCKS.register("minecraft:air", Blocks.f_50016_);
        BLOCKS.register("minecraft:stone", Blocks.STONE);
        for (String id : List.of("spore:biomass_block", "spore:calcified_biomass_block", "spore:rooted_biomass",
                "spore:crusted_bile")) {
            BLOCKS.register(id, new Block());
        }
        ENTITY_TYPES.register("minecraft:falling_block", EntityType.FALLING_BLOCK);
        ENTITY_TYPES.register("minecraft:block_display", EntityType.f_268573_);
        ENTITY_TYPES.register("minecraft:zombie", EntityType.mob(20, 3));
        ENTITY_TYPES.register("spore:proto", EntityType.mob(250, 0));
        ENTITY_TYPES.register("spore:hivetumor", EntityType.mob(150, 0));
        ENTITY_TYPES.register("legendary_monsters:obliterator", EntityType.mob(400, 20));
        ENTITY_TYPES.register("spore:infected_human", EntityType.mob(20, 4));
        ENTITY_TYPES.register("spore:infected_brute", EntityType.mob(80, 10));
    }

    private ForgeRegistries() { }
}
