// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps an entity's type, position, yaw, motion, tags and removed flag, and saves and loads them
 * through a CompoundTag, merging back loaded data it does not read.
 */
public class Entity {
    private final EntityType<?> type;
    protected final ServerLevel level;
    protected double x, y, z;
    private float yRot;
    private Vec3 motion = Vec3.ZERO;
    protected boolean onGround;
    private boolean removed;
    /** tickCount */
    public int f_19797_;
    /** hurtMarked: its motion was changed by force. */
    public boolean f_19864_;
    private final Set<String> tags = new LinkedHashSet<>();
    /** The tag it was last loaded from; what it does not read itself is saved again unchanged. */
    private CompoundTag loaded = new CompoundTag();

    public Entity(EntityType<?> type, ServerLevel level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public float m_146908_() {
        return yRot;
    }

    /** setPos */
    public void m_6027_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** moveTo, with yaw and pitch; there is no pitch here. */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6027_(x, y, z);
        this.yRot = yRot;
    }

    public Vec3 m_20184_() {
        return motion;
    }

    public void m_20256_(Vec3 motion) {
        this.motion = motion;
    }

    /** onGround */
    public boolean m_20096_() {
        return onGround;
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removed;
    }

    /** discard: removed from its level. */
    public void m_146870_() {
        if (removed) return;
        removed = true;
        level.remove(this);
    }

    public Set<String> m_19880_() {
        return tags;
    }

    public boolean m_20049_(String tag) {
        return tags.add(tag);
    }

    public AABB box() {
        double w = type.width / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + type.height, z + w);
    }

    public void tick() {
        f_19797_++;
    }

    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.merge(loaded);
        // The game writes a Pos list and a Tags list among much more, while here it writes flat X,
        // Y, Z and Yaw keys and a comma-joined Tags string.
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128350_("Yaw", yRot);
        tag.m_128359_("Tags", String.join(",", tags));
        return tag;
    }

    /** load */
    public void m_20258_(CompoundTag tag) {
        loaded = tag.m_6426_();
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"), tag.m_128457_("Yaw"), 0);
        tags.clear();
        for (String t : tag.m_128461_("Tags").split(",")) {
            if (!t.isEmpty()) tags.add(t);
        }
    }
}
