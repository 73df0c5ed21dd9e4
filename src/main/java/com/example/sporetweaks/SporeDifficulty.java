package com.example.sporetweaks;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A global "infection level" (1..10), raised by milestone flags: Obliterator killed, Proto-Hive
 * spawned. The level drives spawns of mobs from the configured namespaces, minus excluded ids:<br>
 * • below level 5 a share of spawns is culled (the configured maximum at level 1, scaling linearly
 * to 0 at level 5), and mobs whose max health is above the level's tier cap are rejected.<br>
 * • above level 5 spawns get a growing chance (configured maximum at level 10) to bring an extra
 * mob of the same type along.<br>
 * • mob stats (max health / attack damage) scale between level 1 and 10.<br>
 *
 * <p>Enforcement: <b>ALL</b> gates every freshly joining matching mob; any other mode only gates
 * natural, spawner, chunk-generation and structure spawns when they are finalized. Extra mobs we
 * spawn bypass the gate to avoid recursion.
 */
public class SporeDifficulty {

    /**
     * Fixed ids let a mob that already carries the modifier be detected, so scaling is never
     * stacked on the same attribute.
     */
    private static final UUID HEALTH_MOD = UUID.fromString("7d0a4b5e-3c1f-4a52-9a67-5a6f0b1c2d31");
    private static final UUID DAMAGE_MOD = UUID.fromString("2e8f6c1a-94b3-4d7e-8a15-0c3d7b9e4f62");

    /**
     * Only these spawn reasons are gated outside ALL mode; spawn eggs, commands, breeding and the
     * like pass untouched.
     */
    private static final Set<MobSpawnType> NATURAL_TYPES = EnumSet.of(MobSpawnType.NATURAL,
            MobSpawnType.SPAWNER, MobSpawnType.CHUNK_GENERATION, MobSpawnType.STRUCTURE);

    /** recursion guard: extra variants we spawn shouldn't trigger another roll */
    private static boolean spawningExtra = false;

    // ---- level ----------------------------------------------------------------------------

    /** Current infection level, 1..10. Pure config base + milestone flags. */
    public static int level(MinecraftServer server) {
        SporeProgressData data = SporeProgressData.get(server);
        int lvl = TweaksConfig.DIFF_START_LEVEL.get();
        if (data.obliteratorKilled) lvl += TweaksConfig.DIFF_OBLITERATOR_BONUS.get();
        if (data.protoSpawned) lvl += TweaksConfig.DIFF_PROTO_BONUS.get();
        // Clamped so bonuses can't push past 10 or a low start below 1, e.g. start 3 plus bonuses
        // 4 and 5 gives 12, clamped to 10.
        return Math.max(1, Math.min(10, lvl));
    }

    /** Call after a flag is set; announces a level-up if the level actually increased. */
    public static void announce(MinecraftServer server, int before) {
        int after = level(server);
        if (!TweaksConfig.DIFF_ENABLED.get() || !TweaksConfig.DIFF_ANNOUNCE.get() || after <= before) return;
        server.m_6846_().m_240416_(
                Component.m_237113_("The infection grows stronger... (level " + after + "/10)"), false);
        SporeTweaks.LOGGER.info("[SporeTweaks] Infection level {} -> {}.", before, after);
    }

    // ---- scaling curves -------------------------------------------------------------------

    /** how "low" the level is, 1 at level 1 down to 0 at level 5. */
    private static double low(int lvl) {
        // Linear over four steps: level 2 gives (5-2)/4 = 0.75, level 4 gives 0.25.
        return lvl >= 5 ? 0.0 : (5 - lvl) / 4.0;
    }

    /** how "high" the level is, 0 at level 5 up to 1 at level 10. */
    private static double high(int lvl) {
        // Linear over five steps: level 7 gives (7-5)/5 = 0.4.
        return lvl <= 5 ? 0.0 : (lvl - 5) / 5.0;
    }

    /** chance a spawn is culled. */
    private static double thinChance(int lvl) {
        return TweaksConfig.DIFF_PEACEFUL_CUT.get() * low(lvl);
    }

    /** chance to add an extra variant. */
    private static double extraChance(int lvl) {
        return TweaksConfig.DIFF_MAX_EXTRA.get() * high(lvl);
    }

    /** stat multiplier, min_mul at level 1 → 1.0 at level 5 → max_mul at level 10. */
    private static double statMultiplier(int lvl) {
        // With min_mul 0.5, level 3 gives 1 - 0.5*0.5 = 0.75; with max_mul 2.0, level 8 gives 1 +
        // 1.0*0.6 = 1.6.
        if (lvl < 5) return 1.0 - (1.0 - TweaksConfig.DIFF_MIN_MUL.get()) * low(lvl);
        return 1.0 + (TweaksConfig.DIFF_MAX_MUL.get() - 1.0) * high(lvl);
    }

    /** tier-cap health line at this level; Double.MAX_VALUE once unrestricted (level 5+). */
    private static double tierCap(int lvl) {
        if (lvl >= 5) return Double.MAX_VALUE;
        List<? extends Number> caps = TweaksConfig.DIFF_TIER_CAPS.get();
        // Caps are indexed by level, so the list only needs entries for levels 1 to 4; a missing
        // entry or one of zero or below means no cap.
        int i = lvl - 1; // level 1 → index 0
        if (i < 0 || i >= caps.size()) return Double.MAX_VALUE;
        double v = caps.get(i).doubleValue();
        return v <= 0 ? Double.MAX_VALUE : v;
    }

    // ---- filtering ------------------------------------------------------------------------

