// Stand-in for Minecraft 1.20.1's server, written from the callers in src/ (see README): one overworld,
// no players, no network.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;

public class MinecraftServer {
    private final Path folder;
    private final Consumer<String> out;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList players = new PlayerList(this);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private int tickCount;

    /** A server with its overworld; its configs lie in folder/config, its world in folder/world. */
    public MinecraftServer(Path folder, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD,
                new DimensionDataStorage(folder.resolve("world/data")), 0L));
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.get(Level.OVERWORLD);
    }

    /** getLevel: null for a dimension that does not exist. */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** getTickCount: ticks since this start. */
    public int m_129921_() {
        return tickCount;
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return players;
    }

    public CommandDispatcher<CommandSourceStack> dispatcher() {
        return dispatcher;
    }

    /** Prints a line on the console. */
    public void print(String line) {
        out.accept(line);
    }

    /** Loads each registered mod config and the saved world, registers commands, then reports started. */
    public void start() throws IOException {
        for (ModConfig c : ModLoadingContext.get().configs()) {
            c.spec().load(folder.resolve("config").resolve(c.fileName()));
        }
        Path file = folder.resolve("world/level.dat");
        CompoundTag saved = Files.exists(file) ? CompoundTag.read(file) : new CompoundTag();
        ServerLevel overworld = m_129783_();
        overworld.setGameTime(saved.m_128454_("GameTime"));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        for (Tag t : saved.getList("Entities")) {
            Entity e = EntityType.m_20645_((CompoundTag) t, overworld, en -> en);
            if (e != null) overworld.add(e, true);
        }
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent());
    }

    public void tick() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Posts ServerStoppingEvent, then saves the dirty data, the game time and the entities. */
    public void stop() throws IOException {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
        ServerLevel overworld = m_129783_();
        overworld.m_8895_().save();
        CompoundTag saved = new CompoundTag();
        saved.m_128356_("GameTime", overworld.m_46467_());
        // Entities are saved inside level.dat as one list of tags, each with its type id under
        // "id". The game keeps entities in separate per-region chunk files instead.
        ListTag entities = new ListTag();
        for (Entity e : overworld.entities()) {
            CompoundTag t = e.m_20240_(new CompoundTag());
            t.m_128359_("id", ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()).toString());
            entities.add(t);
        }
        saved.m_128365_("Entities", entities);
        saved.write(folder.resolve("world/level.dat"));
    }
}
