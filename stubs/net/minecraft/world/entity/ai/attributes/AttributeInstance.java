// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** An attribute of one entity: its base value and modifiers. */
public class AttributeInstance {
    private final double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(double base) {
        this.base = base;
    }

    /** getModifier: null when none has that id. */
    public AttributeModifier m_22111_(UUID id) {
        return modifiers.get(id);
    }

    /** addPermanentModifier; a second one with the same id is refused. */
    public void m_22125_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied: " + modifier.id());
        }
    }

    /** The base times 1 plus the sum of the MULTIPLY_BASE amounts. */
    public double value() {
        double sum = 0;
        for (AttributeModifier m : modifiers.values()) sum += m.amount();
        return base * (1 + sum);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        for (AttributeModifier m : modifiers.values()) {
            CompoundTag mt = new CompoundTag();
            mt.m_128359_("Name", m.name());
            mt.m_128347_("Amount", m.amount());
            tag.m_128365_(m.id().toString(), mt);
        }
        return tag;
    }

    public void load(CompoundTag tag) {
        modifiers.clear();
        for (String id : tag.keys()) {
            CompoundTag mt = tag.m_128469_(id);
            m_22125_(new AttributeModifier(UUID.fromString(id), mt.m_128461_("Name"), mt.m_128459_("Amount"),
                    AttributeModifier.Operation.MULTIPLY_BASE));
        }
    }
}
