// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README). The local difficulty
// a spawn is finalized with; nothing here reads it.
package net.minecraft.world;

public class DifficultyInstance {
}
