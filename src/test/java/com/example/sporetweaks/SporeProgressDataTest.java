/*
 * Tests that SporeProgressData survives a restart unchanged, and how its loader fills in the
 * obliterator flag for a save that lacks it.
 */
package com.example.sporetweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class SporeProgressDataTest extends ServerTestBase {

    @Test
    void progressIsLoadedBackUnchangedAfterARestart() throws Exception {
        SporeProgressData d = data();
        d.unlocked = true;
        d.unlockAtTick = 1234;
        d.protoSpawned = true;
        d.hasPending = true;
        d.pendingDim = "minecraft:the_nether";
        d.pendingX = 1.5;
        d.pendingY = -3;
        d.pendingZ = 7.25;
        d.pendingYaw = 90F;
        d.pendingSpawnType = "SPAWNER";
        d.pendingTag.m_128359_("id", "spore:proto");
        // The data is marked so that the stop inside restart writes it out with the other dirty
        // data; the restarted server then loads a new instance.
        d.m_77762_();
        restart();
        SporeProgressData back = data();
        assertNotSame(d, back);
        assertTrue(back.unlocked && back.protoSpawned && back.hasPending);
        // obliteratorKilled was never set. Because it was saved, it stays false even though
        // unlocked is true.
        assertFalse(back.obliteratorKilled);
        assertEquals(1234, back.unlockAtTick);
        assertEquals("minecraft:the_nether", back.pendingDim);
        assertEquals(1.5, back.pendingX);
        assertEquals(-3, back.pendingY);
        assertEquals(7.25, back.pendingZ);
        assertEquals(90F, back.pendingYaw);
        assertEquals("SPAWNER", back.pendingSpawnType);
        assertEquals("spore:proto", back.pendingTag.m_128461_("id"));
    }

    @Test
    void oldSavesWithoutTheObliteratorFlagInferItFromTheUnlockState() {
        CompoundTag t = new CompoundTag();
        // An empty tag gives unlockAtTick -1 and no kill. Any saved unlockAt, even 0, or unlocked
        // set to true on its own makes load report the obliterator as killed.
        assertEquals(-1, SporeProgressData.load(t).unlockAtTick);
        assertFalse(SporeProgressData.load(t).obliteratorKilled);
        t.m_128356_("unlockAt", 0);
        assertTrue(SporeProgressData.load(t).obliteratorKilled);
        t = new CompoundTag();
        t.m_128379_("unlocked", true);
        assertTrue(SporeProgressData.load(t).obliteratorKilled);
    }
}
