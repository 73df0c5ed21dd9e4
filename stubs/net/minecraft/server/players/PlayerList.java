// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README). No player joins here.
package net.minecraft.server.players;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** broadcastSystemMessage: chat for every player; the console prints it. */
    public void m_240416_(Component message, boolean overlay) {
        server.print("[Chat] " + message.getString());
    }
}
