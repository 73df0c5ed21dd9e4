// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README). No sound plays here.
package net.minecraft.sounds;

public class SoundEvent {
}
