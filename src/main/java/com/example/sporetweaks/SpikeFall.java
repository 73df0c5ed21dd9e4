/*
 * Turns connected clusters of configured spike blocks above a rebuild centre into falling hazards
 * that crack, shake, drop as one rigid piece and hurt whatever is beneath. claim finds the
 * clusters and appends one Spike record per cluster to the static SPIKES list. The server tick
 * handler then advances each record through its phases using that spike's own level time. release
 * swaps the blocks for air and spawns block display entities, startFall animates them down, and
 * impact removes them and applies damage and knockback. onJoin and onServerStopping make sure no
 * display outlives the spike that created it.
 */
package com.example.sporetweaks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Roof spikes fall as whole spikes. Each spike is released at a random offset;
 * it shakes, drops as one rigid chunk, and hits with a shockwave that damages
 * and flings anything underneath. The fall is rendered with vanilla Block
 * Display entities slid to the landing spot, one per block.
 *
 *   phase 0 waiting → 1 shake+warn → (release) → 2 one tick → 3 fall → impact.
 */
public class SpikeFall {

    /**
     * Written onto every display by makeDisplay and looked for by onJoin, so the same string must
     * be used in both places.
     */
    private static final String TAG = "sporetweaks_spike";

    /** One spike's bookkeeping. */
    private static final class Spike {
        final ServerLevel level;
        final List<Long> blocks;    // the spike's block positions
        /**
         * Tick at which the crack sound plays and the warning phase starts; claim sets it to the
         * start tick plus the random per-spike offset.
         */
        final long warnTick;
        final BlockPos mid;         // shake/crack sound position
        int phase = 0;
        /**
         * Deadline for the current phase: end of the warning in phase 1, the animation start in
         * phase 2, and the landing in phase 3.
         */
        long nextTick;
        final List<Entity> displays = new ArrayList<>();
        final List<BlockState> looks = new ArrayList<>(); // real spike materials, for particles
        /**
         * Whole blocks the spike descends, computed once in release; 0 means it lands where it
         * hangs.
         */
        double drop;
        /**
         * Stays null until release runs, and impact skips all damage and effects while it is null.
         */
        AABB landBox;

        Spike(ServerLevel level, List<Long> blocks, long warnTick, BlockPos mid) {
            this.level = level; this.blocks = blocks; this.warnTick = warnTick; this.mid = mid;
        }
    }

    /**
     * Spikes queued by claim and still in progress; entries are removed only by the tick handler
     * or cleared on server stop.
     */
    private static final List<Spike> SPIKES = new ArrayList<>();

