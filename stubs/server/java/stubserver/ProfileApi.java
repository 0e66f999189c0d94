// Part of the stand-in for the app's own server: personal data: profile, areas, verification codes, phone change, credits, news and likes.
package stubserver;

class ProfileApi {
    static void register(StubServer s) {
    }
}
