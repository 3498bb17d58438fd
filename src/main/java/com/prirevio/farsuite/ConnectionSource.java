package com.prirevio.farsuite;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Gives connections to the item database and the login rules of the sessions.
 */
public interface ConnectionSource {

	/**
	 * @param readOnly true for a connection that may only read
	 */
	Connection openConnection(boolean readOnly) throws SQLException;

	/**
	 * @return true if a login marks the session as authenticated
	 */
	boolean marksSessionsAuthenticated();

}
