// Stand-in for the Paper API's player teleport event.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerEvent {
    /**
     * Only two causes exist here; Bukkit's enum has many more.
     */
    public enum TeleportCause {
        ENDER_PEARL, COMMAND
    }

    private final TeleportCause cause;

    public PlayerTeleportEvent(Player player, TeleportCause cause) {
        super(player);
        this.cause = cause;
    }

    public TeleportCause getCause() {
        return cause;
    }
}
