/*
 * Keeps, for each activity, a stack of BaseLayout screens and shows the top one as the activity's
 * content view. show builds a layout by reflection, gives it its arguments, builds its view,
 * pushes it (optionally in place of the current top) and calls onEnter. close and remove drop a
 * layout, put the new top's view back on screen, and finish the activity once the stack is empty.
 * handleBack passes the back press to the top layout. The stacks live in one static map from
 * activity to manager, filled lazily by of and cleared by onDestroy.
 */
package com.misaza.global.ui.layout.manager;

import android.app.Activity;
import android.content.Intent;


import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The layouts of each activity, as a stack whose top is the activity's content. The activity
 * finishes with its last layout.
 */
public class LayoutManager {

    /**
     * Read by of and handleBack; onDestroy removes an activity's entry.
     */
    private static final Map<Activity, LayoutManager> managers = new WeakHashMap<>();

    private final Activity activity;

    /**
     * The last element is the top, whose contentView is the one set on the activity.
     */
    private final LinkedList<BaseLayout> layouts = new LinkedList<>();

    private LayoutManager(Activity activity) {
        this.activity = activity;
    }

    public static class Params<K, V> {
        final HashMap<K, V> map = new HashMap<>();

        /**
         * Returns this so puts can be chained; putting a key twice keeps the later value.
         */
        public Params<K, V> put(K key, V value) {
            map.put(key, value);
            return this;
        }
    }

    public static Params<String, Object> newParams() {
        return new Params<>();
    }

    /**
     * Same as newParams: a fresh, empty Params.
     */
    public static Params<String, Object> create() {
        return newParams();
    }

    /**
     * Creates and registers the manager on first use, so every later call for the same activity
     * works on the same stack.
     */
    static LayoutManager of(Activity activity) {
        LayoutManager manager = managers.get(activity);
        if (manager == null) {
            manager = new LayoutManager(activity);
            managers.put(activity, manager);
        }
        return manager;
    }

    /**
     * The arguments of the current layout plus one.
     */
    public Params<String, Object> with(String key, Object value) {
        // Copies the top layout's arguments into a new map, so that layout's own map is left
        // alone. Example: top arguments {"a":1}; with("b",2) gives {"a":1,"b":2}, and with("a",3)
        // gives {"a":3}. With an empty stack the result holds only the one pair.
        Params<String, Object> params = newParams();
        if (!layouts.isEmpty()) {
            params.map.putAll(layouts.getLast().arguments);
        }
        return params.put(key, value);
    }

    public static void show(Activity activity, Class<? extends BaseLayout> cls, Params<String, Object> params) {
        show(activity, cls, params, false);
    }

    /**
     * Shows cls as the activity's content; with replace true it takes the current layout's place.
     */
    public static void show(Activity activity, Class<? extends BaseLayout> cls, Params<String, Object> params, boolean replace) {
        BaseLayout layout;
        try {
            // The class needs a public constructor taking exactly an Activity; any failure,
            // including an exception thrown inside that constructor, becomes an
            // IllegalArgumentException naming the class.
            layout = cls.getConstructor(Activity.class).newInstance(activity);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + cls.getName(), e);
        }
        // Arguments are set before makeView so the view can be built from them; null params give
        // an empty map.
        layout.setArguments(params == null ? new HashMap<String, Object>() : params.map);
        layout.makeView();
        LayoutManager manager = of(activity);
        // With an empty stack, replace has nothing to take out and the layout is simply pushed.
        if (replace && !manager.layouts.isEmpty()) {
            manager.layouts.removeLast();
        }
        manager.layouts.addLast(layout);
        // The view is set only after the push, and onEnter runs last, once the layout is both the
        // top and on screen.
        activity.setContentView(layout.contentView);
        layout.onEnter();
    }

    /**
     * Closes the top layout.
     */
    public static void close(Activity activity) {
        // of creates a manager if none exists, so an activity with no layouts is finished here.
        LayoutManager manager = of(activity);
        if (!manager.layouts.isEmpty()) {
            remove(manager.layouts.getLast());
        } else {
            activity.finish();
        }
    }

    static void remove(BaseLayout layout) {
        LayoutManager manager = of(layout.activity);
        // Worked out before the removal, because afterwards the last element is a different
        // layout.
        boolean wasTop = !manager.layouts.isEmpty() && manager.layouts.getLast() == layout;
        manager.layouts.remove(layout);
        // Example: with stack [A, B, C], removing B leaves [A, C] and C stays on screen; removing
        // C instead puts B's view back; removing the only layout finishes the activity.
        if (manager.layouts.isEmpty()) {
            layout.activity.finish();
        } else if (wasTop) {
            layout.activity.setContentView(manager.layouts.getLast().contentView);
        }
    }

    /**
     * Gives the back press to the top layout; false when there is none.
     */
    public static boolean handleBack(Activity activity) {
        // Uses get rather than of, so a back press never creates a manager; false tells the caller
        // to handle back itself.
        LayoutManager manager = managers.get(activity);
        if (manager == null || manager.layouts.isEmpty()) {
            return false;
        }
        return manager.layouts.getLast().onBackPressed();
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        // No layout reads a new intent.
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Provider results reach ThirdController from the activity itself.
    }

    public static void onPause(Activity activity) {
        // No layout acts on pause.
    }

    public static void onResume(Activity activity) {
        // No layout acts on resume.
    }

    /**
     * Forgets the activity; DialogManager.onDestroy closes its loading indicator.
     */
    public static void onDestroy(Activity activity) {
        // A later of call for the same activity starts a fresh, empty stack.
        managers.remove(activity);
    }
}
