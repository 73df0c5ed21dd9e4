/*
 * Keeps the Proto mob from spawning until a countdown, started by the first death of the trigger
 * mob, has run out, and can limit a world to a single Proto. All state lives in the shared
 * SporeProgressData. It covers the countdown, the open flag, whether the Proto exists, and at most
 * one queued spawn. Each spawn attempt is checked twice, first in the finalize hook and again on
 * entity join, and both checks go through verdict. The once-a-second tick handler opens the gate
 * when the countdown ends and then releases the queued spawn. The bypass flag stops that release
 * from being judged again.
 */
package com.example.sporetweaks;

import com.mojang.brigadier.context.CommandContext;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Progression gate for the Proto. The gate opens a configured delay after the
 * trigger mob dies; optionally only one Proto is ever allowed per world.
 * <p>
 * Every spawn decision is made twice - once in MobSpawnEvent.FinalizeSpawn and
 * once as a safety net on entity join. A spawn blocked by the closed gate can
 * be queued and is released once the gate opens. Also registers the
 * /sporetweaks commands.
 */
public class ProtoGate {

    /** Bypass flag: the queued Proto is added by trySpawnPending and must
     *  join without a second decision. */
    private static boolean bypass = false;
    /**
     * Static, so the four traced logs in logBlocked are spent once per JVM run, not per world.
     */
    private static int traceBudget = 4;

