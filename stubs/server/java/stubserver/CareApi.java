// Part of the stand-in for the app's own server: family-doctor home, feedback, doctor guide, good-doctor application, health network and app update.
package stubserver;

class CareApi {
    static void register(StubServer s) {
    }
}
