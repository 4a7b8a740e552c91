// Stand-in for the Paper API's player: prints what the server shows them and keeps it for tests.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.event.entity.PlayerDeathEvent;

public class Player extends Entity {
    private final Server server;
    public final String name;
    public final List<String> actionBars = new ArrayList<>();
    public final List<String> messages = new ArrayList<>();
    public double health = 20;
    public Player killer;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public void sendActionBar(String text) {
        actionBars.add(text);
        System.out.println(name + " action bar: " + text);
    }

    public void sendMessage(String text) {
        messages.add(text);
        System.out.println(name + " message: " + text);
    }

    /**
     * Accepts any value, with none of the range check that makes Bukkit throw
     * IllegalArgumentException.
     */
    public void setHealth(double health) {
        this.health = health;
        if (health <= 0) {
            System.out.println(name + " died");
            server.fire(new PlayerDeathEvent(this));
        }
    }

    public Player getKiller() {
        return killer;
    }
}
