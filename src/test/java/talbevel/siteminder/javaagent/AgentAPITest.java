/*
 * Drives AgentAPI and ServiceAPI through the agent's jobs against the sample store: init and
 * unInit, host config files, protection checks, credentials and logins, session validation and
 * logout, authorization, auditing, session variables, single-use cookies, SSO tokens with key
 * rollover, advanced and secure authentication tokens, cache flushes, tunnel and transact limits,
 * and certificate hashes. Before each test, start() initialises a fresh AgentAPI, and after it
 * stop() uninitialises it. Most tests log in through login(), which also fills the RealmDef that
 * the later calls take.
 */
package talbevel.siteminder.javaagent;

import static org.junit.jupiter.api.Assertions.*;
import static talbevel.siteminder.javaagent.AgentAPI.*;

import com.ca.siteminder.sdk.agentapi.advancedauth.SATokenRequest;
import com.ca.siteminder.sdk.agentapi.advancedauth.SATokenResponse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.security.MessageDigest;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The agent's jobs through AgentAPI against the sample store stubs/policystore.properties. */
class AgentAPITest {
    /**
     * Agent name and shared secret that init accepts; any other secret makes init fail.
     */
    static final String AGENT = "webagent1";
    static final String SECRET = "s3cret-webagent1";

    AgentAPI api = new AgentAPI();
    /**
     * Resource shared by most tests; isProtected maps it to the "intranet" realm.
     */
    ResourceContextDef intranet = new ResourceContextDef("/intranet/index.html", AGENT, "", "GET");
    /**
     * Filled in place by isProtected, and the realm it finds is passed to the later calls.
     */
    RealmDef realm = new RealmDef();

    /**
     * One server at the loopback address; the third InitDef argument is false throughout.
     */
    static InitDef initDef(String secret) {
	ServerDef server = new ServerDef();
	server.serverIpAddress = "127.0.0.1";
	return new InitDef(AGENT, secret, false, server);
    }

    /** The values of the attributes of this id (0: all), or of this oid. */
    static List<String> values(AttributeList list, int id, String oid) {
	// Attributes whose value is null give a null entry rather than being dropped, so a requested
	// but missing name shows up as null. Example: id 0 with oid "dept" keeps every "dept"
	// attribute whatever its id.
	List<String> values = new ArrayList<>();
	for (Object o : Collections.list(list.attributes())) {
	    Attribute a = (Attribute) o;
	    if ((id == 0 || a.id == id) && (oid == null || oid.equals(a.oid))) {
		values.add(a.value == null ? null : new String(a.value));
	    }
	}
	return values;
    }

    /**
     * Asserts YES for both isProtected and login, using the password user + "-pw" (alice gets
     * "alice-pw"); the session and out are filled in place.
     */
    SessionDef login(String user, ResourceContextDef resource, RealmDef realmDef, AttributeList out) {
	SessionDef session = new SessionDef();
	assertEquals(YES, api.isProtected(AGENT, resource, realmDef));
	assertEquals(YES, api.login(AGENT, resource, realmDef, new UserCredentials(user, user + "-pw"), session, out));
	return session;
    }

    @BeforeEach
    void start() {
	AgentAPI.enableJavaCompatibilityMode();
	assertEquals(SUCCESS, api.init(initDef(SECRET)));
    }

    @AfterEach
    void stop() {
	// The result is ignored, so a test that has already called unInit still ends quietly: a second
	// unInit just answers NOCONNECTION.
	api.unInit();
    }

    @Test
    void initAndUnInit() {
	AgentAPI other = new AgentAPI();
	// Before init, calls answer NOCONNECTION rather than NO.
	assertEquals(NOCONNECTION, other.isProtected(AGENT, intranet, realm));
	assertEquals(FAILURE, other.init(initDef("wrong secret")));
	// A null ServerDef is refused just like a wrong secret, and the failed attempts leave the
	// object able to init afterwards.
	assertEquals(FAILURE, other.init(new InitDef(AGENT, SECRET, false, null)));
	assertEquals(SUCCESS, other.init(initDef(SECRET)));
	assertEquals(YES, other.isProtected(AGENT, intranet, realm));
	assertEquals(SUCCESS, other.unInit());
	assertEquals(NOCONNECTION, other.isProtected(AGENT, intranet, realm));
	// A second unInit gives NOCONNECTION, not SUCCESS.
	assertEquals(NOCONNECTION, other.unInit());
    }

