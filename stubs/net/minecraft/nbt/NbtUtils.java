// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.nbt;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class NbtUtils {
    private NbtUtils() { }

    /** writeBlockState: the state's block id under "Name". */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", String.valueOf(ForgeRegistries.BLOCKS.getKey(state.m_60734_())));
        return tag;
    }
}
