package com.prirevio.cocoa;

import java.util.function.Supplier;

import org.rococoa.ObjCObject;

/**
 * Stand-in for a scripting bridge object reference, which cannot run off macOS: refers to an object of a scripted
 * application by its id; get evaluates the reference.
 */
public class SBObject implements ObjCObject {

	private final String id;
	private final Supplier<Object> target;

	public SBObject(String id, Supplier<Object> target) {
		this.id = id;
		this.target = target;
	}

	public String id() {
		return id;
	}

	/**
	 * @return the object referred to as it is now, or null if there is none
	 */
	public Object get() {
		return target.get();
	}

}
