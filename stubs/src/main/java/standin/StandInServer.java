// Stand-in for the Paper server (stubs/): not the real server. Loads the plug-in named by the
// plugin.yml on the classpath, then runs 20 ticks a second on the main thread, taking at most one
// console line from standard input a tick, before that tick's tasks. See the README's table of console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.LockSupport;

import com.evbetia.anticheat.libs.pe.api.util.Vector3d;
import com.evbetia.anticheat.libs.pe.api.wrapper.play.client.WrapperPlayClientAttack;
import com.evbetia.anticheat.libs.pe.api.wrapper.play.client.WrapperPlayClientPlayerFlying;
import com.evbetia.anticheat.libs.pe.api.wrapper.play.server.WrapperPlayServerEntityVelocity;

import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.event.player.PlayerStopUsingItemEvent;

import net.kyori.adventure.text.Component;

import org.apache.logging.log4j.LogManager;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.yaml.snakeyaml.Yaml;

/**
 * Runs a server in one process: it loads the plug-in class named as main in the plugin.yml on the
 * classpath, registers that file's commands and grants its permissions whose default is true, then
 * enables the plug-in. A daemon thread copies standard input into a queue, and the main thread
 * ticks every 50 ms. Each tick runs the next non-blank, non-# console line, unless a sleep is
 * still pending, and then the scheduler's due tasks. Between ticks it parks until the next tick or
 * the next pong delivery. Console lines become client packets, Bukkit events, or commands
 * dispatched as the console.
 */
public final class StandInServer {

    private static final long TICK_NANOS = 50_000_000L;
    /** Width and height of the living entities `spawn` knows. */
    private static final Map<String, double[]> SIZES = Map.of(
            "ZOMBIE", new double[] {0.6, 1.95},
            "SKELETON", new double[] {0.6, 1.99},
            "VILLAGER", new double[] {0.6, 1.95},
            "COW", new double[] {0.9, 1.4},
            "PIG", new double[] {0.9, 0.9});

    private final Server server = new Server(Thread.currentThread());
    private final BlockingQueue<String> input = new LinkedBlockingQueue<>();
    private volatile boolean inputClosed;
    private JavaPlugin plugin;
    private boolean running = true;
    private long resumeAt;

    public static void main(String[] args) throws Exception {
        new StandInServer().run();
        System.exit(0);
    }

    private void run() throws Exception {
        Bukkit.setServer(server);
        loadPlugin();
        Thread reader = new Thread(this::readConsole, "Console reader");
        reader.setDaemon(true);
        reader.start();
        if (plugin != null) {
            try {
                plugin.setEnabled(true);
            } catch (RuntimeException e) {
                Server.LOG.error("Error occurred while enabling " + plugin.getName(), e);
            }
        }
        Server.LOG.info("Done! Reading console lines.");
        long next = System.nanoTime();
        while (running) {
            server.tickStarted();
            runConsoleLine();
            server.getScheduler().tick();
            server.tickEnded();
            next += TICK_NANOS;
            // Between ticks the clients' pongs arrive when they are due, as from the network.
            long now;
            while ((now = System.nanoTime()) < next) {
                long wait = Math.min(next, server.deliverPongs()) - now;
                if (wait > 0) LockSupport.parkNanos(wait);
            }
            if (now - next > TICK_NANOS) next = now;
        }
        Server.LOG.info("Stopping the server");
        if (plugin != null) {
            try {
                plugin.setEnabled(false);
            } catch (RuntimeException e) {
                Server.LOG.error("Error occurred while disabling " + plugin.getName(), e);
            }
        }
        server.getPluginManager().unregisterAll();
        server.getScheduler().shutdown();
        LogManager.shutdown();
    }