    @Test
    void initFromHostConfigFile(@TempDir Path dir) throws Exception {
	Path conf = dir.resolve("SmHost.conf");
	// The file has a top-level hostname and an [agent] section; reading section "agent" must take
	// that section's hostname, not "other". policyserver lists an address and three ports, and
	// 44442, the second port, must become the authentication port.
	Files.writeString(conf, "# host\nhostname=\"other\"\n[agent]\nhostname=\"" + AGENT + "\"\nsharedsecret=\"" + SECRET
		+ "\"\npolicyserver=\"127.0.0.1,44443,44442,44441\"\nenablefailover=\"yes\"\ncryptoopmode=\"F1402\"\n");
	InitDef d = new InitDef();
	assertEquals(SUCCESS, api.getConfig(d, "agent", conf.toString()));
	assertEquals(AGENT, d.getHostName());
	assertEquals(conf.toString(), d.getConfigFileName());
	assertTrue(d.isFailOver());
	assertEquals(InitDef.CRYPTO_OP_F1402, d.getCryptoOpMode());
	assertEquals(44442, d.getServerAt(0).authenticationPort);
	AgentAPI other = new AgentAPI();
	assertEquals(SUCCESS, other.init(d));
	other.unInit();
	// A null section name and a missing file both give FAILURE.
	assertEquals(FAILURE, api.getConfig(new InitDef(), null, conf.toString()));
	assertEquals(FAILURE, api.getConfig(new InitDef(), "agent", dir.resolve("missing.conf").toString()));
    }

    @Test
    void agentConfigComesFromTheRecordedAco() {
	AttributeList config = new AttributeList();
	// getAgentConfig answers NO until setAgentInstanceInfo names the ACO. After that, the config
	// has three attributes, one of them DefaultAgentName.
	assertEquals(NO, api.getAgentConfig(AGENT, config));
	assertEquals(SUCCESS, api.setAgentInstanceInfo(
		new AgentInstanceDef("WebAgent", "12.5", null, null, null, "webagent-aco", null, null)));
	assertEquals(YES, api.getAgentConfig(AGENT, config));
	assertEquals(List.of("webagent1"), values(config, 0, "DefaultAgentName"));
	assertEquals(3, values(config, 0, null).size());
    }

    @Test
    void isProtectedFindsTheLongestPrefix() {
	ResourceContextDef payroll = new ResourceContextDef("/intranet/payroll/june", AGENT, "", "GET");
	// "/intranet/payroll/june" lies under both "/intranet" and "/intranet/payroll"; the longer
	// prefix wins, so the realm is payroll.
	assertEquals(YES, api.isProtected(AGENT, payroll, realm));
	assertEquals("payroll", realm.name);
	assertEquals("06-0002", realm.oid);
	// credentials is a bit set, so several CRED_* flags combine with |.
	assertEquals(CRED_BASIC | CRED_FORMREQUIRED, realm.credentials);
	assertEquals("corporate", realm.domainName);
	// The same RealmDef is overwritten by each call, so name changes back to intranet.
	assertEquals(YES, api.isProtectedDLP(AGENT, intranet, realm));
	assertEquals("intranet", realm.name);
	ResourceContextDef open = new ResourceContextDef("/public/index.html", AGENT, "", "GET");
	// Unprotected resources give NO, including through the DLPEx variant with a null last
	// argument.
	assertEquals(NO, api.isProtected(AGENT, open, new RealmDef()));
	assertEquals(NO, api.isProtectedDLPEx(AGENT, open, new RealmDef(), null));
    }

