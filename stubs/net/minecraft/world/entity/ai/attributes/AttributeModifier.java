// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public record AttributeModifier(UUID id, String name, double amount, Operation operation) {
    /** MULTIPLY_BASE adds amount times the base value. */
    public enum Operation { MULTIPLY_BASE }
}
