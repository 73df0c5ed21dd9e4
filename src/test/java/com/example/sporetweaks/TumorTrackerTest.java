/*
 * Tests that a proto passes the closed spawn gate when it is within TUMOR_LINK_RADIUS of a live
 * hive tumor, or of one that left within the last 100 ticks.
 */
package com.example.sporetweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TumorTrackerTest extends ServerTestBase {

    @BeforeEach
    void noRebuild() {
        TweaksConfig.REBUILD_ENABLED.set(false);
        TweaksConfig.TUMOR_LINK_RADIUS.set(16);
    }

    @Test
    void protoNextToALiveOrJustKilledTumorPassesTheClosedGate() {
        run("summon spore:hivetumor 0 64 0");
        assertTrue(run("summon spore:proto 3 64 4").endsWith("Summoned spore:proto"));
        // far from the tumor the gate still holds
        assertEquals("Spawn of spore:proto cancelled", run("summon spore:proto 20 64 0"));
        run("kill spore:hivetumor", "tick 100");
        // At exactly 16 blocks, the radius, the spawn passes 100 ticks after the kill and is
        // cancelled one tick later.
        assertEquals("Summoned spore:proto", run("summon spore:proto 0 64 16"));
        run("tick 1");
        assertEquals("Spawn of spore:proto cancelled", run("summon spore:proto 0 64 16"));
    }

    @Test
    void tumorLoadedFromDiskCountsAndOneThatLeftStillCountsForItsWindow() throws Exception {
        run("summon spore:hivetumor 0 64 0");
        restart();
        assertTrue(level().m_7967_(create("spore:proto", 1, 64, 1)));
        // Every entity, the loaded tumor included, is discarded. The proto still passes for 100
        // ticks and not after.
        level().entities().forEach(e -> e.m_146870_());
        run("tick 100");
        assertTrue(level().m_7967_(create("spore:proto", 1, 64, 1)));
        run("tick 1");
        assertEquals("Spawn of spore:proto cancelled", run("summon spore:proto 1 64 1"));
    }
}
