/*
 * Drives NatTraverser through the daemon's Spring context against the router that Router.get()
 * models, whose behaviour is set by system properties. Each test sets properties, starts a context
 * and calls mapPorts. It then checks the router's TCP mappings, the status message, the help page,
 * the external port, the diagnostics or the saved state file. Several tests change properties
 * between mapPorts calls on one NatTraverser and expect the next run to follow them without a
 * restart. A restart through start() is used only where a test checks what is read from the state
 * file.
 */
package com.prirevio.daemon;

import static org.junit.jupiter.api.Assertions.*;

import com.prirevio.daemon.diagnose.Diagnostics;
import com.prirevio.portmapsimple.PortMapSimple;
import com.prirevio.portmapsimple.Router;
import com.prirevio.webjimbo.shared.WebjimboConstants;

import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class NatTraverserTest {

	/**
	 * These are all the properties any test sets. setUp and tearDown clear every one, so no value
	 * carries over between tests or into other tests in the same JVM.
	 */
	static final String[] KEYS = {"nat.stateFile", "webjimbo.databaseFile", "webjimbo.keychainFile", "stub.defaultsDir", "stub.foldersDir", "http.port", "http.externalPort", "nat.mapPort", "stub.router.upnp", "stub.router.pmp", "stub.router.pmpAuthorised", "stub.router.takenPorts", "stub.router.externalIp", "stub.router.privateIp", "stub.checkPasses", "stub.relayConnected", "stub.portMapperAvailable"};
	/**
	 * These are fixed expected fragments, compared as given. A successful status message must
	 * start with MAPPED followed by UPNP or PMP, depending on which mapper made the mapping.
	 */
	static final String MAPPED = WebjimboConstants.APP_NAME + "7931382a793a36373f303e2c2b3c3d7920362c2b79", UPNP = "2b362c2d3c2b", PMP = "18302b29362b2d";
	/**
	 * ALSO_443 is looked for inside text diagnostics. PUBLIC is the help page expected after a
	 * successful mapping.
	 */
	static final String ALSO_443 = "5318352a36792d2b303c3d796d6d6a", PUBLIC = "3a36373f303e2c2b3c3d77312d3435";

	/**
	 * JUnit gives each test a new empty folder, so the state, database and keychain files start
	 * absent.
	 */
	@TempDir
	Path dir;
	AnnotationConfigApplicationContext context;

	@BeforeEach
	void setUp() {
		// Clearing first matters because statusAndHelpPageFollowTheOutcome calls setUp once per
		// case, and a case's settings must not reach the next one.
		for (String key : KEYS) System.clearProperty(key);
		// The five file properties point into the temporary folder. The HTTP port is then fixed at
		// 18080, the number the mapping assertions use.
		for (String key : new String[] {"nat.stateFile", "webjimbo.databaseFile", "webjimbo.keychainFile", "stub.defaultsDir", "stub.foldersDir"}) System.setProperty(key, dir.resolve(key).toString());
		set("http.port=18080");
		// The router is a single shared instance, so its mappings are dropped here or they would
		// survive from the previous test.
		Router.get().clear();
	}

	@AfterEach
	void tearDown() {
		// The context is closed before the properties are cleared so the daemon's beans shut down
		// with the settings they started with.
		if (context != null) context.close();
		for (String key : KEYS) System.clearProperty(key);
		Router.get().clear();
	}

	/**
	 * Each setting is key=value. The split limit of 2 keeps any later '=' inside the value. An
	 * empty value, as in takenPorts=, sets an empty string rather than removing the property. A
	 * setting with no '=' throws ArrayIndexOutOfBoundsException.
	 */
	static void set(String... settings) {
		for (String setting : settings) {
			String[] kv = setting.split("=", 2);
			System.setProperty(kv[0], kv[1]);
		}
	}

	/**
	 * Any previous context is closed first so only one NatTraverser is live. Starting again is how
	 * a test makes the traverser read the state file anew.
	 */
	NatTraverser start() {
		if (context != null) context.close();
		context = Daemon.createContext();
		return context.getBean(NatTraverser.class);
	}

	/**
	 * This is null when the router holds no TCP mapping for that external port.
	 */
	static Router.Mapping mapping(int port) {
		return Router.get().mapping(port, PortMapSimple.Protocol.TCP);
	}

	/**
	 * It reads the file named by nat.stateFile and throws if the file was never written.
	 */
	Properties state() throws Exception {
		Properties state = new Properties();
		try (Reader in = new FileReader(System.getProperty("nat.stateFile"))) {
			state.load(in);
		}
		return state;
	}

	// job map ports: UPnP first, NAT-PMP when UPnP is absent, status and help page of a public mapping
	@Test
	void mapPortsUsesUpnpThenPmp() {
		// By default the router offers UPnP, so the first run maps the configured port 18080
		// through it.
		NatTraverser nat = start();
		nat.mapPorts();
		assertEquals(Router.Via.UPNP, mapping(18080).via());
		assertTrue(nat.getStatusMessage().startsWith(MAPPED + UPNP), nat.getStatusMessage());
		assertEquals(PUBLIC, nat.getHelpPage());
		set("stub.router.upnp=false");
		// Dropping the UPnP mapping means the next assertion can only see the mapping that NAT-PMP
		// makes.
		Router.get().clear();
		nat.mapPorts();
		assertEquals(Router.Via.PMP, mapping(18080).via());
		assertTrue(nat.getStatusMessage().startsWith(MAPPED + PMP), nat.getStatusMessage());
		assertEquals(PUBLIC, nat.getHelpPage());
	}

	// job map ports: status message and help page of double NAT, not authorised, no mapping, no router
	@Test
	void statusAndHelpPageFollowTheOutcome() {
		// Each row holds three things: comma-joined settings, the expected start of the status
		// message, and the expected help page. The settings are split only at a comma followed by
		// a lower-case letter. So in takenPorts=443,65535 the comma stays inside the value, and
		// both ports are taken.
		String[][] cases = {
				{"stub.router.externalIp=10.0.0.2", "00362c7931382f3c7938797b3d362c3b353c793f302b3c2e3835357b79292b363b353c347779" + WebjimboConstants.APP_NAME, "3d362c3b353c17382d0b362c2d3c2b77312d3435"},
				{"stub.router.externalIp=10.0.0.2,stub.router.upnp=false", "00362c7931382f3c7938797b3d362c3b353c793f302b3c2e3835357b79292b363b353c347779", "3d362c3b353c17382d18302b29362b2d77312d3435"},
				{"stub.router.upnp=false,stub.router.pmpAuthorised=false", "00362ba38520d3f23b5bd9fcbf7dd4eb79d5eb61e64d06b44cd74188d1786dc0c74d4b8e40712c61507b9c0aec3456465eff", "2934291f3830353c3d77312d3435"},
				{"stub.router.pmp=false,http.port=65535,stub.router.takenPorts=443,65535", "0b362c2d3c2b793a36373f303e2c2b382d303637793f3830353c3d", "2c2937291f3830353c3d77312d3435"},
				{"stub.router.upnp=false,stub.router.pmp=false", "1736792b362c2d3c2b793f362c373d", "37360b362c2d3c2b77312d3435"}};
		for (String[] c : cases) {
			// setUp is called by hand because JUnit runs it once per test method, and every row
			// needs cleared properties, fresh file paths and an empty router.
			setUp();
			set(c[0].split(",(?=[a-z])"));
			NatTraverser nat = start();
			nat.mapPorts();
			assertTrue(nat.getStatusMessage().startsWith(c[1]), c[0] + ": " + nat.getStatusMessage());
			assertEquals(c[2], nat.getHelpPage(), c[0]);
			assertEquals(c[0].contains("10.0.0.2"), nat.getStatsDiagnostics().get("3d362c3b353c17382d"), c[0]);
		}
	}

	// job remember: saveMapping(true) stores the mapper and only its port, a new start tries only that mapper and port, saveMapping(false) clears
	@Test
	void remembersTheMappingAcrossStarts() throws Exception {
		// The first run maps 18080 through UPnP. UPnP is then switched off and 18080 marked taken,
		// so NAT-PMP ends up on 18081, the port that is later saved.
		NatTraverser nat = start();
		nat.mapPorts();
		set("stub.router.upnp=false", "stub.router.takenPorts=18080");
		Router.get().clear();
		nat.mapPorts();
		nat.saveMapping(true);
		// Only the working mapper and its port are saved. No UPnP port is stored, even though an
		// earlier run used UPnP.
		Properties state = state();
		assertEquals("LIBPMP", state.get("natMapper"));
		assertEquals("18081", state.get("lastPmpPort"));
		assertFalse(state.containsKey("lastUpnpPort"), state.toString());
		set("stub.router.upnp=true", "stub.router.takenPorts=");
		Router.get().clear();
		// After a restart with UPnP back and no port taken, only the saved mapper and port are
		// tried. The result is NAT-PMP on 18081, with nothing on 443 or 18080.
		nat = start();
		nat.mapPorts();
		assertEquals(Router.Via.PMP, mapping(18081).via());
		assertNull(mapping(443));
		assertNull(mapping(18080));
		assertEquals(18081, nat.getExternalPort(true));
		nat.saveMapping(false);
		// The state file still exists but holds no keys.
		assertTrue(state().isEmpty());
	}

	// job external port, isUnmapped, wasPortBlocked: mapping on (mapped, unmapped), relay connected, mapping off
	@Test
	void externalPortFollowsMappingAndRelay() {
		set("stub.checkPasses=true", "http.externalPort=18443");
		// With the check passing, the first run keeps 443. http.externalPort is set so the
		// mapping-off case at the end has a value to return.
		NatTraverser nat = start();
		nat.mapPorts();
		assertEquals(443, nat.getExternalPort(false));
		assertFalse(nat.isUnmapped());
		assertTrue(nat.wasPortBlocked());
		set("stub.relayConnected=true");
		// The relay flag is changed without calling mapPorts. getExternalPort(false) then gives 0,
		// while getExternalPort(true) still reports the mapped 443.
		assertEquals(0, nat.getExternalPort(false));
		assertEquals(443, nat.getExternalPort(true));
		set("stub.relayConnected=false", "stub.router.upnp=false", "stub.router.pmp=false");
		// With no mapper at all the run counts as unmapped, and getExternalPort falls back to the
		// configured 18080.
		nat.mapPorts();
		assertTrue(nat.isUnmapped());
		assertFalse(nat.wasPortBlocked());
		assertEquals(18080, nat.getExternalPort(false));
		set("nat.mapPort=false");
		// With mapping switched off, the run is neither unmapped nor blocked, and the external
		// port comes from http.externalPort, 18443.
		nat.mapPorts();
		assertFalse(nat.isUnmapped());
		assertFalse(nat.wasPortBlocked());
		assertEquals(18443, nat.getExternalPort(false));
	}

	// job diagnostics: stats and log diagnostics hold the last run's values only
	@Test
	void diagnosticsCarryTheLastRun() {
		set("stub.router.takenPorts=18080", "stub.router.externalIp=10.0.0.2", "stub.router.privateIp=10.0.0.1");
		NatTraverser nat = start();
		nat.mapPorts();
		Diagnostics stats = nat.getStatsDiagnostics(), log = nat.getLogDiagnostics();
		assertEquals(true, stats.get("3a36373f303e2c2b3c0b362c2d3c2b"));
		assertEquals(true, stats.get("343829293c3d"));
		assertEquals("MINIUPNP", stats.get("343829293c3d0e302d31"));
		// This is 18081 because 18080 was taken.
		assertEquals(18081, stats.get("343829293c3d1c212d3c2b37383509362b2d"));
		assertEquals(true, stats.get("2c2937291f362c373d"));
		assertTrue(((String) stats.get("2c29372915363e")).contains(ALSO_443));
		assertNull(stats.get("29342915363e"));
		assertEquals("10.0.0.2", log.get("2b362c2d3c2b092c3b35303a"));
		assertEquals("10.0.0.1", log.get("2b362c2d3c2b092b302f382d3c"));
		assertEquals("127.0.0.1", log.get("34383a10290c2a3c3d1f362b1438292930373e"));
		assertEquals(18081, log.get("343829293c3d1c212d3c2b37383509362b2d0c091709"));
		assertNotNull(log.get("2b362c2d3c2b1d3c2a3a2b30292d303637"));
		set("stub.router.upnp=false", "stub.router.pmpAuthorised=false");
		// The second run has no UPnP and NAT-PMP refused. The first run's UPnP entries must be
		// gone, while the router addresses found again stay.
		nat.mapPorts();
		stats = nat.getStatsDiagnostics();
		log = nat.getLogDiagnostics();
		assertEquals(false, stats.get("343829293c3d"));
		assertFalse(stats.containsKey("343829293c3d0e302d31"));
		assertEquals(false, stats.get("2c2937291f362c373d"));
		assertEquals(2, stats.get("2934291c2b2b362b1a363d3c"));
		assertNotNull(stats.get("29342915363e"));
		assertNull(log.get("343829293c3d1c212d3c2b37383509362b2d091409"));
		assertNull(log.get("2b362c2d3c2b1d3c2a3a2b30292d303637"));
		assertNull(log.get("34383a10290c2a3c3d1f362b1438292930373e"));
		assertEquals("10.0.0.2", log.get("2b362c2d3c2b092c3b35303a"));
		set("stub.router.pmp=false");
		// With no router found at all, both router addresses disappear, including the private
		// address that only the first run recorded.
		nat.mapPorts();
		log = nat.getLogDiagnostics();
		assertNull(log.get("2b362c2d3c2b092c3b35303a"));
		assertNull(log.get("2b362c2d3c2b092b302f382d3c"), "router private IP of an earlier run");
	}

	// rule: a taken stored UPnP port falls through to 443 and then the configured port
	@Test
	void takenStoredPortFallsThrough() throws Exception {
		// The state file is written before the start, so the traverser begins from a remembered
		// UPnP port 18090, which the router reports as taken.
		Files.writeString(Path.of(System.getProperty("nat.stateFile")), "natMapper=MINIUPNP\nlastUpnpPort=18090\n");
		set("stub.router.takenPorts=18090");
		NatTraverser nat = start();
		nat.mapPorts();
		// The fall-through goes from 18090, which is taken, to 443, which is tried and then
		// removed because the check does not pass by default, and finally to 18080.
		assertEquals(18080, nat.getExternalPort(true));
		assertEquals(Router.Via.UPNP, mapping(18080).via());
		assertNull(mapping(443));
		assertTrue(((String) nat.getStatsDiagnostics().get("2c29372915363e")).contains(ALSO_443));
	}

	// rule: 443 is kept when the check passes, else removed and the configured port mapped (UPnP and NAT-PMP)
	@Test
	void port443KeptOnlyWhenTheCheckPasses() {
		// The same rule is checked once for each mapper. Each pass clears the router and starts a
		// new context so the two passes do not mix.
		for (String upnp : new String[] {"true", "false"}) {
			Router.Via via = upnp.equals("true") ? Router.Via.UPNP : Router.Via.PMP;
			set("stub.router.upnp=" + upnp, "stub.checkPasses=true");
			Router.get().clear();
			NatTraverser nat = start();
			nat.mapPorts();
			assertEquals(443, nat.getExternalPort(true));
			assertEquals(via, mapping(443).via());
			assertNull(mapping(18080));
			assertTrue(nat.wasPortBlocked());
			set("stub.checkPasses=false");
			// The restart with the check failing must leave 443 unmapped and map 18080 through the
			// same mapper.
			nat = start();
			nat.mapPorts();
			assertEquals(18080, nat.getExternalPort(true));
			assertEquals(via, mapping(18080).via());
			assertNull(mapping(443), via.name());
			assertFalse(nat.wasPortBlocked());
			Diagnostics stats = nat.getStatsDiagnostics();
			assertTrue(((String) stats.get(via == Router.Via.UPNP ? "2c29372915363e" : "29342915363e")).contains(ALSO_443));
		}
	}

	// rules: mapping off in the settings resets the results and maps nothing; an unavailable port mapper keeps the previous run's results
	@Test
	void mappingOffAndMapperUnavailable() {
		// The first run succeeds through UPnP. The router is then emptied and the port mapper made
		// unavailable, and that run must keep the first run's status, help page and port, even
		// though nothing is mapped any more.
		NatTraverser nat = start();
		nat.mapPorts();
		Router.get().clear();
		set("stub.portMapperAvailable=false");
		nat.mapPorts();
		assertTrue(nat.getStatusMessage().startsWith(MAPPED + UPNP));
		assertEquals(PUBLIC, nat.getHelpPage());
		assertEquals(18080, nat.getStatsDiagnostics().get("343829293c3d1c212d3c2b37383509362b2d"));
		assertNull(mapping(18080));
		set("stub.portMapperAvailable=true", "nat.mapPort=false");
		// Switching mapping off resets everything: a fixed status message, no help page, false
		// flags, and neither port mapped.
		nat.mapPorts();
		assertEquals("00362c7931382f3c792d36353d79" + WebjimboConstants.APP_NAME + "7937362d792d36793a36373f303e2c2b3c7920362c2b792b362c2d3c2b777909353c382a3c793a313c3a327920362c2b79373c2d2e362b327920362c2b2a3c353f77", nat.getStatusMessage());
		assertNull(nat.getHelpPage());
		assertEquals(false, nat.getStatsDiagnostics().get("343829293c3d"));
		assertEquals(false, nat.getStatsDiagnostics().get("3a36373f303e2c2b3c0b362c2d3c2b"));
		assertNull(mapping(18080));
		assertNull(mapping(443));
	}

}
