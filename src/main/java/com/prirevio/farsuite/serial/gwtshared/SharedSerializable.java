package com.prirevio.farsuite.serial.gwtshared;

/**
 * A type shared with the client and sent by GWT RPC.
 */
public interface SharedSerializable extends GwtSerializable {
}
