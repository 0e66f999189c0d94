// Part of the stand-in for the app's own server: family-doctor services: contracts, patients, orders, plans, messages.
package stubserver;

class FamilyApi {
    static void register(StubServer s) {
    }
}
