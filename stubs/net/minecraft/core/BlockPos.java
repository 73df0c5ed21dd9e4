// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.core;

public class BlockPos {
    protected int x, y, z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int m_123341_() {
        return x;
    }

    public int m_123342_() {
        return y;
    }

    public int m_123343_() {
        return z;
    }

    /** containing: the block that holds the point. */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** asLong: x in the top 26 bits, z in the next 26, y in the low 12, each two's complement. */
    public static long m_121882_(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (y & 0xFFFL);
    }

    public static int m_121983_(long packed) {
        return (int) (packed >> 38);
    }

    public static int m_122008_(long packed) {
        return (int) (packed << 52 >> 52);
    }

    public static int m_122015_(long packed) {
        return (int) (packed << 26 >> 38);
    }

    /** of: unpacks m_121882_. */
    public static BlockPos m_122022_(long packed) {
        return new BlockPos(m_121983_(packed), m_122008_(packed), m_122015_(packed));
    }

    /** immutable */
    public BlockPos m_7949_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        // Hashes the packed long, unlike the game's Vec3i, which combines x, y and z directly;
        // equal positions still get equal hashes.
        return Long.hashCode(m_121882_(x, y, z));
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public MutableBlockPos m_122188_(long packed) {
            return m_122178_(m_121983_(packed), m_122008_(packed), m_122015_(packed));
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(x, y, z);
        }
    }
}