    /** True if the mob's type is in a configured namespace and not excluded. */
    private static boolean affected(Mob mob) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        if (key == null) return false;
        if (!TweaksConfig.DIFF_NAMESPACES.get().contains(key.m_135827_())) return false;
        return !TweaksConfig.DIFF_EXCLUDED.get().contains(key.toString());
    }

    /** True if the enforcement mode is ALL. */
    private static boolean enforceAll() {
        return "ALL".equalsIgnoreCase(TweaksConfig.DIFF_ENFORCEMENT.get().trim());
    }

    /**
     * True if {@code mob} may exist at this infection level.
     */
    private static boolean passes(ServerLevelAccessor level, Mob mob, int lvl) {
        // The cull roll happens before the tier check, so a capped mob may still consume a random
        // draw.
        double thin = thinChance(lvl);
        // low levels: chance this variant gets culled outright
        if (thin > 0 && level.m_213780_().m_188500_() < thin) return false;
        // tier cap: variants above the level's health line are rejected
        return mob.m_21233_() <= tierCap(lvl);
    }

    // ---- top-level spawn gate -------------------------------------------------------------

    @SubscribeEvent
    public void onFinalize(MobSpawnEvent.FinalizeSpawn e) {
        // Extra mobs we spawn call back into this handler, so the guard stops them from rolling
        // for yet another extra.
        if (!TweaksConfig.DIFF_ENABLED.get() || spawningExtra) return;
        // ALL mode is enforced for every mob on join instead; don't double-filter here.
        if (enforceAll()) return;
        if (!NATURAL_TYPES.contains(e.getSpawnType())) return;
        Mob mob = e.getEntity();
        if (!affected(mob)) return;
        // Chunk generation and structures finalize on a world-gen worker thread, so the rolls and
        // the extra use the region the spawn happens in, not the level's shared random and entities.
        ServerLevelAccessor level = e.getLevel();
        // Read per spawn, so a level change takes effect right away for new spawns.
        int lvl = level(level.m_6018_().m_7654_());
        if (!passes(level, mob, lvl)) {
            e.setSpawnCancelled(true);
            return;
        }
        // gate passed — chance to double up with an extra variant.
        double extra = extraChance(lvl);
        if (extra > 0 && level.m_213780_().m_188500_() < extra) {
            // Only a spawn that passed the gate can bring an extra.
            spawnExtra(level, mob, e.getSpawnType());
        }
    }

    // ---- ALL-mode join gate ----------------------------------------------------

    @SubscribeEvent
    public void onJoin(EntityJoinLevelEvent e) {
        if (!TweaksConfig.DIFF_ENABLED.get()) return;
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        // Mobs loaded back with a chunk were already gated and scaled when they first joined.
        if (e.loadedFromDisk()) return; // only filter fresh spawns, not chunk reloads
        if (!(e.getEntity() instanceof Mob mob)) return;
        if (!affected(mob)) return;
        int lvl = level(level.m_7654_());

        // The extra mob skips the gate here too, but it still gets stat scaling below.
        if (enforceAll() && !spawningExtra && !passes(level, mob, lvl)) {
            e.setCanceled(true);
            return;
        }
        // ALL mode gates here and not on finalize, so a mob that passed rolls for its extra here.
        double extra = enforceAll() && !spawningExtra ? extraChance(lvl) : 0;
        if (extra > 0 && level.f_46441_.m_188500_() < extra) spawnExtra(level, mob, mob.getSpawnType());
        if (TweaksConfig.DIFF_SCALE_STATS.get()) applyStats(mob, statMultiplier(lvl));
    }

    // ---- stats ----------------------------------------------------------------------------

    private static void applyStats(Mob mob, double mul) {
        // Within 1% of 1.0 nothing is added, so levels at or near 5 leave stats alone.
        if (Math.abs(mul - 1.0) < 0.01) return; // no meaningful change
        modify(mob.m_21051_(Attributes.f_22276_), HEALTH_MOD, "sporetweaks_health", mul - 1.0);
        modify(mob.m_21051_(Attributes.f_22281_), DAMAGE_MOD, "sporetweaks_damage", mul - 1.0);
        // Heal to the new maximum; otherwise a mob scaled up would join at its old health.
        mob.m_21153_(mob.m_21233_());
    }

    private static void modify(AttributeInstance attr, UUID id, String name, double amount) {
        // Attributes the mob lacks are skipped, and an existing modifier with this id is kept and
        // not replaced.
        if (attr == null || attr.m_22111_(id) != null) return;
        // MULTIPLY_BASE adds amount times the base, so amount 0.6 turns a base of 20 into 32.
        attr.m_22125_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.MULTIPLY_BASE));
    }

    // ---- extra variant --------------------------------------------------------------------

    private static void spawnExtra(ServerLevelAccessor level, Mob original, MobSpawnType reason) {
        Entity ent = original.m_6095_().m_20615_(level.m_6018_());
        if (!(ent instanceof Mob extra)) return;
        RandomSource random = level.m_213780_();
        // Up to six random spots within 4 blocks on x and z at the original's height; if none is
        // free, no extra spawns.
        for (int i = 0; i < 6; i++) {
            double x = original.m_20185_() + (random.m_188500_() - 0.5) * 8.0;
            double z = original.m_20189_() + (random.m_188500_() - 0.5) * 8.0;
            extra.m_7678_(x, original.m_20186_(), z, random.m_188501_() * 360.0F, 0.0F);
            if (level.m_45786_(extra) && extra.m_6914_(level)) {
                extra.m_6518_(level, level.m_6436_(extra.m_20183_()), reason, null, null);
                // Set only around the add call, because that is where the join and finalize
                // handlers fire again for this mob; finally clears it even if adding throws.
                spawningExtra = true;
                try {
                    level.m_47205_(extra);
                } finally {
                    spawningExtra = false;
                }
                return;
            }
        }
    }
}
