package com.prirevio.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class that is sent over RPC to the client.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RpcExposed {
}
