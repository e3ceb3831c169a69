package com.evbetia.anticheat.evidence;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * A Log4j2 appender that keeps a rolling in-memory tail of recent console output
 * (every log line, since it's attached to the root logger).
 * When a ban fires, {@link EvidenceLogger} filters this buffer for the target
 * player and writes a report file.
 */
public final class ConsoleLogBuffer extends AbstractAppender {

    /**
     * Guarded by synchronizing on itself, because append runs on whichever thread logs while
     * snapshot is called from others.
     */
    private final Deque<String> lines = new ArrayDeque<>();
    private final int capacity;

    private ConsoleLogBuffer(String name, int capacity) {
        super(name, null, PatternLayout.createDefaultLayout(), false, Property.EMPTY_ARRAY);
        // A capacity below 1 is raised to 1 (for example 0 becomes 1), so the newest line is
        // always kept.
        this.capacity = Math.max(1, capacity);
    }

    @Override
    public void append(LogEvent event) {
        // Keeps only the level and the formatted message, with no timestamp or logger name.
        String line = "[" + event.getLevel() + "] " + event.getMessage().getFormattedMessage();
        synchronized (lines) {
            lines.addLast(line);
            // Evicts the oldest lines first, so the size never exceeds capacity.
            while (lines.size() > capacity) {
                lines.pollFirst();
            }
        }
    }

    public List<String> snapshot() {
        synchronized (lines) {
            // Returns a copy so callers can iterate without holding the lock.
            return new ArrayList<>(lines);
        }
    }

    /** Creates, starts, and attaches the appender to the root logger. */
    public static ConsoleLogBuffer install(int capacity) {
        ConsoleLogBuffer appender = new ConsoleLogBuffer("AntiCheatConsoleBuffer", capacity);
        // Started before attaching, so it is ready as soon as the root logger routes events to it.
        appender.start();
        ((Logger) LogManager.getRootLogger()).addAppender(appender);
        return appender;
    }

    /** Detaches and stops the appender. */
    public void uninstall() {
        try {
            ((Logger) LogManager.getRootLogger()).removeAppender(this);
        } catch (Exception ignored) {
            // best-effort cleanup
        }
        // Runs even if detaching threw.
        stop();
    }
}
