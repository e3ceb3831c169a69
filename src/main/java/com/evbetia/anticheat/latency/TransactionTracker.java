package com.evbetia.anticheat.latency;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One player's transactions in flight: the id and send time of each ping not yet answered by its
 * pong.
 */
public class TransactionTracker {

    /** Ids start at 1, so they never equal the -1 that PlayerData uses for "none pending". */
    private final AtomicInteger lastId = new AtomicInteger();
    private final Map<Integer, Long> sentMillis = new ConcurrentHashMap<>();

    /** Records a ping sent now and returns its id. */
    public int register(long now) {
        int id = lastId.incrementAndGet();
        sentMillis.put(id, now);
        return id;
    }

    /** Forgets the ping and returns its send time, or -1 for an id this tracker never sent. */
    public long confirm(int id) {
        Long sent = sentMillis.remove(id);
        return sent != null ? sent : -1L;
    }
}
