// Stands in for socket.io's connect/disconnect task under its shrunk name: what 0 connects the
// socket, what 1 disconnects it.
package ir.tapsell.plus;

public class dv0 implements Runnable {
    private final kv0 s;
    private final int what;

    public dv0(kv0 s, int what) {
        this.s = s;
        this.what = what;
    }

    @Override
    public void run() {
        if (what == 0) s.s.connect();
        else s.s.disconnect();
    }
}
