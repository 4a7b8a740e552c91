/*
 * Tags players as in combat for 20 seconds when one player damages another, counts the tag down
 * once per second on the action bar, and blocks listed travel commands while it lasts. combatTimer
 * holds each player's remaining seconds and alone decides isInCombat. The fading set marks players
 * whose bar is driven by a separate fade task, which the countdown loop skips. Quitting while
 * tagged kills the player, unless a kick has marked that quit as exempt through safeLeave.
 */
package me.Bridavex.combatlog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class CombatLog extends JavaPlugin implements Listener {

    // timers / stages
    private final HashMap<UUID, Integer> combatTimer = new HashMap<>();
    /**
     * UUIDs added on kick so the quit that follows skips the combat penalty; the quit handler
     * removes them again.
     */
    private final HashSet<UUID> safeLeave = new HashSet<>();

    // players currently doing fadeout — skip normal update for these
    private final HashSet<UUID> fading = new HashSet<>();

    // blocked commands
    private final List<String> blockedCommands = Arrays.asList(
            "/home",
            "/sethome",
            "/tpa",
            "/tpahere",
            "/team home",
            "/teamhome",
            "/spawn",
            "/warp",
            "/rtp"
    );

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);

        // normal combat timer loop
        new BukkitRunnable() {
            @Override
            public void run() {
                // Loops over a snapshot array because entries are removed inside the loop, and
                // removing from the live key set mid-iteration would throw
                // ConcurrentModificationException.
                for (UUID uuid : combatTimer.keySet().toArray(new UUID[0])) {

                    if (fading.contains(uuid)) continue;

                    Player player = getServer().getPlayer(uuid);
                    // Offline players are skipped, so their remaining time stays frozen instead of
                    // counting down.
                    if (player == null) continue;

                    int time = combatTimer.get(uuid);

                    // Trace: setCombat stores 20 and shows 20s, then the ticks show 20s, 19s … 2s,
                    // and the entry reaches 1. On the next tick the entry is removed, and six
                    // ticks later the fade shows 1s.
                    if (time <= 1) {
                        // start fade for this player: do not update their bar
                        combatTimer.remove(uuid);

                        // schedule fade 6 ticks later
                        getServer().getScheduler().runTaskLater(CombatLog.this, () -> {
                            // Re-reads the map so that a hit landing within these 6 ticks, which
                            // re-tags the player, stops the fade from starting.
                            if (!isInCombat(player)) fadeOut(player, "1s");
                        }, 6L);

                    } else {
                        // show normal combat time
                        player.sendActionBar(ChatColor.GRAY + "Combat: " + ChatColor.AQUA + time + "s");
                        combatTimer.put(uuid, time - 1);
                    }
                }
            }
        }.runTaskTimer(this, 20L, 20L);
    }

    private void setCombat(Player player) {
        // if the player was fading, stop fade and resume combat
        fading.remove(player.getUniqueId());
        player.sendActionBar(ChatColor.GRAY + "Combat: " + ChatColor.AQUA + "20s");
        // Overwrites any existing count, so every new hit resets the countdown to 20 whatever its
        // value.
        combatTimer.put(player.getUniqueId(), 20);
    }

    private boolean isInCombat(Player player) {
        return combatTimer.containsKey(player.getUniqueId());
    }

    /**
     * Fade out anim with 15 stages:
     *  - stage 0 to 14 show the combat text
     *  - stage 15 empty
     * Text shown: Combat: {seconds}
     */
    private void fadeOut(Player player, String seconds) {
        // start fading mode
        UUID uuid = player.getUniqueId();
        fading.add(uuid);

        new BukkitRunnable() {
            // The task runs at once and then every 2 ticks. Stages 0–14 send the text 15 times,
            // and the sixteenth run, about 30 ticks after start, blanks the bar.
            int stage = 0;

            @Override
            public void run() {
                // fade was stopped elsewhere (new combat, death, leave)
                if (!fading.contains(uuid)) {
                    cancel();
                    return;
                }

                if (stage >= 15) {
                    // end fadeout
                    player.sendActionBar(" "); // blank
                    fading.remove(uuid);
                    combatTimer.remove(uuid); // safety, ensure removed
                    cancel();
                    return;
                }

                // same colors for all stages — just text: "Combat: <seconds>"
                player.sendActionBar(ChatColor.GRAY + "Combat: " + ChatColor.AQUA + seconds);
                stage++;
            }
        }.runTaskTimer(this, 0L, 2L);
    }

    // -------------------------------
    // Event handlers
    // -------------------------------

    @EventHandler
    public void onHit(EntityDamageByEntityEvent e) {
        // Only direct player-on-player damage counts; with projectiles the damager is the
        // projectile entity, so those hits tag no one.
        if (!(e.getEntity() instanceof Player victim)) return;
        if (!(e.getDamager() instanceof Player attacker)) return;

        // A hit where either side carries "vanished" metadata tags neither player.
        if (victim.hasMetadata("vanished")) return;
        if (attacker.hasMetadata("vanished")) return;

        setCombat(victim);
        setCombat(attacker);
    }

    @EventHandler
    public void onPearl(PlayerTeleportEvent e) {
        if (e.getCause() != PlayerTeleportEvent.TeleportCause.ENDER_PEARL) return;
        Player player = e.getPlayer();
        // A pearl teleport never starts combat; it only resets an existing tag to 20 seconds.
        if (isInCombat(player)) setCombat(player);
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        Player dead = e.getEntity();
        // clear dead player combat data
        combatTimer.remove(dead.getUniqueId());
        fading.remove(dead.getUniqueId());        // stop any ongoing fade
        dead.sendActionBar(" ");                  // clear immediately

        Player killer = dead.getKiller();
        // The killer keeps their combatTimer entry, so commands stay blocked until the fade ends.
        // The countdown loop skips them while fading, so the fade's final stage is what removes
        // the entry.
        if (killer != null && isInCombat(killer)) {
            int current = combatTimer.get(killer.getUniqueId());
            // start fade with the last value visible
            fadeOut(killer, current + "s");
        }
    }

    @EventHandler
    public void onKick(PlayerKickEvent e) {
        Player player = e.getPlayer();
        // The kick event is handled before the quit event for the same player, so this mark is in
        // place when onQuit checks it.
        safeLeave.add(player.getUniqueId());
        combatTimer.remove(player.getUniqueId());
        fading.remove(player.getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player player = e.getPlayer();

        if (safeLeave.contains(player.getUniqueId())) {
            safeLeave.remove(player.getUniqueId());
            combatTimer.remove(player.getUniqueId());
            fading.remove(player.getUniqueId());
            return;
        }

        if (!isInCombat(player)) return;

        e.setQuitMessage(null);
        // The quit message is hidden and the player is killed for leaving while tagged.
        player.setHealth(0.0);

        combatTimer.remove(player.getUniqueId());
        fading.remove(player.getUniqueId());

        for (Player online : getServer().getOnlinePlayers()) {
            // Only players who are the quitter's recorded killer, or whose own recorded killer is
            // the quitter, get their combat faded here.
            if (!online.equals(player.getKiller()) && !player.equals(online.getKiller())) continue;
            if (isInCombat(online)) {
                int current = combatTimer.get(online.getUniqueId());
                fadeOut(online, current + "s");
            }
        }
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent e) {
        Player player = e.getPlayer();

        if (!isInCombat(player)) return;

        // Lower-casing makes the match case-insensitive. startsWith also catches longer commands,
        // for example "/homes" matches "/home" and "/warps" matches "/warp".
        String message = e.getMessage().toLowerCase();

        for (String cmd : blockedCommands) {
            if (message.startsWith(cmd)) {
                e.setCancelled(true);
                player.sendMessage(ChatColor.RED + "You cannot use this command in combat!");
                return;
            }
        }
    }
}
