/*
 * Makes the socket of the chat screens: a new socket.io connection (not yet connected) to the
 * server's address setting in Globals. An address that isn't a valid URI throws, and the chat
 * screens then fall back to polling.
 */
package com.zendetro.bodogap;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

public class ChatSocket {

    public static Socket create() throws URISyntaxException {
        IO.Options options = new IO.Options();
        // each screen gets its own connection and its own handlers
        options.forceNew = true;
        return IO.socket(Globals.getServerUrl(), options);
    }
}
