// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.world.damagesource;

public record DamageSource(String msgId) {
}
