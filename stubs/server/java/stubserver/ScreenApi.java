// Part of the stand-in for the app's own server: home, news tabs, videos and the other screens of the app's main cycle.
package stubserver;

class ScreenApi {
    static void register(StubServer s) {
    }
}
