// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;

/** A column of 16x16 blocks from y -64 to 319, generated as a flat stone floor at y 63. */
public class LevelChunk {
    public static final int MIN_SECTION = -4;
    public static final int FLOOR_Y = 63;

    private final LevelChunkSection[] sections = new LevelChunkSection[24];

    public LevelChunk() {
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                sections[(FLOOR_Y >> 4) - MIN_SECTION].set(x, FLOOR_Y & 15, z, Blocks.STONE.m_49966_());
            }
        }
    }

    /** getSections, from the lowest up. */
    public LevelChunkSection[] m_7103_() {
        return sections;
    }

    /** getMinSection */
    public int m_151560_() {
        return MIN_SECTION;
    }
}
