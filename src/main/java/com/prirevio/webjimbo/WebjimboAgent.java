package com.prirevio.webjimbo;

import com.prirevio.daemon.Settings;
import com.prirevio.farsuite.ConnectionSource;
import com.prirevio.farsuite.login.AccountStore;
import com.prirevio.farsuite.login.AuthException;
import com.prirevio.farsuite.login.UserAccount;
import com.prirevio.farsuite.login.principal.Principal;
import com.prirevio.webjimbo.servlet.LoginServlet;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.sqlite.SQLiteConfig;
import org.springframework.stereotype.Component;

/**
 * The agent of the web app: connects to the item database and says which account each path needs.
 */
@Component
public class WebjimboAgent implements ConnectionSource, AccountStore {

	private Logger logger = Logger.getLogger(getClass());

	/**
	 * Connects over JDBC to the item database file that the setting webjimbo.databaseFile names.
	 */
	@Override
	public Connection openConnection(boolean readOnly) throws SQLException {
		File file = new File(Settings.get("webjimbo.databaseFile")).getAbsoluteFile();
		file.getParentFile().mkdirs();
		SQLiteConfig config = new SQLiteConfig();
		config.setReadOnly(readOnly);
		return config.createConnection("jdbc:sqlite:" + file.getPath());
	}

	@Override
	public boolean marksSessionsAuthenticated() {
		return Boolean.parseBoolean(Settings.get("webjimbo.marksSessionsAuthenticated"));
	}

	/**
	 * @return null for the login path, else a UserAccount: the user must be logged in
	 */
	@Override
	public Principal findAccount(String path) throws AuthException {
		return LoginServlet.PATH.equals(path) ? null : new UserAccount();
	}

	@Override
	public void handleError(AuthException e) {
		logger.error("access check failed", e);
	}

	/**
	 * Grants nothing beyond the accounts of the session.
	 */
	@Override
	public boolean checkAccess(String path, Principal account) {
		return false;
	}

}
