package com.prirevio.model.api;

/**
 * A component whose getters marked with Exposed are shown to the user.
 */
public interface ExposedModel {
}
