/*
 * Finds a port-mapping protocol on the local router and asks it to forward an external TCP port to
 * the daemon's listening port. It then turns the outcome into a status message, a help page name
 * and diagnostics. Startup loads the last external ports from NatStore. mapPorts clears the
 * per-run state and makes two passes: first it tries only the mapper NatStore remembers, then the
 * others, stopping once one succeeds. saveMapping writes the chosen mapper and its port back to
 * NatStore, and getExternalPort, isUnmapped and the diagnostics read the fields mapPorts left
 * behind.
 */
package com.prirevio.daemon;

import com.prirevio.applelib.NetworkInterfaceC;
import com.prirevio.applelib.net.PortMapperSupport;
import com.prirevio.cocoa.CocoaObjects;
import com.prirevio.daemon.diagnose.Diagnosable;
import com.prirevio.daemon.diagnose.Diagnostics;
import com.prirevio.farsuite.Suite;
import com.prirevio.lifecycle.Initialisable;
import com.prirevio.log.IfChangedLogger;
import com.prirevio.log.IfChangedLoggerFactory;
import com.prirevio.model.Exposed;
import com.prirevio.model.api.ExposedModel;
import com.prirevio.net.Addresses;
import com.prirevio.portmapsimple.PMP;
import com.prirevio.portmapsimple.PortMapSimple;
import com.prirevio.portmapsimple.UpnpMini;
import com.prirevio.text.StringDecoder;
import com.prirevio.util.Connectivity;

import java.net.InetAddress;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.rococoa.cocoa.foundation.NSAutoreleasePool;
import org.springframework.stereotype.Component;

/**
 * Can make port mappings, using UPnP or NAT-PMP.
 */
@Component
public class NatTraverser implements Initialisable,Diagnosable,ExposedModel {

	/**
	 * Router name as reported by UPnP; null when only NAT-PMP answered or when nothing was found.
	 */
	private String routerName;

	/**
	 * Public address reported by the router, parsed by Addresses; null until a mapper reports one.
	 * The final status choice and the diagnostics both test whether it is site-local.
	 */
	private InetAddress externalAddress;
	private String helpPage;
	private IfChangedLogger logger = (IfChangedLogger) Logger.getLogger(getClass().getName(), IfChangedLoggerFactory.getInstance());

	private String localIpForMapping;
	/**
	 * Mapper holding the current mapping, or null; any non-null value makes canTryMapper refuse
	 * every further attempt in the same run.
	 */
	private NatMapper natMapper;
	private String routerPrivateIp;
	/**
	 * Last external ports per protocol: loaded in initialise, replaced or cleared by mapPorts,
	 * written back by saveMapping. A non-null value is tried first on the next run.
	 */
	private Integer lastPmpPort;
	private Integer lastUpnpPort;
	private String statusMessage;
	private boolean mapperFound;
	private Integer pmpErrorCode;
	private Integer upnpErrorCode;
	private String pmpStatus;
	private String upnpStatus;
	
	/**
	 * True only during the first pass of mapPorts, which limits canTryMapper to the mapper stored
	 * in NatStore.
	 */
	protected boolean inProgress;
	/**
	 * Set when the PmpMapping check passed for a mapping on external port 443; read through
	 * wasPortBlocked.
	 */
	private boolean portBlocked;

	@Inject
	EasyconnectClient easyconnectClient;
	
	@Inject
	Settings settings;
	
	@Inject
	NetworkServices networkServices;
	
	@Inject
	Connectivity connectivity;
	
	@Inject
	PortMapperSupport portMapper;
	
	@Inject
	NatStore natStore;
	
	
	@Inject
	Daemon daemon;

	@Inject
	Suite suite;

	@Inject
	PmpMapping pmpMapping;

