package com.seldenix.ssp.ad.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.seldenix.ssp.ad.oaidgithub.ykrank.androidlifecycle.event.ActivityEvent;
import com.seldenix.ssp.ad.oaidgithub.ykrank.androidlifecycle.event.InitSate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleFragmentTest {
    private final List<String> events = new ArrayList<>();

    /**
     * One listener per event, each logging its name, so the log shows exactly which events were
     * dispatched and in what order.
     */
    private ListenerRegistry registry() {
        ListenerRegistry registry = new ListenerRegistry();
        for (ActivityEvent event : ActivityEvent.values()) {
            registry.addListener(event, () -> events.add(event.name()));
        }
        return registry;
    }

    @Test
    public void listenersHearEveryEventOfTheHostActivity() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).create();
        ListenerRegistry registry = registry();
        LifecycleFragment fragment = new LifecycleFragment();
        fragment.registry = registry;
        fragment.subject = registry.dispatcher;
        // commitNow attaches the fragment at once while the host is only created, so every event
        // from START on reaches it.
        host.get().getFragmentManager().beginTransaction().add(fragment, "lifecycle").commitNow();

        host.start().resume().pause().stop().destroy();

        assertEquals("[START, RESUME, PAUSE, STOP, DESTROY]", events.toString());
        // After DESTROY the dispatcher drops all its listeners.
        assertTrue(registry.dispatcher.listeners.isEmpty());
    }

    @Test
    public void theFirstStartAndResumeAreSkippedWhenTheHostHadPassedThem() {
        ActivityController<FragmentActivity> resumed = Robolectric.buildActivity(FragmentActivity.class).setup();
        ListenerRegistry registry = registry();
        SupportLifecycleFragment support = new SupportLifecycleFragment();
        support.subject = registry.dispatcher;
        // RESUMED tells the fragment the host had already started and resumed. Those two events
        // are not replayed on attach, but later ones pass through.
        support.state = InitSate.RESUMED;
        resumed.get().getSupportFragmentManager().beginTransaction().add(support, "lifecycle").commitNow();
        resumed.pause().stop().start().resume();
        assertEquals("[PAUSE, STOP, START, RESUME]", events.toString());

        events.clear();
        ActivityController<Activity> started = Robolectric.buildActivity(Activity.class).create().start();
        LifecycleFragment fragment = new LifecycleFragment();
        // A fresh registry, so listeners of the first fragment play no part here.
        fragment.subject = registry().dispatcher;
        // STARTED skips only the start, so resuming still reports RESUME.
        fragment.state = InitSate.STARTED;
        started.get().getFragmentManager().beginTransaction().add(fragment, "lifecycle").commitNow();
        started.resume();
        assertEquals("[RESUME]", events.toString());
    }
}
