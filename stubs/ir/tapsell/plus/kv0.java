// Stands in for socket.io-client's Socket under its shrunk name: u0 emits, w0 adds a listener,
// v0 removes it, and c is true exactly while the socket is connected.
package ir.tapsell.plus;

import io.socket.client.Socket;

public class kv0 {
    public volatile boolean c;
    final Socket s;

    public kv0(Socket s) {
        this.s = s;
        s.on(Socket.EVENT_CONNECT, args -> c = true);
        s.on(Socket.EVENT_DISCONNECT, args -> c = false);
    }

    public void u0(String event, Object... args) {
        s.emit(event, args);
    }

    public void w0(String event, ao listener) {
        s.on(event, listener);
    }

    public void v0(String event, ao listener) {
        s.off(event, listener);
    }
}