    /**
     * ALLOW lets the spawn go ahead. GATE means it is blocked only until the gate opens, so it may
     * be queued. DUPLICATE means it is blocked for good by the single-Proto limit and is never
     * queued.
     */
    private enum Verdict { ALLOW, GATE, DUPLICATE }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent e) {
        // A typo in an ID silently leaves that stage inert.
        warnIfMissing(TweaksConfig.TRIGGER_ENTITY.get());
        warnIfMissing(TweaksConfig.PROTO_ENTITY.get());
        warnIfMissing(TweaksConfig.TUMOR_ENTITY.get());
    }

    static void warnIfMissing(String id) {
        // A malformed ID gives null here and takes the same warning path as an ID that is well
        // formed but not registered.
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl == null || !ForgeRegistries.ENTITY_TYPES.containsKey(rl)) {
            SporeTweaks.LOGGER.warn("[SporeTweaks] Entity ID '{}' does not exist in the registry - check the config!",
                    id);
        }
    }

    // ---------- Time gate: trigger-mob death -----------------------------

    @SubscribeEvent
    public void onDeath(LivingDeathEvent e) {
        // Client-side deaths are ignored, because the progress data is read from the server.
        if (!(e.getEntity().m_9236_() instanceof ServerLevel level)) return;
        if (!SporeTweaks.isType(e.getEntity(), TweaksConfig.TRIGGER_ENTITY.get())) return;
        MinecraftServer server = level.m_7654_();
        SporeProgressData data = SporeProgressData.get(server);
        // The first kill of the trigger mob raises the infection level.
        if (!data.obliteratorKilled) {
            int before = SporeDifficulty.level(server);
            data.obliteratorKilled = true;
            data.m_77762_();
            SporeDifficulty.announce(server, before);
        }
        if (!TweaksConfig.GATE_ENABLED.get()) return;

        // The countdown is started only once. A later kill leaves unlockAtTick alone, and so does
        // a gate that is already open.
        if (!data.unlocked && data.unlockAtTick < 0) {
            // Stores an absolute tick rather than a remaining time. For example, at tick 10000
            // with a 30 s delay this gives 10000 + 30 * 20 = 10600.
            data.unlockAtTick = server.m_129783_()
                    .m_46467_() + TweaksConfig.DELAY_SECONDS.get() * 20L;
            data.m_77762_();
            SporeTweaks.LOGGER.info("[SporeTweaks] Trigger mob died. Proto unlocks in {}s.",
                    TweaksConfig.DELAY_SECONDS.get());
        }
    }

    /** The Proto exists: note it (from its own spawn or when seen on load)
     *  so the single-Proto limit applies. */
    private static void markProtoSpawned(MinecraftServer server, SporeProgressData data, boolean announce) {
        // Idempotent, so the first caller decides whether the difficulty change is announced.
        if (data.protoSpawned) return;
        int before = SporeDifficulty.level(server);
        data.protoSpawned = true;
        data.m_77762_();
        if (announce) SporeDifficulty.announce(server, before);
    }

    // ---------- Spawn gates ----------------------------------------------

    private static Verdict verdict(ServerLevel level, BlockPos pos, SporeProgressData data) {
        // The tumor check comes first, so a Proto near a tumor passes even when one already exists
        // or the gate is closed. DUPLICATE is tested before GATE, which means a second Proto is
        // dropped rather than queued.
        if (TumorTracker.isTumorNear(level, pos)) return Verdict.ALLOW; // near a tumor: always allowed
        if (TweaksConfig.SINGLE_PROTO.get() && data.protoSpawned) {
            return Verdict.DUPLICATE;
        }
        if (TweaksConfig.GATE_ENABLED.get() && !data.unlocked) {
            return Verdict.GATE;
        }
        return Verdict.ALLOW;
    }

    // ---------- Layer 1: where the game decides to spawn -------------------

    @SubscribeEvent
    public void onFinalize(MobSpawnEvent.FinalizeSpawn e) {
        Mob mob = e.getEntity();
        if (!SporeTweaks.isType(mob, TweaksConfig.PROTO_ENTITY.get())) return;
        ServerLevel level = e.getLevel().m_6018_();
        SporeProgressData data = SporeProgressData.get(level.m_7654_());
        BlockPos pos = BlockPos.m_274561_(e.getX(), e.getY(), e.getZ());
        Verdict v = verdict(level, pos, data);
        // An allowed spawn is not recorded here. The onJoin hook records it once the entity
        // actually joins.
        if (v == Verdict.ALLOW) return;

        e.setSpawnCancelled(true);
        logBlocked("finalizeSpawn", v);
        // The entity is not yet in the world, so no snapshot is taken. The null leaves pendingTag
        // empty, and trySpawnPending then builds a fresh entity.
        if (v == Verdict.GATE && TweaksConfig.DEFER_BLOCKED.get()) {
            queuePending(level, data, e.getX(), e.getY(), e.getZ(),
                    mob.m_146908_(), e.getSpawnType().name(), null);
        }
    }

    // ---------- Layer 2 safety net: entity join --------------------------

    @SubscribeEvent
    public void onJoin(EntityJoinLevelEvent e) {
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        Entity entity = e.getEntity();
        if (!SporeTweaks.isType(entity, TweaksConfig.PROTO_ENTITY.get())) return;

        SporeProgressData data = SporeProgressData.get(level.m_7654_());

        // A Proto read back from a chunk still sets protoSpawned, so the single-Proto limit covers
        // worlds that had one before. No announcement is made for it.
        if (e.loadedFromDisk()) {
            markProtoSpawned(level.m_7654_(), data, false);
            return; // chunk loading is not a creation event
        }
        // Checked after the disk case, so a reloaded Proto is still recorded even while a release
        // is in progress.
        if (bypass) return; // our own queued materialisation

        Verdict v = verdict(level, entity.m_20183_(), data);
        if (v == Verdict.ALLOW) {
            markProtoSpawned(level.m_7654_(), data, true);
            return;
        }

        e.setCanceled(true); // safety net: spawn paths the finalize hook missed
        logBlocked("entity join", v);
        if (v == Verdict.GATE && TweaksConfig.DEFER_BLOCKED.get()) {
            CompoundTag snap = new CompoundTag();
            // The saved entity data, with "id" forced to the configured Proto ID, lets
            // trySpawnPending rebuild the same entity. The empty spawn type later falls back to
            // the configured default.
            entity.m_20240_(snap);
            snap.m_128359_("id", TweaksConfig.PROTO_ENTITY.get());
            queuePending(level, data, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    entity.m_146908_(), "", snap);
        }
    }

    private static void queuePending(ServerLevel level, SporeProgressData data,
            double x, double y, double z, float yaw, String spawnType, CompoundTag snapshot) {
        // Only the first blocked spawn is kept. Later GATE spawns are still cancelled but are
        // lost, not queued.
        if (data.hasPending) return; // one queued at a time
        data.hasPending = true;
        // The dimension is stored as its ID string so it can be looked up again in
        // trySpawnPending.
        data.pendingDim = level.m_46472_().m_135782_().toString();
        data.pendingX = x;
        data.pendingY = y;
        data.pendingZ = z;
        data.pendingYaw = yaw;
        data.pendingSpawnType = spawnType;
        data.pendingTag = snapshot == null ? new CompoundTag() : snapshot;
        data.m_77762_();
        SporeTweaks.LOGGER.info("[SporeTweaks] Proto spawn queued until the gate opens.");
    }

    private static void logBlocked(String where, Verdict v) {
        if (traceBudget <= 0) return;
        traceBudget--;
        StringBuilder sb = new StringBuilder();
        int shown = 0;
        // The package's own frames are skipped first, because its name contains "spore" and would
        // otherwise match. At most 12 matching frames are printed.
        for (StackTraceElement f : new Throwable().getStackTrace()) {
            String cn = f.getClassName();
            if (cn.startsWith("com.example.sporetweaks")) continue;
            if (cn.contains("Spore") || cn.contains("spore")
                    || cn.contains("NaturalSpawner")) {
                sb.append("\n    at ").append(f);
                if (++shown >= 12) break;
            }
        }
        SporeTweaks.LOGGER.info("[SporeTweaks] Proto spawn blocked ({}) at hook '{}'. Spore frames:{}",
                v, where, sb);
    }

    // ---------- Release loop: open the gate -> release the queued Proto ---

    @SubscribeEvent
    public void onTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        MinecraftServer server = e.getServer();
        // Only one tick in 20 does any work, so the countdown is checked and the queue is retried
        // about once a second.
        if (server.m_129921_() % 20 != 0) return; // once a second
        SporeProgressData data = SporeProgressData.get(server);

        // The unlocked flag is set once and stays set. Only the reset command clears it.
        if (!data.unlocked && data.unlockAtTick >= 0
                && server.m_129783_().m_46467_() >= data.unlockAtTick) {
            data.unlocked = true;
            data.m_77762_();
            SporeTweaks.LOGGER.info("[SporeTweaks] Proto gate is now open.");
        }

        // With the gate turned off, a spawn queued earlier is still released.
        if (data.hasPending && (data.unlocked || !TweaksConfig.GATE_ENABLED.get())) {
            trySpawnPending(server, data);
        }
    }

    private static void trySpawnPending(MinecraftServer server, SporeProgressData data) {
        // The checks run in order. A Proto that already exists drops the queue, a missing
        // dimension drops it, an unloaded chunk only waits, and an invalid ID drops it.
        if (TweaksConfig.SINGLE_PROTO.get() && data.protoSpawned) {
            clearPending(data); // the one proto already exists; drop the queued duplicate
            return;
        }
        ServerLevel level = server.m_129880_(ResourceKey.m_135785_(
                Registries.f_256858_,
                new ResourceLocation(data.pendingDim)));
        if (level == null) {
            clearPending(data); // dimension gone; drop the queued spawn
            return;
        }
        BlockPos bp = BlockPos.m_274561_(data.pendingX, data.pendingY, data.pendingZ);
        // Returns without clearing anything, so the spawn is retried next second until a player
        // loads the chunk.
        if (!level.m_46805_(bp)) return; // wait for the chunk to load

        ResourceLocation protoId = ResourceLocation.m_135820_(TweaksConfig.PROTO_ENTITY.get());
        if (protoId == null || !ForgeRegistries.ENTITY_TYPES.containsKey(protoId)) {
            SporeTweaks.LOGGER.warn("[SporeTweaks] Proto entity ID is invalid; dropping the queued spawn.");
            clearPending(data);
            return;
        }

        // Either build a fresh entity and finalize it, or replay the saved snapshot.
        Entity entity;
        // A fresh entity is built when the config asks for it or when no snapshot exists, as for
        // spawns queued by the finalize hook. It gets the stored position and yaw, and is
        // finalized with the parsed spawn type.
        if (TweaksConfig.DEFERRED_FINALIZE.get() || data.pendingTag.m_128456_()) {
            entity = ForgeRegistries.ENTITY_TYPES.getValue(protoId).m_20615_(level);
            if (entity != null) {
                entity.m_7678_(data.pendingX, data.pendingY, data.pendingZ, data.pendingYaw, 0.0F);
                if (entity instanceof Mob m) {
                    m.m_6518_(level, level.m_6436_(bp),
                            parseSpawnType(data.pendingSpawnType), null, null);
                }
            }
        } else {
            // The identity lambda adds no extra setup while the entity is loaded from the copied
            // snapshot.
            entity = EntityType.m_20645_(data.pendingTag.m_6426_(), level,
                    en -> en);
        }
        if (entity == null) {
            SporeTweaks.LOGGER.warn("[SporeTweaks] Could not create the queued Proto; dropping it.");
            clearPending(data);
            return;
        }
        // While bypass is true, onJoin skips the verdict for this entity. The finally block makes
        // sure a throwing add cannot leave later spawns unchecked.
        bypass = true;
        try {
            level.m_47205_(entity);
        } finally {
            bypass = false;
        }
        markProtoSpawned(server, data, true);
        clearPending(data);
        SporeTweaks.LOGGER.info("[SporeTweaks] Queued Proto spawned at {}.", bp);
    }

    /** The stored spawn type if there is one, else the configured default.
     *  An unknown name falls back to NATURAL. */
    private static MobSpawnType parseSpawnType(String stored) {
        // For example, "spawner" becomes SPAWNER. An empty stored value, as queued from onJoin,
        // uses DEFERRED_SPAWN_TYPE, and a name like "foo" throws and returns NATURAL.
        String name = (stored == null || stored.isEmpty())
                ? TweaksConfig.DEFERRED_SPAWN_TYPE.get()
                : stored;
        try {
            return MobSpawnType
                    .valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            return MobSpawnType.NATURAL;
        }
    }

    private static void clearPending(SporeProgressData data) {
        // The coordinates and dimension are left as they are. They are read only while hasPending
        // is true, and queuePending overwrites them first.
        data.hasPending = false;
        data.pendingTag = new CompoundTag();
        data.pendingSpawnType = "";
        data.m_77762_();
    }

    // ---------- Commands --------------------------------------------------

    @SubscribeEvent
    public void onCommands(RegisterCommandsEvent e) {
        // The requires predicate m_6761_(2) applies to every subcommand.
        e.getDispatcher().register(Commands.m_82127_("sporetweaks")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("status")
                        .executes(ProtoGate::cmdStatus))
                .then(Commands.m_82127_("unlock")
                        .executes(ctx -> {
                            SporeProgressData d = SporeProgressData.get(ctx.getSource().m_81377_());
                            // Opens the gate at once. unlockAtTick is left unchanged, which does
                            // no harm because the tick handler only checks it while the gate is
                            // closed.
                            d.unlocked = true;
                            d.m_77762_();
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Proto gate opened."), true);
                            return 1;
                        }))
                .then(Commands.m_82127_("reset")
                        .executes(ctx -> {
                            SporeProgressData d = SporeProgressData.get(ctx.getSource().m_81377_());
                            d.unlocked = false;
                            d.unlockAtTick = -1;
                            d.protoSpawned = false;
                            // Clearing this lets the next trigger-mob kill raise infection and
                            // start a new countdown. Any queued spawn is discarded.
                            d.obliteratorKilled = false;
                            d.hasPending = false;
                            d.pendingTag = new CompoundTag();
                            d.m_77762_();
                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                    "Proto gate reset (closed, no countdown, Proto allowance restored)."), true);
                            return 1;
                        })));
    }

    private static int cmdStatus(CommandContext<CommandSourceStack> ctx) {
        MinecraftServer server = ctx.getSource().m_81377_();
        SporeProgressData d = SporeProgressData.get(server);
        String msg;
        if (d.unlocked) {
            msg = "Proto gate: OPEN";
        } else if (d.unlockAtTick < 0) {
            msg = "Proto gate: CLOSED, waiting for the trigger mob to die.";
        } else {
            // Integer division truncates the remaining time, and the clamp covers the second
            // before the tick handler opens the gate. For example, 10600 - 10000 = 600 ticks gives
            // 30 s.
            long left = Math.max(0, (d.unlockAtTick - server.m_129783_().m_46467_()) / 20);
            msg = "Proto gate: CLOSED, opens in " + left + "s.";
        }
        msg += d.protoSpawned
                ? " The world's Proto has already spawned."
                : " The Proto has not spawned yet.";
        msg += " Infection level " + SporeDifficulty.level(server) + "/10"
                + (TweaksConfig.DIFF_ENABLED.get() ? "." : " (feature off).");
        if (d.hasPending) msg += " A Proto spawn is queued.";
        // Copied into an effectively final local because the lambda cannot capture msg, which is
        // reassigned.
        String out = msg;
        ctx.getSource().m_288197_(() -> Component.m_237113_(out), false);
        return 1;
    }
}