    @Test
    void verifyCredentials() {
	AttributeList out = new AttributeList();
	assertEquals(YES, api.verifyCredentials(AGENT, intranet, realm, new UserCredentials("alice", "alice-pw"), out,
		new AuthReasonDef()));
	// The user's DN comes back as the ATTR_USERDN attribute.
	assertEquals(List.of("uid=alice,ou=people,dc=example,dc=com"), values(out, ATTR_USERDN, null));
	assertEquals(NO, api.verifyCredentials(AGENT, intranet, realm, new UserCredentials("alice", "bob-pw"),
		new AttributeList(), new AuthReasonDef()));
    }

    @Test
    void loginLoginExAndLoginAdv() {
	AttributeList out = new AttributeList();
	SessionDef session = login("bob", intranet, realm, out);
	assertEquals(List.of("bob"), values(out, ATTR_USERNAME, null));
	assertEquals(List.of(session.id), values(out, ATTR_SESSIONID, null));
	assertEquals(List.of(session.spec), values(out, ATTR_SESSIONSPEC, null));
	// Timeouts are in seconds. A new session's last time equals its start time.
	assertEquals(1800, session.idleTimeout);
	assertEquals(7200, session.maxTimeout);
	assertEquals(session.startTime, session.lastTime);
	UserCredentials wrong = new UserCredentials("bob", "alice-pw");
	assertEquals(NO, api.login(AGENT, intranet, realm, wrong, new SessionDef(), new AttributeList()));
	// eve is refused although her password follows the same pattern as the others.
	assertEquals(NO, api.loginEx(AGENT, intranet, realm, new UserCredentials("eve", "eve-pw"), new SessionDef(),
		new AttributeList(), null));
	SessionDef adv = new SessionDef();
	assertEquals(YES, api.loginAdv(AGENT, intranet, realm, new UserCredentials("alice", "alice-pw"),
		new AttributeList(), adv, new AttributeList()));
	// A second login gets its own session spec.
	assertNotEquals(session.spec, adv.spec);
	// loginAdv accepts null as its input attribute list.
	assertEquals(NO, api.loginAdv(AGENT, intranet, realm, wrong, null, new SessionDef(), new AttributeList()));
    }

    @Test
    void serviceLogin() {
	ServiceAPI service = new ServiceAPI();
	ServiceSession session = new ServiceSession();
	AttributeList out = new AttributeList();
	// ServiceAPI keeps its own init state, so it answers NOCONNECTION until its own init.
	assertEquals(NOCONNECTION, service.login(AGENT, "alice", "alice-pw", null, new UserCredentials(), session, out));
	assertEquals(SUCCESS, service.init(initDef(SECRET)));
	assertEquals(YES, service.login(AGENT, "alice", "alice-pw", null, new UserCredentials(), session, out));
	assertEquals(List.of("alice"), values(out, ATTR_USERNAME, null));
	assertEquals(YES, service.validate(AGENT, null, null, null, session, null));
	// A wrong password gives NO; this call also passes a path where the first one passed null.
	assertEquals(NO, service.login(AGENT, "alice", "nope", "/intranet/", new UserCredentials(), session, out));
	service.unInit();
    }

    @Test
    void validateUntilLogoutOrIdleTimeout() throws Exception {
	SessionDef session = login("bob", intranet, realm, new AttributeList());
	SessionDef byspec = new SessionDef();
	// Only the spec is given; validate finds the session from it and fills in the id.
	byspec.spec = session.spec;
	AttributeList out = new AttributeList();
	assertEquals(YES, api.validate(AGENT, intranet, realm, null, byspec, out));
	assertEquals(session.id, byspec.id);
	assertEquals(List.of("bob"), values(out, ATTR_USERNAME, null));
	assertEquals(YES, api.logout(AGENT, session));
	assertEquals(NO, api.validate(AGENT, intranet, realm, null, session, null));
	// After logout, logoutEx on the same session also answers NO.
	assertEquals(NO, api.logoutEx(AGENT, session, null));

	// The test expects a kiosk session to time out within the 2100 ms sleep below.
	ResourceContextDef kiosk = new ResourceContextDef("/kiosk/menu", AGENT, "", "GET");
	RealmDef kioskRealm = new RealmDef();
	SessionDef short1 = login("bob", kiosk, kioskRealm, new AttributeList());
	assertEquals(YES, api.validateEx(AGENT, kiosk, kioskRealm, null, short1, null, null));
	Thread.sleep(2100);
	assertEquals(NO, api.validate(AGENT, kiosk, kioskRealm, null, short1, null));
	// authorize refuses the expired session as validate does.
	assertEquals(NO, api.authorize(AGENT, "GET", kiosk, kioskRealm, short1, new AttributeList()));
    }

