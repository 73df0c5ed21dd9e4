package com.example.sporetweaks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Gradual, server-wide dome demolition.
 *
 * When a God Prototype (or, if enabled, a hive tumor) is slain we scan for dome
 * blocks within a spherical region and break them a batch per server tick,
 * top-down, with crumble / groan / rumble cues. Block changes replicate to all
 * clients, so the whole server sees the dome coming down.
 *
 * If bile-cleanup is enabled, bile blocks in the region are swept periodically
 * during the collapse and, once the queue is empty, for a configurable grace
 * period, after which the job stops.
 */
public class DomeCollapse {

    /** A block to break, with the top-down ordering key precomputed. */
    private record Target(long pos, double order) {}

    private static final class Job {
        final ServerLevel level;
        final ArrayDeque<Long> queue;
        final long startTick;
        final BlockPos center;
        final int radius;       // collapse radius — bile is swept out to at least this size
        final int perTick;
        boolean started = false;
        boolean finishedBoom = false;
        long cleanupEnd = -1;
        BlockPos lastRemoved;

        Job(ServerLevel level, ArrayDeque<Long> queue, long startTick, BlockPos center, int radius, int perTick) {
            this.level = level; this.queue = queue; this.startTick = startTick;
            this.center = center; this.radius = radius; this.perTick = perTick;
            this.lastRemoved = center;
        }
    }

    private static final List<Job> JOBS = new ArrayList<>();
    /** Blocks currently crashing down as falling entities (for despawn tracking). */
    private static final List<FallingBlockEntity> DEBRIS = new ArrayList<>();

    /** True while any collapse job for this level is still active. */
    public static boolean isCollapsing(ServerLevel level) {
        for (Job j : JOBS) if (j.level == level) return true;
        return false;
    }

    /**
     * Starts a collapse when the prototype or (if enabled) a hive tumor dies. The
     * tumor's radius is at least the rebuild radius plus the maximum spike length.
     */
    @SubscribeEvent
    public void onDeath(LivingDeathEvent e) {
        LivingEntity entity = e.getEntity();
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        if (!TweaksConfig.DOME_ENABLED.get()) return;

        int radius;
        boolean arena = false;          // true => tumor collapse, SpikeFall may claim blocks
        if (SporeTweaks.isType(entity, TweaksConfig.PROTO_ENTITY.get())) {
            radius = TweaksConfig.DOME_RADIUS.get();
        } else if (TweaksConfig.TUMOR_COLLAPSE.get()
                && SporeTweaks.isType(entity, TweaksConfig.TUMOR_ENTITY.get())) {
            // The tumor radius is at least DOME_RADIUS, so enabling tumor collapse never yields a
            // smaller sphere than a prototype kill.
            radius = Math.max(TweaksConfig.DOME_RADIUS.get(),
                    TweaksConfig.REBUILD_RADIUS.get() + TweaksConfig.SPIKE_MAX_LENGTH.get());
            // Pending tumor rebuilds nearby are cancelled before the scan, so rebuilding does not
            // place blocks into a dome being demolished.
            HiveTumorRebuild.cancelNear(level, entity.m_20183_(), TweaksConfig.REBUILD_RADIUS.get());
            arena = true;
        } else {
            return;
        }

        // Capped at 192 after the extra radius is added, so a large DOME_EXTRA_RADIUS cannot widen
        // the scan past that.
        radius = Math.min(192, radius + TweaksConfig.DOME_EXTRA_RADIUS.get());
        begin(level, entity.m_20183_(), radius, arena);
    }

