// Stand-in for Forge 1.20.1, written from the callers in src/ (see README).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

/** Posted when a living entity's health reaches 0; cancelling it keeps the entity in the level. */
public class LivingDeathEvent extends Event {
    private final LivingEntity entity;

    public LivingDeathEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }
}
