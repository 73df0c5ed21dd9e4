/*
 * Keeps one per-save progress record as saved data in the overworld's data storage, so callers in
 * any dimension share one instance. get looks it up by its fixed name, decoding the stored tag
 * through load or creating a default instance on first use. Callers read and change the public
 * fields directly, and the save method writes each field back under the same keys load reads, so
 * the two key lists must stay in step.
 */
package com.example.sporetweaks;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Persistent (per-save) progress state, stored in the overworld's data storage: the unlock state,
 * the milestone flags that drive the infection level, and a pending entity record (dimension,
 * position, yaw, spawn type and NBT).
 */
public class SporeProgressData extends SavedData {

    private static final String NAME = "sporetweaks_progress";

    public boolean unlocked = false;
    public long unlockAtTick = -1;         // -1 = not set
    public boolean protoSpawned = false;
    public boolean obliteratorKilled = false;

    // ---- pending entity -----
    public boolean hasPending = false;
    public String pendingDim = "minecraft:overworld";
    public double pendingX, pendingY, pendingZ;
    public float pendingYaw;
    public String pendingSpawnType = "";
    public CompoundTag pendingTag = new CompoundTag();

    public static SporeProgressData get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        DimensionDataStorage storage = overworld.m_8895_();
        // The storage caches the record after the first lookup, so repeated get calls return the
        // same object.
        return storage.m_164861_(SporeProgressData::load, SporeProgressData::new, NAME);
    }

    public static SporeProgressData load(CompoundTag t) {
        SporeProgressData d = new SporeProgressData();
        d.unlocked = t.m_128471_("unlocked");
        // The presence check matters because a missing long reads as 0, which would look like a
        // real tick.
        d.unlockAtTick = t.m_128441_("unlockAt") ? t.m_128454_("unlockAt") : -1;
        d.protoSpawned = t.m_128471_("protoSpawned");
        // saves without this flag: infer it from the unlock state.
        d.obliteratorKilled = t.m_128441_("obliteratorKilled") ? t.m_128471_("obliteratorKilled")
                : (d.unlocked || d.unlockAtTick >= 0);
        d.hasPending = t.m_128471_("hasPending");
        // These keys have no presence check, so a tag lacking them overwrites the field defaults,
        // including the overworld dimension.
        d.pendingDim = t.m_128461_("pendingDim");
        d.pendingX = t.m_128459_("pendingX");
        d.pendingY = t.m_128459_("pendingY");
        d.pendingZ = t.m_128459_("pendingZ");
        d.pendingYaw = t.m_128457_("pendingYaw");
        d.pendingSpawnType = t.m_128461_("pendingSpawnType");
        d.pendingTag = t.m_128469_("pendingTag");
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag t) {
        t.m_128379_("unlocked", unlocked);
        // Written even when -1, so a later load finds the key and keeps the unset marker.
        t.m_128356_("unlockAt", unlockAtTick);
        t.m_128379_("protoSpawned", protoSpawned);
        t.m_128379_("obliteratorKilled", obliteratorKilled);
        t.m_128379_("hasPending", hasPending);
        t.m_128359_("pendingDim", pendingDim);
        t.m_128347_("pendingX", pendingX);
        t.m_128347_("pendingY", pendingY);
        t.m_128347_("pendingZ", pendingZ);
        t.m_128350_("pendingYaw", pendingYaw);
        t.m_128359_("pendingSpawnType", pendingSpawnType);
        t.m_128365_("pendingTag", pendingTag);
        return t;
    }
}
