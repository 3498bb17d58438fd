package com.prirevio.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class that is kept whole, as the client and the server share it.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Keep {
}
