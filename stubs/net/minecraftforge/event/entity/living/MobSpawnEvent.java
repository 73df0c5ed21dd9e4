// Stand-in for Forge 1.20.1, written from the callers in src/ (see README).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.eventbus.api.Event;

/**
 * Unlike Forge, this outer class is not an event, and FinalizeSpawn holds no difficulty or spawn
 * data, only the mob, level, position and spawn type.
 */
public class MobSpawnEvent {
    /** Posted on the spawn path before a mob is finalized and added; a cancelled spawn is not added. */
    public static class FinalizeSpawn extends Event {
        private final Mob mob;
        private final ServerLevelAccessor level;
        private final double x, y, z;
        private final MobSpawnType spawnType;
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob mob, ServerLevelAccessor level, double x, double y, double z, MobSpawnType spawnType) {
            this.mob = mob;
            this.level = level;
            this.x = x;
            this.y = y;
            this.z = z;
            this.spawnType = spawnType;
        }

        public Mob getEntity() {
            return mob;
        }

        public ServerLevelAccessor getLevel() {
            return level;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public double getZ() {
            return z;
        }

        public MobSpawnType getSpawnType() {
            return spawnType;
        }

        public void setSpawnCancelled(boolean cancel) {
            spawnCancelled = cancel;
        }

        public boolean isSpawnCancelled() {
            return spawnCancelled;
        }
    }
}
