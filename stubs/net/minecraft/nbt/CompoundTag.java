// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.nbt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Named values; a missing key, or one of another type, reads as false, 0, "" or an empty tag. */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    private Number number(String key) {
        return values.get(key) instanceof Number n ? n : 0;
    }

    /** contains */
    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    public boolean m_128471_(String key) {
        // Reads only a stored Boolean, unlike the game, which stores booleans as bytes and reads
        // any nonzero number as true.
        return values.get(key) instanceof Boolean b && b;
    }

    public long m_128454_(String key) {
        return number(key).longValue();
    }

    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag t ? t : new CompoundTag();
    }

    public ListTag getList(String key) {
        return values.get(key) instanceof ListTag l ? l : new ListTag();
    }

    public void m_128379_(String key, boolean value) {
        values.put(key, value);
    }

    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    public void m_128356_(String key, long value) {
        values.put(key, value);
    }

    public void m_128350_(String key, float value) {
        values.put(key, value);
    }

    public void m_128347_(String key, double value) {
        values.put(key, value);
    }

    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    public void m_128365_(String key, Tag value) {
        values.put(key, value);
    }

    public Set<String> keys() {
        return values.keySet();
    }

    /** isEmpty */
    public boolean m_128456_() {
        return values.isEmpty();
    }

    /** copy: a deep copy. */
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        copy.merge(this);
        return copy;
    }

    /** Puts copies of all of other's values into this tag. */
    public void merge(CompoundTag other) {
        // Copies only nested compound tags, so list values stay shared with other, and a compound
        // already under the same key is replaced rather than merged into. The game's merge copies
        // every value and merges nested compounds.
        other.values.forEach((k, v) -> values.put(k, v instanceof CompoundTag t ? t.m_6426_() : v));
    }

    public static CompoundTag read(Path file) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
            return (CompoundTag) in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    public void write(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file))) {
            out.writeObject(this);
        }
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
