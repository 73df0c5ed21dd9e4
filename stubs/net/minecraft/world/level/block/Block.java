// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/** A block with one state; its id is the registry's. */
public class Block {
    private static int nextId;

    private final int id = nextId++;
    private final BlockState defaultState = new BlockState(this);

    /** defaultBlockState */
    public BlockState m_49966_() {
        return defaultState;
    }

    /** getId: the state's number, as level events carry it. */
    public static int m_49956_(BlockState state) {
        return state.m_60734_().id;
    }
}
