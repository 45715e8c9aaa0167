/*
 * Keeps live activities in creation order from lifecycle callbacks: add on create, remove on
 * destroy. getPreviousActivity returns the one below the newest. The stack fills only after the
 * shared instance is registered for lifecycle callbacks.
 */
package app.ui.swipeback;

import android.app.Activity;
import android.os.Bundle;

import java.util.Stack;

/**
 * 存储{@link Activity}的容器
 */
public class ActivityStack extends ActivityLifecycleCallbacksAdapter {

    public static final ActivityStack instance = new ActivityStack();

    public static ActivityStack getInstance() {
        return instance;
    }

    public Stack<Activity> activityStack = new Stack<>();

    /**
     * 上一个Activity
     */
    public Activity getPreviousActivity() {
        Activity activity = null;
        // Fewer than two entries means no previous activity, so null is returned; with three
        // entries, index 1 is returned.
        if (activityStack.size() >= 2) {
            activity = activityStack.get(activityStack.size() - 2);
        }
        return activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityStack.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removal works on any position, not only the top, and leaves the rest in creation order.
        activityStack.remove(activity);
    }

}
