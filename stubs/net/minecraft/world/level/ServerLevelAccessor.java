// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor {
    /** getLevel */
    ServerLevel m_6018_();
}
