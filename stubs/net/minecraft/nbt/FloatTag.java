// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.nbt;

public record FloatTag(float value) implements Tag {
    /** valueOf */
    public static FloatTag m_128566_(float value) {
        return new FloatTag(value);
    }
}