    @Test
    void authorizeAllowsOnlyTheRealmsActions() {
	SessionDef bob = login("bob", intranet, realm, new AttributeList());
	SessionDef alice = login("alice", intranet, realm, new AttributeList());
	AttributeList none = new AttributeList();
	assertEquals(YES, api.authorize(AGENT, "GET", intranet, realm, bob, none));
	StringBuffer allowed = new StringBuffer();
	// On NO, allowed is filled with the actions this user may take, here only GET.
	assertEquals(NO, api.authorizeEx(AGENT, "POST", intranet, realm, bob, none, null, allowed, null));
	assertEquals("GET", allowed.toString());
	// Cleared so the next check sees only what authorizeDLPEx writes; alice is allowed POST as
	// well.
	allowed.setLength(0);
	assertEquals(YES, api.authorizeDLPEx(AGENT, "POST", intranet, realm, alice, none, null, allowed, null));
	assertEquals("GET,POST", allowed.toString());
	assertEquals(NO, api.authorizedlp(AGENT, "DELETE", intranet, realm, alice, none));
	api.logout(AGENT, alice);
	// After logout the session is refused even for GET.
	assertEquals(NO, api.authorize(AGENT, "GET", intranet, realm, alice, none));
    }

    @Test
    void auditAppendsALine() throws Exception {
	SessionDef session = login("alice", intranet, realm, new AttributeList());
	assertEquals(SUCCESS, api.audit(AGENT, "GET", intranet, realm, session));
	// The path is relative to the working directory. Only the last line is checked, since earlier
	// runs may have appended lines.
	List<String> log = Files.readAllLines(Paths.get("target/smps-audit.log"));
	assertTrue(log.get(log.size() - 1).endsWith(" webagent1 alice GET /intranet/index.html intranet"), log.toString());
	api.logout(AGENT, session);
	// Auditing refuses a session that has been logged out.
	assertEquals(NO, api.audit(AGENT, "GET", intranet, realm, session));
    }

    @Test
    void updateAttributesReplacesTheSameOid() {
	SessionDef session = login("alice", intranet, realm, new AttributeList());
	AttributeList in = new AttributeList();
	in.addAttribute(1, 0, 0, "color", "blue".getBytes());
	in.addAttribute(2, 0, 0, "size", "L".getBytes());
	AttributeList out = new AttributeList();
	assertEquals(YES, api.updateAttributes(AGENT, "GET", intranet, realm, session, in, out));
	AttributeList again = new AttributeList();
	again.addAttribute(1, 0, 0, "color", "red".getBytes());
	out = new AttributeList();
	assertEquals(YES, api.updateAttributes(AGENT, "GET", intranet, realm, session, again, out));
	// Attributes are matched by oid: the second update replaces color's blue with red, and size
	// keeps L and its place after color.
	assertEquals(List.of("red", "L"), values(out, 0, null));
    }

    /**
     * Names with null values; the get calls fill in values for these names, and the delete calls
     * use only the names.
     */
    static AttributeList named(String... oids) {
	AttributeList list = new AttributeList();
	for (String oid : oids) {
	    list.addAttribute(0, 0, 0, oid, null);
	}
	return list;
    }

    /**
     * Null data is passed on as a null byte array, which CACHE_FLUSH_ALL_REALMS uses below.
     */
    int manage(int command, String data) {
	return api.doManagement(new ManagementContextDef(command, data == null ? null : data.getBytes()),
		new AttributeList());
    }

