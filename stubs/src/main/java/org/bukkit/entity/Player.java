// Stand-in for the Paper API (stubs/): not the real Bukkit. A connected player and the state its
// console lines set; what it is told is printed as "[to NAME] <text>".
package org.bukkit.entity;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.evbetia.anticheat.libs.pe.api.wrapper.PacketWrapper;
import com.evbetia.anticheat.libs.pe.api.wrapper.play.client.WrapperPlayClientPlayerFlying;
import com.evbetia.anticheat.libs.pe.api.wrapper.play.server.WrapperPlayServerPing;
import com.evbetia.anticheat.libs.pe.api.wrapper.play.server.WrapperPlayServerPlayerPositionAndLook;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {

    private static final double EYE_HEIGHT = 1.62;

    private final String name;
    private final UUID uuid;
    private final Set<String> permissions;
    private final PlayerInventory inventory = new PlayerInventory();
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile boolean flying;
    private volatile boolean gliding;
    private volatile boolean sprinting;
    private volatile boolean insideVehicle;
    private volatile boolean handRaised;
    private volatile boolean clientOnGround = true;
    private volatile long lagMillis;
    private double fallDistance;
    private volatile Inventory openInventory;
    private boolean openShown;

    public Player(String name, int entityId, Set<String> permissions, Location spawn) {
        super(entityId, 0.6, 1.8, spawn);
        this.name = name;
        this.uuid = Bukkit.offlineUuid(name);
        this.permissions = permissions;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission) || Bukkit.getServer().isDefaultPermission(permission);
    }

    @Override
    public void sendMessage(String message) {
        Server.print("[to " + name + "] " + Server.oneLine(message));
    }

    @Override
    public void sendMessage(Component message) {
        StringBuilder sb = new StringBuilder("[to ").append(name).append("] ").append(Server.oneLine(Server.plain(message)));
        Component hover = Server.hoverOf(message);
        if (hover != null) sb.append(" (hover: ").append(Server.oneLine(Server.plain(hover))).append(')');
        String click = Server.clickOf(message);
        if (click != null) sb.append(" (click: ").append(click).append(')');
        Server.print(sb.toString());
    }

    public boolean isOnline() {
        return Bukkit.getServer().getOnlinePlayers().contains(this);
    }

    /** Moves the player and sends its client the position packet, as Player.teleport does. */
    public boolean teleport(Location to) {
        // Bukkit's teleport first fires PlayerTeleportEvent and may return false; this stub fires
        // no event and always returns true.
        location = to.clone();
        fallDistance = 0;
        Server.print("[teleport " + name + "] " + to.getX() + " " + to.getY() + " " + to.getZ());
        Bukkit.getServer().send(this, new WrapperPlayServerPlayerPositionAndLook());
        return true;
    }

    public void kick(Component message) {
        Server.print("[kick " + name + "] " + Server.oneLine(Server.plain(message)));
        Bukkit.getServer().disconnect(this);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        // Bukkit also fires PlayerGameModeChangeEvent and updates the client; this stub only
        // stores the mode.
        this.gameMode = mode;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean value) {
        // Bukkit throws IllegalArgumentException when flying is turned on while flight is not
        // allowed; this stub has no such check.
        this.flying = value;
    }

    public boolean isGliding() {
        return gliding;
    }

    public void setGliding(boolean value) {
        this.gliding = value;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean value) {
        this.sprinting = value;
    }

    /** As in the game: sprinting with the eyes under water. */
    public boolean isSwimming() {
        // Bukkit reports the game's own swimming state; this stub works it out from sprinting and
        // the block at eye height, 1.62 above the feet.
        Material eyes = new Location(getWorld(), location.getX(), location.getY() + EYE_HEIGHT, location.getZ())
                .getBlock().getType();
        return sprinting && eyes == Material.WATER;
    }

    public boolean isInsideVehicle() {
        return insideVehicle;
    }

    public void setInsideVehicle(boolean value) {
        this.insideVehicle = value;
    }

    /** True while the player uses an item (eats, drinks, blocks). */
    public boolean isHandRaised() {
        return handRaised;
    }

    public void setHandRaised(boolean value) {
        this.handRaised = value;
    }

    public void openInventory(Inventory inv) {
        // Bukkit's openInventory fires InventoryOpenEvent and returns a view; this stub fires no
        // event and only records the inventory.
        openInventory = inv;
        openShown = false;
    }

    public void closeInventory() {
        if (openInventory == null) return;
        // No InventoryCloseEvent is fired here, unlike Bukkit.
        openInventory = null;
        Server.print("[closed " + name + "]");
    }

    /** The inventory this player has open, or null. */
    public Inventory getOpenMenu() {
        return openInventory;
    }

    /** Lines to print for the open inventory: all of it once opened, then again after a change. */
    public List<String> menuLines() {
        Inventory inv = openInventory;
        if (inv == null) return List.of();
        List<String> lines = inv.render(name, !openShown);
        openShown = true;
        return lines;
    }

    public boolean isClientOnGround() {
        return clientOnGround;
    }

    public void setLag(long millis) {
        this.lagMillis = millis;
    }

    /** The stand-in client: it answers every ping with a pong after its lag. */
    public void clientReceive(PacketWrapper<?> packet) {
        if (packet instanceof WrapperPlayServerPing ping) {
            Bukkit.getServer().queuePong(this, ping.getId(), lagMillis);
        }
    }

    /**
     * The server's side of a movement packet, after the listeners ran: the player is moved there,
     * and fall damage is dealt from the client's onGround flag as the game does.
     */
    public void moveFromClient(WrapperPlayClientPlayerFlying move) {
        com.evbetia.anticheat.libs.pe.api.protocol.world.Location to = move.getLocation();
        double x = location.getX(), y = location.getY(), z = location.getZ();
        float yaw = location.getYaw(), pitch = location.getPitch();
        if (move.hasPositionChanged()) {
            if (!move.isOnGround() && to.getY() < y) fallDistance += y - to.getY();
            x = to.getX();
            y = to.getY();
            z = to.getZ();
        }
        if (move.hasRotationChanged()) {
            yaw = to.getYaw();
            pitch = to.getPitch();
        }
        location = new Location(getWorld(), x, y, z, yaw, pitch);
        clientOnGround = move.isOnGround();
        if (move.isOnGround()) {
            if (fallDistance > 3) {
                EntityDamageEvent event = new EntityDamageEvent(this, EntityDamageEvent.DamageCause.FALL, fallDistance - 3);
                Bukkit.getServer().getPluginManager().callEvent(event);
                if (!event.isCancelled()) Server.print("[damage " + name + "] fall " + String.format("%.1f", event.getDamage()));
            }
            fallDistance = 0;
        }
    }
}
