/*
 * Exercises the gate that holds back the Proto until the trigger mob, the obliterator, has died
 * and a countdown has run. Each test drives the server through console commands and reads the
 * saved progress through data(). The trigger's death sets the unlock tick and raises the infection
 * level. Spawns refused while the gate is closed are cancelled, and unless that is turned off the
 * first is queued with its position and reason. The queue is released after the gate opens, once
 * its chunk is loaded and no Proto exists. Only one Proto per world is allowed unless configured
 * otherwise.
 */
package com.example.sporetweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;

import org.junit.jupiter.api.Test;

class ProtoGateTest extends ServerTestBase {

    private static final String KILL_TRIGGER = "kill legendary_monsters:obliterator";
    private static final String TRIGGER = "summon legendary_monsters:obliterator 5 64 5";

    private Mob proto() {
        // Fails unless exactly one Proto is present, so a release must never add a second.
        assertEquals(1, entities("spore:proto").size());
        return (Mob) entities("spore:proto").get(0);
    }

    @Test
    void firstTriggerDeathStartsTheCountdownAndTheGateOpensWhenItEnds() {
        TweaksConfig.DELAY_SECONDS.set(2);
        String first = run(TRIGGER, "tick 10", KILL_TRIGGER);
        // Killing the trigger at game time 10 with a 2-second delay sets the unlock tick to 10 + 2
        // * 20 = 50.
        assertTrue(first.contains("[Chat] The infection grows stronger... (level 4/10)"), first);
        assertEquals(50, data().unlockAtTick);
        run("tick 39");
        // At game time 49 the gate is still closed.
        assertFalse(data().unlocked);
        run("tick 11"); // the once-a-second check at game time 60
        assertTrue(data().unlocked);
        // later deaths change nothing
        assertFalse(run(TRIGGER, KILL_TRIGGER).contains("[Chat]"));
        assertEquals(50, data().unlockAtTick);
    }

    @Test
    void withTheGateOffTheTriggerDeathOnlyRaisesTheLevel() {
        TweaksConfig.GATE_ENABLED.set(false);
        run(TRIGGER, KILL_TRIGGER);
        assertTrue(data().obliteratorKilled);
        // No countdown is set, as the unlock tick of -1 shows, and a Proto may spawn right away.
        assertEquals(-1, data().unlockAtTick);
        assertTrue(run("summon spore:proto 0 64 0").endsWith("Summoned spore:proto"));
    }

    @Test
    void closedGateRefusesAtFinalizeAndAtJoinAndQueuesOnlyTheFirst() {
        // The summon carries the spawner reason, which is stored with the queued spawn.
        assertEquals("Spawn of spore:proto cancelled", run("summon spore:proto 3 64 4 spawner"));
        assertTrue(data().hasPending);
        assertEquals("SPAWNER", data().pendingSpawnType);
        // a spawn path that skips FinalizeSpawn is caught at join; the queue keeps the first one
        assertFalse(level().m_7967_(create("spore:proto", 9, 64, 9)));
        // The second refused spawn at x 9 did not replace the queued one at x 3.
        assertEquals(3, data().pendingX);
        assertTrue(entities("spore:proto").isEmpty());
        run("sporetweaks reset");
        TweaksConfig.DEFER_BLOCKED.set(false);
        // With deferring off, a refused spawn is only cancelled and nothing is queued.
        assertEquals("Spawn of spore:proto cancelled", run("summon spore:proto 3 64 4"));
        assertFalse(data().hasPending);
    }

    @Test
    void singleProtoRefusesADuplicateForGoodWithoutQueueing() {
        String first = run("sporetweaks unlock", "summon spore:proto 0 64 0");
        // The Proto's spawn after an unlock raises the infection level to 5 of 10.
        assertTrue(first.contains("[Chat] The infection grows stronger... (level 5/10)"), first);
        // A second Proto is refused and, unlike a gate refusal, is not queued.
        assertEquals("Spawn of spore:proto cancelled", run("summon spore:proto 5 64 5"));
        assertFalse(data().hasPending);
        TweaksConfig.SINGLE_PROTO.set(false);
        assertEquals("Summoned spore:proto", run("summon spore:proto 5 64 5"));
    }

    @Test
    void queuedSpawnIsReleasedFreshWithItsStoredReasonOnceTheGateOpens() {
        TweaksConfig.DELAY_SECONDS.set(0);
        run("summon spore:proto 3 64 4 spawner", TRIGGER, KILL_TRIGGER, "tick 20");
        // Released 20 ticks after a zero delay, the Proto keeps the stored spawner reason and the
        // queued z of 4.
        assertEquals(MobSpawnType.SPAWNER, proto().getSpawnType());
        assertEquals(4.0, proto().m_20189_());
        assertFalse(data().hasPending);
        assertTrue(data().protoSpawned);
    }

