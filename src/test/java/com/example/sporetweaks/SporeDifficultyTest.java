package com.example.sporetweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

import org.junit.jupiter.api.Test;

class SporeDifficultyTest extends ServerTestBase {

    private static final String HUMAN = "spore:infected_human";
    private static final String BRUTE = "spore:infected_brute";
    private static final String[] TRIGGER_DIES = {"summon legendary_monsters:obliterator 0 64 0",
        "kill legendary_monsters:obliterator"};

    private LivingEntity last(String id) {
        List<net.minecraft.world.entity.Entity> all = entities(id);
        return (LivingEntity) all.get(all.size() - 1);
    }

    @Test
    void levelIsStartPlusBonusesClampedAndAnnouncedOnlyWhenItRisesAndIsOn() {
        TweaksConfig.GATE_ENABLED.set(false);
        TweaksConfig.DIFF_PROTO_BONUS.set(9);
        assertEquals(3, SporeDifficulty.level(server));
        assertTrue(run("summon spore:proto 0 64 0").contains("[Chat] The infection grows stronger... (level 10/10)"));
        assertEquals(10, SporeDifficulty.level(server));
        assertFalse(run(TRIGGER_DIES).contains("[Chat]"));
        run("sporetweaks reset");
        TweaksConfig.DIFF_ENABLED.set(false);
        assertFalse(run(TRIGGER_DIES).contains("[Chat]"));
        assertEquals(4, SporeDifficulty.level(server));
    }

    @Test
    void belowFiveNaturalSpawnsAreThinnedAndCappedButOthersAreUntouched() {
        TweaksConfig.DIFF_PEACEFUL_CUT.set(0.0);
        assertEquals("Spawn of " + BRUTE + " cancelled", run("summon " + BRUTE + " 0 64 0 natural"));
        assertEquals("Summoned " + HUMAN, run("summon " + HUMAN + " 0 64 0 natural"));
        assertEquals("Summoned " + BRUTE, run("summon " + BRUTE + " 0 64 0 spawn_egg"));
        // a cap of 0 means none
        TweaksConfig.DIFF_TIER_CAPS.set(List.of(90, 45, 0));
        assertEquals("Summoned " + BRUTE, run("summon " + BRUTE + " 0 64 0 spawner"));
        TweaksConfig.DIFF_START_LEVEL.set(1);
        TweaksConfig.DIFF_PEACEFUL_CUT.set(1.0);
        assertEquals("Spawn of " + HUMAN + " cancelled", run("summon " + HUMAN + " 0 64 0 structure"));
        assertEquals("Summoned minecraft:zombie", run("summon minecraft:zombie 0 64 0 natural"));
        TweaksConfig.DIFF_EXCLUDED.set(List.of(HUMAN));
        assertEquals("Summoned " + HUMAN, run("summon " + HUMAN + " 0 64 0 chunk_generation"));
    }

    @Test
    void aboveFiveAnExtraCopyMayComeAndAllModeGatesEveryFreshJoin() {
        TweaksConfig.DIFF_START_LEVEL.set(10);
        run("summon " + HUMAN + " 0 64 0 natural");
        assertEquals(2, entities(HUMAN).size());
        run("summon " + HUMAN + " 0 64 0");
        assertEquals(3, entities(HUMAN).size());
        TweaksConfig.DIFF_ENFORCEMENT.set(" all ");
        run("summon " + HUMAN + " 0 64 0");
        assertEquals(5, entities(HUMAN).size());
        assertEquals(MobSpawnType.COMMAND, ((Mob) entities(HUMAN).get(3)).getSpawnType());
        TweaksConfig.DIFF_START_LEVEL.set(3);
        assertEquals("Spawn of " + BRUTE + " refused", run("summon " + BRUTE + " 0 64 0"));
        assertTrue(level().add(create(BRUTE, 0, 64, 0), true));
    }

    @Test
    void freshAffectedMobsGetScaledStatsOnceAndAreHealed() {
        TweaksConfig.DIFF_START_LEVEL.set(10);
        run("summon " + HUMAN + " 0 64 0");
        LivingEntity human = last(HUMAN);
        assertEquals(32, human.m_21233_(), 1e-4);
        assertEquals(32, human.getHealth(), 1e-4);
        assertEquals(6.4, human.m_21051_(Attributes.f_22281_).value(), 1e-9);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(human, level(), false));
        assertEquals(32, human.m_21233_(), 1e-4);
        // a mob without attack damage gets its health scaled alone
        TweaksConfig.DIFF_EXCLUDED.set(List.of());
        TweaksConfig.REBUILD_ENABLED.set(false);
        run("summon spore:hivetumor 0 64 0");
        assertEquals(240, last("spore:hivetumor").m_21233_(), 1e-3);
        TweaksConfig.DIFF_START_LEVEL.set(1);
        run("summon " + BRUTE + " 0 64 0");
        assertEquals(48, last(BRUTE).m_21233_(), 1e-4);
        TweaksConfig.DIFF_START_LEVEL.set(5);
        run("summon " + BRUTE + " 0 64 0");
        assertEquals(80, last(BRUTE).m_21233_(), 1e-4);
        TweaksConfig.DIFF_START_LEVEL.set(10);
        level().add(create(BRUTE, 0, 64, 0), true);
        assertEquals(80, last(BRUTE).m_21233_(), 1e-4);
    }
}