	/**
	 * Help page names, one per outcome chosen at the end of mapPorts and returned by getHelpPage.
	 */
	private static final String helpPageUpnpLocal = StringDecoder.decode("3d362c3b353c17382d0b362c2d3c2b77312d3435");
	private static final String helpPagePmpLocal = StringDecoder.decode("3d362c3b353c17382d18302b29362b2d77312d3435");
	private static final String helpPagePublic = StringDecoder.decode("3a36373f303e2c2b3c3d77312d3435");
	private static final String helpPageNoMapping = StringDecoder.decode("2c2937291f3830353c3d77312d3435");
	private static final String helpPageNotAuthorised = StringDecoder.decode("2934291f3830353c3d77312d3435");
	private static final String helpPageUnknown = StringDecoder.decode("37360b362c2d3c2b77312d3435");
	private static final String helpPageError = StringDecoder.decode("37382d1a36373f35303a2d77312d3435");

	/**
	 * Key passed to NetworkServices.notifyActivity each time a mapping run goes ahead.
	 */
	private static final String mapActionKey = StringDecoder.decode("1536363230373e793f362b792b362c2d3c2b2a777777");
	/**
	 * Description attached to each UPnP mapping request.
	 */
	public static final String mappingDescription =  StringDecoder.decode("1f382b0a2c302d3c");

	protected String routerIp;

	
	@Override
	@PostConstruct public void initialise(){
		lastPmpPort = natStore.getLastPmpPort();
		lastUpnpPort = natStore.getLastUpnpPort();
	}
	
