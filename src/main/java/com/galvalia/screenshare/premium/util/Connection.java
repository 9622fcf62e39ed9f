/*
 * Holds one tunnelled socket with its numeric id, channel type and owning manager.
 */
package com.galvalia.screenshare.premium.util;

import java.net.Socket;

class Connection {
    int connectionId;
    int channelType;
    Socket socket;
    final TransitManager owner;

    Connection(TransitManager owner) {
        this.owner = owner;
    }
}
