// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.world.level.block;

public final class Blocks {
    /** AIR */
    public static final Block f_50016_ = new Block();
    public static final Block STONE = new Block();

    private Blocks() { }
}
