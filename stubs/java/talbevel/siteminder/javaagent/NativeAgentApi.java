/*
 * Stand-in for the native agent library (smjavaagentapi) and smutilities, which are not available here: the
 * JNI entry points of stubs/native/smagentapi.c forward to the static methods of the same name here, with the
 * AgentAPI first. They answer from the call's input and the in-process Policy Server stand-in (PolicyServer).
 */
package talbevel.siteminder.javaagent;

import static java.nio.charset.StandardCharsets.UTF_8;
import static talbevel.siteminder.javaagent.AgentAPI.*;
import static talbevel.siteminder.javaagent.PolicyServer.list;

import com.ca.siteminder.sdk.agentapi.SmAgentApiCommonConstants;
import com.ca.siteminder.sdk.agentapi.crypto.SmServerCrypto;
import com.ca.sso.smcrypto.ISmCrypto;
import com.ca.sso.smcrypto.SmCryptoConstants;
import com.ca.sso.smcrypto.SmCryptoConstants.SmBase64EnocdeMethod;
import com.ca.sso.smcrypto.SmCryptoConstants.SmCryptoAlgo;
import com.ca.sso.smcrypto.SmCryptoFacade;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import talbevel.siteminder.javaagent.PolicyServer.Realm;
import talbevel.siteminder.javaagent.PolicyServer.Session;

final class NativeAgentApi {

    private static PolicyServer server() {
	return PolicyServer.get();
    }

    private static void add(AttributeList attributes, int id, String value) {
	attributes.addAttribute(id, 0, 0, null, value.getBytes(UTF_8));
    }

    private static void addUser(AttributeList attributes, Session session) {
	add(attributes, ATTR_USERDN, server().user(session.user, "dn"));
	add(attributes, ATTR_USERNAME, session.user);
    }

    // The stand-in has no process-wide state to set up, nor a Java compatibility mode to switch.
    static void initialize() {
    }

    static void enableJavaCompatibilityMode() {
    }

    static int javaagent_api_init(AgentAPI api, InitDef d) {
	boolean namesServer = d.getServerCount() > 0 && d.getServerAt(0) != null;
	long id = namesServer ? server().connect(d.getHostName(), d.getSharedSecret()) : 0;
	api.handle = id;
	return id == 0 ? FAILURE : SUCCESS;
    }

    static int javaagent_api_unInit(AgentAPI api) {
	return server().agents.remove(api.handle) == null ? FAILURE : SUCCESS;
    }

