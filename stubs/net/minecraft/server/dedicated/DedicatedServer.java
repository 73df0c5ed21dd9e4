// Stand-in for Minecraft 1.20.1's dedicated server, written from the callers in src/ (see README): the
// start that loads the mod, and a console with a few verbs of its own to drive the world.
package net.minecraft.server.dedicated;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Runs a level from a console: main loads one mod class, starts the server, then hands each input
 * line to console, which handles a few verbs itself and passes any other line to the command
 * dispatcher as a permission-4 source.
 */
public class DedicatedServer extends MinecraftServer {
    public DedicatedServer(Path folder, Consumer<String> out) {
        super(folder, out);
    }

    /** Starts in run/ with the @Mod class named by the first argument and reads console lines until stop. */
    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        DedicatedServer server = new DedicatedServer(Path.of("run"), System.out::println);
        // The game starts elsewhere and Forge finds mods itself, while here exactly one mod class
        // is named by args[0], so starting with no argument throws ArrayIndexOutOfBoundsException.
        ModLoadingContext.load(Class.forName(args[0]));
        server.start();
        server.print("Server started. Verbs: summon, kill, fill, tick, count, entities, stop; other lines are commands.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // In the game stop is a command, but here a line reading stop (spaces around it allowed)
        // ends the loop without reaching the dispatcher, and end of input does too.
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.console(line);
        }
        server.stop();
        server.print("Server stopped.");
    }

    /** Runs one console line: a verb of the stand-in's, else a command run as the console (permission 4). */
    public void console(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "" -> { }
                case "summon" -> summon(a);
                case "kill" -> kill(a[1]);
                case "fill" -> fill(a);
                case "tick" -> {
                    for (int i = Integer.parseInt(a[1]); i > 0; i--) tick();
                    print("Game time " + m_129783_().m_46467_());
                }
                case "count" -> print(count(block(a[1])) + " " + a[1]);
                case "entities" -> listEntities();
                default -> dispatcher().execute(line, new CommandSourceStack(this, 4));
            }
        } catch (RuntimeException e) {
            print("Error: " + e.getMessage());
        }
    }

    private static EntityType<?> type(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        EntityType<?> type = rl == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(rl);
        if (type == null) throw new IllegalArgumentException("Unknown entity " + id);
        return type;
    }

    private static Block block(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        Block block = rl == null ? null : ForgeRegistries.BLOCKS.getValue(rl);
        if (block == null) throw new IllegalArgumentException("Unknown block " + id);
        return block;
    }

    /** The game's spawn path: FinalizeSpawn, then finalize with the reason (COMMAND if none), then add. */
    private void summon(String[] a) {
        ServerLevel level = m_129783_();
        Entity e = type(a[1]).m_20615_(level);
        double x = Double.parseDouble(a[2]), y = Double.parseDouble(a[3]), z = Double.parseDouble(a[4]);
        e.m_7678_(x, y, z, 0, 0);
        if (e instanceof Mob mob) {
            MobSpawnType reason = a.length > 5 ? MobSpawnType.valueOf(a[5].toUpperCase(Locale.ROOT)) : MobSpawnType.COMMAND;
            MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, x, y, z, reason);
            MinecraftForge.EVENT_BUS.post(event);
            if (event.isSpawnCancelled()) {
                print("Spawn of " + a[1] + " cancelled");
                return;
            }
            mob.m_6518_(level, level.m_6436_(e.m_20183_()), reason, null, null);
        }
        print(level.m_7967_(e) ? "Summoned " + a[1] : "Spawn of " + a[1] + " refused");
    }

    /** Every living entity of the type takes lethal damage. */
    private void kill(String id) {
        EntityType<?> type = type(id);
        ServerLevel level = m_129783_();
        int n = 0;
        for (Entity e : level.entities()) {
            if (e.m_6095_() == type && e instanceof LivingEntity le
                    && le.m_6469_(level.m_269111_().genericKill(), Float.MAX_VALUE)) {
                n++;
            }
        }
        print("Killed " + n + " " + id);
    }

    /** fill x1 y1 z1 x2 y2 z2 block [hollow]: hollow leaves air inside the box's faces. */
    private void fill(String[] a) {
        int[] c = new int[6];
        for (int i = 0; i < 6; i++) c[i] = Integer.parseInt(a[i + 1]);
        BlockState state = block(a[7]).m_49966_();
        boolean hollow = a.length > 8 && a[8].equals("hollow");
        int n = 0;
        for (int x = Math.min(c[0], c[3]); x <= Math.max(c[0], c[3]); x++) {
            for (int y = Math.min(c[1], c[4]); y <= Math.max(c[1], c[4]); y++) {
                for (int z = Math.min(c[2], c[5]); z <= Math.max(c[2], c[5]); z++) {
                    boolean face = x == c[0] || x == c[3] || y == c[1] || y == c[4] || z == c[2] || z == c[5];
                    BlockState s = hollow && !face ? Blocks.f_50016_.m_49966_() : state;
                    // Every position in a loaded section counts, even one that already held the
                    // state, and there is no volume cap, whereas the game's /fill counts only
                    // changed blocks and refuses very large boxes.
                    if (m_129783_().m_7731_(new BlockPos(x, y, z), s, 3)) n++;
                }
            }
        }
        print("Filled " + n + " blocks");
    }

    /** Blocks of that kind in the loaded chunks. */
    public int count(Block block) {
        int n = 0;
        for (int cx = -ServerChunkCache.HALF; cx < ServerChunkCache.HALF; cx++) {
            for (int cz = -ServerChunkCache.HALF; cz < ServerChunkCache.HALF; cz++) {
                for (LevelChunkSection s : m_129783_().m_7726_().m_7131_(cx, cz).m_7103_()) {
                    if (!s.m_63002_(st -> st.m_60734_() == block)) continue;
                    for (int i = 0; i < 4096; i++) {
                        if (s.m_62982_(i & 15, i >> 8, i >> 4 & 15).m_60734_() == block) n++;
                    }
                }
            }
        }
        return n;
    }

    private void listEntities() {
        List<Entity> all = m_129783_().entities();
        print(all.size() + " entities");
        for (Entity e : all) {
            StringBuilder sb = new StringBuilder(String.format(Locale.ROOT, "%s at %.1f %.1f %.1f",
                    ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()), e.m_20185_(), e.m_20186_(), e.m_20189_()));
            if (e instanceof LivingEntity le) {
                sb.append(String.format(Locale.ROOT, " health %.1f/%.1f", le.getHealth(), le.m_21233_()));
            }
            if (e instanceof Mob m) sb.append(" reason ").append(m.getSpawnType());
            if (!e.m_19880_().isEmpty()) sb.append(" tags ").append(e.m_19880_());
            print(sb.toString());
        }
    }
}
