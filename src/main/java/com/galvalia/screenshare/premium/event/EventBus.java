/*
 * Process-wide singleton that passes each posted download event to every registered listener, in
 * registration order, on the posting thread.
 */
package com.galvalia.screenshare.premium.event;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the download events to the registered listeners. Posts come from the download threads.
 */
public class EventBus {
    private static final EventBus instance = new EventBus();

    /**
     * Copy-on-write, so a post walks a snapshot, and register or unregister during a post, even
     * from a listener or another thread, neither throws nor changes that post's receivers.
     */
    private final CopyOnWriteArrayList<DownloadEventListener> listeners = new CopyOnWriteArrayList<DownloadEventListener>();

    public static EventBus getInstance() {
        return instance;
    }

    public void register(DownloadEventListener listener) {
        // A listener registered twice still gets each event only once.
        listeners.addIfAbsent(listener);
    }

    public void unregister(DownloadEventListener listener) {
        listeners.remove(listener);
    }

    public void post(String event, Object data) {
        for (DownloadEventListener listener : listeners) {
            // Listeners run on the download thread that posted, not on the UI thread.
            listener.onDownloadEvent(event, data);
        }
    }
}