    @Test
    void sessionVariables() {
	AttributeList session = new AttributeList();
	// The session here is the login's output AttributeList, which the session variable and cookie
	// calls take in place of a SessionDef.
	SessionDef def = login("alice", intranet, realm, session);
	AttributeList vars = new AttributeList();
	vars.addAttribute(0, 0, 0, "cart", "3 items".getBytes());
	vars.addAttribute(0, 0, 0, "lang", "en".getBytes());
	assertEquals(YES, api.setSessionVariables(AGENT, intranet, session, vars));
	AttributeList all = new AttributeList();
	assertEquals(YES, api.getSessionVariables(AGENT, intranet, session, all));
	assertEquals(List.of("3 items", "en"), values(all, 0, null));
	assertEquals(YES, api.delSessionVariablesEx(AGENT, intranet, session, named("cart"), null));
	AttributeList some = named("cart", "lang");
	assertEquals(YES, api.getSessionVariablesEx(AGENT, intranet, session, some, null));
	// cart was deleted, so its slot keeps its null value while lang is filled.
	assertEquals(java.util.Arrays.asList(null, "en"), values(some, 0, null));
	// An empty list holds no session, so the lookup gives NO.
	assertEquals(NO, api.getSessionVariables(AGENT, intranet, new AttributeList(), new AttributeList()));
	api.logout(AGENT, def);
	// After logout, setting variables is refused.
	assertEquals(NO, api.setSessionVariables(AGENT, intranet, session, vars));
    }

    @Test
    void singleUseCookieIsGoneOnceGot() {
	AttributeList session = new AttributeList();
	login("bob", intranet, realm, session);
	AttributeList cookie = new AttributeList();
	cookie.addAttribute(0, 0, 0, "nonce", "n-1".getBytes());
	cookie.addAttribute(0, 0, 0, "other", "n-2".getBytes());
	assertEquals(YES, api.setSingleUseCookie(AGENT, intranet, session, cookie));
	AttributeList first = named("nonce");
	assertEquals(YES, api.getSingleUseCookie(AGENT, intranet, session, first));
	assertEquals(List.of("n-1"), values(first, 0, null));
	AttributeList second = named("nonce");
	// The first get consumed nonce, so this get still answers YES but leaves its value null.
	assertEquals(YES, api.getSingleUseCookieEx(AGENT, intranet, session, second, null));
	assertNull(values(second, 0, null).get(0));
	assertEquals(YES, api.delSingleUseCookie(AGENT, intranet, session, named("other")));
	AttributeList rest = new AttributeList();
	assertEquals(YES, api.getSingleUseCookie(AGENT, intranet, session, rest));
	// After nonce was consumed and other deleted, an empty request returns no attributes.
	assertEquals(List.of(), values(rest, 0, null));
    }

