package com.prirevio.farsuite.serial.gwtshared;

/**
 * A type that GWT RPC sends between the server and the client.
 */
public interface GwtSerializable {
}
