// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.world.entity;

/** Why a mob spawned. */
public enum MobSpawnType {
    NATURAL, CHUNK_GENERATION, SPAWNER, STRUCTURE, BREEDING, MOB_SUMMONED, JOCKEY, EVENT, CONVERSION,
    REINFORCEMENT, TRIGGERED, BUCKET, SPAWN_EGG, COMMAND, DISPENSER, PATROL
}
