// Stand-in for Forge 1.20.1, written from the callers in src/ (see README).
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/** Posted once the server has loaded its world and is about to take commands. */
public class ServerStartedEvent extends Event {
}
