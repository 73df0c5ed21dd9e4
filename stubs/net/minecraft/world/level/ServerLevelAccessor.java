// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;

/** Where a spawn happens: the level itself, or a chunk being generated on a worker thread. */
public interface ServerLevelAccessor {
    /** getLevel */
    ServerLevel m_6018_();

    /** getRandom */
    RandomSource m_213780_();

    /** noCollision */
    boolean m_45786_(Entity entity);

    /** getCurrentDifficultyAt */
    DifficultyInstance m_6436_(BlockPos pos);

    /** addFreshEntityWithPassengers */
    void m_47205_(Entity entity);
}
