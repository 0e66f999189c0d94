// Part of the stand-in for the app's own server: tools, medicine, good-doctor ranking, votes and applications.
package stubserver;

class ToolsApi {
    static void register(StubServer s) {
    }
}
