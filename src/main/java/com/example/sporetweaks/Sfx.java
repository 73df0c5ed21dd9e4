package com.example.sporetweaks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Sound + particle helpers, gated by the sound config and scaled by the
 * configured volume. With sounds off, crumble falls back to particles only.
 */
final class Sfx {
    private Sfx() { }

    private static boolean on() {
        return TweaksConfig.SOUNDS_ENABLED.get();
    }

    /**
     * The config is read on each call, so a reloaded volume applies to the next sound.
     */
    private static float vol() { // read per call so config reloads take effect
        return TweaksConfig.SOUND_VOLUME.get().floatValue();
    }

    /** A block break effect at the position, with a sound half the time.
     *  Particle-only is the config-off form. */
    static void crumble(ServerLevel level, BlockPos pos, BlockState state) {
        if (on()) {
            // Level event 2001 plays the vanilla block-break effect for the given block-state id,
            // which includes its own particles and sound.
            level.m_46796_(2001, pos, Block.m_49956_(state));
            // A coin flip adds the extra low-pitched sound only about half the time, at a pitch
            // from 0.6 to 0.9.
            if (level.f_46441_.m_188499_()) {
                level.m_5594_(null, pos, SoundEvents.f_12442_,
                        SoundSource.BLOCKS, 1.4F * vol(), 0.6F + level.f_46441_.m_188501_() * 0.3F);
            }
        } else {
            // Sent to clients as 8 block particles around the block centre, spread 0.3 on each
            // axis; no sound plays on this path.
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                    8, 0.3, 0.3, 0.3, 0.05);
        }
    }

    /** Rumble with caller-chosen volume and pitch. */
    static void rumble(ServerLevel level, BlockPos pos, float volume, float pitch) {
        if (!on()) return;
        // The caller's volume is multiplied by the configured scale, so 2.0 at scale 0.5 plays at
        // 1.0.
        level.m_5594_(null, pos, SoundEvents.f_11913_, SoundSource.BLOCKS,
                volume * vol(), pitch);
    }

    /** Two loud, low sounds layered at the position. */
    static void crack(ServerLevel level, BlockPos pos) {
        if (!on()) return;
        level.m_5594_(null, pos, SoundEvents.f_144050_, SoundSource.BLOCKS,
                3.0F * vol(), 0.6F);
        level.m_5594_(null, pos, SoundEvents.f_12442_, SoundSource.BLOCKS,
                2.0F * vol(), 0.5F);
    }

    /** A loud, low hostile groan. */
    static void groan(ServerLevel level, BlockPos pos) {
        if (!on()) return;
        level.m_5594_(null, pos, SoundEvents.f_215779_, SoundSource.HOSTILE,
                5.0F * vol(), 0.5F);
    }
}
