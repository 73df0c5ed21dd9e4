package com.example.sporetweaks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Rebuilds the dome as a spiked, ominous version when a Hive Tumor appears.
 *
 * A freshly spawned tumor queues a build centred on it. After the start delay, and once no dome
 * collapse runs in its level, the build places a batch of blocks per server tick, bottom-up and only
 * into air: a half-sphere shell, cones jutting out of it pointing away from the tumor, and
 * stalactites hanging from the inside of the roof, which SpikeFall drops when the arena collapses.
 */
public class HiveTumorRebuild {

    private static final class Build {
        final ServerLevel level;
        final BlockPos center;
        final long startTick;
        /** Packed positions and their blocks, bottom-up; planned when the build starts. */
        List<Map.Entry<Long, BlockState>> blocks;
        int next = 0;

        Build(ServerLevel level, BlockPos center, long startTick) {
            this.level = level; this.center = center; this.startTick = startTick;
        }
    }

    private static final List<Build> BUILDS = new ArrayList<>();

    /** Block ids mixed per 2x2x2 clump: an id listed twice is picked twice as often. */
    private static final class Materials {
        final List<BlockState> states;
        final Map<Long, BlockState> clumps = new HashMap<>();
        final RandomSource random;

        Materials(RandomSource random, List<? extends String> ids) {
            this.random = random;
            // Unknown ids are skipped; with none left the part is not built.
            this.states = DomeCollapse.resolveStates(ids);
        }

        BlockState at(int x, int y, int z) {
            return clumps.computeIfAbsent(BlockPos.m_121882_(x >> 1, y >> 1, z >> 1),
                    k -> states.get(random.m_188503_(states.size())));
        }
    }

    @SubscribeEvent
    public void onJoin(EntityJoinLevelEvent e) {
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        // A tumor loaded with its chunk already had its dome built when it first spawned.
        if (e.loadedFromDisk() || !TweaksConfig.REBUILD_ENABLED.get()) return;
        if (!SporeTweaks.isType(e.getEntity(), TweaksConfig.TUMOR_ENTITY.get())) return;
        BlockPos c = e.getEntity().m_20183_();
        BUILDS.add(new Build(level, c, level.m_46467_() + TweaksConfig.REBUILD_START_DELAY_TICKS.get()));
        SporeTweaks.LOGGER.info("[SporeTweaks] Hive Tumor spawned at {}; dome rebuild queued.", c);
    }

    /** Drops the level's queued or running builds whose centre lies within radius of pos. */
    public static void cancelNear(ServerLevel level, BlockPos pos, int radius) {
        long r2 = (long) radius * radius;
        BUILDS.removeIf(b -> {
            long dx = b.center.m_123341_() - pos.m_123341_();
            long dy = b.center.m_123342_() - pos.m_123342_();
            long dz = b.center.m_123343_() - pos.m_123343_();
            return b.level == level && dx * dx + dy * dy + dz * dz <= r2;
        });
    }

