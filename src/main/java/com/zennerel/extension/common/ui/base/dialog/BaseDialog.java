/*
 * Base for dialogs that build their content from a layout resource and take one of four window
 * shapes: full screen, a bottom or side panel, a top banner, or a centred box. The constructor
 * fixes the activity, the DialogType and a main-thread Handler. onCreate inflates the layout,
 * sizes the window for the type, and then hands over to the subclass through initView and
 * initData. The nested DialogLifecycle is driven from the constructor, onStart and onStop, so
 * observers added through getLifecycle see create, resume and finally destroy. runOnUiThread and
 * showToast post through the same Handler that onStop clears.
 */
package com.zennerel.extension.common.ui.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycling;

import com.zennerel.extension.common.models.DialogType;
import com.zennerel.extension.common.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the SDK dialogs. The constructor only stores state; the first show() inflates
 * initLayoutId() into rootView, sets up the window for the DialogType, then runs initView() and
 * initData(). So setters called between new and show() are seen by initData.
 * <p>
 * The dialog is a LifecycleOwner: CREATED after construction, RESUMED while shown, DESTROYED once
 * dismissed.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener, LifecycleOwner {

    protected static final int VISIBLE = View.VISIBLE;
    protected static final int GONE = View.GONE;

    /**
     * Used for inflation and resource lookups instead of the dialog's own context, so layouts take
     * the activity's theme.
     */
    protected Activity mActivity;
    protected View rootView;
    /**
     * Bound to the main looper and owned by this dialog alone, so onStop can drop every pending
     * post of this dialog without touching others.
     */
    protected Handler mainHandler;

    /**
     * Null for the default centred account panel.
     */
    private final DialogType dialogType;
    /**
     * Created with this before the constructor body runs; it stays INITIALIZED until the
     * constructor moves it to CREATED.
     */
    private final DialogLifecycle lifecycle = new DialogLifecycle(this);

    public BaseDialog(Activity activity) {
        this(activity, null);
    }

    public BaseDialog(Activity activity, DialogType dialogType) {
        super(activity);
        this.mActivity = activity;
        this.dialogType = dialogType;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Every dialog closes through its own buttons, not the back key.
        setCancelable(false);
        // No observer exists yet, since subclasses can only add observers after this constructor
        // returns; addObserver catches later observers up from CREATED.
        lifecycle.moveTo(Lifecycle.State.CREATED);
    }

    /**
     * The layout resource inflated in onCreate, typically obtained from loadLayout; a 0 from an
     * unknown name makes the inflation throw.
     */
    protected abstract int initLayoutId();

    /**
     * Called once from onCreate after rootView is set and the window is configured, so views can
     * be looked up on rootView here.
     */
    protected abstract void initView();

    /**
     * Called right after initView, so the views found there are ready to be filled.
     */
    protected abstract void initData();

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, because Android rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated against a temporary parent so that the root keeps the size its layout gives it.
        // Centred, because the dialog theme may make the window wider than the layout.
        rootView = LayoutInflater.from(mActivity).inflate(initLayoutId(), new FrameLayout(mActivity), false);
        // The cast holds because the temporary parent is a FrameLayout, which gives the inflated
        // root FrameLayout.LayoutParams built from its layout attributes.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        // Only a gravity the layout leaves unset is replaced, so a layout_gravity in the XML wins.
        if (params.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            params.gravity = Gravity.CENTER;
        }
        setContentView(rootView, params);
        setupWindow();

        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every show and steps through ON_START and ON_RESUME: CREATED goes to STARTED,
        // then to RESUMED.
        lifecycle.moveTo(Lifecycle.State.RESUMED);
    }

    /**
     * Runs on the main thread when a shown dialog is dismissed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Drops pending runOnUiThread and showToast posts, so none of them runs after the dialog
        // is dismissed.
        mainHandler.removeCallbacksAndMessages(null);
        // Steps down through ON_PAUSE, ON_STOP and ON_DESTROY, from RESUMED through STARTED and
        // CREATED to DESTROYED.
        lifecycle.moveTo(Lifecycle.State.DESTROYED);
    }

    /**
     * Sizes and places the window by DialogType; with no type the window wraps the content and is
     * centred.
     */
    private void setupWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Transparent so only the layout's own background is drawn, not the frame of the dialog
        // theme.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        int width = WindowManager.LayoutParams.WRAP_CONTENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        int gravity = Gravity.CENTER;
        if (dialogType == DialogType.FullScreen) {
            width = WindowManager.LayoutParams.MATCH_PARENT;
            height = WindowManager.LayoutParams.MATCH_PARENT;
        } else if (dialogType == DialogType.FloatMain) {
            // Any orientation other than landscape, including an undefined one, is treated as
            // portrait.
            boolean portrait = mActivity.getResources().getConfiguration().orientation
                    != Configuration.ORIENTATION_LANDSCAPE;
            if (portrait) {
                gravity = Gravity.BOTTOM;
                width = WindowManager.LayoutParams.MATCH_PARENT;
                // For example, a 2400 px tall screen gives a full-width bottom panel 1680 px high.
                height = (int) (metrics.heightPixels * 0.7f);
            } else {
                gravity = Gravity.START | Gravity.TOP;
                // For example, a 2400 px wide screen gives a full-height left panel 1200 px wide.
                width = (int) (metrics.widthPixels * 0.5f);
                height = WindowManager.LayoutParams.MATCH_PARENT;
            }
        } else if (dialogType == DialogType.AutoLogin) {
            gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            WindowManager.LayoutParams attributes = window.getAttributes();
            // 20 dp below the top edge, which is 60 px at density 3; the offset counts from the
            // top because of the TOP gravity.
            attributes.y = (int) (20 * metrics.density);
            window.setAttributes(attributes);
            // No dimming, so the screen behind stays fully visible around the banner.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setLayout(width, height);
        window.setGravity(gravity);
    }

    protected int loadLayout(String name) {
        return ResourceHelper.getIdentifier(mActivity, name, "layout");
    }

    /**
     * @return the view id, 0 when there is none
     */
    protected int loadId(String name) {
        return ResourceHelper.getIdentifier(mActivity, name, "id");
    }

    protected int loadAnim(String name) {
        return ResourceHelper.getIdentifier(mActivity, name, "anim");
    }

    /**
     * @return the drawable resource id, -1 when there is none
     */
    protected int loadDrawable(String name) {
        int id = ResourceHelper.getIdentifier(mActivity, name, "drawable");
        // Only drawables map a missing name to -1; the other loaders return 0.
        return id == 0 ? -1 : id;
    }

    /**
     * @return the colour resource id (not the colour), 0 when there is none
     */
    protected int loadColor(String name) {
        return ResourceHelper.getIdentifier(mActivity, name, "color");
    }

    /**
     * @return the resolved colour, 0 when there is none
     */
    protected int getColor(String name) {
        int id = loadColor(name);
        // A missing name also gives 0, which is the same value as fully transparent, so callers
        // cannot tell the two apart.
        return id == 0 ? 0 : mActivity.getResources().getColor(id, mActivity.getTheme());
    }

    /**
     * @return the string, "" when there is none
     */
    protected String getString(String name) {
        int id = ResourceHelper.getIdentifier(mActivity, name, "string");
        return id == 0 ? "" : mActivity.getString(id);
    }

    protected void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs now when called on the main thread, otherwise posts to it.
     */
    protected void runOnUiThread(Runnable runnable) {
        // Comparing loopers tells whether the current thread is the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // A posted runnable is dropped if the dialog is dismissed before it runs; see onStop.
            mainHandler.post(runnable);
        }
    }

    /**
     * Minimal lifecycle of the dialog (the library's LifecycleRegistry is not on the class path).
     * Used on the main thread only. Once DESTROYED it stays there.
     */
    private static final class DialogLifecycle extends Lifecycle {

        private final LifecycleOwner owner;
        /**
         * Keyed by the object the caller passed, so removal and duplicate checks use that object,
         * while events go to its adapted LifecycleEventObserver. Insertion order is the order in
         * which events are delivered.
         */
        private final Map<LifecycleObserver, LifecycleEventObserver> observers = new LinkedHashMap<>();
        private State state = State.INITIALIZED;

        DialogLifecycle(LifecycleOwner owner) {
            this.owner = owner;
        }

        @Override
        public void addObserver(LifecycleObserver observer) {
            // Nothing is added after DESTROYED, and adding the same observer twice is ignored.
            if (state == State.DESTROYED || observers.containsKey(observer)) {
                return;
            }
            // Lifecycling adapts any supported kind of observer to a single event callback.
            LifecycleEventObserver eventObserver = Lifecycling.lifecycleEventObserver(observer);
            observers.put(observer, eventObserver);
            // Brings the new observer up to the current state, as the library does.
            State reached = State.INITIALIZED;
            // Stops early if the observer removes itself during a callback. For example, when the
            // state is RESUMED a new observer receives ON_CREATE, ON_START and ON_RESUME in turn.
            while (reached.compareTo(state) < 0 && observers.containsKey(observer)) {
                Event event = Event.upFrom(reached);
                reached = event.getTargetState();
                eventObserver.onStateChanged(owner, event);
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }

        void moveTo(State target) {
            // Moves one event at a time; DESTROYED is final, so no move ever leaves it.
            while (state != target && state != State.DESTROYED) {
                // States are ordered DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED, so a
                // target lower in that order walks down.
                Event event = state.compareTo(target) < 0 ? Event.upFrom(state) : Event.downFrom(state);
                // There is no downward event out of INITIALIZED, so a move from INITIALIZED to
                // DESTROYED jumps straight to the target without telling anyone.
                if (event == null) {
                    state = target;
                    return;
                }
                // The state changes before observers are told, so a callback that reads
                // getCurrentState sees the new state.
                state = event.getTargetState();
                // Iterates over a copy so callbacks may add or remove observers; the containsValue
                // check skips observers removed earlier in the same step.
                for (LifecycleEventObserver observer : new ArrayList<>(observers.values())) {
                    if (observers.containsValue(observer)) {
                        observer.onStateChanged(owner, event);
                    }
                }
            }
        }
    }
}
