// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** 16x16x16 blocks. */
public class LevelChunkSection {
    private static final BlockState AIR = Blocks.f_50016_.m_49966_();

    /** null while only air was ever set. */
    private BlockState[] states;
    private int nonAir;
    /** Every state ever set here, as a palette keeps it: one since replaced may still be listed. */
    private final Set<BlockState> palette = new HashSet<>(Set.of(AIR));

    /** hasOnlyAir */
    public boolean m_188008_() {
        return nonAir == 0;
    }

    /** maybeHas: whether a state of the palette matches. */
    public boolean m_63002_(Predicate<BlockState> predicate) {
        return palette.stream().anyMatch(predicate);
    }

    /** getBlockState, by coordinates within the section. */
    public BlockState m_62982_(int x, int y, int z) {
        return states == null ? AIR : states[y << 8 | z << 4 | x];
    }

    public void set(int x, int y, int z, BlockState state) {
        BlockState old = m_62982_(x, y, z);
        if (states == null) {
            if (state.m_60795_()) return;
            states = new BlockState[4096];
            Arrays.fill(states, AIR);
        }
        states[y << 8 | z << 4 | x] = state;
        nonAir += (state.m_60795_() ? 0 : 1) - (old.m_60795_() ? 0 : 1);
        palette.add(state);
    }
}