	/**
	 * Throws when offline and returns early when no port mapper is available, both before any
	 * field is reset, so the previous run's results stay visible in those cases.
	 */
	public void mapPorts() {


		if(!connectivity.isOnline()) throw new RuntimeException(StringDecoder.decode("37362d7936377934383037792d312b3c383d"));
		if(!portMapper.isAvailable()) {			
			logger.info(StringDecoder.decode("2a3230292930373e7917382d0d2b382f3c2b2a3c2b793b3c3a382c2a3c792d313c7930372d3c2b373c2d7934303e312d793b3c793d362e37"));
			return;
		}

		// Result fields are cleared so a failed run cannot report a mapping or address from an
		// earlier one.
		mapperFound = false;
		pmpErrorCode = null;
		upnpErrorCode = null;
		externalAddress = null;
		routerName =  null;
		helpPage = null;
		statusMessage = null;
		String lastError = null;
		natMapper = null;
		localIpForMapping = null;
		routerIp = null;
		routerPrivateIp = null;
		boolean notAuthorised = false;
		pmpStatus = null;
		upnpStatus = null;
		portBlocked = false;


		// Autorelease pool for the Cocoa objects created below; it is released after both passes, or
		// at once when port mapping is off.
		NSAutoreleasePool pool = NSAutoreleasePool.new_();

		// With mapping switched off, only the status message is set; natMapper stays null, so
		// getExternalPort returns the configured external port.
		if(!settings.isMapPort()) {
			statusMessage = StringDecoder.decode("00362c7931382f3c792d36353d79") + suite.appName() + StringDecoder.decode("7937362d792d36793a36373f303e2c2b3c7920362c2b792b362c2d3c2b777909353c382a3c793a313c3a327920362c2b79373c2d2e362b327920362c2b2a3c353f77");
			CocoaObjects.release(pool);
			return;
		}
		networkServices.notifyActivity(mapActionKey);

		routerIp = NetworkInterfaceC.CLASS.routerIpAddress();
		logger.infoIfChanged(StringDecoder.decode("362a0b362c2d3c2b1029"), StringDecoder.decode("532b362c2d3c2b7930297971362a706379") + routerIp);

		// Must be set before the loop, because canTryMapper reads it to tell which pass it is in.
		inProgress = true;

		// Set when a 443 mapping was undone after the PmpMapping check failed; it only adds a note
		// to the status text.
		boolean fallback = false;
		// The first pass only tries the mapper stored last time, the second pass tries the others.
		for(int i=0;i<2;i++) {

		if(canTryMapper(NatMapper.MINIUPNP)) {

			try {

				logger.debug(StringDecoder.decode("353636322c29793f362b792c293729"));
				UpnpMini upnpMini = CocoaObjects.create(UpnpMini.class);

				if (upnpMini.found()) {
					fallback = false;

					int retval = 0;

					// A stored port is tried alone, with no alternative external ports, so a
					// result above zero means that exact port was mapped.
					if(lastUpnpPort != null) {
						upnpMini.setTryOtherExternalPorts(false);
						logger.debug(StringDecoder.decode("2d2b2030373e792c2937296379") + lastUpnpPort);
						retval = upnpMini.map(settings.getPort(), lastUpnpPort, PortMapSimple.Protocol.TCP,mappingDescription);
					}

					// Reached when there was no stored port or mapping it failed. Port 443 is kept
					// only if the PmpMapping check passes; otherwise it is unmapped and retval
					// reset to zero so the next step runs.
					if(retval == 0) {
						upnpMini.setTryOtherExternalPorts(false);
						logger.debug(StringDecoder.decode("2d2b2030373e792c2937296379") + 443);
						retval = upnpMini.map(settings.getPort(), 443, PortMapSimple.Protocol.TCP, mappingDescription);
						if(retval > 0) {
							lastUpnpPort = retval;
							natMapper = NatMapper.MINIUPNP;
							pmpMapping.check();
							if(pmpMapping.passed()) {
								fallback = false;
								portBlocked = true;
							} else {
								fallback = true;
								lastUpnpPort = null;
								natMapper = null;
								retval = 0;
								try {
									upnpMini.unmap(443, PortMapSimple.Protocol.TCP);
								} catch(Exception ex) {
									logger.info(StringDecoder.decode("2c293729792c37343829796d6d6a793f3830353c3d79713d36377e2d793a382b3c706379") + ex);
								}
							}
						}
					}
					
					// Last attempt lets the router pick another external port if the local port
					// number is taken. Example: stored 8443 fails, 443 maps but fails the check
					// and is unmapped, this call returns 5000, so lastUpnpPort becomes 5000.
					if(retval == 0) {
						upnpMini.setTryOtherExternalPorts(true);
						logger.debug(StringDecoder.decode("2d2b2030373e792c2937296379") + settings.getPort() + StringDecoder.decode("7938373d79362d313c2b7929362b2d2a"));
						retval = upnpMini.map(settings.getPort(), settings.getPort(), PortMapSimple.Protocol.TCP, mappingDescription);
					}

					if (retval > 0) {
						natMapper = NatMapper.MINIUPNP;
						lastUpnpPort = retval;
					} else {
						// Clearing the port means the next run does not retry a port that just
						// failed.
						lastUpnpPort = null;
						upnpErrorCode = upnpMini.lastMappingErrorCode();
					}

					// Router details are read whether or not mapping worked; mapperFound records
					// that a UPnP router answered.
					String mappingError = upnpMini.lastError();
					String routerExternalIp = upnpMini.routerExternalIp();
					externalAddress = Addresses.parse(routerExternalIp);
					localIpForMapping = upnpMini.localIpForMapping();
					routerPrivateIp = upnpMini.routerPrivateIp();
					routerName = upnpMini.routerName();
					mapperFound = true;

					upnpStatus = StringDecoder.decode("0a2c3a3a3c2a2a3f2c356379")
						+ (natMapper != null) + StringDecoder.decode("53143829293c3d793c212d3c2b3738357929362b2d6379") + lastUpnpPort 
						+ StringDecoder.decode("530b362c2d3c2b79092c3b35303a7910096379") + routerExternalIp
						+ StringDecoder.decode("530b362c2d3c2b79092b302f382d3c7910096379") + routerPrivateIp
						+ StringDecoder.decode("5314383a791009790c2a3c3d6379") + localIpForMapping 
						+ StringDecoder.decode("530b362c2d3c2b6379") + routerName;
					if(fallback) upnpStatus += StringDecoder.decode("5318352a36792d2b303c3d796d6d6a");
					if(natMapper == null) upnpStatus += StringDecoder.decode("531c2b2b362b6379") + mappingError;
				} else {
					upnpStatus = StringDecoder.decode("17362d3130373e793f362c373d");
				}
				// The full UPnP log goes to the info log only when the status differs from the
				// last one logged under this key.
				if(logger.infoIfChanged(StringDecoder.decode("2c29372910373f36"), StringDecoder.decode("5374747474790c091709797474747453") + upnpStatus)) logger.info(StringDecoder.decode("530c0917097935363e63") + upnpMini.log());

				upnpStatus = upnpStatus + StringDecoder.decode("53") + upnpMini.log();

			} catch (Exception ex) {

			

				// Failures inside the UPnP attempt are caught so the NAT-PMP attempt can still run
				// in the same pass.
				logger.error(StringDecoder.decode("143037300c091709793f3830353c3d792c373c21293c3a2d3c3d3520"), ex);
				upnpStatus = StringDecoder.decode("143037300c091709793f3830353c3d792c373c21293c3a2d3c3d35206379") + ex;

			}

		}
		// Comes after UPnP in the same pass, so it proceeds only when UPnP produced no mapping and
		// this pass allows NAT-PMP.
		if(canTryMapper(NatMapper.LIBPMP)) {

			try {

				PMP pmp = CocoaObjects.create(PMP.class);


				logger.debug(StringDecoder.decode("353636322c29793f362b79293429"));
				String status;
				if(pmp.ok()) {
					fallback = false;
					int externalPort = 443;
					// Asks for the stored port if there is one, else 443; the final false argument
					// adds rather than removes a mapping.
					if(lastPmpPort != null) externalPort = lastPmpPort;
					logger.debug(StringDecoder.decode("2d2b2030373e792934296379") + externalPort);
					int mappedPort = pmp.map_externalPort_protocol_remove(settings.getPort(), externalPort, PortMapSimple.Protocol.TCP, false);
					if(mappedPort > 0) {
						natMapper = NatMapper.LIBPMP;
						lastPmpPort = mappedPort;
						// Only a mapping that landed on 443 is checked. On failure it is removed
						// with the true flag and the local port number is requested instead; if
						// that fails too, natMapper and the port are cleared.
						if(mappedPort == 443) {
							pmpMapping.check();
							if(pmpMapping.passed()) {
								fallback = false;
								portBlocked = true;
							} else {
								fallback = true;
								try {
									pmp.map_externalPort_protocol_remove(settings.getPort(), 443, PortMapSimple.Protocol.TCP, true);
								} catch(Exception ex) {
									logger.info(StringDecoder.decode("293429792c37343829796d6d6a793f3830353c3d79713d36377e2d793a382b3c706379") + ex);
								}
								logger.debug(StringDecoder.decode("2d2b2030373e792934296379") + settings.getPort() + StringDecoder.decode("7930372a2d3c383d"));
								mappedPort = pmp.map_externalPort_protocol_remove(settings.getPort(), settings.getPort(), PortMapSimple.Protocol.TCP, false);
								if(mappedPort > 0) {
									lastPmpPort = mappedPort;
								} else {
									natMapper = null;
									lastPmpPort = null;
								}

							}
						}
					} else {
						// The not-authorised flag selects its own status message at the end of the
						// run.
						notAuthorised = pmp.notAuthorised();
						lastPmpPort = null;
						pmpErrorCode = pmp.lastErrorCode();
					}
					
					String mappingError = pmp.lastError();
					String routerExternalIp = pmp.publicIp();
					// Unlike the UPnP branch, a null public address leaves externalAddress as it
					// was.
					if(routerExternalIp != null) externalAddress = Addresses.parse(routerExternalIp);
					status = StringDecoder.decode("0a2c3a3a3c2a2a3f2c356379")
							+ (natMapper != null) + StringDecoder.decode("53143829293c3d793c212d3c2b3738357929362b2d6379") 
							+ lastPmpPort + StringDecoder.decode("530b362c2d3c2b79092c3b35303a7910096379") + routerExternalIp;
					if(fallback) status += StringDecoder.decode("5318352a36792d2b303c3d796d6d6a");
					if(natMapper == null) status += StringDecoder.decode("531c2b2b362b6379") + mappingError;
				} else {
					status = pmp.lastError();
				}

				
				pmpStatus = status + StringDecoder.decode("53") + pmp.lastError();
				logger.infoIfChanged(StringDecoder.decode("29342910373f36"), StringDecoder.decode("537474747479091409797474747453") + status);
			
			} catch (Exception ex) {

				// Only logged; pmpStatus keeps whatever value it had earlier in the run.
				logger.error(StringDecoder.decode("091409793f3830353c3d792c373c21293c3a2d3c3d3520"), ex);

			}
			}
		
			// Ends the first pass. Example: with MINIUPNP stored, the first pass tries UPnP only;
			// if it fails, the second tries NAT-PMP only. With nothing stored, the first pass
			// tries nothing and the second tries both.
			inProgress = false;
		
		}

		// Released only after both passes, once no Cocoa object created in the loop is used any
		// more.
		CocoaObjects.release(pool);
		
		String description = getClass().getSimpleName();
		// Outcomes are checked in order: a mapping, a NAT-PMP refusal, an error, a router that
		// answered without mapping, then no router at all.
		if(natMapper != null) {
			// When the address the router reports as public lies in a private range, a different
			// message and help page are chosen.
			if(externalAddress != null && externalAddress.isSiteLocalAddress()) {
				statusMessage = StringDecoder.decode("00362c7931382f3c7938797b3d362c3b353c793f302b3c2e3835357b79292b363b353c347779")
						+ suite.appName() + StringDecoder.decode("7931382a793a36373f303e2c2b3c3d7920362c2b79") + (natMapper == NatMapper.LIBPMP ? StringDecoder.decode("18302b29362b2d") : StringDecoder.decode("2b362c2d3c2b")) + StringDecoder.decode("793b2c2d7920362c2b79373c2d2e362b3279302a792a2d303535793b35363a3230373e7930373a363430373e793a3637373c3a2d3036372a77");
				helpPage = natMapper == NatMapper.LIBPMP ? helpPagePmpLocal : helpPageUpnpLocal;
			} else {
				statusMessage = suite.appName() + StringDecoder.decode("7931382a793a36373f303e2c2b3c3d7920362c2b79") + (natMapper == NatMapper.LIBPMP ? StringDecoder.decode("18302b29362b2d") : StringDecoder.decode("2b362c2d3c2b")) + StringDecoder.decode("793b2c2d7920362c2b79373c2d2e362b3279302a792a2d303535793b35363a3230373e7930373a363430373e793a3637373c3a2d3036372a77");
				helpPage = helpPagePublic;
			}
			logger.infoIfChanged(description,  StringDecoder.decode("343829293c3d792c2a30373e79") + natMapper.name());
		} else if(notAuthorised) {
			statusMessage = StringDecoder.decode("00362c79373c3c3d792d36793a36373f303e2c2b3c7920362c2b7918302b09362b2d79362b790d30343c791a38292a2c353c");
			logger.infoIfChanged(description, StringDecoder.decode("0914097937362d79382c2d31362b302a3c3d"));
			helpPage = helpPageNotAuthorised;
		} else if(lastError != null) {
			statusMessage = StringDecoder.decode("092c3b35303a7929362b2d793037792c2a3c793b20797e") + lastError + StringDecoder.decode("7e");
			logger.infoIfChanged(description, StringDecoder.decode("1438292930373e793a35382a316379") + lastError);
			helpPage = helpPageError;
		} else if(mapperFound) {
			statusMessage = StringDecoder.decode("0b362c2d3c2b793a36373f303e2c2b382d303637793f3830353c3d");
			logger.infoIfChanged(description, StringDecoder.decode("0c091709793a36373f303e2c2b382d303637793f3830353c3d"));
			helpPage = helpPageNoMapping; 
		} else {
			statusMessage = StringDecoder.decode("1736792b362c2d3c2b793f362c373d");
			logger.infoIfChanged(description, StringDecoder.decode("3736792b362c2d3c2b793f362c373d"));
			helpPage = helpPageUnknown;
		}

	}

