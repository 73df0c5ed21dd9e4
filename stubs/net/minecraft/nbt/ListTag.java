// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
}
