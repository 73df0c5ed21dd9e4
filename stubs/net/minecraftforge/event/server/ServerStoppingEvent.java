// Stand-in for Forge 1.20.1, written from the callers in src/ (see README).
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/** Posted when the server stops, before it saves. */
public class ServerStoppingEvent extends Event {
}
