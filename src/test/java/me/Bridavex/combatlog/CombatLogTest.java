/*
 * Drives the plug-in named in plugin.yml through the stub server by hitting, ticking, teleporting,
 * killing, quitting and typing commands, then checks the action bars, messages, health and command
 * results. JUnit builds a new instance for each test, so each test starts with a fresh server
 * holding just Steve and Alex.
 */
package me.Bridavex.combatlog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.junit.jupiter.api.Test;

class CombatLogTest {
    static final String BAR = "§7Combat: §b";
    final Server server = new Server();
    final Player steve = server.join("Steve");
    final Player alex = server.join("Alex");

    /**
     * Field initialisers run before this body, so both players are already online when load
     * enables the plug-in.
     */
    CombatLogTest() throws Exception {
        server.load();
    }

    static String bar(Player player, int index) {
        // A negative index counts from the end, so -1 gives the latest bar.
        return player.actionBars.get(index < 0 ? player.actionBars.size() + index : index);
    }

    @Test
    void hitTagsBothPlayersUnlessVanishedOrNotAPlayer() {
        // A hit from a non-player entity and a hit on a vanished player tag nobody, so only the
        // third hit shows 20s, once to each side.
        server.hit(new Entity(), alex);
        alex.metadata.add("vanished");
        server.hit(steve, alex);
        alex.metadata.clear();
        server.hit(steve, alex);
        assertEquals(List.of(BAR + "20s"), steve.actionBars);
        assertEquals(List.of(BAR + "20s"), alex.actionBars);
    }

    @Test
    void tagCountsDownEachSecondThenFades() {
        server.hit(steve, alex);
        server.tick(440);
        // Bar 19 reads 2s and bar 20 reads 1s, which still shows at bar 34 until a single-space
        // bar at 35 clears it.
        assertEquals(36, alex.actionBars.size());
        assertEquals(BAR + "2s", bar(alex, 19));
        assertEquals(BAR + "1s", bar(alex, 20));
        assertEquals(BAR + "1s", bar(alex, 34));
        assertEquals(" ", bar(alex, 35));
        assertTrue(server.command(alex, "/home"));
    }

    @Test
    void pearlRestartsATagOnly() {
        server.fire(new PlayerTeleportEvent(alex, TeleportCause.ENDER_PEARL));
        assertEquals(List.of(), alex.actionBars);
        server.hit(steve, alex);
        server.tick(100);
        // A command teleport leaves the timer running, so 120 ticks after the hit the bar reads
        // 15s, while an ender pearl puts it back to 20s.
        server.fire(new PlayerTeleportEvent(alex, TeleportCause.COMMAND));
        server.tick(20);
        assertEquals(BAR + "15s", bar(alex, -1));
        server.fire(new PlayerTeleportEvent(alex, TeleportCause.ENDER_PEARL));
        server.tick(20);
        assertEquals(BAR + "20s", bar(alex, -1));
    }

    @Test
    void deathClearsTheTagAndFadesTheKiller() {
        server.hit(steve, alex);
        server.tick(100);
        alex.setHealth(0);
        server.tick(40);
        // Death blanks Alex's bar at once as his seventh bar, and Steve, set as Alex's killer by
        // hit, sees 15s and then a blank.
        assertEquals(7, alex.actionBars.size());
        assertEquals(" ", bar(alex, 6));
        assertEquals(BAR + "15s", bar(steve, 20));
        assertEquals(" ", bar(steve, 21));
        assertTrue(server.command(steve, "/home"));
    }

    @Test
    void quitInCombatKillsUnlessKicked() {
        server.hit(steve, alex);
        Player bob = server.join("Bob");
        server.hit(bob, steve);
        // Bob quits while tagged, so no quit message is left and he is killed, but a kick keeps
        // the default message and full health.
        assertEquals(null, server.quit(bob));
        assertEquals(0, bob.health);
        server.tick(40);
        assertEquals(" ", bar(steve, -1));
        assertFalse(server.command(alex, "/home"));
        assertEquals("Alex left the game", server.kick(alex));
        assertEquals(20, alex.health);
    }

    @Test
    void listedCommandsAreBlockedOnlyInCombat() {
        assertTrue(server.command(alex, "/home"));
        server.hit(steve, alex);
        // Blocking ignores case and arguments, /msg is not blocked, and each blocked command sends
        // one red message.
        assertFalse(server.command(alex, "/HOME base"));
        assertFalse(server.command(alex, "/tpa Steve"));
        assertTrue(server.command(alex, "/msg Steve hi"));
        String red = "§cYou cannot use this command in combat!";
        assertEquals(List.of(red, red), alex.messages);
    }
}