    /**
     * Reads a host config file: key="value" lines under [section] ("" for the lines before any section): hostname,
     * sharedsecret, policyserver="address,authorization port,authentication port,accounting port" (one line a
     * server), enablefailover, failoverthreshold, cryptoopmode (COMPAT, MIGRATE_F1402, F1402, F1402MD5).
     */
    static int javaagent_api_getConfig(AgentAPI api, InitDef d, String section, String name) {
	Map<String, String> conf = new HashMap<>();
	List<String> servers = new ArrayList<>();
	String current = "";
	try {
	    for (String line : Files.readAllLines(Paths.get(name))) {
		line = line.trim();
		int eq = line.indexOf('=');
		if (line.startsWith("[") && line.endsWith("]")) {
		    current = line.substring(1, line.length() - 1).trim();
		} else if (current.equals(section) && eq > 0 && !line.startsWith("#")) {
		    String key = line.substring(0, eq).trim().toLowerCase();
		    String value = line.substring(eq + 1).trim().replaceAll("^\"|\"$", "");
		    if (key.equals("policyserver")) {
			servers.add(value);
		    }
		    conf.put(key, value);
		}
	    }
	    if (!conf.containsKey("hostname") || !conf.containsKey("sharedsecret") || servers.isEmpty()) {
		return FAILURE;
	    }
	    d.setHostName(conf.get("hostname"));
	    d.setSharedSecret(conf.get("sharedsecret"));
	    d.setFailOver(conf.getOrDefault("enablefailover", "no").matches("(?i)yes|true"));
	    if (conf.containsKey("failoverthreshold")) {
		d.setFailOverThreshold(Integer.parseInt(conf.get("failoverthreshold")));
	    }
	    if (conf.containsKey("cryptoopmode")) {
		d.setCryptoOpMode(InitDef.class.getField("CRYPTO_OP_" + conf.get("cryptoopmode").toUpperCase()).getInt(null));
	    }
	    for (String server : servers) {
		String[] p = server.split("\\s*,\\s*");
		d.addServerDef(p[0], 1, 3, 1, 60, Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
	    }
	} catch (Exception e) {
	    return FAILURE;
	}
	d.setConfigFileName(name);
	return SUCCESS;
    }

    static int javaagent_api_setAgentInstanceInfo(AgentAPI api, AgentInstanceDef a) {
	server().agents.get(api.handle).instanceDef = a;
	return SUCCESS;
    }

    /** One attribute a parameter of the recorded ACO (aco.NAME.PARAMETER in the store). */
    static int javaagent_api_getAgentConfig(AgentAPI api, long handle, String type, AttributeList attributes) {
	AgentInstanceDef instanceDef = server().agents.get(handle).instanceDef;
	String prefix = "aco." + (instanceDef == null ? "" : instanceDef.getACOName()) + ".";
	int status = NO;
	for (String key : new java.util.TreeSet<>(server().store.stringPropertyNames())) {
	    if (key.startsWith(prefix)) {
		attributes.addAttribute(0, 0, 0, key.substring(prefix.length()),
			server().store.getProperty(key).getBytes(UTF_8));
		status = YES;
	    }
	}
	return status;
    }

    static int javaagent_api_isProtected(AgentAPI api, String agentId, ResourceContextDef r, RealmDef c, String s) {
	Realm realm = server().realmFor(r.resource);
	if (realm == null) {
	    return NO;
	}
	realm.fill(c);
	return YES;
    }

    static int javaagent_api_isProtectedDLP(AgentAPI api, String agentId, ResourceContextDef r, RealmDef c,
	    String s) {
	return javaagent_api_isProtected(api, agentId, r, c, s);
    }

    static int javaagent_api_VerifyCredentials(AgentAPI api, String agentId, ResourceContextDef rDef, RealmDef rlmDef,
	    UserCredentials uC, AttributeList attrB, String s, Integer reason) {
	String dn = server().authenticate(uC.name, uC.password);
	if (dn == null) {
	    return NO;
	}
	add(attrB, ATTR_USERDN, dn);
	return YES;
    }

    static int javaagent_api_login(AgentAPI api, String agentId, ResourceContextDef r, RealmDef c, String userName,
	    String userPassword, UserCredentials userCredentials, SessionDef sessionDef, AttributeList attrList,
	    String s) {
	return login(r, c, userName, userPassword, userCredentials, null, sessionDef, attrList);
    }

    static int javaagent_api_loginAdv(AgentAPI api, String agentId, ResourceContextDef resourceContextDef,
	    RealmDef realmDef, String userName, String userPassword, UserCredentials userCredentials,
	    AttributeList attrList, SessionDef sessionDef, AttributeList attributesOut, String s) {
	return login(resourceContextDef, realmDef, userName, userPassword, userCredentials, attrList, sessionDef,
		attributesOut);
    }

    /**
     * Checks the user; in an SA realm, a login without an SAID attribute starts an SA request (DEVICE_BIND_REQUIRED)
     * and one with it needs a response that is not DENY. Then starts a session.
     */
    private static int login(ResourceContextDef r, RealmDef c, String userName, String userPassword,
	    UserCredentials credentials, AttributeList in, SessionDef sessionDef, AttributeList out) {
	PolicyServer server = server();
	String user = userName != null ? userName : credentials.name;
	if (server.authenticate(user, userPassword != null ? userPassword : credentials.password) == null) {
	    return NO;
	}
	Realm realm = server.realmOf(c, r);
	if (realm != null && realm.sa) {
	    String saId = null;
	    for (Attribute a : in == null ? List.<Attribute>of() : list(in)) {
		saId = "SAID".equals(a.oid) ? new String(a.value, UTF_8) : saId;
	    }
	    if (saId == null) {
		out.addAttribute(0, 0, 0, "SAID", server.startSA(user, realm, r).getBytes(UTF_8));
		return DEVICE_BIND_REQUIRED;
	    } else if (!server.saAllowed(saId)) {
		return NO;
	    }
	}
	Session session = server.newSession(user, realm);
	session.fill(sessionDef);
	addUser(out, session);
	add(out, ATTR_SESSIONID, session.id);
	add(out, ATTR_SESSIONSPEC, session.spec);
	return YES;
    }

    static int javaagent_api_validate(AgentAPI api, String agentName, ResourceContextDef resourceContextDef,
	    RealmDef realmDef, UserCredentials userCred, SessionDef sessionDef, AttributeList attributes, String s) {
	Session session = server().live(sessionDef.spec);
	if (session == null) {
	    return NO;
	}
	session.lastTime = System.currentTimeMillis();
	session.fill(sessionDef);
	if (attributes != null) {
	    addUser(attributes, session);
	}
	return YES;
    }

    static int javaagent_api_validateServiceToken(AgentAPI api, String agentName,
	    ResourceContextDef resourceContextDef, RealmDef realmDef, UserCredentials theClientData,
	    SessionDef sessionDef, AttributeList attributes, String serviceToken) {
	PolicyServer.Token token = serviceToken == null ? null : server().decodeToken(serviceToken);
	if (token == null) {
	    return NO;
	}
	sessionDef.spec = token.spec;
	return javaagent_api_validate(api, agentName, resourceContextDef, realmDef, theClientData, sessionDef,
		attributes, null);
    }

    static int javaagent_api_authorizeEx(AgentAPI api, String agentName, String action,
	    ResourceContextDef resourceContextDef, RealmDef r, SessionDef s, AttributeList attributes,
	    StringBuffer type, StringBuffer allowed, Boolean atMost) {
	Session session = server().live(s.spec);
	Realm realm = server().realmOf(r, resourceContextDef);
	if (session == null || realm == null) {
	    return NO;
	}
	List<String> actions = realm.actionsOf(session.user);
	if (allowed != null) {
	    allowed.append(String.join(",", actions));
	}
	return actions.contains(action) ? YES : NO;
    }

    static int javaagent_api_authorizeDLP(AgentAPI api, String agentName, String action,
	    ResourceContextDef resourceContextDef, RealmDef r, SessionDef s, AttributeList attributes,
	    StringBuffer type, StringBuffer allowed, Boolean atMost) {
	return javaagent_api_authorizeEx(api, agentName, action, resourceContextDef, r, s, attributes, type, allowed,
		atMost);
    }

    static int javaagent_api_logout(AgentAPI api, long handle, String agentName, SessionDef s, String userId) {
	Session session = s.spec == null ? null : server().sessions.get(s.spec);
	if (session == null || session.ended) {
	    return NO;
	}
	session.ended = true;
	return YES;
    }

    /** Appends "time agent user action resource realm" to the store's audit.log. */
    static int javaagent_api_audit(AgentAPI api, long handle, String agentName, String action,
	    ResourceContextDef resourceContextDef, RealmDef realmDef, SessionDef sessionDef) {
	Session session = server().live(sessionDef.spec);
	if (session == null) {
	    return NO;
	}
	try {
	    server().audit(String.join(" ", String.format("%tFT%<tT", new Date()), agentName, session.user, action,
		    resourceContextDef.resource, realmDef.name));
	} catch (Exception e) {
	    return FAILURE;
	}
	return SUCCESS;
    }

    static int javaagent_api_updateAttributes(AgentAPI api, long handle, String agentName, String action,
	    ResourceContextDef resourceContextDef, RealmDef r, SessionDef s, AttributeList attributes,
	    AttributeList p) {
	Session session = server().live(s.spec);
	if (session == null) {
	    return NO;
	}
	synchronized (session.attributes) {
	    for (Attribute a : list(attributes)) {
		session.attributes.put(a.oid, a);
	    }
	    for (Attribute a : session.attributes.values()) {
		p.addAttribute(a.id, a.ttl, a.flags, a.oid, a.value);
	    }
	}
	return YES;
    }

    /**
     * Session variables and single-use cookies of the session named in `attributes`: set stores each item (oid,
     * value), get fills each named one (all when `items` is empty), del removes each; a cookie is gone once got.
     */
    private static int sessionStore(AttributeList attributes, AttributeList items, char op, boolean cookies) {
	Session session = server().sessionOf(attributes);
	if (session == null) {
	    return NO;
	}
	Map<String, byte[]> store = cookies ? session.cookies : session.variables;
	synchronized (store) {
	    List<Attribute> named = list(items);
	    if (op == 'g' && named.isEmpty()) {
		store.forEach((oid, value) -> items.addAttribute(0, 0, 0, oid, value));
		if (cookies) {
		    store.clear();
		}
	    }
	    for (Attribute a : named) {
		if (op == 's') {
		    store.put(a.oid, a.value);
		} else if (op == 'd') {
		    store.remove(a.oid);
		} else {
		    a.value = cookies ? store.remove(a.oid) : store.get(a.oid);
		}
	    }
	}
	return YES;
    }

    static int javaagent_api_getSessionVariables(AgentAPI api, String agentName,
	    ResourceContextDef resourceContextDef, AttributeList attributes, AttributeList otherAttributes, String s) {
	return sessionStore(attributes, otherAttributes, 'g', false);
    }

    static int javaagent_api_setSessionVariables(AgentAPI api, String agentName,
	    ResourceContextDef resourceContextDef, AttributeList attributes, AttributeList otherAttributes, String s) {
	return sessionStore(attributes, otherAttributes, 's', false);
    }

    static int javaagent_api_delSessionVariables(AgentAPI api, String agentName,
	    ResourceContextDef resourceContextDef, AttributeList attributes, AttributeList otherAttributes, String s) {
	return sessionStore(attributes, otherAttributes, 'd', false);
    }

    static int javaagent_api_getSingleUseCookie(AgentAPI api, String agentName,
	    ResourceContextDef resourceContextDef, AttributeList attributes, AttributeList otherAttributes, String s) {
	return sessionStore(attributes, otherAttributes, 'g', true);
    }

    static int javaagent_api_setSingleUseCookie(AgentAPI api, String agentName,
	    ResourceContextDef resourceContextDef, AttributeList attributes, AttributeList otherAttributes, String s) {
	return sessionStore(attributes, otherAttributes, 's', true);
    }

    static int javaagent_api_delSingleUseCookie(AgentAPI api, String agentName,
	    ResourceContextDef resourceContextDef, AttributeList attributes, AttributeList otherAttributes, String s) {
	return sessionStore(attributes, otherAttributes, 'd', true);
    }

    static int javaagent_api_createSSOToken(AgentAPI api, SessionDef sessionDef, AttributeList attributes_p,
	    StringBuffer ssoToken) {
	PolicyServer.Agent agent = server().agents.get(api.handle);
	if (agent == null) {
	    return FAILURE;
	}
	try {
	    ssoToken.append(server().encodeToken(sessionDef, agent.hostName, attributes_p));
	} catch (Exception e) {
	    return FAILURE;
	}
	return SUCCESS;
    }

    static int javaagent_api_decodeSSOToken(AgentAPI api, String ssoToken, TokenDescriptor tokenDescriptor,
	    AttributeList attributes_p, int withAttributes, StringBuffer validationResult) {
	PolicyServer.Token token = server().decodeToken(ssoToken);
	if (token == null) {
	    return FAILURE;
	}
	tokenDescriptor.version = token.version;
	tokenDescriptor.agentName = token.agentName;
	for (Attribute a : withAttributes == 0 ? List.<Attribute>of() : token.attributes) {
	    attributes_p.addAttribute(a.id, a.ttl, a.flags, a.oid, a.value);
	}
	if (validationResult != null) {
	    validationResult.append(token.keyName);
	}
	return SUCCESS;
    }

    static int javaagent_api_getAdvAuthToken(AgentAPI api, String tokenName, String refId, AttributeList attrList,
	    Boolean peek) {
	Map<String, String> tokens = server().advAuthTokens;
	String key = tokenName + "/" + refId;
	String value = Boolean.TRUE.equals(peek) ? tokens.get(key) : tokens.remove(key);
	if (value == null) {
	    return NO;
	}
	attrList.addAttribute(0, 0, 0, tokenName, value.getBytes(UTF_8));
	return YES;
    }

    static int javaagent_api_setAdvAuthToken(AgentAPI api, String tokenName, String refId, String value) {
	server().advAuthTokens.put(tokenName + "/" + refId, value);
	return YES;
    }

    static int javaagent_api_deleteAdvAuthToken(AgentAPI api, String tokenName, String refId) {
	return server().advAuthTokens.remove(tokenName + "/" + refId) == null ? NO : YES;
    }

    static int javaagent_api_getSARequestToken(AgentAPI api, String agentId, String saId, AttributeList attributes) {
	Map<String, String> request = server().saRequests.get(saId);
	if (request == null) {
	    return NO;
	}
	request.forEach((oid, value) -> attributes.addAttribute(0, 0, 0, oid, value.getBytes(UTF_8)));
	return YES;
    }

    static int javaagent_api_setSAResponseToken(AgentAPI api, String agentId, String saId, AttributeList attributes) {
	if (!server().saRequests.containsKey(saId)) {
	    return NO;
	}
	Map<String, String> response = new HashMap<>();
	for (Attribute a : list(attributes)) {
	    response.put(a.oid, new String(a.value, UTF_8));
	}
	server().saResponses.put(saId, response);
	return YES;
    }

    static int javaagent_api_doManagement(AgentAPI api, ManagementContextDef m, AttributeList attributes) {
	String data = m.data == null ? null : new String(m.data, UTF_8);
	switch (m.command) {
	case AGENT_KEY_UPDATE_CURRENT:
	case AGENT_KEY_UPDATE_NEXT:
	case AGENT_KEY_UPDATE_LAST:
	case AGENT_KEY_UPDATE_PERSISTENT:
	case AFFILIATE_KEY_UPDATE:
	    server().keys.put(m.command, m.data);
	    break;
	case CACHE_FLUSH_ALL:
	case CACHE_FLUSH_ALL_USERS:
	    server().endSessions(null, null, false);
	    break;
	case CACHE_FLUSH_THIS_USER:
	    server().endSessions(data, null, false);
	    break;
	case CACHE_FLUSH_ALL_REALMS:
	    server().endSessions(null, null, true);
	    break;
	case CACHE_FLUSH_THIS_REALM:
	    server().endSessions(null, data, true);
	    break;
	default:
	    return FAILURE;
	}
	return SUCCESS;
    }

    static int javaagent_api_getMaxTunnelBufSize(AgentAPI api) {
	return PolicyServer.MAX_TUNNEL_BUF_SIZE;
    }

    /** The stand-in has no server-side tunnel libraries: it answers with the request's bytes. */
    static int javaagent_api_tunnel(AgentAPI api, long handle, short service, String command, String userName,
	    ResourceContextDef r, TunnelServiceRequest th, AttributeList attributes) {
	if (th.data.length > PolicyServer.MAX_TUNNEL_BUF_SIZE) {
	    return FAILURE;
	}
	attributes.addAttribute(ATTR_SERVICE_DATA, 0, 0, null, th.data);
	return YES;
    }

    static int javaagent_api_getMaxTransactBufSize(AgentAPI api) {
	return PolicyServer.MAX_TRANSACT_BUF_SIZE;
    }

    static int javaagent_api_transact(AgentAPI api, int op_type, BinaryBuffer buf) {
	return buf.data.length > PolicyServer.MAX_TRANSACT_BUF_SIZE ? FAILURE : YES;
    }

    static int javaagent_api_makeCertificateHash(AgentAPI api, BinaryBuffer c, BinaryBuffer m) throws Exception {
	m.data = MessageDigest.getInstance("SHA-1").digest(c.data);
	return SUCCESS;
    }

    /** smutilities: FIPS mode when the system property CA_SM_PS_FIPS140 is ONLY or MIGRATE. */
    static boolean getFIPSMode() {
	String mode = System.getProperty(SmAgentApiCommonConstants.FIPS_MODE_PROPERTY);
	return AgentInstanceDef.FIPSMODE_FIPS_ONLY.equals(mode) || AgentInstanceDef.FIPSMODE_MIGRATION.equals(mode);
    }

    /**
     * smutilities: the store's server.key (server.altkey for the alternate), encrypted under SmServerCrypto's
     * fixed key the way its decryptData reads it back. Throws when the key is not set.
     */
    static byte[] getEncryptionKeyNative(boolean getAlt) throws Exception {
	String name = getAlt ? "server.altkey" : "server.key";
	byte[] key = server().store.getProperty(name, "").getBytes(UTF_8);
	if (key.length == 0) {
	    throw new IllegalStateException("No " + name + " in the policy store");
	}
	Field fixed = SmServerCrypto.class.getDeclaredField("fixedKey");
	fixed.setAccessible(true);
	byte[] fixedKey = (byte[]) fixed.get(null);
	ISmCrypto crypto;
	if (getFIPSMode()) {
	    crypto = SmCryptoFacade.getCryptAlgoInstance(SmCryptoAlgo.AES_FIPS140, null);
	    crypto.cryptoInit(fixedKey, true);
	} else {
	    crypto = SmCryptoFacade.getCryptAlgoInstance(SmCryptoAlgo.RC2_SHA1, null);
	    crypto.cryptoInit(fixedKey, fixedKey, null, SmCryptoConstants.DEFAULT_KEY_STRENGTH, true);
	}
	return crypto.encryptBytes(key, key.length, SmBase64EnocdeMethod.BASE64);
    }
}
