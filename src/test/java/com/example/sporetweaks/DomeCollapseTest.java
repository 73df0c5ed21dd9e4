/*
 * Drives dome collapses on a small test server and checks which blocks are left. Each test places
 * blocks with fill commands, kills a Proto or a Hive Tumor at the origin, advances ticks and
 * counts blocks. The setup turns off the gate, debris and rebuild, and sets a radius-8 sphere, a
 * 10-tick delay and 10 blocks per tick, so each count can be traced by hand. CUBE fills a 13 by 9
 * by 13 box of 1521 blocks from y 64 up, around the Proto's spot at 0 64 0.
 */
package com.example.sporetweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DomeCollapseTest extends ServerTestBase {

    private static final String BIOMASS = "spore:biomass_block";
    private static final String BILE = "spore:crusted_bile";
    private static final String CUBE = "fill -6 64 -6 6 72 6 " + BIOMASS;
    private static final String[] PROTO_DIES = {"summon spore:proto 0 64 0", "kill spore:proto"};

    @BeforeEach
    void smallDome() {
        TweaksConfig.GATE_ENABLED.set(false);
        TweaksConfig.DOME_RADIUS.set(8);
        TweaksConfig.DOME_EXTRA_RADIUS.set(0);
        TweaksConfig.DOME_START_DELAY_TICKS.set(10);
        TweaksConfig.DOME_JITTER.set(0.0);
        TweaksConfig.DOME_BLOCKS_PER_TICK.set(10);
        TweaksConfig.DEBRIS_ENABLED.set(false);
        TweaksConfig.REBUILD_ENABLED.set(false);
    }

    /** Blocks of the cube inside the radius-8 sphere around the Proto. */
    private static int inSphere() {
        int n = 0;
        // y runs from 0 to 8 because the cube reaches from the Proto's y of 64 up to 72. The stone
        // cell at dy 2 lies inside the sphere and is counted too.
        for (int x = -6; x <= 6; x++) for (int y = 0; y <= 8; y++) for (int z = -6; z <= 6; z++) if (x * x + y * y + z * z <= 64) n++;
        return n;
    }

    @Test
    void protoDeathTakesDownMatchingBlocksInsideTheSphereTopDownAfterTheDelay() {
        // The stone replaces one biomass block, which leaves 1520.
        run(CUBE, "fill 0 66 0 0 66 0 minecraft:stone");
        run(PROTO_DIES);
        run("tick 9");
        // Nine ticks in, the 10-tick delay has not passed, so nothing is gone yet.
        assertEquals(1520, count(BIOMASS));
        run("tick 1");
        // The first batch takes exactly 10 blocks, and they come from the top layer at y 72 while
        // y 65 still stands.
        assertEquals(1510, count(BIOMASS));
        assertEquals("minecraft:air", block(0, 72, 0));
        assertEquals(BIOMASS, block(0, 65, 0));
        run("tick 200");
        // inSphere also counts the stone cell, so 1521 minus it equals 1520 biomass minus the
        // inSphere - 1 biomass cells in the sphere. The stone survives because it does not match,
        // and (6,72,6), at squared distance 136, lies outside.
        assertEquals(1521 - inSphere(), count(BIOMASS));
        assertEquals("minecraft:stone", block(0, 66, 0));
        assertEquals(BIOMASS, block(6, 72, 6));
    }

    @Test
    void explicitIdsOverrideNamespacesAndMaxSecondsRaisesTheRate() {
        TweaksConfig.DOME_BLOCK_IDS.set(List.of(BIOMASS));
        TweaksConfig.DOME_BLOCKS_PER_TICK.set(1);
        TweaksConfig.DOME_MAX_SECONDS.set(5);
        run(CUBE, "fill 0 64 3 0 64 3 spore:rooted_biomass");
        run(PROTO_DIES);
        run("tick 110");
        // The rooted cell at distance 3 is in the sphere but not in the id list, so one fewer
        // block is removed. At one block per tick, a sphere this size would take far more than 110
        // ticks, so the 5-second cap must have raised the rate.
        assertEquals(1520 - inSphere() + 1, count(BIOMASS));
        assertEquals("spore:rooted_biomass", block(0, 64, 3));
    }

    @Test
    void debrisFallsFromHighBlocksUpToTheCapAndIsGoneOnceLanded() {
        TweaksConfig.DEBRIS_ENABLED.set(true);
        TweaksConfig.DEBRIS_CHANCE.set(1.0);
        TweaksConfig.DEBRIS_MAX.set(5);
        run(CUBE);
        run(PROTO_DIES);
        run("tick 10");
        List<Entity> debris = entities("minecraft:falling_block");
        // With chance 1, exactly the cap of 5 falling blocks exists, and each starts at y 70 or
        // higher.
        assertEquals(5, debris.size());
        for (Entity d : debris) assertTrue(d.m_20186_() >= 70);
        run("tick 300");
        assertTrue(entities("minecraft:falling_block").isEmpty());
        // Landed debris adds no biomass back, so the count matches a plain collapse.
        assertEquals(1521 - inSphere(), count(BIOMASS));
    }

    @Test
    void bileIsSweptDuringTheCollapseAndTheGraceTicksOnly() {
        TweaksConfig.DOME_BLOCK_IDS.set(List.of(BIOMASS));
        TweaksConfig.BILE_GRACE_TICKS.set(20);
        String bile = "fill 3 64 3 3 64 3 " + BILE;
        run("fill 0 70 0 0 70 0 " + BIOMASS, bile);
        run(PROTO_DIES);
        // The one-block collapse is over by now, and the bile near the Proto has been swept.
        run("tick 10");
        assertEquals("minecraft:air", block(3, 64, 3));
        // Bile placed again within the 20 grace ticks is still swept.
        run(bile, "tick 10");
        assertEquals("minecraft:air", block(3, 64, 3));
        // Bile placed after the grace ticks have run out stays.
        run("tick 10", bile, "tick 10");
        assertEquals(BILE, block(3, 64, 3));
    }

    @Test
    void tumorDeathCollapsesTheWholeArenaOnlyWhenEnabled() {
        TweaksConfig.REBUILD_RADIUS.set(10);
        TweaksConfig.SPIKE_MIN_LENGTH.set(3);
        TweaksConfig.SPIKE_MAX_LENGTH.set(5);
        run("fill 12 64 0 12 64 0 " + BIOMASS, "fill 17 64 0 17 64 0 " + BIOMASS);
        // The Proto's radius-8 collapse leaves both blocks, which lie 12 and 17 away.
        run(PROTO_DIES);
        TweaksConfig.TUMOR_COLLAPSE.set(false);
        run("summon spore:hivetumor 0 64 0", "kill spore:hivetumor", "tick 20");
        // With tumor collapse off, the tumor's death removes nothing.
        assertEquals(2, count(BIOMASS));
        TweaksConfig.TUMOR_COLLAPSE.set(true);
        run("summon spore:hivetumor 0 64 0", "kill spore:hivetumor", "tick 20");
        // With it on, the block 12 away lies in the arena these settings give and is removed,
        // while the one 17 away stays.
        assertEquals("minecraft:air", block(12, 64, 0));
        assertEquals(BIOMASS, block(17, 64, 0));
    }
}
