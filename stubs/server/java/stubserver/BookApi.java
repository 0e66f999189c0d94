// Part of the stand-in for the app's own server: books, reading time and file downloads with Range.
package stubserver;

class BookApi {
    static void register(StubServer s) {
    }
}
