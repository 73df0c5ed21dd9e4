// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README). No particle shows here.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /** BLOCK */
    public static final ParticleType f_123794_ = new ParticleType();
    public static final ParticleType f_123813_ = new ParticleType();

    private ParticleTypes() { }
}
