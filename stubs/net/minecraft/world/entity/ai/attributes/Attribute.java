// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String name) {
}
