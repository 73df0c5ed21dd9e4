// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

/**
 * Adds max-health and optional attack-damage attributes, a health value clamped to the max, and
 * death through hurt, saving both beside the base entity data.
 */
public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private float health;

    public LivingEntity(EntityType<?> type, ServerLevel level) {
        super(type, level);
        attributes.put(Attributes.f_22276_, new AttributeInstance(type.maxHealth));
        if (type.attackDamage > 0) attributes.put(Attributes.f_22281_, new AttributeInstance(type.attackDamage));
        health = m_21233_();
    }

    /** getAttribute: null for one the entity lacks. */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    /** getMaxHealth */
    public float m_21233_() {
        return (float) attributes.get(Attributes.f_22276_).value();
    }

    public float getHealth() {
        return health;
    }

    /** setHealth, kept between 0 and the max health. */
    public void m_21153_(float health) {
        this.health = Math.max(0, Math.min(health, m_21233_()));
    }

    /** hurt: at 0 health it dies (LivingDeathEvent) and is removed, unless the death was cancelled. */
    public boolean m_6469_(DamageSource source, float amount) {
        // There are no Forge attack or hurt events, armor or invulnerability frames here, unlike
        // the game's hurt.
        if (m_213877_() || health <= 0) return false;
        m_21153_(health - amount);
        if (health <= 0 && !MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this))) m_146870_();
        return true;
    }

    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        super.m_20240_(tag);
        tag.m_128350_("Health", health);
        attributes.forEach((a, inst) -> tag.m_128365_(a.name(), inst.save()));
        return tag;
    }

    @Override
    public void m_20258_(CompoundTag tag) {
        super.m_20258_(tag);
        attributes.forEach((a, inst) -> inst.load(tag.m_128469_(a.name())));
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
    }
}
