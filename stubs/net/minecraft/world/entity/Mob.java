// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README). Mobs have no AI here.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.ServerLevelAccessor;

public class Mob extends LivingEntity {
    private MobSpawnType spawnType;

    public Mob(EntityType<?> type, ServerLevel level) {
        super(type, level);
    }

    /** finalizeSpawn: notes the reason the mob spawned for. */
    public Object m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            Object groupData, CompoundTag tag) {
        spawnType = reason;
        return groupData;
    }

    /** checkSpawnObstruction: there are no liquids here; blocks are ServerLevel.m_45786_'s part. */
    public boolean m_6914_(ServerLevelAccessor level) {
        return true;
    }

    /** Forge's: the reason it was finalized with; null when it never was (loaded from disk, say). */
    public MobSpawnType getSpawnType() {
        return spawnType;
    }
}