    @Test
    void ssoTokensAndKeyRollover() {
	SessionDef session = login("alice", intranet, realm, new AttributeList());
	AttributeList attrs = new AttributeList();
	attrs.addAttribute(7, 0, 0, "dept", "sales".getBytes());
	StringBuffer token = new StringBuffer();
	assertEquals(SUCCESS, api.createSSOToken(session, attrs, token));
	TokenDescriptor descriptor = new TokenDescriptor();
	AttributeList decoded = new AttributeList();
	StringBuffer key = new StringBuffer();
	// With true, the token's attributes come back in decoded, and key names the key that decoded
	// it, "current" here.
	assertEquals(SUCCESS, api.decodeSSOToken(token.toString(), descriptor, decoded, true, key));
	assertEquals(AGENT, descriptor.agentName);
	assertEquals(List.of("sales"), values(decoded, 7, "dept"));
	assertEquals("current", key.toString());
	decoded = new AttributeList();
	// With false, no attributes are returned.
	assertEquals(SUCCESS, api.decodeSSOToken(token.toString(), descriptor, decoded, false, new StringBuffer()));
	assertEquals(List.of(), values(decoded, 0, null));
	SessionDef named = new SessionDef();
	// A service token validates like a session and fills in the session id.
	assertEquals(YES, api.validateServiceTokenEx(AGENT, intranet, realm, null, named, null, token.toString()));
	assertEquals(session.id, named.id);

	// the token was made under the store's agent.key; it becomes the last key
	assertEquals(SUCCESS, manage(AGENT_KEY_UPDATE_LAST, "agent-key-2026"));
	assertEquals(SUCCESS, manage(AGENT_KEY_UPDATE_CURRENT, "agent-key-2027"));
	key.setLength(0);
	// After the two updates, the old token still decodes, now under "last", while a new token
	// decodes under "current".
	assertEquals(SUCCESS, api.decodeSSOToken(token.toString(), descriptor, new AttributeList(), false, key));
	assertEquals("last", key.toString());
	StringBuffer fresh = new StringBuffer();
	assertEquals(SUCCESS, api.createSSOToken(session, new AttributeList(), fresh));
	key.setLength(0);
	assertEquals(SUCCESS, api.decodeSSOToken(fresh.toString(), descriptor, new AttributeList(), false, key));
	assertEquals("current", key.toString());
	char[] changed = fresh.toString().toCharArray();
	// Character 12 becomes a different letter, so decoding must fail and validation refuse the
	// token.
	changed[12] = changed[12] == 'A' ? 'B' : 'A';
	assertEquals(FAILURE, api.decodeSSOToken(new String(changed), descriptor, new AttributeList(), false, key));
	assertEquals(NO, api.validateServiceTokenEx(AGENT, intranet, realm, null, new SessionDef(), null, new String(changed)));
	api.unInit();
	// After unInit, no token can be created.
	assertEquals(FAILURE, api.createSSOToken(session, new AttributeList(), fresh));
    }

    @Test
    void advancedAuthTokens() {
	assertEquals(YES, api.setAdvAuthToken("otp", "ref-1", "123456"));
	assertEquals("123456", api.peekAdvAuthToken("otp", "ref-1"));
	// get consumes the token: peek leaves it in place, and a second get gives an empty string.
	assertEquals("123456", api.getAdvAuthToken("otp", "ref-1"));
	assertEquals("", api.getAdvAuthToken("otp", "ref-1"));
	assertEquals(YES, api.setAdvAuthToken("otp", "ref-2", "654321"));
	assertEquals(YES, api.deleteAdvAuthToken("otp", "ref-2"));
	assertEquals("", api.peekAdvAuthToken("otp", "ref-2"));
	// Deleting an absent token answers NO.
	assertEquals(NO, api.deleteAdvAuthToken("otp", "ref-2"));
    }

    @Test
    void secureAuthenticationFlow() {
	ResourceContextDef bank = new ResourceContextDef("/bank/accounts", AGENT, "", "GET");
	RealmDef bankRealm = new RealmDef();
	assertEquals(YES, api.isProtected(AGENT, bank, bankRealm));
	UserCredentials alice = new UserCredentials("alice", "alice-pw");
	AttributeList out = new AttributeList();
	// The bank realm needs device binding: login answers DEVICE_BIND_REQUIRED and adds an SAID
	// attribute, which keys the secure authentication exchange below.
	assertEquals(DEVICE_BIND_REQUIRED, api.login(AGENT, bank, bankRealm, alice, new SessionDef(), out));
	String saId = values(out, 0, "SAID").get(0);
	SATokenRequest request = api.getSARequestToken(AGENT, saId);
	assertEquals("tenant-example", request.getTenantID());
	assertEquals("uid=alice,ou=people,dc=example,dc=com", request.getUserDN());
	assertEquals("ref-alice", request.getUserRefID());
	assertEquals("06-0004", request.getRealmOid());
	assertEquals("finance", request.getDomainName());
	assertEquals("/bank/accounts", request.getTargetURL());
	// An unknown SAID gives a null request and a NO for a response.
	assertNull(api.getSARequestToken(AGENT, "unknown"));
	assertEquals(NO, api.setSAResponseToken(AGENT, "unknown", new SATokenResponse()));

	AttributeList withId = new AttributeList();
	withId.addAttribute(0, 0, 0, "SAID", saId.getBytes());
	assertEquals(YES, api.setSAResponseToken(AGENT, saId, new SATokenResponse()));
	// An empty response is accepted for storage but does not let the login through.
	assertEquals(NO, api.loginAdv(AGENT, bank, bankRealm, alice, withId, new SessionDef(), new AttributeList()));
	// A response with "ALLOW" lets loginAdv succeed once the SAID is passed in its input
	// attributes.
	assertEquals(YES, api.setSAResponseToken(AGENT, saId,
		new SATokenResponse("ALLOW", "device-1", "hash", "ref-alice", (short) 10, "/bank/accounts", "06-0004")));
	SessionDef session = new SessionDef();
	assertEquals(YES, api.loginAdv(AGENT, bank, bankRealm, alice, withId, session, new AttributeList()));
	assertEquals(YES, api.validate(AGENT, bank, bankRealm, null, session, null));
    }

