// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.nbt;

import java.io.Serializable;

/** Saved data; here written to disk by Java serialization. */
public interface Tag extends Serializable {
}
