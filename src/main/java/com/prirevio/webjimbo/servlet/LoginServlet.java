/*
 * Answers a POST either by logging the session out or by logging it in as the operating-system
 * user the process runs as, checked against the password parameter. A logout parameter with any
 * value takes precedence, so a request that also carries a password still logs out. A failed
 * password check answers 403 and leaves the session's accounts as they were.
 */
package com.prirevio.webjimbo.servlet;

import com.prirevio.applelib.ARSecurity;
import com.prirevio.farsuite.login.AuthFilter;
import com.prirevio.farsuite.login.UserAccount;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.SystemUtils;
import org.springframework.stereotype.Component;

/**
 * Logs the user in with the login password of the user the program runs as, or, with the parameter logout, out.
 */
@Component
public class LoginServlet extends HttpServlet {

	public static final String PATH = "/login";

	@Inject
	AuthFilter authFilter;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (request.getParameter("logout") != null) {
			// Only the session's UserAccount is logged out. When none is logged in, the reply
			// still says logged out.
			UserAccount account = authFilter.getAccountSet().getAccount(UserAccount.class);
			if (account != null) {
				authFilter.onLogout(account);
			}
			response.getWriter().write("logged out");
		} else if (ARSecurity.authoriseLogin(SystemUtils.USER_NAME, request.getParameter("password"))) {
			authFilter.onLogin(new UserAccount(SystemUtils.USER_NAME));
			response.getWriter().write("logged in");
		} else {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
		}
	}

}
