/*
 * A shared instance whose getContext reads App.getContext on each call instead of storing a
 * context.
 */
package unnamed;

import android.content.Context;

import com.zalsavel.mangarock.android.app.App;

/**
 * App-wide state; hands out the application context.
 */
public class AppState {
    private static final AppState instance = new AppState();

    public static AppState getInstance() {
        return instance;
    }

    public Context getContext() {
        return App.getContext();
    }
}
