package com.evbetia.anticheat;

import com.evbetia.anticheat.alert.AlertManager;
import com.evbetia.anticheat.check.impl.movement.NoFallTracker;
import com.evbetia.anticheat.command.AntiCheatCommand;
import com.evbetia.anticheat.command.gui.SettingsGui;
import com.evbetia.anticheat.command.gui.SettingsGuiListener;
import com.evbetia.anticheat.config.DetectionConfig;
import com.evbetia.anticheat.evidence.ConsoleLogBuffer;
import com.evbetia.anticheat.evidence.EvidenceLogger;
import com.evbetia.anticheat.latency.TransactionManager;
import com.evbetia.anticheat.libs.pe.api.PacketEvents;
import com.evbetia.anticheat.libs.pe.impl.factory.spigot.SpigotPacketEventsBuilder;
import com.evbetia.anticheat.listener.BanScreenListener;
import com.evbetia.anticheat.listener.NoFallListener;
import com.evbetia.anticheat.listener.StateListener;
import com.evbetia.anticheat.packet.PacketListenerImpl;
import com.evbetia.anticheat.persistence.PersistenceManager;
import com.evbetia.anticheat.player.PlayerData;
import com.evbetia.anticheat.player.PlayerDataManager;
import com.evbetia.anticheat.premium.PremiumModule;
import com.evbetia.anticheat.punishment.PunishmentManager;
import com.evbetia.anticheat.setback.SetbackManager;
import com.evbetia.anticheat.world.EntityTracker;
import com.evbetia.anticheat.world.GroundSampler;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** Entry point for Talon AntiCheat. */
public final class AntiCheatPlugin extends JavaPlugin {

    /**
     * Assigned in onLoad, so getInstance returns null before that; Check.fail relies on it being
     * set.
     */
    private static AntiCheatPlugin instance;

    private DetectionConfig detectionConfig;

    private ConsoleLogBuffer consoleLogBuffer;
    private EvidenceLogger evidenceLogger;

    private PremiumModule premiumModule; // null unless the premium module is present

    /**
     * Volatile so a thread calling getServerTps sees the latest value written by the one-second
     * timer.
     */
    private volatile double serverTps = 20.0;

    private static final long STATE_BACKSTOP_TICKS = 20L; // 1s
    private static final long PERSIST_SAVE_TICKS = 2400L; // 2 min

    @Override
    public void onLoad() {
        instance = this;
        // PacketEvents needs its API set and load() called here in onLoad; init() follows later in
        // onEnable.
        PacketEvents.setAPI(SpigotPacketEventsBuilder.build(this));
        // PacketEvents update check disabled.
        PacketEvents.getAPI().getSettings().checkForUpdates(false);
        PacketEvents.getAPI().load();
    }

    @Override
    public void onEnable() {
        // Config first; the managers read from it
        this.detectionConfig = new DetectionConfig(this);

        // Evidence capture buffer — installed before the managers are created
        int consoleLines = detectionConfig.getInt("Evidence", "consoleLines", 100);
        // Paired with uninstall() in onDisable.
        this.consoleLogBuffer = ConsoleLogBuffer.install(consoleLines);
        this.evidenceLogger = new EvidenceLogger(this, consoleLogBuffer);

        // Managers
        this.persistenceManager = new PersistenceManager(this);
        // Each constructor receives this; a getter for a manager assigned further down still
        // returns null at that point, so keep this order if constructors look each other up.
        this.playerDataManager = new PlayerDataManager(this);
        this.alertManager = new AlertManager(this);
        this.punishmentManager = new PunishmentManager(this);
        this.setbackManager = new SetbackManager(this);
        this.transactionManager = new TransactionManager(this);
        this.settingsGui = new SettingsGui(this);

        // Optional paid module — loaded by reflection so the free jar never references premium classes.
        loadPremiumModule();

        // Listeners
        StateListener stateListener = new StateListener(this);
        // PlayerDataManager is itself the listener that maintains the data looked up below.
        getServer().getPluginManager().registerEvents(playerDataManager, this);
        getServer().getPluginManager().registerEvents(stateListener, this);
        // Settings GUI clicks
        getServer().getPluginManager().registerEvents(new SettingsGuiListener(this), this);
        // Ban screen
        getServer().getPluginManager().registerEvents(
                new BanScreenListener(this), this);
        // NoFall
        getServer().getPluginManager().registerEvents(
                new NoFallListener(this), this);

        // Every second: sample TPS, resync each player's state snapshot and send a transaction.
        getServer().getScheduler().runTaskTimer(this, () -> {
            // Track server TPS, capped at 20; getTPS() may be null or empty.
            double[] tpsArr = getServer().getTPS();
            if (tpsArr != null && tpsArr.length > 0) {
                // A reading above 20, e.g. 20.3, is stored as 20.0.
                serverTps = Math.min(20.0, tpsArr[0]);
            }
            // Players with no PlayerData yet are skipped until a later run.
            for (Player p : getServer().getOnlinePlayers()) {
                PlayerData data = playerDataManager.get(p);
                if (data != null) {
                    stateListener.resyncSnapshot(p, data);
                    transactionManager.sendTransaction(p, data);
                }
            }
        }, STATE_BACKSTOP_TICKS, STATE_BACKSTOP_TICKS);

        // Ground sampling every Ground.sampleEveryTicks ticks (at least 1).
        long groundTicks = Math.max(1, detectionConfig.getInt("Ground", "sampleEveryTicks", 1));
        // The interval is read once at enable; the enabled flag below is re-read on every run, so
        // toggling it needs no restart.
        getServer().getScheduler().runTaskTimer(this, () -> {
            // Ground.enabled=false stops both the sampling and the NoFall tracking.
            if (!detectionConfig.getBoolean("Ground", "enabled", true)) return;
            for (Player p : getServer().getOnlinePlayers()) {
                PlayerData data = playerDataManager.get(p);
                if (data != null) {
                    GroundSampler.sample(p, data);
                    NoFallTracker.track(p, data, this);
                }
            }
        }, groundTicks, groundTicks);

        // Entity tracker for reach checks — updated every tick while Reach is enabled
        getServer().getScheduler().runTaskTimer(this, () -> {
            // Re-read every tick, so disabling Reach stops updates at once and enabling it resumes
            // them.
            if (detectionConfig.getBoolean("Reach", "enabled", true)) {
                entityTracker.update();
            }
        }, 1L, 1L);

        // Periodic persistence save
        getServer().getScheduler().runTaskTimer(this, persistenceManager::saveAll, PERSIST_SAVE_TICKS, PERSIST_SAVE_TICKS);

        // /talon command
        if (getCommand("talon") != null) {
            // The command is only wired when plugin.yml declares it; otherwise getCommand returns
            // null.
            AntiCheatCommand talonCmd =
                    new AntiCheatCommand(this);
            getCommand("talon").setExecutor(talonCmd);
            getCommand("talon").setTabCompleter(talonCmd);
        }

        // PacketEvents
        PacketEvents.getAPI().getEventManager()
                .registerListener(new PacketListenerImpl(this));
        // Runs after the packet listener is registered and after load() from onLoad.
        PacketEvents.getAPI().init();

        // Logs the module's own status text instead of the free-edition label.
        String edition = (premiumModule != null) ? premiumModule.status() : "Free edition";
        getLogger().info("Talon AntiCheat enabled (Paper 26.1, PacketEvents) — " + edition + ".");
    }