    /**
     * Claims spike blocks found within {@code all} (the rebuild set) and queues
     * them to fall. Returns the claimed long keys.
     */
    public static Set<Long> claim(ServerLevel level, BlockPos c, Set<Long> all, long startTick) {
        Set<Long> taken = new HashSet<>();
        if (!TweaksConfig.SPIKE_FALL_ENABLED.get()) return taken;

        int radius = TweaksConfig.REBUILD_RADIUS.get();
        // Thickness is clamped so the inner radius stays at least 1, e.g. radius 10 with thickness
        // 12 gives thick 9 and an inner radius of 1.
        int thick = Math.min(TweaksConfig.REBUILD_THICKNESS.get(), radius - 1);
        // Squared inner radius, so the loop can compare squared distances without a square root,
        // e.g. radius 10 and thick 3 give 49, and offset (4, 5, 0) at 41 passes.
        long inner2 = (long) (radius - thick) * (radius - thick);
        int minHeight = TweaksConfig.SPIKE_FALL_MIN_HEIGHT.get();
        Set<Block> spikeBlocks = resolveBlocks(TweaksConfig.REBUILD_SPIKE_BLOCKS.get());
        if (spikeBlocks.isEmpty()) return taken;

        // Candidates: spike blocks at least minHeight above the centre, inside the inner radius.
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        Set<Long> cand = new HashSet<>();
        for (long p : all) {
            int x = BlockPos.m_121983_(p), y = BlockPos.m_122008_(p), z = BlockPos.m_122015_(p);
            long dx = x - c.m_123341_(), dy = y - c.m_123342_(), dz = z - c.m_123343_();
            // dy is measured from the centre, so blocks lower than minHeight above it are never
            // spike candidates, whatever their distance.
            if (dy < minHeight || dx * dx + dy * dy + dz * dz > inner2) continue;
            if (!spikeBlocks.contains(level.m_8055_(mp.m_122178_(x, y, z)).m_60734_())) continue;
            cand.add(p);
        }

        // Flood-fill into connected spikes, each released at a random offset.
        Set<Long> visited = new HashSet<>();
        int minBlocks = TweaksConfig.SPIKE_MIN_BLOCKS.get();
        int releaseTicks = TweaksConfig.SPIKE_RELEASE_SECONDS.get() * 20;
        for (long start : cand) {
            // A start already reached by an earlier flood fill belongs to a finished cluster and
            // is skipped.
            if (!visited.add(start)) continue;
            List<Long> comp = new ArrayList<>();
            ArrayDeque<Long> queue = new ArrayDeque<>();
            queue.add(start);
            while (!queue.isEmpty()) {
                long cur = queue.poll();
                comp.add(cur);
                int cx = BlockPos.m_121983_(cur), cy = BlockPos.m_122008_(cur), cz = BlockPos.m_122015_(cur);
                // All 26 neighbours are checked, so blocks touching only at an edge or a corner
                // still join one cluster.
                for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    long n = BlockPos.m_121882_(cx + dx, cy + dy, cz + dz);
                    if (cand.contains(n) && visited.add(n)) queue.add(n);
                }
            }
            // Clusters smaller than the configured minimum stay out of taken and are left in the
            // returned set's complement.
            if (comp.size() < minBlocks) continue;
            // Skip spikes whose distance from the centre spans less than 3.5 blocks.
            double minD = Double.MAX_VALUE, maxD = 0;
            long sx = 0, sy = 0, sz = 0;
            for (long p : comp) {
                int x = BlockPos.m_121983_(p), y = BlockPos.m_122008_(p), z = BlockPos.m_122015_(p);
                double d = Math.sqrt(Math.pow(x - c.m_123341_(), 2) + Math.pow(y - c.m_123342_(), 2)
                        + Math.pow(z - c.m_123343_(), 2));
                minD = Math.min(minD, d);
                maxD = Math.max(maxD, d);
                sx += x; sy += y; sz += z;
            }
            if (maxD - minD < 3.5) continue;

            // Integer averages of the coordinates, truncated toward zero, give the point where
            // shake and rumble sounds play.
            BlockPos mid = new BlockPos((int) (sx / comp.size()), (int) (sy / comp.size()),
                    (int) (sz / comp.size()));
            // Each cluster draws its own random offset from 0 to releaseTicks ticks inclusive, so
            // spikes crack at staggered times; a zero setting makes them all start together.
            long release = startTick + (releaseTicks > 0 ? level.f_46441_.m_188503_(releaseTicks + 1) : 0);
            SPIKES.add(new Spike(level, comp, release, mid));
            taken.addAll(comp);
        }
        if (!taken.isEmpty()) {
            SporeTweaks.LOGGER.info("[SporeTweaks] {} roof spike block(s) will fall as whole spikes.",
                    taken.size());
        }
        return taken;
    }

    private static Set<Block> resolveBlocks(List<? extends String> ids) {
        Set<Block> out = new HashSet<>();
        for (String id : ids) {
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            // Ids that fail to parse or are not registered are dropped without warning, and if
            // none remain claim returns an empty set.
            if (rl != null && ForgeRegistries.BLOCKS.containsKey(rl)) {
                out.add(ForgeRegistries.BLOCKS.getValue(rl));
            }
        }
        return out;
    }

    @SubscribeEvent
    public void onTick(TickEvent.ServerTickEvent e) {
        // Runs once per server tick at the end phase, and returns at once when nothing is queued.
        if (e.phase != TickEvent.Phase.END || SPIKES.isEmpty()) return;
        Iterator<Spike> it = SPIKES.iterator();
        while (it.hasNext()) {
            Spike s = it.next();
            // Each spike reads the time of its own level, so spikes in different dimensions
            // progress independently.
            long now = s.level.m_46467_();
            switch (s.phase) {
                case 0 -> {
                    if (now >= s.warnTick) {
                        Sfx.crack(s.level, s.mid);
                        s.phase = 1;
                        s.nextTick = now + TweaksConfig.SPIKE_WARN_TICKS.get();
                    }
                }
                case 1 -> {
                    // World time modulo 4 gives a shake on every fourth tick during the warning.
                    if (now % 4 == 0) shake(s);
                    if (now >= s.nextTick) {
                        // When every block of the spike has already gone, release returns false
                        // and the record is discarded without falling.
                        if (release(s)) { s.phase = 2; s.nextTick = now + 1; } else it.remove();
                    }
                }
                case 2 -> {                       // spawn the display one tick, animate the next
                    if (now >= s.nextTick) { startFall(s, now); s.phase = 3; }
                }
                case 3 -> {
                    if (now >= s.nextTick) { impact(s); it.remove(); }
                }
                // Any unexpected phase value just removes the record.
                default -> it.remove();
            }
        }
    }

    /** Shake the spike: kick crumb particles from one random block. */
    private static void shake(Spike s) {
        // Real material particles, sampled from the spike's actual blocks.
        BlockPos any = BlockPos.m_122022_(s.blocks.get(s.level.f_46441_.m_188503_(s.blocks.size())));
        // Shaking never touches unloaded positions, and a block already turned to air produces no
        // particles.
        if (!s.level.m_46805_(any)) return;
        BlockState st = s.level.m_8055_(any);
        if (st.m_60795_()) return;
        s.level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, st),
                any.m_123341_() + 0.5, any.m_123342_() + 0.5, any.m_123343_() + 0.5,
                6, 0.6, 0.6, 0.6, 0.05);
        if (s.level.f_46441_.m_188503_(2) == 0) Sfx.crumble(s.level, any, st);
    }

    /**
     * Releases the blocks: remembers what each was, leaves air, and spawns one
     * display entity per block.
     */
    private static boolean release(Spike s) {
        ServerLevel level = s.level;
        // Insertion order keeps the displays in the same order as the spike's blocks; the states
        // are captured here before the blocks are replaced.
        Map<Long, BlockState> present = new LinkedHashMap<>();
        for (long p : s.blocks) {
            BlockPos bp = BlockPos.m_122022_(p);
            if (!level.m_46805_(bp)) continue;
            BlockState st = level.m_8055_(bp);
            if (!st.m_60795_()) present.put(p, st);
        }
        if (present.isEmpty()) return false;

        // Lowest block of each (x, z) column, plus the bounding box.
        Map<Long, Integer> lowest = new HashMap<>();
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (long p : present.keySet()) {
            int x = BlockPos.m_121983_(p), y = BlockPos.m_122008_(p), z = BlockPos.m_122015_(p);
            // y is zeroed in the key so all blocks of one column share an entry, keeping the
            // lowest y.
            lowest.merge(BlockPos.m_121882_(x, 0, z), y, Math::min);
            minX = Math.min(minX, x); minY = Math.min(minY, y); minZ = Math.min(minZ, z);
            maxX = Math.max(maxX, x); maxY = Math.max(maxY, y); maxZ = Math.max(maxZ, z);
        }
        // Fall distance: the smallest free gap below any column.
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        double drop = Double.MAX_VALUE;
        for (Map.Entry<Long, Integer> en : lowest.entrySet()) {
            int x = BlockPos.m_121983_(en.getKey()), z = BlockPos.m_122015_(en.getKey());
            int lowY = en.getValue();
            int gy = lowY - 1;
            // Scans down while positions are loaded and have an empty collision shape, e.g. lowest
            // block 70 with open space to 64 and a solid block at 63 stops with gy 63.
            while (gy > level.m_141937_()) {
                mp.m_122178_(x, gy, z);
                if (!level.m_46805_(mp) || !level.m_8055_(mp).m_60812_(level, mp).m_83281_()) break;
                gy--;
            }
            // With gy 63 the drop is 70 minus 64, giving 6; taking the minimum over all columns
            // makes the rigid spike stop on its highest obstacle.
            drop = Math.min(drop, lowY - (gy + 1));
        }
        // A drop is always found for a non-empty spike, but the guard still falls back to 0 and
        // never lets the drop go negative.
        s.drop = drop == Double.MAX_VALUE ? 0 : Math.max(0, drop);
        // The spike's bounding box is moved down by the drop and grown on all sides by the damage
        // radius, so it covers the landing spot plus the hurt zone.
        s.landBox = new AABB(minX, minY - s.drop, minZ, maxX + 1, maxY + 1 - s.drop, maxZ + 1)
                .m_82400_(TweaksConfig.SPIKE_DAMAGE_RADIUS.get());

        for (Map.Entry<Long, BlockState> en : present.entrySet()) {
            BlockPos bp = BlockPos.m_122022_(en.getKey());
            // The block becomes air before its display appears, so the two never overlap.
            level.m_7731_(bp, Blocks.f_50016_.m_49966_(), 18);
            Entity d = makeDisplay(level, bp, en.getValue());
            if (d != null) s.displays.add(d);
            // Up to eight original states are kept as particle materials for impact.
            if (s.looks.size() < 8) s.looks.add(en.getValue());
        }
        Sfx.rumble(level, s.mid, 2.5f, 0.6f);
        return true;
    }

    private static Entity makeDisplay(ServerLevel level, BlockPos pos, BlockState state) {
        // A display that cannot be created is skipped, and the spike still falls with fewer
        // visuals.
        Entity d = EntityType.f_268573_.m_20615_(level);
        if (d == null) return null;
        CompoundTag tag = new CompoundTag();
        // The entity is saved, edited and loaded again, which sets its block state and view range
        // through its saved data.
        d.m_20240_(tag);
        tag.m_128365_("block_state", NbtUtils.m_129202_(state));
        tag.m_128350_("view_range", 4.0f); // short view range
        d.m_20258_(tag);
        // The display sits at the block's minimum corner, exactly where the removed block was.
        d.m_6027_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        d.m_20049_(TAG);
        level.m_7967_(d);
        return d;
    }

    /**
     * Starts the animated fall: the displays slide down to the landing spot
     * under an interpolated transformation.
     */
    private static void startFall(Spike s, long now) {
        double drop = s.drop;
        int ticks = 2;
        // Drops under one block get no animation and land two ticks later.
        if (drop >= 1.0) {
            // Kinematic fall time from the configured gravity.
            ticks = (int) Math.max(6, Math.ceil(
                    Math.sqrt(2.0 * drop / TweaksConfig.SPIKE_GRAVITY.get())));

            for (Entity d : s.displays) {
                if (d.m_213877_()) continue;
                CompoundTag tag = new CompoundTag();
                d.m_20240_(tag);
                // Interpolation starts at once and runs for the computed ticks, so the slide lasts
                // as long as the wait before impact.
                tag.m_128405_("start_interpolation", 0);
                tag.m_128405_("interpolation_duration", ticks);
                tag.m_128365_("transformation", translation(0, (float) -drop, 0));
                d.m_20258_(tag);
            }
        }
        // impact therefore fires right when the animation finishes, or two ticks later when
        // nothing moves.
        s.nextTick = now + ticks;
    }

    private static CompoundTag translation(float x, float y, float z) {
        CompoundTag tr = new CompoundTag();
        tr.m_128365_("translation", floats(x, y, z));
        // Both rotations are identity quaternions and scale is 1, so only the downward translation
        // changes.
        tr.m_128365_("left_rotation", floats(0, 0, 0, 1));
        tr.m_128365_("scale", floats(1, 1, 1));
        tr.m_128365_("right_rotation", floats(0, 0, 0, 1));
        return tr;
    }

    private static ListTag floats(float... values) {
        ListTag list = new ListTag();
        for (float f : values) list.add(FloatTag.m_128566_(f));
        return list;
    }

    /** Lands: removes the displays, damages and flings whatever is in the landing box. */
    private static void impact(Spike s) {
        ServerLevel level = s.level;
        // Displays are removed before the landBox check, so they vanish even when impact returns
        // early.
        for (Entity d : s.displays) if (!d.m_213877_()) d.m_146870_();
        if (s.landBox == null) return;

        Vec3 center = s.landBox.m_82399_();
        // The effects anchor half a block above the box bottom, which lies the damage radius below
        // the landing spot.
        BlockPos at = BlockPos.m_274561_(center.f_82479_, s.landBox.f_82289_ + 0.5, center.f_82481_);
        float damage = TweaksConfig.SPIKE_DAMAGE.get().floatValue();
        DamageSource src = level.m_269111_().m_269564_(null);
        for (LivingEntity le : level.m_45976_(LivingEntity.class, s.landBox)) {
            if (damage > 0) le.m_6469_(src, damage);
            // Push is horizontal away from the box centre, scaled by 0.6, plus a fixed 0.45
            // upward, added to the entity's current motion.
            Vec3 away = new Vec3(le.m_20185_() - center.f_82479_, 0, le.m_20189_() - center.f_82481_).m_82541_();
            le.m_20256_(le.m_20184_().m_82520_(away.f_82479_ * 0.6, 0.45, away.f_82481_ * 0.6));
            le.f_19864_ = true;
        }
        Sfx.rumble(level, at, 3.5f, 0.5f);
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, s.landBox.f_82289_ + 0.5, center.f_82481_,
                3, 1.0, 0.3, 1.0, 0);
        if (!s.looks.isEmpty()) {   // shower with the real spike, not stone
            // Eight random points across the box's horizontal extent each get a crumble sound and
            // particles in one of the spike's own materials.
            for (int i = 0; i < 8; i++) {
                BlockPos p = BlockPos.m_274561_(
                        s.landBox.f_82288_ + level.f_46441_.m_188500_() * (s.landBox.f_82291_ - s.landBox.f_82288_),
                        s.landBox.f_82289_ + 0.5,
                        s.landBox.f_82290_ + level.f_46441_.m_188500_() * (s.landBox.f_82293_ - s.landBox.f_82290_));
                BlockState look = s.looks.get(level.f_46441_.m_188503_(s.looks.size()));
                Sfx.crumble(level, p, look);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, look),
                        p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5,
                        10, 0.5, 0.4, 0.5, 0.1);
            }
        }
    }

    /** Displays must not persist — if a chunk reloaded mid-fall, vanish it. */
    @SubscribeEvent
    public void onJoin(EntityJoinLevelEvent e) {
        // Only entities loaded from saved chunks are cancelled, so displays spawned in this
        // session are unaffected.
        if (e.loadedFromDisk() && e.getEntity().m_19880_().contains(TAG)) e.setCanceled(true);
    }

    /** Server stopping with spikes still in the air: discard their displays. */
    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent e) {
        // Displays still standing are discarded and the queue emptied, so no half-finished spike
        // survives the shutdown.
        for (Spike s : SPIKES) for (Entity d : s.displays) if (!d.m_213877_()) d.m_146870_();
        SPIKES.clear();
    }
}
