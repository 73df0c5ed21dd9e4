/*
 * Tests how a hanging mass of rooted biomass above a hive tumor falls once the tumor dies. setUp
 * turns tumor rebuilding off and shortens the release and warning times. Each test then drives the
 * server with console commands and tick counts, and counts blocks, block displays and the zombie's
 * state. The tests cover one spike from cracking to impact, pieces that are left for the collapse,
 * and spike displays found in a save or left when the server stops.
 */
package com.example.sporetweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SpikeFallTest extends ServerTestBase {

    private static final String ROOTED = "spore:rooted_biomass";
    private static final String DISPLAY = "minecraft:block_display";
    /** 45 blocks hanging from y 71 down to 67 above the tumor; the floor is at 63. */
    private static final String SPIKE = "fill -1 67 -1 1 71 1 " + ROOTED;
    private static final String[] TUMOR_DIES = {"summon spore:hivetumor 0 64 0", "kill spore:hivetumor"};

    @BeforeEach
    void setUp() {
        TweaksConfig.REBUILD_ENABLED.set(false);
        TweaksConfig.REBUILD_RADIUS.set(10);
        TweaksConfig.SPIKE_RELEASE_SECONDS.set(0);
        TweaksConfig.SPIKE_WARN_TICKS.set(4);
        TweaksConfig.DOME_START_DELAY_TICKS.set(5);
    }

    @Test
    void roofSpikeCracksShakesDropsAsDisplaysAndHurtsAndPushesWhatIsBeneath() {
        run(SPIKE, "summon minecraft:zombie 0.5 64 0.5");
        run(TUMOR_DIES);
        // With the times set in setUp, all 45 blocks are still in place after 8 ticks, and on the
        // ninth tick they all turn into 45 displays.
        run("tick 8");
        assertEquals(45, count(ROOTED));
        run("tick 1");
        assertEquals(0, count(ROOTED));
        List<Entity> displays = entities(DISPLAY);
        assertEquals(45, displays.size());
        // Each spike display has the sporetweaks_spike string in its m_19880_ set, the same string
        // the third test puts on a display by hand.
        assertTrue(displays.get(0).m_19880_().contains("sporetweaks_spike"));
        LivingEntity zombie = (LivingEntity) entities("minecraft:zombie").get(0);
        // a 3 block drop takes 10 ticks at the default gravity, after one tick to spawn the displays
        run("tick 10");
        // The zombie is still at full 20 health one tick before impact. On the next tick the
        // displays are gone, the zombie has taken 14 damage, it has been pushed up at 0.45 and
        // f_19864_ is set.
        assertEquals(20, zombie.getHealth());
        run("tick 1");
        assertTrue(entities(DISPLAY).isEmpty());
        assertEquals(6, zombie.getHealth());
        assertEquals(0.45, zombie.m_20184_().f_82480_, 1e-9);
        assertTrue(zombie.f_19864_);
    }

    @Test
    void smallLowOrFlatPiecesAndADisabledSpikeFallAreLeftToTheCollapse() {
        // each fails one rule alone: 5 blocks, less than 3 above the tumor, less than 3.5 deep
        run("fill 2 67 0 2 71 0 " + ROOTED, "fill -6 64 -1 -1 65 0 " + ROOTED, "fill -3 70 4 1 70 6 " + ROOTED);
        run(TUMOR_DIES);
        run("tick 10");
        assertTrue(entities(DISPLAY).isEmpty());
        assertEquals(0, count(ROOTED));
        TweaksConfig.SPIKE_FALL_ENABLED.set(false);
        run(SPIKE);
        run(TUMOR_DIES);
        run("tick 10");
        assertTrue(entities(DISPLAY).isEmpty());
        assertEquals(0, count(ROOTED));
    }

    @Test
    void spikeDisplaysAreRefusedWhenLoadedAndDiscardedWhenTheServerStops() throws Exception {
        Entity saved = create(DISPLAY, 0, 90, 0);
        saved.m_20049_("sporetweaks_spike");
        level().m_7967_(saved);
        level().m_7967_(create(DISPLAY, 0, 91, 0));
        restart();
        assertEquals(1, entities(DISPLAY).size());
        assertTrue(entities(DISPLAY).get(0).m_19880_().isEmpty());

        // setUp runs again after the restart, so its config values hold for the spike below.
        setUp();
        run(SPIKE);
        run(TUMOR_DIES);
        run("tick 12");
        // This is the 45 spike displays plus the untagged display that survived the restart. After
        // stop, only that one is left in the old level.
        assertEquals(46, entities(DISPLAY).size());
        ServerLevel old = level();
        server.stop();
        assertEquals(1, old.entities().size());
        startServer();
    }
}
