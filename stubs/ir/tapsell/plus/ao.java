// Stands in for socket.io's event listener (Emitter.Listener) under its shrunk name.
package ir.tapsell.plus;

import io.socket.emitter.Emitter;

public interface ao extends Emitter.Listener {
    void a(Object... args);

    @Override
    default void call(Object... args) {
        a(args);
    }
}
