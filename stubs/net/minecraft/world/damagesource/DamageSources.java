// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSources {
    /** Something falling onto an entity, from the given entity if any. */
    public DamageSource m_269564_(Entity entity) {
        return new DamageSource("fallingBlock");
    }

    public DamageSource genericKill() {
        return new DamageSource("genericKill");
    }
}
