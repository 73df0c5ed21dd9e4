/*
 * Tests what loading the mod sets up: a common config with its seven sections written to disk, a
 * command and spawn handlers on the event bus, and a warning at server start for each configured
 * entity id that is unknown.
 */
package com.example.sporetweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

class SporeTweaksTest extends ServerTestBase {

    @Test
    void modLoadRegistersCommonConfigFileAndHandlers() throws Exception {
        ModConfig config = ModLoadingContext.get().configs().get(0);
        assertEquals(ModConfig.Type.COMMON, config.type());
        assertEquals(TweaksConfig.SPEC, config.spec());
        String file = Files.readString(dir.resolve("config/sporetweaks-common.toml"));
        for (String section : new String[] {"progression", "dome", "collapse_effects", "bile_cleanup",
                "hive_tumor_rebuild", "infection_level", "spike_fall"}) {
            assertTrue(file.contains("[" + section + "]"), section);
        }
        // the handlers are on the bus: the command is registered and a blocked spawn is judged
        assertTrue(run("sporetweaks status").startsWith("Proto gate: CLOSED"));
        assertEquals("Spawn of spore:proto cancelled", run("summon spore:proto 0 64 0"));
    }

    @Test
    void serverStartWarnsForEachUnknownEntityId() {
        TweaksConfig.TRIGGER_ENTITY.set("legendary_monsters:nothing");
        TweaksConfig.PROTO_ENTITY.set("Not An Id");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is swapped for a buffer to catch the warnings, and the finally block puts it
        // back even if posting throws.
        System.setErr(new PrintStream(log, true));
        try {
            MinecraftForge.EVENT_BUS.post(new ServerStartedEvent());
        } finally {
            System.setErr(err);
        }
        String text = log.toString();
        assertTrue(text.contains("'legendary_monsters:nothing' does not exist"), text);
        assertTrue(text.contains("'Not An Id' does not exist"), text);
        // There must be exactly two warnings: the pieces split by the phrase, less one, give the
        // number of matches. An id that does not parse and a well-formed one that is not
        // registered get the same warning.
        assertEquals(2, text.split("does not exist").length - 1, text);
    }
}
