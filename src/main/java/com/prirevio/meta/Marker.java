package com.prirevio.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class that is looked up by its class alone, such as a principal of which a session keeps one.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Marker {
}
