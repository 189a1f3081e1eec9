/*
 * Callers get a Channel by key from the singleton, observe it with a lifecycle owner and post
 * values from any thread. Both post and observe move to the main thread, where each Binding
 * filters delivery by its owner's state and removes itself on ON_DESTROY. The channel map is the
 * only state shared across threads, and it is guarded by the lock on with.
 */
package com.zennerel.extension.common.events;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Event bus keyed by name. Each key has one channel, whichever form of with() asks for it.
 * Values are delivered on the main thread to observers whose owner is at least STARTED, and an
 * observer is dropped when its owner reaches DESTROYED. Events are not sticky: an observer only
 * sees values posted after it was added.
 */
public final class HgEventBus {

    private static final HgEventBus INSTANCE = new HgEventBus();

    /**
     * Entries are created on first use and never removed, so a key keeps its channel and observers
     * for the life of the process.
     */
    private final Map<String, Channel<Object>> channels = new HashMap<>();

    private HgEventBus() {
    }

    public static HgEventBus get() {
        return INSTANCE;
    }

    public synchronized Channel<Object> with(String key) {
        Channel<Object> channel = channels.get(key);
        if (channel == null) {
            channel = new Channel<>();
            channels.put(key, channel);
        }
        return channel;
    }

    /**
     * Same channel as with(key); the class only types the result.
     */
    @SuppressWarnings("unchecked")
    public <T> Channel<T> with(String key, Class<T> type) {
        return (Channel<T>) with(key);
    }

    /**
     * Called with each value posted to a channel.
     */
    public interface EventObserver<T> {
        void onChanged(T value);
    }

    /**
     * One named channel. Its observer list is only touched on the main thread.
     */
    public static class Channel<T> {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<Binding> bindings = new ArrayList<>();

        /**
         * Safe from any thread; null is a valid value.
         */
        public void post(final T value) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Iterates a copy so an observer may add or remove bindings while being
                    // called, for example by destroying its owner.
                    for (Binding binding : new ArrayList<>(bindings)) {
                        // The contains check skips a binding removed earlier in the same delivery;
                        // inactive ones simply miss the value, which is not kept.
                        if (bindings.contains(binding) && binding.isActive()) {
                            binding.observer.onChanged(value);
                        }
                    }
                }
            });
        }

        public void observe(final LifecycleOwner owner, final EventObserver<T> observer) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    // An owner that is already destroyed would never send ON_DESTROY, so its
                    // binding would never be removed.
                    if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        return;
                    }
                    Binding binding = new Binding(owner, observer);
                    // The same observer added twice gets two bindings and is called twice per
                    // value.
                    bindings.add(binding);
                    owner.getLifecycle().addObserver(binding);
                }
            });
        }

        private void runOnMain(Runnable runnable) {
            // On the main thread the work runs at once, so a post made from there is delivered
            // before post returns.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                mainHandler.post(runnable);
            }
        }

        private class Binding implements LifecycleEventObserver {
            final LifecycleOwner owner;
            final EventObserver<T> observer;

            Binding(LifecycleOwner owner, EventObserver<T> observer) {
                this.owner = owner;
                this.observer = observer;
            }

            boolean isActive() {
                return owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
            }

            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    bindings.remove(this);
                    owner.getLifecycle().removeObserver(this);
                }
            }
        }
    }
}
