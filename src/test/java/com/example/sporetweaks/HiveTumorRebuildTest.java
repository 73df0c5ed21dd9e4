/*
 * Checks the dome rebuilt around a freshly summoned Hive Tumor at 0 64 0: its timing, its shape,
 * its spikes, how its materials mix, and how it yields to collapses and to the tumor's death. The
 * setup uses a radius-10 dome with 4 outer and 3 inner spikes and 5000 blocks per tick, so once
 * the 5-tick delay passes the whole plan is placed in a single tick. Shell and spikes use
 * different blocks, so each can be counted apart.
 */
package com.example.sporetweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HiveTumorRebuildTest extends ServerTestBase {

    private static final String SHELL = "spore:biomass_block";
    private static final String SPIKE = "spore:rooted_biomass";

    @BeforeEach
    void smallDome() {
        TweaksConfig.REBUILD_RADIUS.set(10);
        TweaksConfig.REBUILD_START_DELAY_TICKS.set(5);
        TweaksConfig.REBUILD_BLOCKS_PER_TICK.set(5000);
        TweaksConfig.OUTER_SPIKES.set(4);
        TweaksConfig.INNER_SPIKES.set(3);
        TweaksConfig.REBUILD_SHELL_BLOCKS.set(List.of(SHELL));
        TweaksConfig.REBUILD_SPIKE_BLOCKS.set(List.of(SPIKE));
        TweaksConfig.SPIKE_RELEASE_SECONDS.set(0);
    }

    /** Shell positions of a radius-10, 2 thick dome: the upper half sphere between radius 8 and 10. */
    private static boolean shell(int dx, int dy, int dz) {
        int d2 = dx * dx + dy * dy + dz * dz;
        // Mirrors the plan's shell test: squared distance in (64, 100], so inner radius 8 and
        // radius 10, at or above the tumor's y.
        return dy >= 0 && d2 > 64 && d2 <= 100;
    }

    private static int shellSize() {
        int n = 0;
        for (int x = -10; x <= 10; x++) for (int y = 0; y <= 10; y++) for (int z = -10; z <= 10; z++) if (shell(x, y, z)) n++;
        return n;
    }

    @Test
    void freshTumorGetsAShellAndSpikesOutsideAndInsideAfterTheDelay() {
        run("summon spore:hivetumor 0 64 0", "tick 4");
        // Four ticks in, the delay has not passed.
        assertEquals(0, count(SHELL) + count(SPIKE));
        run("tick 1");
        int outer = 0, inner = 0;
        for (int x = -40; x <= 40; x++) for (int y = 64; y <= 100; y++) for (int z = -40; z <= 40; z++) {
            String b = block(x, y, z);
            // Every shell block found in the wide scan must lie in the band, so no shell material
            // lands anywhere else.
            if (b.equals(SHELL)) assertTrue(shell(x, y - 64, z), x + " " + y + " " + z);
            int d2 = x * x + (y - 64) * (y - 64) + z * z;
            // Spike blocks beyond radius 10 come from outer cones and those within radius 8 from
            // stalactites. Spike cells inside the band are never placed, because shell cells win
            // there.
            if (b.equals(SPIKE) && d2 > 100) outer++;
            if (b.equals(SPIKE) && d2 <= 64) inner++;
        }
        // The shell is complete, so no spike took a shell cell.
        assertEquals(shellSize(), count(SHELL));
        assertTrue(outer > 0 && inner > 0, outer + " outer, " + inner + " inner");
        // the inner spikes are the roof spikes that fall when the arena collapses
        TweaksConfig.SPIKE_WARN_TICKS.set(0);
        // With no warning ticks and release after 0 seconds, the tumor's death turns the roof
        // spikes into block displays within 41 ticks.
        run("kill spore:hivetumor", "tick 41");
        assertTrue(!entities("minecraft:block_display").isEmpty());
    }

    @Test
    void buildWaitsWhileACollapseRuns() {
        TweaksConfig.REBUILD_START_DELAY_TICKS.set(0);
        TweaksConfig.GATE_ENABLED.set(false);
        TweaksConfig.BILE_CLEANUP.set(false);
        // A Proto dies beside a 3x3x3 bile cube 30 blocks away, which starts a collapse in the
        // same level.
        run("fill 30 64 30 32 66 32 spore:crusted_bile", "summon spore:proto 31 64 31", "kill spore:proto");
        run("summon spore:hivetumor 0 64 0", "tick 39");
        // The build's start tick has already passed, but the collapse is still running after 39
        // ticks, so not one shell block is placed.
        assertEquals(0, count(SHELL));
        run("tick 1");
        // On the tick the collapse ends, the whole shell goes up in one batch.
        assertEquals(shellSize(), count(SHELL));
    }

    @Test
    void killingATumorBeforeItsBuildCancelsOnlyTheBuildsNearIt() {
        run("summon spore:hivetumor 0 64 0", "summon spore:hivetumor 60 64 0");
        LivingEntity near = (LivingEntity) entities("spore:hivetumor").get(0);
        // The first tumor is killed directly with an unlimited generic-kill hit while its build is
        // still waiting.
        near.m_6469_(level().m_269111_().genericKill(), Float.MAX_VALUE);
        run("tick 300");
        assertEquals(shellSize(), count(SHELL));
        // Only the far build ran: y 74, the top of the dome at the origin, is air, while the dome
        // 60 blocks away is there.
        assertEquals("minecraft:air", block(0, 74, 0));
        assertEquals(SHELL, block(60, 74, 0));
    }

    @Test
    void shellMixesItsKnownBlocksPerClumpOnlyIntoAirAndBottomUp() {
        // The unknown id is skipped in both lists, so the shell mixes two blocks and, with no
        // spike block left, no spikes are planned.
        TweaksConfig.REBUILD_SHELL_BLOCKS.set(List.of(SHELL, "nope:missing", "spore:calcified_biomass_block"));
        TweaksConfig.REBUILD_SPIKE_BLOCKS.set(List.of("nope:missing"));
        TweaksConfig.REBUILD_BLOCKS_PER_TICK.set(50);
        run("fill 10 64 0 10 64 0 minecraft:stone", "summon spore:hivetumor 0 64 0", "tick 6");
        int placed = count(SHELL) + count("spore:calcified_biomass_block");
        // The first batch of 50 lies in the bottom layer, and the stone at (10,64,0) holds one of
        // its cells, so 49 may be placed.
        assertTrue(placed >= 49, "placed " + placed);
        // No y 65 cell is in the first batch, because the plan is sorted bottom-up and the y 64
        // ring holds more than 50 cells.
        for (int x = -10; x <= 10; x++) for (int z = -10; z <= 10; z++) assertEquals("minecraft:air", block(x, 65, z));
        run("tick 100");
        assertEquals("minecraft:stone", block(10, 64, 0));
        // After the build, the spore blocks number exactly shellSize minus the cell the stone
        // held.
        assertEquals(0, count(SPIKE) + count(SHELL) + count("spore:calcified_biomass_block") - shellSize() + 1);
        Map<Long, String> clumps = new HashMap<>();
        for (int x = -10; x <= 10; x++) for (int y = 64; y <= 74; y++) for (int z = -10; z <= 10; z++) {
            String b = block(x, y, z);
            if (!b.startsWith("spore:")) continue;
            // The clump key halves each absolute coordinate, as Materials.at does, so all cells of
            // one 2x2x2 clump must share one block.
            String first = clumps.putIfAbsent(BlockPos.m_121882_(x >> 1, y >> 1, z >> 1), b);
            assertTrue(first == null || first.equals(b), "mixed clump at " + x + " " + y + " " + z);
        }
        // Both known shell blocks occur somewhere, so the mix uses each of them.
        assertTrue(clumps.containsValue(SHELL) && clumps.containsValue("spore:calcified_biomass_block"));
    }
}
