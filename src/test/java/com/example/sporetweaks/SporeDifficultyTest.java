/*
 * Tests the infection level and its effect on spawns. The level comes from a configured start plus
 * bonuses for proto spawns and trigger kills, and SporeDifficulty.level reads it. Each test sets
 * TweaksConfig values, summons by console command with the spawn type as the last word, and checks
 * the reply, the entity counts or the attributes. Below level five, spore spawns of the affected
 * types may be cancelled. Above it, they may bring an extra copy, and affected mobs that join
 * fresh get scaled health and attack damage.
 */
package com.example.sporetweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

import org.junit.jupiter.api.Test;

class SporeDifficultyTest extends ServerTestBase {

    private static final String HUMAN = "spore:infected_human";
    private static final String BRUTE = "spore:infected_brute";
    private static final String[] TRIGGER_DIES = {"summon legendary_monsters:obliterator 0 64 0",
        "kill legendary_monsters:obliterator"};

    /**
     * Returns the last entity listed for id; an empty list throws.
     */
    private LivingEntity last(String id) {
        List<net.minecraft.world.entity.Entity> all = entities(id);
        return (LivingEntity) all.get(all.size() - 1);
    }

    @Test
    void levelIsStartPlusBonusesClampedAndAnnouncedOnlyWhenItRisesAndIsOn() {
        TweaksConfig.GATE_ENABLED.set(false);
        TweaksConfig.DIFF_PROTO_BONUS.set(9);
        // 3 is the start level with no bonus yet. The proto's bonus of 9 would give 12, which is
        // clamped to 10 and announced; the trigger's death then cannot raise it, so no chat
        // follows.
        assertEquals(3, SporeDifficulty.level(server));
        assertTrue(run("summon spore:proto 0 64 0").contains("[Chat] The infection grows stronger... (level 10/10)"));
        assertEquals(10, SporeDifficulty.level(server));
        assertFalse(run(TRIGGER_DIES).contains("[Chat]"));
        run("sporetweaks reset");
        TweaksConfig.DIFF_ENABLED.set(false);
        assertFalse(run(TRIGGER_DIES).contains("[Chat]"));
        // After the reset and with DIFF_ENABLED off, the trigger kill still counts, one above the
        // start of 3, but nothing is announced.
        assertEquals(4, SporeDifficulty.level(server));
    }

    @Test
    void belowFiveNaturalSpawnsAreThinnedAndCappedButOthersAreUntouched() {
        TweaksConfig.DIFF_PEACEFUL_CUT.set(0.0);
        // With the cut at 0.0 the natural brute is still cancelled, while the natural human passes
        // and a brute from a spawn egg is not stopped.
        assertEquals("Spawn of " + BRUTE + " cancelled", run("summon " + BRUTE + " 0 64 0 natural"));
        assertEquals("Summoned " + HUMAN, run("summon " + HUMAN + " 0 64 0 natural"));
        assertEquals("Summoned " + BRUTE, run("summon " + BRUTE + " 0 64 0 spawn_egg"));
        // a cap of 0 means none
        TweaksConfig.DIFF_TIER_CAPS.set(List.of(90, 45, 0));
        assertEquals("Summoned " + BRUTE, run("summon " + BRUTE + " 0 64 0 spawner"));
        TweaksConfig.DIFF_START_LEVEL.set(1);
        TweaksConfig.DIFF_PEACEFUL_CUT.set(1.0);
        // At level 1 a cut of 1.0 drops an affected spore spawn of structure type. A vanilla
        // zombie passes, and so does a human once it is listed in DIFF_EXCLUDED.
        assertEquals("Spawn of " + HUMAN + " cancelled", run("summon " + HUMAN + " 0 64 0 structure"));
        assertEquals("Summoned minecraft:zombie", run("summon minecraft:zombie 0 64 0 natural"));
        TweaksConfig.DIFF_EXCLUDED.set(List.of(HUMAN));
        assertEquals("Summoned " + HUMAN, run("summon " + HUMAN + " 0 64 0 chunk_generation"));
    }

