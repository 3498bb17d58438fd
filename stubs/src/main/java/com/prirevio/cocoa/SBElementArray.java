package com.prirevio.cocoa;

import java.util.ArrayList;

/**
 * Stand-in for a scripting bridge element array, which cannot run off macOS: the references to the elements of a
 * scripted application.
 */
public class SBElementArray extends ArrayList<SBObject> {

	/**
	 * @return the reference to the element of that id; a reference to nothing if there is none
	 */
	public SBObject objectWithID(String id) {
		for (SBObject element : this) {
			if (element.id().equals(id)) {
				return element;
			}
		}
		return new SBObject(id, () -> null);
	}

}
