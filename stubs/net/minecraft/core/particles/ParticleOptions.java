// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README). No particle shows here.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
