package com.evbetia.anticheat.command.gui;

import com.evbetia.anticheat.AntiCheatPlugin;
import com.evbetia.anticheat.config.DetectionConfig;
import com.evbetia.anticheat.config.SettingsSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The settings menu, rendered generically from SettingsSchema: home (categories), a category (its
 * sections), a section's editor. Every change goes through DetectionConfig's setters, so it is
 * saved and in force at once, and the page is redrawn with the new value.
 */
public class SettingsGui {

    /** The actions Check.fail tells apart, in the order a click cycles through them. */
    private static final List<String> ACTIONS = List.of("alert", "setback", "flag");

    private static final int BACK_SMALL = 22;
    private static final int BACK_LARGE = 49;

    private final AntiCheatPlugin plugin;
    /** Players typing a new value for a text field in chat, and that field. */
    private final Map<UUID, SettingsSchema.TextField> editing = new ConcurrentHashMap<>();

    public SettingsGui(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    public void openHome(Player player) {
        SettingsHolder holder = new SettingsHolder();
        Inventory inv = create(holder, 27, "Talon Settings");
        int slot = 10;
        for (SettingsSchema.Category c : SettingsSchema.CATEGORIES) {
            inv.setItem(slot, item(c.icon(), c.name(), List.of(c.blurb())));
            holder.bind(slot, (p, click) -> openCategory(p, c.name()));
            slot += 2;
        }
        player.openInventory(inv);
    }

    void openCategory(Player player, String category) {
        SettingsHolder holder = new SettingsHolder();
        Inventory inv = create(holder, 27, "Talon Settings: " + category);
        List<SettingsSchema.Section> sections = SettingsSchema.inCategory(category);
        for (int slot = 0; slot < sections.size(); slot++) {
            SettingsSchema.Section s = sections.get(slot);
            if (SettingsSchema.isPremium(s.key())) {
                inv.setItem(slot, item("BARRIER", s.title(), List.of(s.description(), "Locked: premium edition")));
                continue;
            }
            boolean configurable = SettingsSchema.isConfigurable(s);
            inv.setItem(slot, item(s.icon(), s.title(), List.of(s.description(),
                    "Enabled: " + (cfg().isEnabled(s.key()) ? "yes" : "no"),
                    configurable ? "Click to configure" : "Nothing to configure")));
            if (configurable) holder.bind(slot, (p, click) -> openSection(p, s));
        }
        inv.setItem(BACK_SMALL, item("ARROW", "Back", List.of()));
        holder.bind(BACK_SMALL, (p, click) -> openHome(p));
        player.openInventory(inv);
    }

    void openSection(Player player, SettingsSchema.Section s) {
        DetectionConfig cfg = cfg();
        String key = s.key();
        SettingsHolder holder = new SettingsHolder();
        Inventory inv = create(holder, 54, "Talon Settings: " + s.title());

        toggle(inv, holder, 4, s, "enabled", "Enabled");

        int slot = 9;
        for (SettingsSchema.Numeric n : s.numerics()) {
            inv.setItem(slot, item("PAPER", n.label(), List.of(
                    "Value: " + format(n, cfg.getDouble(key, n.key(), n.min())),
                    "Left/right click: +/- " + format(n, n.step()),
                    "Shift click: +/- " + format(n, n.bigStep()),
                    "Range: " + format(n, n.min()) + " to " + format(n, n.max()))));
            holder.bind(slot++, (p, click) -> {
                double value = adjust(n, cfg.getDouble(key, n.key(), n.min()), click);
                if (n.integer()) cfg.setInt(key, n.key(), (int) value);
                else cfg.setDouble(key, n.key(), value);
                openSection(p, s);
            });
        }
        for (String b : s.booleans()) toggle(inv, holder, slot++, s, b, b);
        if (SettingsSchema.hasAction(s)) {
            inv.setItem(slot, item("ANVIL", "Action: " + cfg.getString(key, "action", "alert"), List.of(
                    "alert: log only", "setback: teleport back", "flag: set back and count toward punishment",
                    "Click to change")));
            holder.bind(slot++, (p, click) -> {
                cfg.setString(key, "action", nextAction(cfg.getString(key, "action", "alert")));
                openSection(p, s);
            });
        }
        for (SettingsSchema.TextField t : SettingsSchema.textsIn(key)) {
            inv.setItem(slot, item("NAME_TAG", t.label(), List.of(cfg.getString(key, t.key(), ""), "Click to edit in chat")));
            holder.bind(slot++, (p, click) -> {
                editing.put(p.getUniqueId(), t);
                p.closeInventory();
                p.sendMessage(Component.text("Type the new " + t.label() + " in chat, or 'cancel' to keep it.",
                        NamedTextColor.GRAY));
            });
        }

        inv.setItem(BACK_LARGE, item("ARROW", "Back", List.of()));
        holder.bind(BACK_LARGE, (p, click) -> openCategory(p, s.category()));
        player.openInventory(inv);
    }

    /** A boolean setting of the section (true when unset, as isEnabled reads "enabled"), flipped by a click. */
    private void toggle(Inventory inv, SettingsHolder holder, int slot, SettingsSchema.Section s, String bool, String label) {
        DetectionConfig cfg = cfg();
        boolean value = cfg.getBoolean(s.key(), bool, true);
        inv.setItem(slot, item(value ? "LIME_DYE" : "GRAY_DYE", label + ": " + value, List.of("Click to toggle")));
        holder.bind(slot, (p, click) -> {
            cfg.setBoolean(s.key(), bool, !cfg.getBoolean(s.key(), bool, true));
            openSection(p, s);
        });
    }

    /**
     * Takes a chat line as the new value of the text field the player is editing. Returns false
     * when the player is not editing one, so the line is ordinary chat.
     */
    public boolean handleChat(Player player, String text) {
        SettingsSchema.TextField field = editing.remove(player.getUniqueId());
        if (field == null) return false;
        // Settings and inventories are changed on the main thread; chat may arrive off it.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (text.equalsIgnoreCase("cancel")) {
                player.sendMessage(Component.text(field.label() + " kept.", NamedTextColor.GRAY));
            } else {
                cfg().setString(field.sectionKey(), field.key(), text);
                player.sendMessage(Component.text(field.label() + " saved.", NamedTextColor.GRAY));
            }
            openSection(player, SettingsSchema.byKey(field.sectionKey()));
        });
        return true;
    }

    /**
     * Left/right raise/lower by step, with shift by bigStep; kept inside min..max, and whole for
     * integer settings.
     */
    static double adjust(SettingsSchema.Numeric n, double value, ClickType click) {
        double delta = click.isShiftClick() ? n.bigStep() : n.step();
        double next = value + (click.isRightClick() ? -delta : delta);
        // Rounded so repeated decimal steps do not drift (0.1 + 0.05 giving 0.15000000000000002).
        next = n.integer() ? Math.round(next) : Math.round(next * 1e6) / 1e6;
        return Math.max(n.min(), Math.min(n.max(), next));
    }

    /** The next action after the given one; an unknown action starts the cycle again. */
    static String nextAction(String current) {
        int i = ACTIONS.indexOf(current.toLowerCase(Locale.ROOT));
        return ACTIONS.get((i + 1) % ACTIONS.size());
    }

    private static String format(SettingsSchema.Numeric n, double v) {
        return n.integer() ? String.valueOf((long) v) : String.valueOf(v);
    }

    private DetectionConfig cfg() {
        return plugin.getDetectionConfig();
    }

    private static Inventory create(SettingsHolder holder, int size, String title) {
        Inventory inv = Bukkit.createInventory(holder, size, Component.text(title, NamedTextColor.DARK_RED));
        holder.setInventory(inv);
        return inv;
    }

    private static ItemStack item(String material, String name, List<String> lore) {
        ItemStack stack = new ItemStack(Material.valueOf(material));
        ItemMeta meta = stack.getItemMeta();
        meta.displayName(Component.text(name, NamedTextColor.YELLOW));
        List<Component> lines = new ArrayList<>();
        for (String line : lore) lines.add(Component.text(line, NamedTextColor.GRAY));
        meta.lore(lines);
        stack.setItemMeta(meta);
        return stack;
    }
}
