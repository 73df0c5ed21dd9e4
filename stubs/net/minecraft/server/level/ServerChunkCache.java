// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

/** The loaded chunks: a fixed square of 16x16 chunks around the origin, blocks -128 to 127 on x and z. */
public class ServerChunkCache {
    public static final int HALF = 8;

    private final LevelChunk[] chunks = new LevelChunk[4 * HALF * HALF];

    ServerChunkCache() {
        for (int i = 0; i < chunks.length; i++) chunks[i] = new LevelChunk();
    }

    /** getChunkNow: the chunk if it is loaded, else null. */
    public LevelChunk m_7131_(int cx, int cz) {
        if (cx < -HALF || cx >= HALF || cz < -HALF || cz >= HALF) return null;
        return chunks[(cx + HALF) * 2 * HALF + cz + HALF];
    }
}
