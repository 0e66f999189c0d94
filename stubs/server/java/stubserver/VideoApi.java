// Part of the stand-in for the app's own server: heart-brain videos and the video column.
package stubserver;

class VideoApi {
    static void register(StubServer s) {
    }
}
