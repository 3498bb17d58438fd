/*
 * Annotation with one string value; its default CLASS retention hides it from reflection at
 * runtime.
 */
package com.prirevio.farsuite.annotations;

public @interface Identifier {
	String value();
}
