// Stand-in for the Paper server (stubs/): not the real server. Holds the flat world, the online
// players and entities, the scheduler, the plug-in's commands and listeners, and the ban list;
// prints what players, the console and everyone are told.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.evbetia.anticheat.libs.pe.api.PacketEvents;
import com.evbetia.anticheat.libs.pe.api.wrapper.PacketWrapper;
import com.evbetia.anticheat.libs.pe.api.wrapper.play.client.WrapperPlayClientPlayerFlying;
import com.evbetia.anticheat.libs.pe.api.wrapper.play.client.WrapperPlayClientPong;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    public static final Logger LOG = LogManager.getLogger("Server");

    private record Pong(Player player, int id, long dueNanos) {
    }

    private final Thread mainThread;
    private final World world = new World();
    private final List<Player> online = new CopyOnWriteArrayList<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final Map<String, String> bans = new ConcurrentHashMap<>();
    private final List<Pong> pongs = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextEntityId = new AtomicInteger();
    private final long[] tickStarts = new long[1200];
    private int ticks;
    private volatile double tps = 20.0;

    public Server(Thread mainThread) {
        this.mainThread = mainThread;
    }

    // --- the API ---

    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online);
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** The ticks a second over the last minute (1,200 ticks), for the last 1, 5 and 15 minutes alike. */
    public double[] getTPS() {
        return new double[] {tps, tps, tps};
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** A plug-in command, or the server's own `ban NAME [REASON]`. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.strip().split("\\s+");
        String label = parts[0].toLowerCase(Locale.ROOT);
        String[] args = java.util.Arrays.copyOfRange(parts, 1, parts.length);
        PluginCommand command = commands.get(label);
        if (command != null && command.getExecutor() != null) {
            command.getExecutor().onCommand(sender, command, label, args);
            return true;
        }
        if (label.equals("ban") && args.length >= 1 && sender.hasPermission("minecraft.command.ban")) {
            String reason = args.length > 1 ? String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length))
                    : "Banned by an operator.";
            ban(args[0], reason);
            return true;
        }
        sender.sendMessage("Unknown or incomplete command: " + label);
        return false;
    }

    // --- the stand-in's own ---

    public World getWorld() {
        return world;
    }

    /** Online players and spawned entities. */
    public List<Entity> getEntities() {
        List<Entity> all = new ArrayList<>(online);
        all.addAll(entities);
        return all;
    }

    public int nextEntityId() {
        return nextEntityId.incrementAndGet();
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void addPlayer(Player player) {
        online.add(player);
    }

    public void registerCommand(PluginCommand command) {
        commands.put(command.getName().toLowerCase(Locale.ROOT), command);
    }

    public PluginCommand getCommand(String label) {
        return commands.get(label.toLowerCase(Locale.ROOT));
    }

    /** A permission plugin.yml gives everyone (default: true). */
    public void grantByDefault(String permission) {
        defaultPermissions.add(permission);
    }

    public boolean isDefaultPermission(String permission) {
        return defaultPermissions.contains(permission);
    }

    /** The ban list; a banned player online is kicked. */
    public void ban(String name, String reason) {
        bans.put(name.toLowerCase(Locale.ROOT), reason);
        LOG.info("Banned " + name + ": " + reason);
        Player p = Bukkit.getPlayerExact(name);
        if (p != null) p.kick(Component.text("You are banned from this server."));
    }

    /** The reason the name is banned for, or null when it is not. */
    public String banReason(String name) {
        return bans.get(name.toLowerCase(Locale.ROOT));
    }

    public void disconnect(Player player) {
        if (!online.remove(player)) return;
        pluginManager.callEvent(new PlayerQuitEvent(player));
        LOG.info(player.getName() + " left the game");
    }

    /** A packet from the player's client: the packet listeners see it, then the server acts on it. */
    public void receive(Player player, PacketWrapper<?> packet) {
        if (PacketEvents.getAPI() != null) PacketEvents.getAPI().getEventManager().receive(player, packet);
        if (packet instanceof WrapperPlayClientPlayerFlying move) player.moveFromClient(move);
    }

    /** A packet to the player's client; the packet listeners see it first. */
    public void send(Player player, PacketWrapper<?> packet) {
        if (PacketEvents.getAPI() != null) PacketEvents.getAPI().getPlayerManager().sendPacket(player, packet);
        else player.clientReceive(packet);
    }

    public void queuePong(Player player, int id, long lagMillis) {
        pongs.add(new Pong(player, id, System.nanoTime() + lagMillis * 1_000_000L));
    }

    /** Called at the start of each tick on the main thread. */
    public void tickStarted() {
        long now = System.nanoTime();
        long oldest = tickStarts[ticks % tickStarts.length];
        tickStarts[ticks % tickStarts.length] = now;
        ticks++;
        if (ticks > tickStarts.length) tps = Math.min(20.0, tickStarts.length * 1e9 / (now - oldest));
    }

    /**
     * Called on the main thread between ticks: the pongs now due reach the server. Returns when
     * the next one is due (Long.MAX_VALUE when none is waiting).
     */
    public long deliverPongs() {
        long next = Long.MAX_VALUE;
        for (Pong p : pongs) {
            if (p.dueNanos() <= System.nanoTime()) {
                pongs.remove(p);
                if (online.contains(p.player())) receive(p.player(), new WrapperPlayClientPong(p.id()));
            } else {
                next = Math.min(next, p.dueNanos());
            }
        }
        return next;
    }

    /** Called at the end of each tick: prints the menus that opened or changed. */
    public void tickEnded() {
        for (Player p : online) {
            for (String line : p.menuLines()) print(line);
        }
    }

    // --- printing ---

    public static synchronized void print(String line) {
        System.out.println(line);
    }

    public static String plain(Component c) {
        return PlainTextComponentSerializer.plainText().serialize(c);
    }

    public static String oneLine(String text) {
        return text.replace("\n", " | ");
    }

    /** The text shown on hover anywhere in the message, or null. */
    public static Component hoverOf(Component c) {
        if (c.hoverEvent() != null && c.hoverEvent().value() instanceof Component h) return h;
        for (Component child : c.children()) {
            Component h = hoverOf(child);
            if (h != null) return h;
        }
        return null;
    }

    /** The command a click anywhere in the message runs, or null. */
    public static String clickOf(Component c) {
        if (c.clickEvent() != null) return c.clickEvent().value();
        for (Component child : c.children()) {
            String v = clickOf(child);
            if (v != null) return v;
        }
        return null;
    }
}