    @SubscribeEvent
    public void onTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || BUILDS.isEmpty()) return;
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (Iterator<Build> it = BUILDS.iterator(); it.hasNext();) {
            Build b = it.next();
            // Waits out the delay, and any collapse still taking the old dome down.
            if (b.level.m_46467_() < b.startTick || DomeCollapse.isCollapsing(b.level)) continue;
            if (b.blocks == null) {
                b.blocks = plan(b.level, b.center);
                SporeTweaks.LOGGER.info("[SporeTweaks] Dome rebuild started at {}: {} blocks.", b.center, b.blocks.size());
            }
            int perTick = TweaksConfig.REBUILD_BLOCKS_PER_TICK.get();
            for (int i = 0; i < perTick && b.next < b.blocks.size(); i++) {
                Map.Entry<Long, BlockState> en = b.blocks.get(b.next++);
                mp.m_122188_(en.getKey());
                // Only air is built into, so nothing already standing is replaced.
                if (b.level.m_46805_(mp) && b.level.m_8055_(mp).m_60795_()) b.level.m_7731_(mp, en.getValue(), 3);
            }
            if (b.next >= b.blocks.size()) {
                it.remove();
                SporeTweaks.LOGGER.info("[SporeTweaks] Dome rebuild finished at {}.", b.center);
            }
        }
    }

    /** The shell, then the spikes where no shell block is, sorted bottom-up. */
    private static List<Map.Entry<Long, BlockState>> plan(ServerLevel level, BlockPos c) {
        RandomSource random = level.f_46441_;
        int radius = TweaksConfig.REBUILD_RADIUS.get();
        // The same inner radius as SpikeFall.claim uses, so the inner spikes are what it finds.
        int inner = radius - Math.min(TweaksConfig.REBUILD_THICKNESS.get(), radius - 1);
        Materials shell = new Materials(random, TweaksConfig.REBUILD_SHELL_BLOCKS.get());
        Materials spike = new Materials(random, TweaksConfig.REBUILD_SPIKE_BLOCKS.get());
        Map<Long, BlockState> out = new HashMap<>();

        if (!shell.states.isEmpty()) {
            for (int dx = -radius; dx <= radius; dx++) for (int dy = 0; dy <= radius; dy++) for (int dz = -radius; dz <= radius; dz++) {
                long d2 = dx * dx + dy * dy + dz * dz;
                if (d2 <= (long) radius * radius && d2 > (long) inner * inner) {
                    put(out, shell, c.m_123341_() + dx, c.m_123342_() + dy, c.m_123343_() + dz);
                }
            }
        }
        if (spike.states.isEmpty()) return sorted(out);

        int minLen = TweaksConfig.SPIKE_MIN_LENGTH.get();
        int maxLen = Math.max(minLen, TweaksConfig.SPIKE_MAX_LENGTH.get());
        double baseRadius = TweaksConfig.SPIKE_BASE_RADIUS.get();
        for (int i = 0; i < TweaksConfig.OUTER_SPIKES.get(); i++) {
            // A direction spread evenly over the upper half sphere; the base sits half a block inside
            // the shell's outer face, so the cone grows out of it.
            double up = random.m_188500_(), yaw = random.m_188500_() * 2 * Math.PI;
            double flat = Math.sqrt(1 - up * up);
            double dx = Math.cos(yaw) * flat, dz = Math.sin(yaw) * flat, base = radius - 0.5;
            int len = minLen + random.m_188503_(maxLen - minLen + 1);
            cone(out, spike, c, dx * base, up * base, dz * base, dx, up, dz, len, baseRadius);
        }
        for (int i = 0; i < TweaksConfig.INNER_SPIKES.get(); i++) {
            // A point under the roof, away from its rim, so the stalactite has room to hang.
            double yaw = random.m_188500_() * 2 * Math.PI, dist = random.m_188500_() * inner * 0.6;
            int bx = (int) Math.round(Math.cos(yaw) * dist), bz = (int) Math.round(Math.sin(yaw) * dist);
            int top = (int) Math.sqrt(inner * inner - bx * bx - bz * bz);
            // About half an outer spike, and its tip stays above the tumor.
            int len = Math.min((minLen + random.m_188503_(maxLen - minLen + 1)) / 2, top - 1);
            cone(out, spike, c, bx, top, bz, 0, -1, 0, len, baseRadius * 0.6);
        }
        return sorted(out);
    }

    /** A cone from base point b (relative to c) along the unit direction d, tapering to its tip. */
    private static void cone(Map<Long, BlockState> out, Materials m, BlockPos c, double bx, double by, double bz,
            double dx, double dy, double dz, int len, double baseRadius) {
        if (len <= 0) return;
        int reach = (int) Math.ceil(len + baseRadius);
        int ox = (int) Math.round(bx), oy = (int) Math.round(by), oz = (int) Math.round(bz);
        for (int x = ox - reach; x <= ox + reach; x++) for (int y = oy - reach; y <= oy + reach; y++) for (int z = oz - reach; z <= oz + reach; z++) {
            double vx = x - bx, vy = y - by, vz = z - bz;
            double t = vx * dx + vy * dy + vz * dz;     // distance along the axis
            if (t < 0 || t > len) continue;
            double r = baseRadius * (1 - t / len);
            if (vx * vx + vy * vy + vz * vz - t * t > r * r) continue;
            // Shell blocks stay shell where a spike base overlaps them.
            if (!out.containsKey(BlockPos.m_121882_(c.m_123341_() + x, c.m_123342_() + y, c.m_123343_() + z))) {
                put(out, m, c.m_123341_() + x, c.m_123342_() + y, c.m_123343_() + z);
            }
        }
    }

    private static void put(Map<Long, BlockState> out, Materials m, int x, int y, int z) {
        out.put(BlockPos.m_121882_(x, y, z), m.at(x, y, z));
    }

    private static List<Map.Entry<Long, BlockState>> sorted(Map<Long, BlockState> out) {
        List<Map.Entry<Long, BlockState>> list = new ArrayList<>(out.entrySet());
        list.sort(Comparator.comparingInt(en -> BlockPos.m_122008_(en.getKey())));
        return list;
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent e) {
        BUILDS.clear();
    }
}
