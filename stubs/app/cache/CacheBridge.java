// Stand-in for app.cache.CacheBridge, a host cache hook that MainActivity calls before and after
// its setup. Nothing in the app shows what it did, so pause() does nothing and lets the app run.
package app.cache;

public final class CacheBridge {

    private CacheBridge() {
    }

    public static void pause() {
    }
}
