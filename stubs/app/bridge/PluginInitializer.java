// Stand-in for app.bridge.PluginInitializer, a plug-in host hook that MainActivity calls first in
// onCreate. Nothing in the app shows what it did, so it does nothing and lets the app start.
package app.bridge;

import android.app.Activity;

public final class PluginInitializer {

    private PluginInitializer() {
    }

    public static void initialize(Activity activity) {
    }
}