    private static void begin(ServerLevel level, BlockPos c, int r, boolean arena) {
        double jitter = TweaksConfig.DOME_JITTER.get();

        // Build the matcher once; cache results per Block so the inner loop is O(1).
        Set<String> ids = new HashSet<>(TweaksConfig.DOME_BLOCK_IDS.get());
        Set<String> namespaces = new HashSet<>(TweaksConfig.DOME_NAMESPACES.get());
        // With any explicit id configured, the namespace list is ignored entirely; an empty id
        // list falls back to namespace matching.
        boolean exactMode = !ids.isEmpty();   // if explicit ids are set, ignore namespaces
        Map<Block, Boolean> cache = new HashMap<>();
        // The cache lives only for this call; results never carry over between collapses or config
        // changes.
        Predicate<Block> matcher = b -> cache.computeIfAbsent(b, k -> {
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(k);
            // Unregistered blocks never match.
            if (key == null) return false;
            return exactMode ? ids.contains(key.toString()) : namespaces.contains(key.m_135827_());
        });

        // Chunk-aware scan: visit only loaded chunk sections and use each section's
        // palette to skip sections that contain no dome block at all.
        List<Target> targets = new ArrayList<>();
        long r2 = (long) r * r;
        int minX = c.m_123341_() - r, maxX = c.m_123341_() + r;
        int minZ = c.m_123343_() - r, maxZ = c.m_123343_() + r;
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                // Only already loaded chunks are scanned; chunks not loaded at death contribute no
                // targets.
                LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                if (chunk == null) continue;
                LevelChunkSection[] sections = chunk.m_7103_();
                for (int i = 0; i < sections.length; i++) {
                    LevelChunkSection sec = sections[i];
                    // Skip air sections and sections with no matching block (palette scan).
                    if (sec.m_188008_() || !sec.m_63002_(s -> matcher.test(s.m_60734_()))) continue;
                    // Section i covers 16 block rows starting at (minimum section + i) * 16; e.g.
                    // minimum section -4 and i = 5 give baseY 16.
                    int baseY = (chunk.m_151560_() + i) << 4;
                    // Sections entirely above or below the sphere's vertical span are skipped.
                    if (baseY + 15 < c.m_123342_() - r || baseY > c.m_123342_() + r) continue; // outside y range
                    for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) for (int ly = 0; ly < 16; ly++) {
                        BlockState st = sec.m_62982_(lx, ly, lz);
                        if (st.m_60795_() || !matcher.test(st.m_60734_())) continue;
                        int x = (cx << 4) + lx, y = baseY + ly, z = (cz << 4) + lz;
                        long dx = x - c.m_123341_(), dy = y - c.m_123342_(), dz = z - c.m_123343_();
                        // Squared distance is done in long; r is at most 192, so r2 is at most
                        // 36864 and cannot overflow.
                        if (dx * dx + dy * dy + dz * dz > r2) continue;   // keep it spherical, not a cube
                        targets.add(new Target(BlockPos.m_121882_(x, y, z),
                                y + level.f_46441_.m_188500_() * jitter));
                    }
                }
            }
        }

        if (targets.isEmpty()) {
            SporeTweaks.LOGGER.warn("[SporeTweaks] Collapse started but no dome blocks matched near {} - check dome config.", c);
        }

        // For a tumor collapse, SpikeFall may claim some of the targeted blocks;
        // those are dropped from the queue.
        if (arena) {
            // Capacity is doubled to hold every position without rehashing.
            Set<Long> all = new HashSet<>(targets.size() * 2);
            for (Target t : targets) all.add(t.pos);
            Set<Long> taken = SpikeFall.claim(level, c, all,
                    level.m_46467_() + TweaksConfig.DOME_START_DELAY_TICKS.get());
            // Claimed positions leave the queue, so each block is handled by only one of SpikeFall
            // and this collapse.
            if (!taken.isEmpty()) targets.removeIf(tg -> taken.contains(tg.pos));
        }

        // Top-down ordering: higher Y breaks first, with a little random jitter.
        targets.sort(Comparator.comparingDouble((Target tg) -> tg.order).reversed());
        // At least 16 so an empty or tiny queue still gets a valid initial capacity.
        ArrayDeque<Long> queue = new ArrayDeque<>(Math.max(16, targets.size()));
        for (Target tg : targets) queue.add(tg.pos);

        // Speed throttle: enough to finish within DOME_MAX_SECONDS but never slower
        // than DOME_BLOCKS_PER_TICK, so big domes are bounded and small ones stay snappy.
        int perTick = Math.max(TweaksConfig.DOME_BLOCKS_PER_TICK.get(),
                (int) Math.ceil(targets.size() / (TweaksConfig.DOME_MAX_SECONDS.get() * 20.0)));
        // An empty queue is still registered, so the start groan and finish rumble still play
        // after the start delay.
        JOBS.add(new Job(level, queue, level.m_46467_() + TweaksConfig.DOME_START_DELAY_TICKS.get(), c, r, perTick));
        SporeTweaks.LOGGER.info("[SporeTweaks] Dome collapse started: {} blocks, radius {}, {} per tick.", queue.size(), r, perTick);
    }

    @SubscribeEvent
    public void onTick(TickEvent.ServerTickEvent e) {
        // Handled once per tick, at the END phase only.
        if (e.phase != TickEvent.Phase.END) return;
        tickDebris();            // despawn crashing-block entities even if no job is running
        if (JOBS.isEmpty()) return;

        boolean bileOn = TweaksConfig.BILE_CLEANUP.get();
        // Configured ids are resolved again every tick, so config edits take effect mid-collapse.
        Set<Block> biles = bileOn ? resolveBiles() : Set.of();
        // With debris turned off no new crashers spawn
        // (existing ones still despawn via tickDebris above).
        boolean debrisOn = TweaksConfig.DEBRIS_ENABLED.get();
        List<BlockState> debrisStates = debrisOn ? resolveStates(TweaksConfig.DEBRIS_BLOCK_IDS.get()) : List.of();
        double debrisChance = TweaksConfig.DEBRIS_CHANCE.get();
        int debrisMax = TweaksConfig.DEBRIS_MAX.get();
        int debrisMinHeight = TweaksConfig.DEBRIS_MIN_HEIGHT.get();

        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (Iterator<Job> it = JOBS.iterator(); it.hasNext();) {
            Job j = it.next();
            long now = j.level.m_46467_();
            // Jobs wait out the start delay, measured on their own level's game time.
            if (now < j.startTick) continue;
            if (!j.started) { j.started = true; Sfx.groan(j.level, j.center); }

            // ── Collapse the blocks ──
            for (int i = 0; i < j.perTick && !j.queue.isEmpty(); i++) {
                // Entries are consumed even when skipped below, so perTick bounds work per tick,
                // not blocks actually broken.
                long packed = j.queue.poll();
                mp.m_122188_(packed);
                // Positions in chunks unloaded since the scan are dropped, not retried; the queue
                // never waits for a chunk to load.
                if (!j.level.m_46805_(mp)) continue;
                BlockState st = j.level.m_8055_(mp);
                // A block already gone (mined, or taken by other code) costs a slot of this tick's
                // budget but is otherwise ignored.
                if (st.m_60795_()) continue;
                // Copied to an immutable position because mp is reused for every entry in every
                // job this tick.
                j.lastRemoved = mp.m_7949_();
                // Blocks at least DEBRIS_MIN_HEIGHT above the center may become falling
                // debris (by chance, while under the DEBRIS_MAX cap); the rest turn to air.
                boolean makeDebris = debrisOn && DEBRIS.size() < debrisMax
                        && (mp.m_123342_() - j.center.m_123342_()) >= debrisMinHeight
                        && j.level.f_46441_.m_188500_() < debrisChance;
                if (makeDebris) {
                    // The falling block shows a random configured debris state, or the
                    // block's own state if none are configured.
                    BlockState look = debrisStates.isEmpty() ? st
                            : debrisStates.get(j.level.f_46441_.m_188503_(debrisStates.size()));
                    spawnDebris(j.level, mp.m_7949_(), look);
                } else {
                    // About one in five air replacements plays a crumble cue, which limits sound
                    // and particle spam.
                    if (j.level.f_46441_.m_188503_(5) == 0) Sfx.crumble(j.level, mp, st);
                    // Flag 3 sends the change to clients and updates neighbours, so every player
                    // sees the block vanish.
                    j.level.m_7731_(mp, Blocks.f_50016_.m_49966_(), 3);
                }
            }
            // Rumble every 10 ticks near the last removed block.
            if (!j.queue.isEmpty() && now % 10 == 0) {
                Sfx.rumble(j.level, j.lastRemoved, 2f, 0.45f + j.level.f_46441_.m_188501_() * 0.15f);
            }
            // Periodically sweep bile out to the larger of the bile scan radius and
            // the collapse radius.
            if (bileOn && !biles.isEmpty() && now % TweaksConfig.BILE_SCAN_INTERVAL.get() == 0) {
                // Sweeps can overlap when several jobs share a region; removing air again has no
                // effect.
                removeBile(j.level, j.center, Math.max(TweaksConfig.BILE_SCAN_RADIUS.get(), j.radius), biles);
            }

            // ── Queue exhausted? Finish and optionally sweep bile until the grace ends ──
            if (j.queue.isEmpty()) {
                if (!j.finishedBoom) { j.finishedBoom = true; Sfx.rumble(j.level, j.center, 4f, 0.35f); }
                // Without bile cleanup the job ends on the same tick its queue empties, right
                // after the final rumble.
                if (!bileOn) { it.remove(); continue; }
                // The grace window is fixed on the first tick the queue is found empty and never
                // moves afterwards.
                if (j.cleanupEnd < 0) j.cleanupEnd = now + TweaksConfig.BILE_GRACE_TICKS.get();
                // Until this removal, isCollapsing still reports the level as collapsing, grace
                // period included.
                if (now >= j.cleanupEnd) it.remove();   // grace over -> stop tracking
            }
        }
    }

    /** Drops one dome block as a falling entity and registers it for cleanup. */
    private static void spawnDebris(ServerLevel level, BlockPos pos, BlockState st) {
        FallingBlockEntity fb = FallingBlockEntity.m_201971_(level, pos, st);
        fb.m_272001_();
        float dmg = TweaksConfig.DEBRIS_DAMAGE.get().floatValue();
        // With damage 0 or less the debris harms no one.
        if (dmg > 0) fb.m_149656_(dmg, 40); // crash down: damage entities struck on the way
        DEBRIS.add(fb);
    }

    /**
     * Removes tracked debris that has landed or is older than 400 ticks, with a
     * crumble effect at its position.
     */
    private static void tickDebris() {
        if (DEBRIS.isEmpty()) return;
        for (Iterator<FallingBlockEntity> it = DEBRIS.iterator(); it.hasNext();) {
            FallingBlockEntity fb = it.next();
            if (fb.m_213877_()) { it.remove(); continue; }   // already removed
            // Debris is removed on landing or after 400 ticks, whichever comes first.
            if (!(fb.m_20096_() || fb.f_19797_ > 400)) continue;   // still falling

            if (fb.m_9236_() instanceof ServerLevel sl) {
                Sfx.crumble(sl, fb.m_20183_(), fb.m_31980_());
            }
            // Discarding it here keeps it from settling as a placed block after landing.
            fb.m_146870_();
            it.remove();
        }
    }

    /** The default states of the listed blocks, repeats kept; HiveTumorRebuild mixes its materials from it. */
    static List<BlockState> resolveStates(List<? extends String> ids) {
        List<BlockState> out = new ArrayList<>();
        for (String id : ids) {
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            // Ids that fail to parse or are not registered are skipped silently.
            if (rl != null && ForgeRegistries.BLOCKS.containsKey(rl)) {
                Block b = ForgeRegistries.BLOCKS.getValue(rl);
                out.add(b.m_49966_());
            }
        }
        return out; // empty -> the debris caller falls back to the breaking block's state
    }

    /** Resolve the configured bile block ids to actual Blocks. */
    private static Set<Block> resolveBiles() {
        Set<Block> out = new HashSet<>();
        for (String id : TweaksConfig.BILE_BLOCK_IDS.get()) {
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            if (rl != null && ForgeRegistries.BLOCKS.containsKey(rl)) out.add(ForgeRegistries.BLOCKS.getValue(rl));
        }
        return out;
    }

    /**
     * Sweeps the sphere of radius {@code r} around {@code c} and replaces every
     * bile block in it with air.
     */
    private static void removeBile(ServerLevel level, BlockPos c, int r, Set<Block> biles) {
        long r2 = (long) r * r;
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        int minX = c.m_123341_() - r, maxX = c.m_123341_() + r;
        int minZ = c.m_123343_() - r, maxZ = c.m_123343_() + r;
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                if (chunk == null) continue;
                LevelChunkSection[] sections = chunk.m_7103_();
                for (int i = 0; i < sections.length; i++) {
                    LevelChunkSection sec = sections[i];
                    // Same palette shortcut as the dome scan, using the bile set instead.
                    if (sec.m_188008_() || !sec.m_63002_(s -> biles.contains(s.m_60734_()))) continue;
                    int baseY = (chunk.m_151560_() + i) << 4;
                    if (baseY + 15 < c.m_123342_() - r || baseY > c.m_123342_() + r) continue;
                    for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) for (int ly = 0; ly < 16; ly++) {
                        BlockState st = sec.m_62982_(lx, ly, lz);
                        // Air never matches a bile block, so no separate air check is needed.
                        if (!biles.contains(st.m_60734_())) continue;
                        int x = (cx << 4) + lx, y = baseY + ly, z = (cz << 4) + lz;
                        long dx = x - c.m_123341_(), dy = y - c.m_123342_(), dz = z - c.m_123343_();
                        if (dx * dx + dy * dy + dz * dz > r2) continue;
                        mp.m_122178_(x, y, z);
                        // Replacing the block deletes any fluid sharing the position.
                        level.m_7731_(mp, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent e) { JOBS.clear(); DEBRIS.clear(); }
}
