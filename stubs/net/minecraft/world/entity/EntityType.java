// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.world.entity;

import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK =
            new EntityType<>(FallingBlockEntity::new, 0.98F, 0.98F, 0, 0);
    /** BLOCK_DISPLAY: shows a block; it keeps the tag data it is loaded with. */
    public static final EntityType<Entity> f_268573_ = new EntityType<>(Entity::new, 0, 0, 0, 0);

    private final BiFunction<EntityType<T>, ServerLevel, T> factory;
    public final float width, height;
    public final double maxHealth, attackDamage;

    private EntityType(BiFunction<EntityType<T>, ServerLevel, T> factory, float width, float height,
            double maxHealth, double attackDamage) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
        this.attackDamage = attackDamage;
    }

    /** A mob type; with attack damage 0 the mob has no attack damage attribute. */
    public static EntityType<Mob> mob(double maxHealth, double attackDamage) {
        return new EntityType<>(Mob::new, 0.6F, 1.8F, maxHealth, attackDamage);
    }

    /** create: a new entity in the level, not added yet. */
    public T m_20615_(Level level) {
        return factory.apply(this, (ServerLevel) level);
    }

    /** loadEntityRecursive: the entity of the tag's "id" loaded from the tag, or null for an unknown id. */
    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> onLoaded) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) return null;
        Entity entity = type.m_20615_(level);
        entity.m_20258_(tag);
        return onLoaded.apply(entity);
    }
}
