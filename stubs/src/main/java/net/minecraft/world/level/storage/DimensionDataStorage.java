// Stand-in for Minecraft's DimensionDataStorage: one saved data instance per name, in <world>/data/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private static final int DATA_VERSION = 3955;

    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, ignored -> {
            Path file = dataFolder.resolve(name + ".dat");
            if (!Files.exists(file)) {
                return factory.constructor().get();
            }
            try {
                return factory.deserializer().apply(NbtIo.readCompressed(file).getCompound("data"), registries);
            } catch (IOException exception) {
                // A file that fails to load stops the call here; Minecraft logs the error and
                // falls back to new data.
                throw new UncheckedIOException("Could not load data " + name, exception);
            }
        });
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) {
                return;
            }
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), registries));
            root.putInt("DataVersion", DATA_VERSION);
            try {
                Files.createDirectories(dataFolder);
                NbtIo.writeCompressed(root, dataFolder.resolve(name + ".dat"));
            } catch (IOException exception) {
                // A failed write throws here, where Minecraft only logs it.
                throw new UncheckedIOException("Could not save data " + name, exception);
            }
            data.setDirty(false);
        });
    }
}
