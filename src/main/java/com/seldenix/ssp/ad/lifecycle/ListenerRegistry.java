/*
 * Registers lifecycle listeners on its own LifecycleSubject, grouped by activity event.
 */
package com.seldenix.ssp.ad.lifecycle;

import androidx.collection.ArraySet;

import com.seldenix.ssp.ad.observer.LifecycleListener;
import com.seldenix.ssp.ad.observer.LifecycleSubject;
import com.seldenix.ssp.ad.oaidgithub.ykrank.androidlifecycle.event.ActivityEvent;

import java.util.Set;

public class ListenerRegistry {
    public final LifecycleSubject dispatcher = new LifecycleSubject();

    /**
     * Creates the per-event set on first use while holding the subject's monitor. The set ignores
     * a listener that is already registered for that event. Returns this so that calls can be
     * chained.
     */
    public ListenerRegistry addListener(ActivityEvent event, LifecycleListener listener) {
        LifecycleSubject subject = dispatcher;
        synchronized (subject) {
            Set<LifecycleListener> listeners = subject.listeners.get(event);
            if (listeners == null) {
                listeners = new ArraySet<>();
                subject.listeners.put(event, listeners);
            }
            listeners.add(listener);
            return this;
        }
    }
}
