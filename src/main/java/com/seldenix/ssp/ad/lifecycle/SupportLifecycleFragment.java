/*
 * Does the same forwarding as the platform fragment variant, but for the AndroidX Fragment.
 * Lifecycle callbacks go to subject, except the start and resume events that the initial state
 * already covers. That filtering lasts until the first onResume sets initialized.
 */
package com.seldenix.ssp.ad.lifecycle;

import androidx.fragment.app.Fragment;

import com.seldenix.ssp.ad.observer.LifecycleSubject;
import com.seldenix.ssp.ad.oaidgithub.ykrank.androidlifecycle.event.InitSate;

public class SupportLifecycleFragment extends Fragment {

    public LifecycleSubject subject;
    public ListenerRegistry registry;
    public InitSate state = InitSate.CREATED;
    public boolean initialized = false;



    @Override
    public void onStart() {
        super.onStart();
        // the first onStart is not forwarded when the initial state is already STARTED or RESUMED
        if (!initialized) {
            // Leaves initialized false, so the first onResume also takes the first-call path and
            // is dropped.
            if (state == InitSate.RESUMED) {
                // we should not start again.
                return;
            } else if (state == InitSate.STARTED) {
                initialized = true;
                return;
            } else {
                initialized = true;
            }
        }
        if (subject != null) {
            subject.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (subject != null) {
            subject.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: with state STARTED, onStart already set initialized, so this first onResume is
        // forwarded. With RESUMED, it is dropped and initialized is set here.
        if (!initialized) {
            if (state == InitSate.RESUMED) {
                // we should not resume again.
                initialized = true;
                return;
            } else {
                initialized = true;
            }
        }
        // send onResume() event after super.onResume()
        if (subject != null) {
            subject.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (subject != null) {
            subject.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subject != null) {
            subject.onDestroy();
            // Releases the subject after forwarding destroy, so any later callback finds null and
            // forwards nothing.
            subject = null;
        }
    }

}
