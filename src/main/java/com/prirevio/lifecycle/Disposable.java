package com.prirevio.lifecycle;

/**
 * A component that holds resources for its lifetime, set up in initialise.
 */
public interface Disposable extends Initialisable {
}