    @Test
    void aboveFiveAnExtraCopyMayComeAndAllModeGatesEveryFreshJoin() {
        TweaksConfig.DIFF_START_LEVEL.set(10);
        run("summon " + HUMAN + " 0 64 0 natural");
        // At level 10 this natural spawn gets an extra copy. A command summon gets none until
        // DIFF_ENFORCEMENT is " all ", whose spaces are ignored.
        assertEquals(2, entities(HUMAN).size());
        run("summon " + HUMAN + " 0 64 0");
        assertEquals(3, entities(HUMAN).size());
        TweaksConfig.DIFF_ENFORCEMENT.set(" all ");
        run("summon " + HUMAN + " 0 64 0");
        assertEquals(5, entities(HUMAN).size());
        assertEquals(MobSpawnType.COMMAND, ((Mob) entities(HUMAN).get(3)).getSpawnType());
        TweaksConfig.DIFF_START_LEVEL.set(3);
        // In all mode, a fresh command spawn at level 3 is refused. An entity added with the true
        // flag, which MinecraftServer.start uses for saved entities, still gets in.
        assertEquals("Spawn of " + BRUTE + " refused", run("summon " + BRUTE + " 0 64 0"));
        assertTrue(level().add(create(BRUTE, 0, 64, 0), true));
    }

    @Test
    void aWorldGenSpawnRollsAndAddsItsExtraInItsOwnRegionOnItsWorkerThread() throws InterruptedException {
        TweaksConfig.DIFF_START_LEVEL.set(10);
        List<Entity> added = new ArrayList<>();
        // a chunk being generated: its own random and entities
        ServerLevelAccessor region = new ServerLevelAccessor() {
            final RandomSource random = new RandomSource(7);
            public ServerLevel m_6018_() { return level(); }
            public RandomSource m_213780_() { return random; }
            public boolean m_45786_(Entity entity) { return true; }
            public DifficultyInstance m_6436_(BlockPos pos) { return level().m_6436_(pos); }
            public void m_47205_(Entity entity) { added.add(entity); }
        };
        Mob mob = (Mob) create(HUMAN, 0, 64, 0);
        Thread worker = new Thread(() -> MinecraftForge.EVENT_BUS.post(
                new MobSpawnEvent.FinalizeSpawn(mob, region, 0, 64, 0, MobSpawnType.CHUNK_GENERATION)));
        worker.start();
        worker.join();
        // The extra copy goes into the region's own list and not into the level, and it is made on
        // the worker thread.
        assertEquals(1, added.size());
        assertEquals(List.of(), entities(HUMAN));
        RandomSource same = new RandomSource(7);
        same.m_188500_(); // the extra roll
        // The second draw from the same seed places the copy on x, (r - 0.5) * 8 from the mob's x
        // of 0, so it lands within 4 blocks.
        assertEquals((same.m_188500_() - 0.5) * 8.0, added.get(0).m_20185_(), 1e-9);
    }

    @Test
    void freshAffectedMobsGetScaledStatsOnceAndAreHealed() {
        TweaksConfig.DIFF_START_LEVEL.set(10);
        run("summon " + HUMAN + " 0 64 0");
        LivingEntity human = last(HUMAN);
        // At level 10 the human has 32 max health and 6.4 attack damage and is healed to full. A
        // second join event does not scale it again.
        assertEquals(32, human.m_21233_(), 1e-4);
        assertEquals(32, human.getHealth(), 1e-4);
        assertEquals(6.4, human.m_21051_(Attributes.f_22281_).value(), 1e-9);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(human, level(), false));
        assertEquals(32, human.m_21233_(), 1e-4);
        // a mob without attack damage gets its health scaled alone
        TweaksConfig.DIFF_EXCLUDED.set(List.of());
        TweaksConfig.REBUILD_ENABLED.set(false);
        // The exclusion list is emptied so the hive tumor is affected. It has no attack damage,
        // yet its health is still scaled, to 240.
        run("summon spore:hivetumor 0 64 0");
        assertEquals(240, last("spore:hivetumor").m_21233_(), 1e-3);
        TweaksConfig.DIFF_START_LEVEL.set(1);
        run("summon " + BRUTE + " 0 64 0");
        // A brute gets 48 at level 1 and 80 at level 5. One added as loaded at level 10 is not
        // scaled and still shows 80.
        assertEquals(48, last(BRUTE).m_21233_(), 1e-4);
        TweaksConfig.DIFF_START_LEVEL.set(5);
        run("summon " + BRUTE + " 0 64 0");
        assertEquals(80, last(BRUTE).m_21233_(), 1e-4);
        TweaksConfig.DIFF_START_LEVEL.set(10);
        level().add(create(BRUTE, 0, 64, 0), true);
        assertEquals(80, last(BRUTE).m_21233_(), 1e-4);
    }
}
