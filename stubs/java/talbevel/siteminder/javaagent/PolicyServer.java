/*
 * Stand-in for the Policy Server, which is not available here: a plain in-process server, one per JVM, used by
 * NativeAgentApi. It reads its policy store, a properties file named by the system property smps.store (a sample
 * is stubs/policystore.properties; README.md lists its keys), and keeps agents, sessions and tokens in memory.
 */
package talbevel.siteminder.javaagent;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.ca.sso.smcrypto.ISmCrypto;
import com.ca.sso.smcrypto.SmCryptoConstants.SmBase64EnocdeMethod;
import com.ca.sso.smcrypto.SmCryptoConstants.SmCryptoAlgo;
import com.ca.sso.smcrypto.SmCryptoFacade;
import com.ca.sso.smcrypto.SmCryptoLibException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class PolicyServer {
    static final String STORE_PROPERTY = "smps.store";
    static final int MAX_TUNNEL_BUF_SIZE = 16 * 1024;
    static final int MAX_TRANSACT_BUF_SIZE = 32 * 1024;
    static final int TOKEN_VERSION = 1;

    /** The agent keys in the order decodeToken tries them, with their names. */
    static final int[] KEY_ORDER = {AgentAPI.AGENT_KEY_UPDATE_CURRENT, AgentAPI.AGENT_KEY_UPDATE_NEXT,
	    AgentAPI.AGENT_KEY_UPDATE_LAST, AgentAPI.AGENT_KEY_UPDATE_PERSISTENT};
    static final String[] KEY_NAMES = {"current", "next", "last", "persistent"};

    private static PolicyServer instance;

    final Properties store = new Properties();
    final List<Realm> realms = new ArrayList<>();
    final Map<Long, Agent> agents = new ConcurrentHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, Map<String, String>> saRequests = new ConcurrentHashMap<>();
    final Map<String, Map<String, String>> saResponses = new ConcurrentHashMap<>();
    final Map<String, String> advAuthTokens = new ConcurrentHashMap<>();
    final Map<Integer, byte[]> keys = new ConcurrentHashMap<>();
    private final AtomicLong lastAgentId = new AtomicLong();
    private static final SecureRandom random = new SecureRandom();

    static synchronized PolicyServer get() {
	if (instance == null) {
	    instance = new PolicyServer(System.getProperty(STORE_PROPERTY));
	}
	return instance;
    }

    private PolicyServer(String storeFile) {
	try (Reader reader = Files.newBufferedReader(Paths.get(String.valueOf(storeFile)))) {
	    store.load(reader);
	} catch (IOException e) {
	    System.err.println("Policy Server stand-in: cannot read the policy store named by -D" + STORE_PROPERTY
		    + ": " + e);
	}
	for (String name : store.stringPropertyNames()) {
	    if (name.startsWith("realm.") && name.endsWith(".prefix")) {
		realms.add(new Realm(name.substring(6, name.length() - 7)));
	    }
	}
	if (store.getProperty("agent.key") != null) {
	    keys.put(AgentAPI.AGENT_KEY_UPDATE_CURRENT, store.getProperty("agent.key").getBytes(UTF_8));
	}
    }

    static List<Attribute> list(AttributeList attributes) {
	return Collections.list((java.util.Enumeration<Attribute>) attributes.attributes());
    }

    static String newId() {
	byte[] bytes = new byte[18];
	random.nextBytes(bytes);
	return Base64.getUrlEncoder().encodeToString(bytes);
    }

    /** A new agent id when the host is trusted with this secret, else 0. */
    long connect(String hostName, String sharedSecret) {
	String secret = store.getProperty("host." + hostName + ".secret");
	if (secret == null || !secret.equals(sharedSecret)) {
	    return 0;
	}
	long id = lastAgentId.incrementAndGet();
	agents.put(id, new Agent(hostName));
	return id;
    }

    String user(String name, String key) {
	return store.getProperty("user." + name + "." + key, "");
    }

    /** The user's DN when the name and password match, else null. */
    String authenticate(String name, String password) {
	String stored = store.getProperty("user." + name + ".password");
	return stored != null && stored.equals(password) ? user(name, "dn") : null;
    }

    /** The realm with the longest resource prefix of the resource, or null. */
    Realm realmFor(String resource) {
	Realm found = null;
	for (Realm realm : realms) {
	    if (resource != null && resource.startsWith(realm.prefix)
		    && (found == null || realm.prefix.length() > found.prefix.length())) {
		found = realm;
	    }
	}
	return found;
    }

    /** The realm named by the RealmDef's OID, else the realm of the resource. */
    Realm realmOf(RealmDef realmDef, ResourceContextDef resourceContextDef) {
	for (Realm realm : realms) {
	    if (realmDef != null && realm.oid.equals(realmDef.oid)) {
		return realm;
	    }
	}
	return resourceContextDef == null ? null : realmFor(resourceContextDef.resource);
    }

    Session newSession(String user, Realm realm) {
	Session session = new Session(user, realm);
	sessions.put(session.spec, session);
	return session;
    }

    /** The live session of this spec, or null. */
    Session live(String spec) {
	Session session = spec == null ? null : sessions.get(spec);
	return session != null && session.isLive() ? session : null;
    }

    /** The live session named by an ATTR_SESSIONSPEC or ATTR_SESSIONID attribute, or null. */
    Session sessionOf(AttributeList attributes) {
	for (Attribute a : list(attributes)) {
	    String value = a.value == null ? null : new String(a.value, UTF_8);
	    for (Session session : sessions.values()) {
		if ((a.id == AgentAPI.ATTR_SESSIONSPEC && session.spec.equals(value))
			|| (a.id == AgentAPI.ATTR_SESSIONID && session.id.equals(value))) {
		    return session.isLive() ? session : null;
		}
	    }
	}
	return null;
    }

    /** Records an SA request for this login and returns its id. */
    String startSA(String user, Realm realm, ResourceContextDef resourceContextDef) {
	Map<String, String> request = new LinkedHashMap<>();
	request.put("SAReqID_TenantID", store.getProperty("sa.tenant", ""));
	request.put("SAReqID_FlowURL", store.getProperty("sa.flowurl", ""));
	request.put("SAReqID_UserDN", user(user, "dn"));
	request.put("SAReqID_UserDirName", user(user, "dir"));
	request.put("SAReqID_UserRefID", user(user, "refid"));
	request.put("SAReqID_RealmOid", realm.oid);
	request.put("SAReqID_DomainName", realm.domain);
	request.put("SAReqID_TargetURL", resourceContextDef == null ? "" : String.valueOf(resourceContextDef.resource));
	String id = newId();
	saRequests.put(id, request);
	return id;
    }

    /** True when the SA request has a response that is not DENY. */
    boolean saAllowed(String saId) {
	Map<String, String> response = saId == null ? null : saResponses.get(saId);
	return response != null && !"DENY".equals(response.get("SARespID_Result"));
    }

    void audit(String line) throws IOException {
	Files.write(Paths.get(store.getProperty("audit.log")), (line + System.lineSeparator()).getBytes(UTF_8),
		java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    }

    private static ISmCrypto tokenCipher(byte[] key) throws SmCryptoLibException {
	ISmCrypto crypto = SmCryptoFacade.getCryptAlgoInstance(SmCryptoAlgo.AES_TLI, null);
	crypto.cryptoInit(key, false);
	return crypto;
    }

    /** Base64 cipher text of the spec, id, agent and attributes under the current agent key. */
    String encodeToken(SessionDef sessionDef, String agentName, AttributeList attributes)
	    throws IOException, SmCryptoLibException {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	DataOutputStream out = new DataOutputStream(bytes);
	out.writeInt(TOKEN_VERSION);
	out.writeUTF(sessionDef.spec);
	out.writeUTF(sessionDef.id);
	out.writeUTF(agentName);
	List<Attribute> all = list(attributes);
	out.writeInt(all.size());
	for (Attribute a : all) {
	    out.writeInt(a.id);
	    out.writeInt(a.ttl);
	    out.writeInt(a.flags);
	    out.writeUTF(a.oid == null ? "" : a.oid);
	    out.writeInt(a.value == null ? 0 : a.value.length);
	    out.write(a.value == null ? new byte[0] : a.value);
	}
	byte[] clear = bytes.toByteArray();
	return new String(tokenCipher(keys.get(AgentAPI.AGENT_KEY_UPDATE_CURRENT)).encryptBytes(clear, clear.length,
		SmBase64EnocdeMethod.BASE64), UTF_8);
    }

    /** Decodes a token with the current, next, last and persistent keys in turn; null when none decodes it. */
    Token decodeToken(String token) {
	byte[] cipherText = token.getBytes(UTF_8);
	for (int i = 0; i < KEY_ORDER.length; i++) {
	    try {
		byte[] clear = tokenCipher(keys.get(KEY_ORDER[i])).decryptBytes(cipherText, cipherText.length,
			SmBase64EnocdeMethod.BASE64);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(clear));
		Token t = new Token();
		t.keyName = KEY_NAMES[i];
		t.version = in.readInt();
		t.spec = in.readUTF();
		t.id = in.readUTF();
		t.agentName = in.readUTF();
		for (int n = in.readInt(); n > 0; n--) {
		    Attribute a = new Attribute(in.readInt(), in.readInt(), in.readInt(), in.readUTF(), null);
		    a.value = in.readNBytes(in.readInt());
		    t.attributes.add(a);
		}
		return t;
	    } catch (SmCryptoLibException | IOException e) {
		// not this key: try the next one
	    }
	}
	return null;
    }

    /** Ends the sessions of a user (name given), of a realm (OID given), or all of them (neither). */
    void endSessions(String user, String realmOid, boolean realmsOnly) {
	for (Session session : sessions.values()) {
	    if ((user == null || user.equals(session.user)) && (!realmsOnly || (session.realm != null
		    && (realmOid == null || realmOid.equals(session.realm.oid))))) {
		session.ended = true;
	    }
	}
    }

    /** What a token holds, and the name of the key that decoded it. */
    static final class Token {
	String keyName;
	int version;
	String spec;
	String id;
	String agentName;
	final List<Attribute> attributes = new ArrayList<>();
    }

    /** An agent that init connected. */
    static final class Agent {
	final String hostName;
	AgentInstanceDef instanceDef;

	Agent(String hostName) {
	    this.hostName = hostName;
	}
    }

    /** A realm of the store: realm.NAME.{oid,domain,prefix,credentials,idle,max,sa,allow.ACTION}. */
    final class Realm {
	final String name;
	final String oid;
	final String domain;
	final String prefix;
	final int credentials;
	final int idleTimeout;
	final int maxTimeout;
	final boolean sa;

	Realm(String name) {
	    this.name = name;
	    oid = get("oid", name);
	    domain = get("domain", "");
	    prefix = get("prefix", "");
	    credentials = Integer.decode(get("credentials", "0"));
	    idleTimeout = Integer.parseInt(get("idle", "0"));
	    maxTimeout = Integer.parseInt(get("max", "0"));
	    sa = Boolean.parseBoolean(get("sa", "false"));
	}

	private String get(String key, String defaultValue) {
	    return store.getProperty("realm." + name + "." + key, defaultValue).trim();
	}

	/** The actions that the realm allows the user. */
	List<String> actionsOf(String user) {
	    List<String> actions = new ArrayList<>();
	    String allow = "realm." + name + ".allow.";
	    for (String key : store.stringPropertyNames()) {
		if (key.startsWith(allow) && List.of(store.getProperty(key).split("\\s*,\\s*")).contains(user)) {
		    actions.add(key.substring(allow.length()));
		}
	    }
	    Collections.sort(actions);
	    return actions;
	}

	void fill(RealmDef realmDef) {
	    realmDef.name = name;
	    realmDef.oid = oid;
	    realmDef.credentials = credentials;
	    realmDef.domainName = domain;
	}
    }

    /** A user session; times in milliseconds, timeouts in seconds (0: none). */
    static final class Session {
	final String id = newId();
	final String spec = newId();
	final String user;
	final Realm realm;
	final long startTime = System.currentTimeMillis();
	long lastTime = startTime;
	boolean ended;
	final Map<String, Attribute> attributes = Collections.synchronizedMap(new LinkedHashMap<>());
	final Map<String, byte[]> variables = Collections.synchronizedMap(new LinkedHashMap<>());
	final Map<String, byte[]> cookies = Collections.synchronizedMap(new LinkedHashMap<>());

	Session(String user, Realm realm) {
	    this.user = user;
	    this.realm = realm;
	}

	int idleTimeout() {
	    return realm == null ? 0 : realm.idleTimeout;
	}

	int maxTimeout() {
	    return realm == null ? 0 : realm.maxTimeout;
	}

	boolean isLive() {
	    long now = System.currentTimeMillis();
	    return !ended && (idleTimeout() == 0 || now - lastTime <= idleTimeout() * 1000L)
		    && (maxTimeout() == 0 || now - startTime <= maxTimeout() * 1000L);
	}

	void fill(SessionDef sessionDef) {
	    sessionDef.id = id;
	    sessionDef.spec = spec;
	    sessionDef.idleTimeout = idleTimeout();
	    sessionDef.maxTimeout = maxTimeout();
	    sessionDef.startTime = (int) (startTime / 1000);
	    sessionDef.lastTime = (int) (lastTime / 1000);
	}
    }
}
