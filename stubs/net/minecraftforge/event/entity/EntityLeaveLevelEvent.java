// Stand-in for Forge 1.20.1, written from the callers in src/ (see README).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

/** Posted when an entity is removed from its level. */
public class EntityLeaveLevelEvent extends Event {
    private final Entity entity;

    public EntityLeaveLevelEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
