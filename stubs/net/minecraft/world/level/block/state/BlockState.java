// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block m_60734_() {
        return block;
    }

    /** isAir */
    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    /** getCollisionShape: every block but air is a full cube here. */
    public VoxelShape m_60812_(Level level, BlockPos pos) {
        return m_60795_() ? VoxelShape.EMPTY : VoxelShape.BLOCK;
    }
}
