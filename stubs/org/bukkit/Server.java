// Stand-in for the Paper server: loads the plug-in, delivers events, runs ticks, reads commands.
package org.bukkit;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Server {
    private final List<Object[]> handlers = new ArrayList<>(); // {listener, method}
    private final Map<BukkitRunnable, long[]> tasks = new LinkedHashMap<>(); // {due tick, period}
    private final Map<String, Player> online = new LinkedHashMap<>();
    private long now;

    /**
     * Returns the server itself, where Bukkit returns a separate plug-in manager or scheduler
     * object.
     */
    public Server getPluginManager() {
        return this;
    }

    public Server getScheduler() {
        return this;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new Object[] {listener, method});
            }
        }
    }

    /**
     * Calls each matching handler in getMethods order, with no priorities or ignoreCancelled, and
     * rethrows a handler's exception; Bukkit orders handlers by priority and logs handler
     * exceptions instead.
     */
    public void fire(Object event) {
        for (Object[] handler : handlers) {
            Method method = (Method) handler[1];
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(handler[0], event);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public void schedule(BukkitRunnable task, long delay, long period) {
        tasks.put(task, new long[] {now + Math.max(delay, 1), period});
    }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        new BukkitRunnable() {
            @Override
            public void run() {
                task.run();
                cancel();
            }
        }.runTaskTimer(plugin, delay, 1);
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            now++;
            for (BukkitRunnable task : new ArrayList<>(tasks.keySet())) {
                long[] timing = tasks.get(task);
                if (!task.isCancelled() && timing[0] == now) {
                    task.run();
                    timing[0] += timing[1];
                }
                if (task.isCancelled()) tasks.remove(task);
            }
        }
    }

    public void load() throws Exception {
        Properties yml = new Properties();
        yml.load(getClass().getResourceAsStream("/plugin.yml"));
        Class<?> main = Class.forName(yml.getProperty("main"));
        JavaPlugin plugin = (JavaPlugin) main.getConstructor().newInstance();
        plugin.server = this;
        plugin.onEnable();
    }

    public Player getPlayer(UUID uuid) {
        return online.values().stream().filter(player -> player.getUniqueId().equals(uuid))
                .findAny().orElse(null);
    }

    public Collection<Player> getOnlinePlayers() {
        return online.values();
    }

    public Player join(String name) {
        Player player = new Player(this, name);
        online.put(name, player);
        return player;
    }

    public String quit(Player player) {
        PlayerQuitEvent event = new PlayerQuitEvent(player, player.name + " left the game");
        fire(event);
        if (event.getQuitMessage() != null) System.out.println(event.getQuitMessage());
        online.remove(player.name);
        return event.getQuitMessage();
    }

    /**
     * The kick event here cannot be cancelled and carries no reason, and the player always quits
     * afterwards, unlike Bukkit's cancellable kick event.
     */
    public String kick(Player player) {
        fire(new PlayerKickEvent(player));
        return quit(player);
    }

    public void hit(Entity attacker, Entity victim) {
        if (victim instanceof Player player && attacker instanceof Player killer) {
            player.killer = killer;
        }
        fire(new EntityDamageByEntityEvent(attacker, victim));
    }

    public boolean command(Player player, String text) {
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
        fire(event);
        if (!event.isCancelled()) System.out.println(player.name + " ran " + text);
        return !event.isCancelled();
    }

    private Player player(String name) {
        Player player = online.get(name);
        if (player == null) throw new IllegalArgumentException("no player online named " + name);
        return player;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        server.load();
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            String[] words = in.nextLine().trim().split(" +", 3);
            try {
                switch (words[0]) {
                    case "join" -> server.join(words[1]);
                    case "hit" -> server.hit(server.player(words[1]), server.player(words[2]));
                    case "vanish" -> server.player(words[1]).metadata.add("vanished");
                    case "pearl" -> server.fire(new PlayerTeleportEvent(server.player(words[1]),
                            PlayerTeleportEvent.TeleportCause.ENDER_PEARL));
                    case "cmd" -> server.command(server.player(words[1]), words[2]);
                    case "kill" -> server.player(words[1]).setHealth(0);
                    case "kick" -> server.kick(server.player(words[1]));
                    case "quit" -> server.quit(server.player(words[1]));
                    case "tick" -> server.tick(Integer.parseInt(words[1]));
                    default -> System.out.println("unknown command: " + words[0]);
                }
            } catch (RuntimeException e) {
                System.out.println(e.getMessage());
            }
        }
    }
}
