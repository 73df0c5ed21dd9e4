package com.example.sporetweaks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Remembers where each level's Hive Tumors are, so ProtoGate can tell the tumor → Proto conversion
 * (the tumor is removed and a Proto appears in its place) from any other Proto spawn.
 * <p>
 * A tumor counts from the moment it joins a level, fresh or loaded from disk, while it is alive,
 * and for a short window after it dies or leaves the level.
 */
public class TumorTracker {

    /** Game ticks of its level a tumor still counts after it died or left. */
    private static final long GONE_WINDOW_TICKS = 100;

    private static final class Tumor {
        final Entity entity;
        /** Level game time at which it died or left; -1 while it is alive in its level. */
        long goneAt = -1;

        Tumor(Entity entity) {
            this.entity = entity;
        }
    }

    private static final Map<ServerLevel, List<Tumor>> TUMORS = new HashMap<>();

    /** True when a living or just-gone tumor of this level lies within the link radius of pos. */
    public static boolean isTumorNear(ServerLevel level, BlockPos pos) {
        List<Tumor> tumors = TUMORS.get(level);
        if (tumors == null) return false;
        long now = level.m_46467_();
        // Tumors whose window has passed are forgotten here, so the list never grows for good.
        tumors.removeIf(t -> t.goneAt >= 0 && now - t.goneAt > GONE_WINDOW_TICKS);
        // The radius is read per call, so a reloaded config applies to the next spawn.
        long r = TweaksConfig.TUMOR_LINK_RADIUS.get();
        for (Tumor t : tumors) {
            BlockPos at = t.entity.m_20183_();
            long dx = at.m_123341_() - pos.m_123341_();
            long dy = at.m_123342_() - pos.m_123342_();
            long dz = at.m_123343_() - pos.m_123343_();
            if (dx * dx + dy * dy + dz * dz <= r * r) return true;
        }
        return false;
    }

    @SubscribeEvent
    public void onJoin(EntityJoinLevelEvent e) {
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        if (!SporeTweaks.isType(e.getEntity(), TweaksConfig.TUMOR_ENTITY.get())) return;
        TUMORS.computeIfAbsent(level, k -> new ArrayList<>()).add(new Tumor(e.getEntity()));
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent e) {
        gone(e.getEntity());
    }

    @SubscribeEvent
    public void onLeave(EntityLeaveLevelEvent e) {
        gone(e.getEntity());
    }

    /** Starts the window of a tracked tumor; a leave after its death keeps the time of the death. */
    private static void gone(Entity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        List<Tumor> tumors = TUMORS.get(level);
        if (tumors == null) return;
        for (Tumor t : tumors) {
            if (t.entity == entity && t.goneAt < 0) t.goneAt = level.m_46467_();
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent e) {
        TUMORS.clear();
    }
}
