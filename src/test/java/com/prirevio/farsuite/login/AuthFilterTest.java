/*
 * Tests AuthFilter with the test object itself standing in as the filter's account store and
 * settings. HttpSession and HttpServletRequest are dynamic proxies backed by a plain attribute
 * map. findAccount returns whatever the needed field holds, checkAccess records the account it is
 * asked about and returns grant, and handleError records the exception. Each test therefore reads
 * the filter's decisions from the calls list and from whether the chain ran. bind registers the
 * proxy request in RequestContextHolder before every test, so the filter's RequestProvider reaches
 * the same session.
 */
package com.prirevio.farsuite.login;

import static org.junit.jupiter.api.Assertions.*;

import com.prirevio.farsuite.ConnectionSource;
import com.prirevio.farsuite.login.principal.Principal;
import com.prirevio.farsuite.model.BaseShare;
import com.prirevio.servlet.RequestProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class AuthFilterTest implements AccountStore, ConnectionSource {

	private Principal needed;
	/**
	 * The starting path is not plain. The first assertion only sees the "x" exception if the
	 * filter passes /fail to findAccount.
	 */
	private String uri = "//x/./../fail";
	private boolean grant, marks;
	private final List<Object> calls = new ArrayList<>();
	private final AuthFilter filter = new AuthFilter();
	private HttpSession session;
	private HttpServletRequest request;

	public Principal findAccount(String path) throws AuthException {
		// It throws only when no account is needed and the path is exactly /fail. Otherwise it
		// returns needed, which may be null.
		if (needed == null && path.equals("/fail")) throw new AuthException("x");
		return needed;
	}

	public void handleError(AuthException e) {
		calls.add(e);
	}

	public boolean checkAccess(String path, Principal account) {
		calls.add(account);
		return grant;
	}

	public Connection openConnection(boolean readOnly) {
		return null;
	}

	public boolean marksSessionsAuthenticated() {
		return marks;
	}

	@BeforeEach
	public void bind() {
		Map<String, Object> attrs = new HashMap<>();
		// Attribute calls go to attrs and getId answers s1. Every other method returns null, which
		// throws a NullPointerException for any method with a primitive return type.
		session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpSession.class }, (p, m, a) -> {
			switch (m.getName()) {
				case "getAttribute": return attrs.get(a[0]);
				case "setAttribute": return attrs.put((String) a[0], a[1]);
				case "getId": return "s1";
				default: return null;
			}
		});
		// It answers only getSession, in any overload, and getRequestURI. Everything else is null.
		request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getSession") ? session : m.getName().equals("getRequestURI") ? uri : null);
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		filter.context = new RequestProvider();
		filter.settings = this;
		filter.accountStore = this;
	}

	@AfterEach
	public void unbind() {
		RequestContextHolder.resetRequestAttributes();
	}

	private boolean passes() throws Exception {
		boolean[] ran = { false };
		// This is true only when the filter invokes the chain. The response handed in is null.
		filter.doFilter(request, null, (q, r) -> ran[0] = true);
		return ran[0];
	}

	private static BaseShare share(String id) {
		BaseShare share = new BaseShare();
		share.setShareId(id);
		return share;
	}

	// Rule: the gate by what the store asks for (none, guest, a restored guest, user class, share), checkAccess, AuthException to handleError
	@Test
	public void gateRules() throws Exception {
		assertFalse(passes());
		assertEquals("x", ((AuthException) calls.remove(0)).getMessage());
		uri = "/open";
		assertTrue(passes());
		// A guest is needed and grant is false, so access is refused until checkAccess grants it.
		Principal guest = needed = GuestAccount.INSTANCE, root = new UserAccount("root");
		assertFalse(passes());
		grant = true;
		assertTrue(passes());
		grant = false;
		needed = root;
		assertFalse(passes());
		// The anonymous subclass is a different class from UserAccount, so logging it in does not
		// satisfy root. The plain UserAccount "other" does, which shows that a user requirement
		// matches on class, not on name.
		filter.onLogin(new UserAccount() {});
		assertFalse(passes());
		filter.onLogin(new UserAccount("other"));
		assertTrue(passes());
		needed = guest;
		assertTrue(passes());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(guest);
		out.flush();
		// The guest is serialized and read back, so needed is a different instance. It must still
		// count as the guest.
		needed = (Principal) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertTrue(passes());
		BaseShare old = share("a"), fresh = share("a"), other = share("b"), none = share(null);
		// A share logged in with the same id as the needed one is replaced by the needed one, and
		// the request passes. A share without an id is kept but grants nothing.
		filter.onLogin(old);
		filter.onLogin(none);
		needed = fresh;
		assertTrue(passes());
		assertTrue(filter.getAccountSet().getAccounts().stream().anyMatch(s -> s == fresh));
		assertFalse(filter.getAccountSet().getAccounts().stream().anyMatch(s -> s == old));
		needed = other;
		assertFalse(passes());
		needed = none;
		assertFalse(passes());
		// checkAccess was consulted only for these cases, in this order. The later guest, the
		// restored guest, root with a user logged in and the matching share all passed without it.
		assertEquals(List.of(guest, guest, root, root, other, none), calls);
	}

	// Rule: one account per UserPrincipal class in the session's AccountSet, logout, session marked authenticated
	@Test
	public void loginRules() {
		// With marks false, logging in does not mark the session authenticated. After marks turns
		// true, the next login does.
		assertFalse(filter.isSessionAuthenticated(session));
		filter.onLogin(new UserAccount("a"));
		assertFalse(filter.isSessionAuthenticated(session));
		marks = true;
		UserAccount b = new UserAccount("b");
		filter.onLogin(b);
		assertTrue(filter.isSessionAuthenticated(session));
		AccountSet set = filter.getAccountSet();
		assertSame(set, filter.getAccountSet(session));
		// Logging in b replaced a because both are UserAccount, so the set holds one account.
		assertEquals(1, set.size());
		assertSame(b, set.getAccount(UserAccount.class));
		filter.onLogout(b);
		assertEquals(0, set.size());
	}

}
