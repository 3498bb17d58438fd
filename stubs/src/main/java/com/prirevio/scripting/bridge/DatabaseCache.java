package com.prirevio.scripting.bridge;

/**
 * Stand-in for the script bridge's source of scripts, which runs only on macOS: gives the script of a name.
 */
public interface DatabaseCache {

	CacheEntry getCache(String key);

}
