package com.prirevio.lifecycle;

/**
 * A component that is set up once its dependencies are in place.
 */
public interface Initialisable {

	void initialise();

}