    @Test
    void spawnQueuedAtJoinGetsTheConfiguredReasonAndAnUnknownNameFallsBackToNatural() {
        // A spawn refused at join carries no reason, so its release uses the configured deferred
        // type.
        level().m_7967_(create("spore:proto", 2, 64, 2));
        TweaksConfig.DEFERRED_SPAWN_TYPE.set("event");
        run("sporetweaks unlock", "tick 20");
        assertEquals(MobSpawnType.EVENT, proto().getSpawnType());
        // The Proto is discarded and the state reset, so the second case starts with no Proto in
        // the world.
        proto().m_146870_();
        run("sporetweaks reset");
        level().m_7967_(create("spore:proto", 2, 64, 2));
        // An unknown type name falls back to natural.
        TweaksConfig.DEFERRED_SPAWN_TYPE.set("sideways");
        run("sporetweaks unlock", "tick 20");
        assertEquals(MobSpawnType.NATURAL, proto().getSpawnType());
    }

    @Test
    void withoutDeferredFinalizeTheSavedCopyIsRestoredUnlessThereIsNone() {
        TweaksConfig.DEFERRED_FINALIZE.set(false);
        Entity copy = create("spore:proto", 2, 64, 7);
        // The tag marks this exact copy, so the test can tell a restored copy from a fresh one.
        copy.m_20049_("marked");
        level().m_7967_(copy);
        run("sporetweaks unlock", "tick 20");
        assertTrue(proto().m_19880_().contains("marked"));
        // The restored copy is not finalized again, so it has no spawn type and keeps its z of 7.
        assertNull(proto().getSpawnType());
        assertEquals(7.0, proto().m_20189_());
        // queued at FinalizeSpawn there is no copy, so a fresh one is finalized
        proto().m_146870_();
        run("sporetweaks reset", "summon spore:proto 3 64 4 spawner", "sporetweaks unlock", "tick 20");
        // The fresh Proto gets the stored spawner reason even with deferred finalize off.
        assertEquals(MobSpawnType.SPAWNER, proto().getSpawnType());
    }

    @Test
    void queueWaitsForItsChunkAndIsReleasedOnceTheGateIsTurnedOff() {
        // At x 500 the queued spawn's chunk is not loaded, so turning the gate off and waiting 40
        // ticks still leaves it queued.
        run("summon spore:proto 500 64 0");
        TweaksConfig.GATE_ENABLED.set(false);
        run("tick 40");
        assertTrue(data().hasPending);
        run("sporetweaks reset");
        TweaksConfig.GATE_ENABLED.set(true);
        run("summon spore:proto 6 64 0");
        TweaksConfig.GATE_ENABLED.set(false);
        run("tick 20");
        assertFalse(data().hasPending);
        // A spawn queued in a loaded chunk is released once the gate is off, at its own x of 6.
        assertEquals(6.0, proto().m_20185_());
    }

    @Test
    void queuedSpawnIsDroppedWhenAProtoWasLoadedMeanwhile() {
        run("summon spore:proto 3 64 3");
        // Marks the output size so the check below sees any line the load prints.
        int from = out.size();
        // a Proto loaded with its chunk is never blocked; it only sets the flag, silently
        assertTrue(level().add(create("spore:proto", 0, 64, 0), true));
        assertTrue(data().protoSpawned);
        assertEquals(from, out.size());
        run("sporetweaks unlock", "tick 20");
        // On unlock, the queued spawn at x 3 is dropped rather than released, because a Proto
        // already exists; the one found is the loaded one at x 0.
        assertFalse(data().hasPending);
        assertEquals(0.0, proto().m_20185_());
    }

    @Test
    void statusUnlockAndResetForPermissionTwo() {
        TweaksConfig.DELAY_SECONDS.set(30);
        // With nothing done yet, the infection level is 3 of 10.
        assertEquals("Proto gate: CLOSED, waiting for the trigger mob to die. The Proto has not spawned yet."
                + " Infection level 3/10.", run("sporetweaks status"));
        run(TRIGGER, KILL_TRIGGER, "tick 40", "summon spore:proto 0 64 0");
        // Forty ticks after the trigger died, 2 of the 30 seconds have passed, so 28 remain; the
        // Proto summon was queued.
        assertEquals("Proto gate: CLOSED, opens in 28s. The Proto has not spawned yet. Infection level 4/10."
                + " A Proto spawn is queued.", run("sporetweaks status"));
        assertEquals("Proto gate opened.", run("sporetweaks unlock"));
        run("tick 20");
        // After the unlock, the queued Proto is released and the level reaches 6 of 10.
        assertEquals("Proto gate: OPEN The world's Proto has already spawned. Infection level 6/10.",
                run("sporetweaks status"));
        assertEquals("Proto gate reset (closed, no countdown, Proto allowance restored).", run("sporetweaks reset"));
        // Reset clears every flag, drops the queue and removes the countdown.
        assertFalse(data().unlocked || data().protoSpawned || data().obliteratorKilled || data().hasPending);
        assertEquals(-1, data().unlockAtTick);
        TweaksConfig.DIFF_ENABLED.set(false);
        // With the infection feature off, status still shows the level and marks the feature as
        // off.
        assertTrue(run("sporetweaks status").endsWith("Infection level 3/10 (feature off)."));

        // A source with permission level 1 is refused with an exception, while level 2 runs the
        // command and gets 1 back.
        assertThrows(IllegalArgumentException.class,
                () -> server.dispatcher().execute("sporetweaks status", new CommandSourceStack(server, 1)));
        assertEquals(1, server.dispatcher().execute("sporetweaks unlock", new CommandSourceStack(server, 2)));
    }
}
