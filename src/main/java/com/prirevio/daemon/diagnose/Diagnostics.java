package com.prirevio.daemon.diagnose;

import java.util.LinkedHashMap;

/**
 * Named diagnostic values, in the order they were put.
 */
public class Diagnostics extends LinkedHashMap<String, Object> {
}
