package com.seldenix.ssp.ad.observer;

import com.seldenix.ssp.ad.oaidgithub.ykrank.androidlifecycle.event.ActivityEvent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 将宿主的生命周期事件分发给对应事件的监听者
 */
public class LifecycleSubject {
    public Map<ActivityEvent, Set<LifecycleListener>> listeners = new EnumMap<>(ActivityEvent.class);

    public void onStart() {
        dispatch(ActivityEvent.START);
    }

    public void onResume() {
        dispatch(ActivityEvent.RESUME);
    }

    public void onPause() {
        dispatch(ActivityEvent.PAUSE);
    }

    public void onStop() {
        dispatch(ActivityEvent.STOP);
    }

    public void onDestroy() {
        dispatch(ActivityEvent.DESTROY);
        synchronized (this) {
            listeners.clear();
        }
    }

    private void dispatch(ActivityEvent event) {
        List<LifecycleListener> snapshot;
        synchronized (this) {
            Set<LifecycleListener> set = listeners.get(event);
            if (set == null) {
                return;
            }
            snapshot = new ArrayList<>(set);
        }
        for (LifecycleListener listener : snapshot) {
            listener.onEvent();
        }
    }
}
