// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/** Who runs a command, with which permission level (the console has 4). */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final int permission;

    public CommandSourceStack(MinecraftServer server, int permission) {
        this.server = server;
        this.permission = permission;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permission >= level;
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** sendSuccess: feedback to the source, which the console prints; there are no other ops to tell. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        server.print(message.get().getString());
    }
}