    @SuppressWarnings("unchecked")
    private void loadPlugin() throws Exception {
        InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml");
        if (in == null) {
            Server.LOG.warn("No plugin.yml on the classpath; running without a plug-in");
            return;
        }
        Map<String, Object> yml = new Yaml().load(in);
        String name = (String) yml.get("name");
        Map<String, PluginCommand> commands = new HashMap<>();
        for (String command : ((Map<String, Object>) yml.getOrDefault("commands", Map.of())).keySet()) {
            PluginCommand c = new PluginCommand(command);
            commands.put(command, c);
            server.registerCommand(c);
        }
        Map<String, Object> permissions = (Map<String, Object>) yml.getOrDefault("permissions", Map.of());
        for (Map.Entry<String, Object> p : permissions.entrySet()) {
            if (p.getValue() instanceof Map<?, ?> m && Boolean.TRUE.equals(m.get("default"))) server.grantByDefault(p.getKey());
        }
        Server.LOG.info("Loading " + name + " v" + yml.get("version"));
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File("plugins", name), commands);
        plugin.onLoad();
    }

    private void readConsole() {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) input.add(line);
        } catch (Exception e) {
            Server.LOG.error("Console input failed", e);
        }
        inputClosed = true;
    }

    /** Runs the next console line unless a `sleep` is still waiting; stops at the end of input. */
    private void runConsoleLine() {
        if (System.currentTimeMillis() < resumeAt) return;
        while (true) {
            boolean closed = inputClosed;
            String line = input.poll();
            if (line == null) {
                if (closed) running = false;
                return;
            }
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                handle(line);
            } catch (RuntimeException e) {
                Server.LOG.warn("Could not run \"" + line + "\": " + e);
            }
            return;
        }
    }

    private void handle(String line) {
        String[] t = line.split("\\s+");
        if (t[0].length() > 1 && t[0].endsWith(":")) {
            says(player(t[0].substring(0, t[0].length() - 1)), line.substring(t[0].length()).strip());
            return;
        }
        switch (t[0].toLowerCase(Locale.ROOT)) {
            case "join" -> join(t[1], t.length > 2 ? t[2] : "");
            case "quit" -> server.disconnect(player(t[1]));
            case "pos" -> move(player(t[1]), true, false, num(t[2]), num(t[3]), num(t[4]), 0, 0, ground(t[5]));
            case "look" -> {
                Player p = player(t[1]);
                move(p, false, true, 0, 0, 0, (float) num(t[2]), (float) num(t[3]), p.isClientOnGround());
            }
            case "poslook" -> move(player(t[1]), true, true, num(t[2]), num(t[3]), num(t[4]),
                    (float) num(t[5]), (float) num(t[6]), ground(t[7]));
            case "flying" -> move(player(t[1]), false, false, 0, 0, 0, 0, 0, ground(t[2]));
            case "attack" -> {
                Player target = Bukkit.getPlayerExact(t[2]);
                int id = target != null ? target.getEntityId() : Integer.parseInt(t[2]);
                server.receive(player(t[1]), new WrapperPlayClientAttack(id));
            }
            case "sprint" -> {
                Player p = player(t[1]);
                // The sprint state is set even if a listener cancels this event, unlike Paper,
                // where cancelling PlayerToggleSprintEvent keeps the old state.
                call(new PlayerToggleSprintEvent(p, on(t[2])));
                p.setSprinting(on(t[2]));
            }
            case "use" -> {
                Player p = player(t[1]);
                if (!on(t[2])) call(new PlayerStopUsingItemEvent(p));
                p.setHandRaised(on(t[2]));
            }
            case "fly" -> {
                Player p = player(t[1]);
                // As with sprint, flying is set whatever listeners did, whereas in Paper a
                // cancelled PlayerToggleFlightEvent leaves flight unchanged.
                call(new PlayerToggleFlightEvent(p, on(t[2])));
                p.setFlying(on(t[2]));
            }
            case "glide" -> {
                Player p = player(t[1]);
                // Gliding is set even when EntityToggleGlideEvent is cancelled, unlike Paper,
                // where cancelling it keeps the current gliding state.
                call(new EntityToggleGlideEvent(p, on(t[2])));
                p.setGliding(on(t[2]));
            }
            case "ride" -> player(t[1]).setInsideVehicle(on(t[2]));
            case "effect" -> {
                Player p = player(t[1]);
                PotionEffectType type = PotionEffectType.valueOf(t[2].toUpperCase(Locale.ROOT));
                PotionEffect effect = t[3].equalsIgnoreCase("off") ? null : new PotionEffect(type, Integer.parseInt(t[3]));
                // The effect is applied or removed whether or not a listener cancels
                // EntityPotionEffectEvent, unlike Paper, where a cancelled event leaves the effect
                // as it was.
                call(new EntityPotionEffectEvent(p, type, effect));
                p.setPotionEffect(type, effect);
            }
            case "gamemode" -> player(t[1]).setGameMode(GameMode.valueOf(t[2].toUpperCase(Locale.ROOT)));
            case "tp" -> {
                Player p = player(t[1]);
                Location l = p.getLocation();
                p.teleport(new Location(l.getWorld(), num(t[2]), num(t[3]), num(t[4]), l.getYaw(), l.getPitch()));
            }
            case "velocity" -> {
                Player p = player(t[1]);
                server.send(p, new WrapperPlayServerEntityVelocity(p.getEntityId(), new Vector3d(num(t[2]), num(t[3]), num(t[4]))));
            }
            case "lag" -> player(t[1]).setLag(Long.parseLong(t[2]));
            case "block" -> fill(t[1], t[2], t[3], t[1], t[2], t[3], t[4]);
            case "fill" -> fill(t[1], t[2], t[3], t[4], t[5], t[6], t[7]);
            case "spawn" -> spawn(t[1].toUpperCase(Locale.ROOT), num(t[2]), num(t[3]), num(t[4]));
            case "click" -> {
                Player p = player(t[1]);
                Inventory inv = p.getOpenMenu();
                if (inv == null) throw new IllegalStateException(p.getName() + " has no inventory open");
                ClickType click = t.length > 3 ? ClickType.valueOf(t[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
                call(new InventoryClickEvent(p, inv, Integer.parseInt(t[2]), click));
            }
            case "close" -> player(t[1]).closeInventory();
            case "tab" -> tab(player(t[1]), line.split("\\s+", 3)[2]);
            case "sleep" -> resumeAt = System.currentTimeMillis() + Long.parseLong(t[1]);
            case "stop" -> running = false;
            default -> server.dispatchCommand(server.getConsoleSender(), line);
        }
    }

    private void join(String name, String perms) {
        if (Bukkit.getPlayerExact(name) != null) throw new IllegalStateException(name + " is already online");
        Set<String> permissions = new HashSet<>(Arrays.asList(perms.split(",")));
        Player p = new Player(name, server.nextEntityId(), permissions,
                new Location(server.getWorld(), 0.5, 64, 0.5, 0f, 0f));
        String reason = server.banReason(name);
        PlayerLoginEvent login = reason == null
                ? new PlayerLoginEvent(p, PlayerLoginEvent.Result.ALLOWED, null)
                : new PlayerLoginEvent(p, PlayerLoginEvent.Result.KICK_BANNED,
                        Component.text("You are banned from this server.\nReason: " + reason));
        call(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            Server.print("[login denied " + name + "] " + Server.oneLine(Server.plain(login.kickMessage())));
            return;
        }
        server.addPlayer(p);
        call(new PlayerJoinEvent(p));
        Server.LOG.info(name + " joined the game");
        // As a real client, it confirms the join point before any other movement packet.
        Location at = p.getLocation();
        move(p, true, true, at.getX(), at.getY(), at.getZ(), at.getYaw(), at.getPitch(), true);
    }

    /** The client sends a movement packet; what did not change is the player's current value. */
    private void move(Player p, boolean position, boolean rotation, double x, double y, double z,
                      float yaw, float pitch, boolean onGround) {
        Location l = p.getLocation();
        server.receive(p, new WrapperPlayClientPlayerFlying(position, rotation, onGround,
                new com.evbetia.anticheat.libs.pe.api.protocol.world.Location(
                        position ? x : l.getX(), position ? y : l.getY(), position ? z : l.getZ(),
                        rotation ? yaw : l.getYaw(), rotation ? pitch : l.getPitch())));
    }

    private void says(Player p, String text) {
        if (text.startsWith("/")) {
            server.dispatchCommand(p, text.substring(1));
            return;
        }
        // The chat event is fired on the main thread, inside the tick, whereas Paper fires
        // AsyncChatEvent for player chat off the main thread.
        AsyncChatEvent chat = new AsyncChatEvent(p, Component.text(text));
        call(chat);
        if (chat.isCancelled()) return;
        Server.LOG.info("<" + p.getName() + "> " + text);
        for (Player to : Bukkit.getOnlinePlayers()) to.sendMessage("<" + p.getName() + "> " + text);
    }

    private void tab(Player p, String text) {
        String[] parts = (text.startsWith("/") ? text.substring(1) : text).split(" ", -1);
        PluginCommand command = server.getCommand(parts[0]);
        if (command == null || command.getTabCompleter() == null) throw new IllegalArgumentException("no completion for " + parts[0]);
        List<String> options = command.getTabCompleter().onTabComplete(p, command, parts[0],
                Arrays.copyOfRange(parts, 1, parts.length));
        Server.print("[tab " + p.getName() + "] " + String.join(", ", options));
    }

    private void fill(String x1, String y1, String z1, String x2, String y2, String z2, String material) {
        Material m = Material.valueOf(material.toUpperCase(Locale.ROOT));
        int ax = Integer.parseInt(x1), ay = Integer.parseInt(y1), az = Integer.parseInt(z1);
        int bx = Integer.parseInt(x2), by = Integer.parseInt(y2), bz = Integer.parseInt(z2);
        for (int x = Math.min(ax, bx); x <= Math.max(ax, bx); x++) {
            for (int y = Math.min(ay, by); y <= Math.max(ay, by); y++) {
                for (int z = Math.min(az, bz); z <= Math.max(az, bz); z++) server.getWorld().setType(x, y, z, m);
            }
        }
    }

    private void spawn(String type, double x, double y, double z) {
        double[] size = SIZES.get(type);
        if (size == null) throw new IllegalArgumentException("unknown entity type " + type + "; known: " + SIZES.keySet());
        LivingEntity e = new LivingEntity(server.nextEntityId(), size[0], size[1], new Location(server.getWorld(), x, y, z));
        server.addEntity(e);
        Server.print("[entity " + e.getEntityId() + "] " + type);
    }

    private void call(Event event) {
        server.getPluginManager().callEvent(event);
    }

    private static Player player(String name) {
        Player p = Bukkit.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private static double num(String s) {
        return Double.parseDouble(s);
    }

    private static boolean ground(String s) {
        if (!s.equals("ground") && !s.equals("air")) throw new IllegalArgumentException("ground or air, not " + s);
        return s.equals("ground");
    }

    private static boolean on(String s) {
        if (!s.equals("on") && !s.equals("off")) throw new IllegalArgumentException("on or off, not " + s);
        return s.equals("on");
    }
}
