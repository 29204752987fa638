// Stands in for socket.io's event thread under its shrunk name: a(r) runs r on that thread.
package ir.tapsell.plus;

import io.socket.thread.EventThread;

public class aq {
    public static void a(Runnable r) {
        EventThread.exec(r);
    }
}
