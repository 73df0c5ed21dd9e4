// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** A block falling under gravity; once it lands it lies on the ground until it is discarded. */
public class FallingBlockEntity extends Entity {
    private BlockState state = Blocks.STONE.m_49966_();
    private float hurtPerBlock;
    private int hurtMax;
    private double startY;

    public FallingBlockEntity(EntityType<?> type, ServerLevel level) {
        super(type, level);
    }

    /** fall: the block at pos turns to air and falls from there as a new entity showing state. */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        ServerLevel sl = (ServerLevel) level;
        FallingBlockEntity fb = EntityType.FALLING_BLOCK.m_20615_(sl);
        fb.state = state;
        fb.m_6027_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        fb.startY = fb.y;
        sl.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        sl.m_7967_(fb);
        return fb;
    }

    /** disableDrop: there are no items here, so nothing would drop anyway. */
    public void m_272001_() {
    }

    /** setHurtsEntities: on landing it hurts what it lands on, perBlock for each block fallen, at most max. */
    public void m_149656_(float perBlock, int max) {
        hurtPerBlock = perBlock;
        hurtMax = max;
    }

    public BlockState m_31980_() {
        return state;
    }

    @Override
    public void tick() {
        super.tick();
        if (onGround) return;
        Vec3 v = m_20184_().m_82520_(0, -0.04, 0);
        double ny = y + v.f_82480_;
        for (int by = (int) Math.ceil(y) - 1; by >= Math.floor(ny); by--) {
            if (!level.m_8055_(new BlockPos((int) Math.floor(x), by, (int) Math.floor(z))).m_60795_()) {
                land(by + 1);
                return;
            }
        }
        if (ny < level.m_141937_()) {
            m_146870_(); // fell out of the world
            return;
        }
        y = ny;
        m_20256_(v);
    }

    private void land(double groundY) {
        y = groundY;
        onGround = true;
        m_20256_(Vec3.ZERO);
        float damage = Math.min(hurtMax, hurtPerBlock * (float) (startY - y));
        if (damage <= 0) return;
        for (LivingEntity le : level.m_45976_(LivingEntity.class, box())) {
            le.m_6469_(level.m_269111_().m_269564_(this), damage);
        }
    }
}
