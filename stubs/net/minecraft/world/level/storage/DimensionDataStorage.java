// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved data of a level, one file a name in its data folder. */
public class DimensionDataStorage {
    private final Path folder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    /** computeIfAbsent: one shared instance per name, loaded from its file when it was saved before. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, n -> {
            Path file = folder.resolve(n + ".dat");
            try {
                return Files.exists(file) ? load.apply(CompoundTag.read(file)) : create.get();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Writes each dirty data to its file. */
    public void save() throws IOException {
        for (Map.Entry<String, SavedData> en : cache.entrySet()) {
            if (!en.getValue().isDirty()) continue;
            en.getValue().m_7176_(new CompoundTag()).write(folder.resolve(en.getKey() + ".dat"));
            en.getValue().setClean();
        }
    }
}
