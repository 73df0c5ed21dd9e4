// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.sounds;

public enum SoundSource { BLOCKS, HOSTILE }