    @Test
    void cacheFlushesEndSessions() {
	SessionDef bob = login("bob", intranet, realm, new AttributeList());
	SessionDef alice = login("alice", intranet, realm, new AttributeList());
	RealmDef kioskRealm = new RealmDef();
	SessionDef kiosk = login("alice", new ResourceContextDef("/kiosk/a", AGENT, "", "GET"), kioskRealm,
		new AttributeList());
	// Flushing the user bob ends bob's session but leaves alice's.
	assertEquals(SUCCESS, manage(CACHE_FLUSH_THIS_USER, "bob"));
	assertEquals(NO, api.validate(AGENT, intranet, realm, null, bob, null));
	assertEquals(YES, api.validate(AGENT, intranet, realm, null, alice, null));
	// Flushing realm 06-0003 ends the kiosk session while the intranet session stays valid.
	assertEquals(SUCCESS, manage(CACHE_FLUSH_THIS_REALM, "06-0003"));
	// The resource may be null here; the realm and session are enough.
	assertEquals(NO, api.validate(AGENT, null, kioskRealm, null, kiosk, null));
	assertEquals(YES, api.validate(AGENT, intranet, realm, null, alice, null));
	assertEquals(SUCCESS, manage(CACHE_FLUSH_ALL_REALMS, null));
	assertEquals(NO, api.validate(AGENT, intranet, realm, null, alice, null));
	// An unknown management command gives FAILURE.
	assertEquals(FAILURE, manage(0x55, null));
    }

    @Test
    void tunnelAndTransactUpToTheirLimits() {
	AttributeList out = new AttributeList();
	TunnelServiceRequest request = new TunnelServiceRequest("ping".getBytes());
	assertEquals(YES, api.tunnel((short) 1, "echo", "alice", intranet, request, out));
	// The echo service returns the request bytes as ATTR_SERVICE_DATA.
	assertEquals(List.of("ping"), values(out, ATTR_SERVICE_DATA, null));
	// One byte over getMaxTunnelBufSize makes tunnel fail.
	request.data = new byte[api.getMaxTunnelBufSize() + 1];
	assertEquals(FAILURE, api.tunnel((short) 1, "echo", "alice", intranet, request, new AttributeList()));
	BinaryBuffer buf = new BinaryBuffer("txn".getBytes());
	assertEquals(YES, api.transact(1, buf));
	// The reply comes back in the same buffer, here unchanged.
	assertEquals("txn", new String(buf.data));
	assertEquals(FAILURE, api.transact(1, new BinaryBuffer(new byte[api.getMaxTransactBufSize() + 1])));
    }

    @Test
    void certificateHashIsSha1() throws Exception {
	BinaryBuffer hash = new BinaryBuffer();
	assertEquals(SUCCESS, api.makeCertificateHash(new BinaryBuffer("certificate".getBytes()), hash));
	// The hash is the plain SHA-1 of the certificate bytes, so its length must equal
	// CERT_HASH_SIZE.
	assertArrayEquals(MessageDigest.getInstance("SHA-1").digest("certificate".getBytes()), hash.data);
	assertEquals(CERT_HASH_SIZE, hash.data.length);
    }
}
