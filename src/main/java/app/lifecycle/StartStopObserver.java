/*
 * Links a VideoProfileBuilder to a lifecycle. The builder is the observer's only state, and events
 * other than ON_START and ON_STOP, such as ON_RESUME or ON_DESTROY, leave the builder's started
 * flag as it was.
 */
package app.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

// Keeps the owner's started flag in step with the lifecycle's start and stop events
public final class StartStopObserver implements LifecycleEventObserver {
    /**
     * owner must be non-null, or onStateChanged throws NullPointerException when it sets the flag.
     */
    public StartStopObserver(VideoProfileBuilder owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        VideoProfileBuilder builder = this.owner;
        if (event == Lifecycle.Event.ON_START) {
            builder.started = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            builder.started = false;
        }

    }

    public final VideoProfileBuilder owner;
}
