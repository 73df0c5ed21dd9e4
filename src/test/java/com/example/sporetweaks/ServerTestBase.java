/*
 * Gives each test a fresh server in its own temporary folder that captures every printed line,
 * plus helpers that run console lines and read entities, blocks and saved progress by registry id.
 * The mod is loaded in a static block, once for the whole test run, while a server is started
 * before each test and stopped after it, so each test starts from a new world.
 */
package com.example.sporetweaks;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Each test gets the stand-in server in a fresh folder; the mod is loaded once, as the start loads it. */
abstract class ServerTestBase {
    static {
        try {
            // A reflection failure is rethrown as an initializer error, so every test class on
            // this base fails to load instead of running without the mod.
            ModLoadingContext.load(SporeTweaks.class);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @TempDir
    Path dir;
    final List<String> out = new ArrayList<>();
    DedicatedServer server;

    @BeforeEach
    void startServer() throws IOException {
        server = new DedicatedServer(dir, out::add);
        server.start();
    }

    @AfterEach
    void stopServer() throws IOException {
        server.stop();
    }

    /**
     * Stops the server and starts a new one in the same folder, with the same output list.
     */
    void restart() throws IOException {
        server.stop();
        startServer();
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        // Only lines printed from here on are returned, while out keeps the whole history.
        int from = out.size();
        for (String line : lines) server.console(line);
        return String.join("\n", out.subList(from, out.size()));
    }

    ServerLevel level() {
        return server.m_129783_();
    }

    SporeProgressData data() {
        return SporeProgressData.get(server);
    }

    List<Entity> entities(String id) {
        return level().entities().stream()
                .filter(e -> id.equals(String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())))).toList();
    }

    Entity create(String id, double x, double y, double z) {
        Entity e = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id)).m_20615_(level());
        e.m_7678_(x, y, z, 0, 0);
        return e;
    }

    String block(int x, int y, int z) {
        // Gives the block's registry id as text, such as minecraft:air.
        return String.valueOf(ForgeRegistries.BLOCKS.getKey(level().m_8055_(new BlockPos(x, y, z)).m_60734_()));
    }

    int count(String id) {
        // The server does the counting, for the block registered under id.
        return server.count(ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id)));
    }
}