	/**
	 * Returns false once a mapper is chosen. In the first pass only the stored mapper qualifies,
	 * in the second only the others; a null stored mapper matches nothing in the first pass.
	 */
	private boolean canTryMapper(NatMapper mapper) {
		if(natMapper != null) return false;
		if(inProgress) {
			return mapper.equals(natStore.getNatMapper());
		} else {
			return !mapper.equals(natStore.getNatMapper());
		}
	}



	/** Records the current mapper and its port in the store, or clears them. */
	public void saveMapping(boolean includeInStore) {
		// Only the active mapper's port is stored and the other is cleared. Example: LIBPMP on 443
		// stores LIBPMP, 443 and a null UPnP port; includeInStore false stores three nulls.
		natStore.setNatMapper(includeInStore ? natMapper : null);
		natStore.setLastPmpPort(includeInStore && natMapper == NatMapper.LIBPMP ? lastPmpPort : null);
		natStore.setLastUpnpPort(includeInStore && natMapper == NatMapper.MINIUPNP ? lastUpnpPort : null);

		daemon.saveState();
	}

	
	public String getStatusMessage() {
		return statusMessage;
	}


	@Override
	public Diagnostics getStatsDiagnostics() {

		Diagnostics stats = new Diagnostics();
		stats.put(StringDecoder.decode("3a36373f303e2c2b3c0b362c2d3c2b"), settings.isMapPort());
		stats.put(StringDecoder.decode("343829293c3d"), natMapper != null);
		if(natMapper != null) {
			stats.put(StringDecoder.decode("343829293c3d0e302d31"), natMapper.name());
			if(natMapper == NatMapper.LIBPMP) stats.put(StringDecoder.decode("343829293c3d1c212d3c2b37383509362b2d"), lastPmpPort);
			else if(natMapper == NatMapper.MINIUPNP) stats.put(StringDecoder.decode("343829293c3d1c212d3c2b37383509362b2d"), lastUpnpPort);
		}
		stats.put(StringDecoder.decode("2c2937291f362c373d"), mapperFound);
		stats.put(StringDecoder.decode("2934291c2b2b362b1a363d3c"), pmpErrorCode);
		stats.put(StringDecoder.decode("2c2937291c2b2b362b1a363d3c"), upnpErrorCode);
		stats.put(StringDecoder.decode("29342915363e"), pmpStatus);
		stats.put(StringDecoder.decode("2c29372915363e"), upnpStatus);
		stats.put(StringDecoder.decode("3d362c3b353c17382d"), externalAddress != null && externalAddress.isSiteLocalAddress());
		return stats;
	}
	
	
	@Override
	public Diagnostics getLogDiagnostics() {

		Diagnostics stats = new Diagnostics();
		stats.put(StringDecoder.decode("2b362c2d3c2b1d3c2a3a2b30292d303637"), routerName);
		stats.put(StringDecoder.decode("2b362c2d3c2b092c3b35303a"), Addresses.format(externalAddress));
		stats.put(StringDecoder.decode("2b362c2d3c2b092b302f382d3c"), routerPrivateIp);
		stats.put(StringDecoder.decode("2b362c2d3c2b092b302f382d3c183a3a362b3d30373e0d36160a"), routerIp);
		stats.put(StringDecoder.decode("34383a10290c2a3c3d1f362b1438292930373e"), localIpForMapping);
		stats.put(StringDecoder.decode("343829293c3d1c212d3c2b37383509362b2d091409"), lastPmpPort);
		stats.put(StringDecoder.decode("343829293c3d1c212d3c2b37383509362b2d0c091709"), lastUpnpPort);
		stats.put(StringDecoder.decode("15363a383579383d3d2b3c2a2a3c2a"), Addresses.localAddresses());
		return stats;
	}

	@Exposed
	public String getHelpPage() {
		return helpPage;
	}


	/**
	 * Checked in order: 0 when not on wifi and the easyconnect client is connected, the configured
	 * external port when mapping is off, the local port when nothing is mapped, else the active
	 * mapper's port.
	 */
	public int getExternalPort(boolean wifi) {
		if(!wifi && easyconnectClient.isConnected()) return 0;
		if(!settings.isMapPort()) return settings.getExternalPort();
		if(natMapper == null) return settings.getPort();
		if(natMapper == NatMapper.LIBPMP) return lastPmpPort;
		if(natMapper == NatMapper.MINIUPNP) return lastUpnpPort;
		return settings.getExternalPort();
	}

	/**
	 * True only when mapping is enabled but no mapper holds a mapping.
	 */
	public boolean isUnmapped() {
		if(settings.isMapPort() && natMapper == null) return true;
		return false;
	}


	/**
	 * Reflects the most recent run; reset at the start of each run that passes the online and
	 * availability checks.
	 */
	public boolean wasPortBlocked() {
		return portBlocked;
	}

}
