// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README). No sound plays here.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent f_12442_ = new SoundEvent();
    public static final SoundEvent f_11913_ = new SoundEvent();
    public static final SoundEvent f_144050_ = new SoundEvent();
    public static final SoundEvent f_215779_ = new SoundEvent();

    private SoundEvents() { }
}
