/*
 * Decides for each request whether to call the rest of the chain. findAccount maps the normalized
 * path to the principal it requires, and that principal is compared with the principals in the
 * session's AccountSet, with the store's checkAccess as the fallback. The set lives in a session
 * attribute that is created on first use, and onLogin and onLogout change it. An AuthException
 * from findAccount goes to handleError and the chain is skipped.
 */
package com.prirevio.farsuite.login;

import com.prirevio.farsuite.ConnectionSource;
import com.prirevio.farsuite.login.principal.Principal;
import com.prirevio.farsuite.login.principal.UserPrincipal;
import com.prirevio.servlet.RequestProvider;
import com.prirevio.text.StringDecoder;
import com.prirevio.util.V;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.lang.Nullable;

/**
 * Passes a request on along the filter chain only if an account of the session may read the requested path,
 * or the account store grants access to it.
 */
public class AuthFilter implements Filter {

	@Inject
	RequestProvider context;

	@Inject
	ConnectionSource settings;

	@Inject
	AccountStore accountStore;

	@Inject
	@Nullable
	LoginListener loginListener;

	private Logger logger = Logger.getLogger(getClass());

	@Override
	public void doFilter(ServletRequest rawRequest, ServletResponse rawResponse, FilterChain chain) throws IOException, ServletException {
		final HttpServletRequest request = (HttpServletRequest) rawRequest;
		final HttpServletResponse response = (HttpServletResponse) rawResponse;
		boolean deny = false;
		// Lookups use the normalized form of the URI, which is the form findAccount expects.
		String path = V.normalizePath(request.getRequestURI());
		try {	Principal diskAccount = accountStore.findAccount(path); // the account needed to read the path, GuestAccount.INSTANCE if any logged in account may read it, or null if none is needed
			boolean userFound = false;
			if (diskAccount == null) {
				userFound = true;
				}
			else
			if (diskAccount == GuestAccount.INSTANCE) {
				// Any principal in the session is enough. getAccountSet() creates a session when
				// none exists.
				userFound = getAccountSet().size() > 0;
				}
			else
			if (diskAccount instanceof UserPrincipal) {
				// Only the exact runtime class is compared, not the user: a required UserAccount
				// is met by any stored UserAccount, but not by an instance of a subclass.
				for (Principal account : getAccountSet()) {
					userFound = account.getClass().equals(diskAccount.getClass());
					if (userFound) {
						break;
						}
					}
				}
			else { // for shares
				// Other principals, such as BaseShare, match by equals, which for a share compares
				// shareId.
				Principal userPresent = null;
				for (Principal principal : getAccountSet()) {
					userFound = principal.equals(diskAccount);
					if (userFound) {
						userPresent = principal;
						break;
						}
					}
				// The old entry is removed before the add because HashSet.add keeps the existing
				// element when an equal one is present; after the swap the set holds the instance
				// findAccount just returned.
				if (userPresent != null && !(userPresent instanceof UserPrincipal)) { // replace the stored account by the current one
					getAccountSet().removeAccount(userPresent);
					getAccountSet().addAccount(diskAccount);
					}
				}
			if (!userFound) {
				// The store decides from the path and the required principal, which here is
				// GuestAccount.INSTANCE, a UserPrincipal or a share.
				userFound = accountStore.checkAccess(path, diskAccount);
				}
			deny = !userFound;
			if (!deny) {
				chain.doFilter(request, response);
				}
			} catch (AuthException e) {
				// The chain is skipped, and the store decides what the client receives.
				accountStore.handleError(e);
				}
		}	// doFilter

	public void onLogin(Principal principal) {
		getAccountSet().addAccount(principal);
		logger.debug(StringDecoder.decode("382c2d313c372d303a382d3c3d79") + principal.getClass().getSimpleName() + StringDecoder.decode("793f362b792a3c2a2a30363779") + context.getRequest().getSession().getId());
		// The flag is written only when the settings ask for it, and isSessionAuthenticated reads
		// the same key.
		if (settings.marksSessionsAuthenticated()) {
			markSessionAuthenticated(context.getRequest().getSession());
			}

		if (loginListener != null) loginListener.onAccountChanged();
		}

	public void onLogout(Principal principal) {
		removeAccount(context.getRequest().getSession(), principal);
		logger.debug(StringDecoder.decode("3d3c382c2d313c372d303a382d3c3d79") + principal.getClass().getSimpleName() + StringDecoder.decode("793f362b792a3c2a2a30363779") + context.getRequest().getSession().getId());
		}

	public void removeAccount(HttpSession session, Principal principal) {
		getAccountSet(session).removeAccount(principal);
		}

	/**
	 * Creates the session if there is none yet.
	 * @return the AccountSet of the current session, never null
	 */
	public AccountSet getAccountSet() {
		// The session is probed with false only to log that one is about to be created; the next
		// call creates it.
		HttpSession session = context.getRequest().getSession(false);
		if (session == null) logger.debug(StringDecoder.decode("3a2b3c382d30373e792a3c2a2a303637"));
		return getAccountSet(context.getRequest().getSession());
		}

	public AccountSet getAccountSet(HttpSession session) {
		AccountSet accountSet;
		// The key is built from the runtime class name, so a subclass uses a different session
		// attribute than this class.
		final String ATTRKEY = getClass().getName() + StringDecoder.decode("77382c2d313c372d303a382d3c3d0b3c2a362c2b3a3c2a");
		Object attr = session.getAttribute(ATTRKEY);
		if (attr == null) {
			accountSet = new AccountSet();
			session.setAttribute(ATTRKEY, accountSet);
			}
		else {
			accountSet = (AccountSet)attr;
			}
		return accountSet;
		}

	private void markSessionAuthenticated(HttpSession session) {
		final String ATTRKEY = getClass().getName() + StringDecoder.decode("772e3c3b3d382f");
		session.setAttribute(ATTRKEY, true);
		}

	public boolean isSessionAuthenticated(HttpSession session) {
		final String ATTRKEY = getClass().getName() + StringDecoder.decode("772e3c3b3d382f");
		Object isAuthenticated = session.getAttribute(ATTRKEY);
		// Only the presence of the attribute counts; its value is never read.
		return isAuthenticated != null;
		}

	public void init(FilterConfig filterConfig) throws ServletException { }

	public void destroy() {}
	}
