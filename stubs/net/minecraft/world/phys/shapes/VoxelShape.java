// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.world.phys.shapes;

/** A collision shape; here either empty (air) or a full block. */
public record VoxelShape(boolean empty) {
    public static final VoxelShape EMPTY = new VoxelShape(true);
    public static final VoxelShape BLOCK = new VoxelShape(false);

    /** isEmpty */
    public boolean m_83281_() {
        return empty;
    }
}