    /**
     * Reflect-loads the optional paid PremiumModule. Absent → free edition, no error. Reflection
     * keeps the open-source jar free of any premium class or API reference.
     */
    private void loadPremiumModule() {
        try {
            Class<?> impl = Class.forName("com.evbetia.anticheat.premium.impl.PremiumModuleImpl");
            this.premiumModule = (PremiumModule) impl
                    .getConstructor(AntiCheatPlugin.class).newInstance(this);
        } catch (ClassNotFoundException notPremium) {
            // Expected for the open-source edition — silent, fully functional.
            this.premiumModule = null;
        } catch (Exception e) {
            // Any other failure, such as a throwing constructor or a class that is not a
            // PremiumModule, logs a warning and leaves the plugin running as free.
            this.premiumModule = null;
            getLogger().warning("Premium module failed to load; running free: " + e.getMessage());
        }
    }

    @Override
    public void onDisable() {
        // Save before shutdown
        if (persistenceManager != null) {
            // Fields may still be null here if onEnable failed before assigning them.
            persistenceManager.saveAll();
        }

        if (PacketEvents.getAPI() != null) {
            PacketEvents.getAPI().terminate();
        }
        if (consoleLogBuffer != null) consoleLogBuffer.uninstall();
        getLogger().info("Talon AntiCheat disabled.");
    }

    public static AntiCheatPlugin getInstance() {
        return instance;
    }

    private PersistenceManager persistenceManager;
    private PlayerDataManager playerDataManager;
    private AlertManager alertManager;
    private PunishmentManager punishmentManager;

    public PersistenceManager getPersistenceManager() {
        return persistenceManager;
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }
    private SetbackManager setbackManager;
    private TransactionManager transactionManager;
    /**
     * Built with the plugin object rather than in onEnable, so this getter never returns null,
     * unlike the managers.
     */
    private final EntityTracker entityTracker = new EntityTracker();
    private SettingsGui settingsGui;

    /** Detection configuration. */
    public DetectionConfig getDetectionConfig() {
        return detectionConfig;
    }

    public AlertManager getAlertManager() {
        return alertManager;
    }

    public PunishmentManager getPunishmentManager() {
        return punishmentManager;
    }

    public SetbackManager getSetbackManager() {
        return setbackManager;
    }

    public TransactionManager getTransactionManager() {
        return transactionManager;
    }

    /** Entity tracker used for reach checking. */
    public EntityTracker getEntityTracker() {
        return entityTracker;
    }

    public SettingsGui getSettingsGui() {
        return settingsGui;
    }

    public EvidenceLogger getEvidenceLogger() {
        return evidenceLogger;
    }

    /** The paid module, or null when running the free edition. */
    public PremiumModule getPremiumModule() {
        return premiumModule;
    }

    /** Server TPS, sampled every second. Stays 20.0 when unavailable or before the first sample. */
    public double getServerTps() {
        return serverTps;
    }
}
