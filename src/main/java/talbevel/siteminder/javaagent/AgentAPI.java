/*
 * Wraps a native agent library through JNI: the static initializer loads three shared libraries
 * and runs a one-time native initialize, and each public method checks its preconditions before
 * calling a matching protected native method. A failed check returns a negative error constant
 * without any native call; otherwise the native status is returned as is. The shared state is the
 * handle field. Most methods return NOCONNECTION while it is zero, and unInit (also called by
 * finalize) resets it to zero. Many plain methods delegate to an Ex form that takes a trailing
 * String, passing null for it. The advanced-auth and SA token helpers convert between
 * AttributeList contents and strings or SDK request and response objects.
 */
package talbevel.siteminder.javaagent;

import com.ca.siteminder.sdk.agentapi.advancedauth.SATokenRequest;
import com.ca.siteminder.sdk.agentapi.advancedauth.SATokenResponse;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

/**
 *
 * Java wrapper around the native agent API
 *
 */
public class AgentAPI {

	public static final int VERSION_40 = 1024;
	public static final int VERSION_50 = 1280;
	public static final int VERSION_60 = 1536;
	public static final int VERSION_60_FIPS = 1542;
	public static final int VERSION_12 = 3072;
	public static final int VERSION_12_5 = 3152;

	private final String saIdKey = "SAID";
	/**
	 * setSAResponseToken stores each SATokenResponse field under one of these strings, used as the
	 * attribute oid.
	 */
	private final String saRespResultKey = "SARespID_Result";
	private final String saRespDeviceIdKey = "SARespID_DeviceID";
	private final String saRespDeviceHashKey = "SARespID_DeviceHash";
	private final String saRespUserRefIdKey = "SARespID_UserRefID";
	private final String saRespRiskScoreKey = "SARespID_RiskScore";
	private final String saRespTargetUrlKey = "SARespID_TargetURL";
	private final String saRespRealmOidKey = "SARespID_RealmOid";

	/**
	 * getSARequestToken compares each returned attribute's oid against these strings with exact,
	 * case-sensitive equals. An attribute whose oid matches none of them is dropped.
	 */
	private final String saReqTenantIdKey = "SAReqID_TenantID";
	private final String saReqDomainNameKey = "SAReqID_DomainName";
	private final String saReqUserDnKey = "SAReqID_UserDN";
	private final String saReqUserDirNameKey = "SAReqID_UserDirName";
	private final String saReqUserRefIdKey = "SAReqID_UserRefID";
	private final String saReqFlowUrlKey = "SAReqID_FlowURL";
	private final String saReqDeviceHashKey = "SAReqID_DeviceHash";
	private final String saReqStateVarKey = "SAReqID_StateVar";
	private final String saReqTargetUrlKey = "SAReqID_TargetURL";
	private final String saReqRealmOidKey = "SAReqID_RealmOid";

	// Non error status code
	public static final int DEVICE_BIND_REQUIRED = 53;

	// Error return codes
	public static final int INVALID_AUTHREASONDEF = -59;
	/**
	 * Each INVALID_* code names the argument a wrapper found null. A wrapper checks its arguments
	 * in a fixed order and reports only the first null one; for example, authorizeEx with both
	 * sessionDef and realmDef null returns INVALID_SESSIONDEF (-53).
	 */
	public static final int INVALID_AGENTINSTANCEDEF = -58;
	public static final int INVALID_SESSIONID = -57;
	public static final int INVALID_MGMTCTXDEF = -56;
	public static final int INVALID_ATTRLIST = -55;
	public static final int INVALID_TSR = -54;
	public static final int INVALID_SESSIONDEF = -53;
	public static final int INVALID_USERCREDS = -52;
	public static final int INVALID_REALMDEF = -51;
	public static final int INVALID_RESCTXDEF = -50;
	public static final int INVALID_AUTHDOMAIN = -49;
	public static final int INVALID_AUTHSCHEME = -48;
	/**
	 * Every handle-checking method returns NOCONNECTION while handle is zero, before it looks at
	 * any argument.
	 */
	public static final int NOCONNECTION = -3;
	public static final int TIMEOUT = -2;
	public static final int FAILURE = -1;

	// Success return code
	public static final int SUCCESS = 0;

	/**
	 * YES and NO are positive, so 1 or 2 is never mistaken for one of the negative error codes.
	 * transact returns NO for a null buffer, and getSARequestToken builds its result only when the
	 * native call returns YES.
	 */
	public static final int YES = 1;
	public static final int NO = 2;

	// Possible loginStatus codes
	public static final int CHALLENGE = 3;
	public static final int UNRESOLVED = 4;

	// UserCredentials credentialTypes
	public static final int CRED_NONE = 0x0000;
	/**
	 * Each nonzero credential type is a single bit, so types combine with | and are tested with &.
	 * For example, CRED_BASIC | CRED_SSLREQUIRED is 0x01000001.
	 */
	public static final int CRED_BASIC = 0x0001;
	public static final int CRED_DIGEST = 0x0002;
	public static final int CRED_X509CERT = 0x0004;
	public static final int CRED_X509CERT_USERDN = 0x0008;
	public static final int CRED_X509CERT_ISSUERDN = 0x0010;
	public static final int CRED_CERT_OR_BASIC = 0x0020;
	public static final int CRED_NT_CHAL_RESP = 0x0040;
	public static final int CRED_CERT_OR_FORM = 0x0080;
	public static final int CRED_XML_DOCUMENT_MAPPED = 0x0100;
	public static final int CRED_XML_DSIG = 0x0200;
	public static final int CRED_XML_DSIG_XKMS = 0x0400;
	public static final int CRED_SAML = 0x0800;
	public static final int CRED_XML_WSSEC = 0x2000;
	public static final int CRED_SSLREQUIRED = 0x01000000;
	public static final int CRED_FORMREQUIRED = 0x02000000;
	public static final int CRED_ALLOWSAVECREDS = 0x04000000;
	public static final int CRED_METADATA_REQUIRED = 0x20000000;

	public static final int ATTR_AUTH_DIR_NAME = 213;
	public static final int ATTR_AUTH_DIR_SERVER = 214;
	public static final int ATTR_AUTH_DIR_NAMESPACE = 215;
	public static final int ATTR_USERMSG = 216;
	public static final int ATTR_USERDN = 218;
	public static final int ATTR_AUTH_DIR_OID = 151;
	public static final int ATTR_USERUNIVERSALID = 152;
	public static final int ATTR_IDENTITYSPEC = 156;
	public static final int ATTR_STARTSESSIONTIME = 154;
	public static final int ATTR_LASTSESSIONTIME = 155;
	public static final int ATTR_DEVICENAME = 200;
	public static final int ATTR_SESSIONID = 205;
	public static final int ATTR_CLIENTIP = 208;
	public static final int ATTR_SESSIONSPEC = 209;
	public static final int ATTR_USERNAME = 210;
	public static final int ATTR_IDLESESSIONTIMEOUT = 225;
	public static final int ATTR_MAXSESSIONTIMEOUT = 226;
	public static final int ATTR_DENIEDREDIRECT = 227;
	public static final int ATTR_SSOZONE = 228;
	public static final int ATTR_SESSIONDOMAIN = 229;

	// ManagementContext commands
	public static final int AFFILIATE_KEY_UPDATE = 0xBD;
	public static final int AGENT_KEY_UPDATE_NEXT = 0xBE;
	public static final int AGENT_KEY_UPDATE_LAST = 0xBF;
	public static final int AGENT_KEY_UPDATE_CURRENT = 0xC0;
	public static final int AGENT_KEY_UPDATE_PERSISTENT = 0xC1;

	// Cache management commands
	public static final int CACHE_FLUSH_ALL = 0xC2;
	/**
	 * The cache commands continue where the key-update commands stop (0xBD to 0xC1, then 0xC2 to
	 * 0xC6), so all ten command values are distinct.
	 */
	public static final int CACHE_FLUSH_ALL_USERS = 0xC3;
	public static final int CACHE_FLUSH_THIS_USER = 0xC4;
	public static final int CACHE_FLUSH_ALL_REALMS = 0xC5;
	public static final int CACHE_FLUSH_THIS_REALM = 0xC6;

	public static final int ATTR_STATUS_MESSAGE = 0x009e;
	public static final int ATTR_SERVICE_DATA = 0x00A4;

	// Miscellaneous size constants
	public static final int CERT_HASH_SIZE = 20;

	// Predefined server indexes. Server instances 0, 1, 2
	public static final int AZ_SERVER = 0;
	public static final int AUTH_SERVER = 1;
	public static final int ACCT_SERVER = 2;

	// JNI API handle
	protected long handle = 0;

	/**
	 * Package-private, and numerically equal to VERSION_60, since 0x0600 is 1536.
	 */
	static final int VERSION = 0x0600;

	// Attribute flags
	public static final int SM_AGENTAPI_REQATTR_FLAGS_NONE = 0x00;

	/**
	 * DELETE (0x01) and UNRESOLVED (0x02) are different bits, so a flags value of zero means
	 * neither is set.
	 */
	public static final int SM_AGENTAPI_REQATTR_FLAGS_DELETE = 0x01;

	public static final int SM_AGENTAPI_RESPATTR_FLAGS_NONE = 0x00;

	public static final int SM_AGENTAPI_RESPATTR_FLAGS_UNRESOLVED = 0x02;

	static {
		// The three loads run in order inside one try, so if an earlier library fails the later
		// ones are not attempted. The Throwable is only printed, so the class still finishes
		// loading.
		try {
			System.loadLibrary("smcommonutil");
			System.loadLibrary("smerrlog");
			System.loadLibrary("smjavaagentapi");
		} catch (Throwable t) {
			System.out.println("FATAL ERROR: Exception from System.loadLibrary " + t.toString());
		}

		// initialize runs even when a library failed to load, and its failure is also only
		// printed. A broken native setup therefore shows up only in these console lines and as
		// errors from later native calls.
		try {
			// One-time native initialization
			initialize();
		} catch (Throwable t) {
			System.out.println("FATAL ERROR: Exception from AgentAPI.initialize() " + t.toString());
		}
	}

	/**
	 * Static and unguarded: it needs neither a handle nor an InitDef.
	 */
	public static native void enableJavaCompatibilityMode();
	
	/**
	 * One-time static initialization.
	 */
	protected static native void initialize();

	/*
	 * Initialize an agent.
	 *
	 * @return status code
	 */
	protected native int javaagent_api_init(InitDef d);

	/*
	 * Uninitialize an agent
	 *
	 * @return status code
	 */
	protected native int javaagent_api_unInit();

	/*
	 * Determine whether a resource is protected.
	 *
	 * @return status code
	 */
	protected native int javaagent_api_isProtected(String agentId,
		ResourceContextDef r, RealmDef c, String s);
		
	protected native int javaagent_api_isProtectedDLP(String agentId,
		ResourceContextDef r, RealmDef c, String s);
	
	/**
	 * The reason is passed as a boxed Integer. verifyCredentials copies whatever that variable
	 * holds after this call into the caller's AuthReasonDef.
	 */
	protected native int javaagent_api_VerifyCredentials(String agentId,
		ResourceContextDef rDef, RealmDef rlmDef, UserCredentials uC,
			AttributeList attrB, String s, Integer reason);

	/*
	 * Login
	 *
	 * @return status code
	 */
	protected native int javaagent_api_login(String agentId,
		ResourceContextDef r, RealmDef c, String userName,
			String userPassword, UserCredentials userCredentials,
				SessionDef sessionDef, AttributeList attrList, String s);

	/**
	 * Takes two attribute lists: attrList exactly as the caller gave it, and attributesOut, which
	 * loginAdv requires to be non-null.
	 */
	protected native int javaagent_api_loginAdv(String agentId,
		ResourceContextDef resourceContextDef, RealmDef realmDef,
			String userName, String userPassword,
				UserCredentials userCredentials, AttributeList attrList,
					SessionDef sessionDef, AttributeList attributesOut, String s);
					
	protected native int javaagent_api_validate(String agentName,
		ResourceContextDef resourceContextDef, RealmDef realmDef,
				UserCredentials userCred, SessionDef sessionDef,
				    AttributeList attributes, String s);

	protected native int javaagent_api_validateServiceToken(String agentName,
			ResourceContextDef resourceContextDef,
			    RealmDef realmDef, UserCredentials theClientData,
			        SessionDef sessionDef,
			            AttributeList attributes, String serviceToken);

	/*
	 * Authorize
	 *
	 * @return status code
	 */
	protected native int javaagent_api_authorizeEx(String agentName,
		String action, ResourceContextDef resourceContextDef, RealmDef r,
			SessionDef s, AttributeList attributes, StringBuffer type,
			    StringBuffer allowed, Boolean atMost);
			    
	protected native int javaagent_api_authorizeDLP(String agentName,
		String action, ResourceContextDef resourceContextDef, RealmDef r,
			SessionDef s, AttributeList attributes, StringBuffer type,
			    StringBuffer allowed, Boolean atMost);

	protected native int javaagent_api_transact(int op_type, BinaryBuffer buf);

	/*
	 * doManagement
	 *
	 * @return status code
	 */
	protected native int javaagent_api_doManagement(ManagementContextDef m,
			AttributeList attributes);

	/*
	 * setAgentInstanceInfo
	 *
	 * @return status code
	 */
	protected native int javaagent_api_setAgentInstanceInfo(
			AgentInstanceDef a);

	protected native int javaagent_api_makeCertificateHash(BinaryBuffer c,
			BinaryBuffer m);

	/**
	 * logout, audit, updateAttributes, tunnel and getAgentConfig pass handle explicitly to native
	 * code; the other natives are called without it.
	 */
	protected native int javaagent_api_logout(long handle, String agentName,
		SessionDef s, String userId);

	protected native int javaagent_api_audit(long handle, String agentName,
	  String action, ResourceContextDef resourceContextDef, RealmDef realmDef,
	    SessionDef sessionDef);

	protected native int javaagent_api_updateAttributes(long handle,
	  String agentName, String action, 
	    ResourceContextDef resourceContextDef, RealmDef r,
		  SessionDef s, AttributeList attributes, AttributeList p);
  
	protected native int javaagent_api_getMaxTunnelBufSize();
  
	protected native int javaagent_api_tunnel(long handle, short service,
		String command, String userName, ResourceContextDef r,
			TunnelServiceRequest th, AttributeList attributes);
  
	protected native int javaagent_api_getMaxTransactBufSize();
  
	/**
	 * Takes an InitDef rather than the handle, and getConfig calls it without checking handle.
	 */
	protected native int javaagent_api_getConfig(InitDef d,
		String section, String name);

	protected native int javaagent_api_getAgentConfig(long handle,
	  String type, AttributeList attributes);
  
	protected native int javaagent_api_getSessionVariables(String agentName,
	  ResourceContextDef resourceContextDef, AttributeList attributes,
		AttributeList otherAttributes, String s);

	protected native int javaagent_api_setSessionVariables(String agentName,
	  ResourceContextDef resourceContextDef, AttributeList attributes,
		AttributeList otherAttributes, String s);

	protected native int javaagent_api_delSessionVariables(String agentName,
	  ResourceContextDef resourceContextDef, AttributeList attributes,
		AttributeList otherAttributes, String s);
  
	protected native int javaagent_api_getSingleUseCookie(String agentName,
	  ResourceContextDef resourceContextDef, AttributeList attributes,
		AttributeList otherAttributes, String s);
  
	protected native int javaagent_api_setSingleUseCookie(String agentName,
	  ResourceContextDef resourceContextDef, AttributeList attributes,
		AttributeList otherAttributes, String s);

	protected native int javaagent_api_delSingleUseCookie(String agentName,
	  ResourceContextDef resourceContextDef, AttributeList attributes,
		AttributeList otherAttributes, String s);
  
	protected native int javaagent_api_createSSOToken(SessionDef sessionDef,
		AttributeList attributes_p, StringBuffer ssoToken);

	protected native int javaagent_api_decodeSSOToken(String ssoToken,
		TokenDescriptor tokenDescriptor, AttributeList attributes_p, int withAttributes,
			StringBuffer validationResult);
			
	// AdvAuthToken 
	protected native int javaagent_api_getAdvAuthToken(String tokenName, String refId, AttributeList attrList, Boolean peek);
	protected native int javaagent_api_setAdvAuthToken(String tokenName, String refId, String value);
	protected native int javaagent_api_deleteAdvAuthToken(String tokenName, String refId);
	
	// SA Token
	protected native int javaagent_api_getSARequestToken(String agentId, String saId, AttributeList attributes);
	protected native int javaagent_api_setSAResponseToken(String agentId, String saId, AttributeList attributes);
	

	/**
	 * Returns FAILURE for a null InitDef without any native call. It neither checks nor changes
	 * handle itself.
	 */
	public int init(InitDef d) {
		int status = AgentAPI.FAILURE;

		if (d != null) {
			status = javaagent_api_init(d);
		}

		return status;
	}

	public int unInit() {
		// Returns NOCONNECTION without a native call when handle is already zero. Repeated calls,
		// including the one from finalize, therefore reach javaagent_api_unInit only while handle
		// is non-zero.
		if (handle == 0)
			return NOCONNECTION;

		int status = javaagent_api_unInit();
		// handle is cleared whatever status the native call returned, so every guarded method
		// afterwards returns NOCONNECTION.
		handle = 0;
		return status;
	}

	public int isProtected(String agentName, ResourceContextDef resourceContextDef,
		RealmDef realmDef) {
		// The plain forms here and below pass null for the trailing String and keep all the checks
		// of the Ex method.
		return isProtectedEx(agentName, resourceContextDef, realmDef, null);
	}

	public int isProtectedEx(String agentName, ResourceContextDef resourceContextDef,
		RealmDef realmDef, String extra) {
		// Checks run handle, then resourceContextDef, then realmDef. agentName and extra may be
		// null and go to native code unchanged.
		if (handle == 0) {
			return NOCONNECTION;
		} else if (resourceContextDef == null) {
			return INVALID_RESCTXDEF;
		} else if (realmDef == null) {
			return INVALID_REALMDEF;
		}

		return javaagent_api_isProtected(agentName, resourceContextDef,
			realmDef, extra);
	}
	
	public int isProtectedDLP(String agentName, ResourceContextDef resourceContextDef,
		RealmDef realmDef) {
		return isProtectedDLPEx(agentName, resourceContextDef, realmDef, null);
	}

	public int isProtectedDLPEx(String agentName, ResourceContextDef resourceContextDef,
		RealmDef realmDef, String extra) {
		// Same checks, in the same order, as isProtectedEx; only the native entry point differs.
		if (handle == 0) {
			return NOCONNECTION;
		} else if (resourceContextDef == null) {
			return INVALID_RESCTXDEF;
		} else if (realmDef == null) {
			return INVALID_REALMDEF;
		}

		return javaagent_api_isProtectedDLP(agentName, resourceContextDef,
			realmDef, extra);
	}
	
	public int verifyCredentials(String agentName,
		ResourceContextDef resourceContextDef, RealmDef realmDef,
			UserCredentials userCredentials, AttributeList attrList,
			AuthReasonDef authReasonDef) {
		// Starts at 0 and is handed to the native call as a boxed Integer.
		Integer authReason = 0;

		if (handle == 0) {
			return NOCONNECTION;
		} else if (resourceContextDef == null) {
			return INVALID_RESCTXDEF;
		} else if (realmDef == null) {
			return INVALID_REALMDEF;
		} else if (userCredentials == null) {
			return INVALID_USERCREDS;
		} else if (attrList == null) {
			return INVALID_ATTRLIST;
		} else if (authReasonDef == null) {
			return INVALID_AUTHREASONDEF;
		}

		// All six checks must pass, so a null authReasonDef is rejected before any native work.
		// The extra string sent is always null here.
		int status = javaagent_api_VerifyCredentials(agentName,
			resourceContextDef, realmDef, userCredentials, attrList, null,
				authReason);

		// copy the reason into the caller's AuthReasonDef
		authReasonDef.reason = authReason;

		return status;
	}

	public int login(String agentName, ResourceContextDef resourceContextDef,
		RealmDef realmDef, UserCredentials userCredentials,
			SessionDef sessionDef, AttributeList attrList) {
		return loginEx(agentName, resourceContextDef, realmDef,
			userCredentials, sessionDef, attrList, null);
	}

	public int loginAdv(String agentName, ResourceContextDef resourceContextDef,
		RealmDef realmDef, UserCredentials userCredentials,
			AttributeList attrList, SessionDef sessionDef,
				AttributeList attributesOut) {
		// Unlike loginEx, attrList is not checked and may be null. attributesOut is the list that
		// must be non-null, and a null one gives INVALID_ATTRLIST.
		if (handle == 0) {
			return NOCONNECTION;
		} else if (resourceContextDef == null) {
			return INVALID_RESCTXDEF;
		} else if (realmDef == null) {
			return INVALID_REALMDEF;
		} else if (userCredentials == null) {
			return INVALID_USERCREDS;
		} else if (sessionDef == null) {
			return INVALID_SESSIONDEF;
		} else if (attributesOut == null) {
			return INVALID_ATTRLIST;
		}

		// The separate name and password parameters are sent as null; userCredentials is the only
		// credential object passed.
		return javaagent_api_loginAdv(agentName, resourceContextDef, realmDef,
			null, null, userCredentials, attrList, sessionDef, attributesOut, null);
	}

	public int loginEx(String agentName, ResourceContextDef resourceContextDef,
		RealmDef realmDef, UserCredentials userCredentials,
			SessionDef sessionDef, AttributeList attrList, String s) {
		if (handle == 0) {
			return NOCONNECTION;
		} else if (resourceContextDef == null) {
			return INVALID_RESCTXDEF;
		} else if (realmDef == null) {
			return INVALID_REALMDEF;
		} else if (userCredentials == null) {
			return INVALID_USERCREDS;
		} else if (sessionDef == null) {
			return INVALID_SESSIONDEF;
		} else if (attrList == null) {
			return INVALID_ATTRLIST;
		}

		// As in loginAdv, name and password go as null and userCredentials carries the
		// credentials. s is null when called through login.
		return javaagent_api_login(agentName, resourceContextDef, realmDef,
			null, null, userCredentials, sessionDef, attrList, s);
	}
	
	public int validate(String agentName, ResourceContextDef resourceContextDef, RealmDef realmDef,
		UserCredentials userCredentials, SessionDef sessionDef, AttributeList attrList) {
		return validateEx(agentName, resourceContextDef, realmDef, userCredentials, sessionDef, attrList, null);
	}

	public int validateEx(String agentName, ResourceContextDef resourceContextDef, RealmDef realmDef,
			UserCredentials userCredentials, SessionDef sessionDef, AttributeList attrList, String s) {
		// Only handle and sessionDef are checked. resourceContextDef, realmDef, userCredentials
		// and attrList may be null and reach native code as given.
		if (handle == 0) {
			return NOCONNECTION;
		} else if (sessionDef == null) {
			return INVALID_SESSIONDEF;
		}

		return javaagent_api_validate(agentName, resourceContextDef, realmDef,
			userCredentials, sessionDef, attrList, s);
	}
	
	public int validateServiceToken(String agentName, ResourceContextDef resourceContextDef, RealmDef realmDef,
			UserCredentials userCredentials, SessionDef sessionDef, AttributeList attrList) {
			return validateServiceTokenEx(agentName, resourceContextDef, realmDef, userCredentials, sessionDef, attrList, null);
		}

	public int validateServiceTokenEx(String agentName, ResourceContextDef resourceContextDef, RealmDef realmDef,
		UserCredentials userCredentials, SessionDef sessionDef, AttributeList attrList, String serviceToken) {
		// Same checks as validateEx. serviceToken, which is null from the plain form, is passed
		// through unchanged.
		if (handle == 0) {
			return NOCONNECTION;
		} else if (sessionDef == null) {
			return INVALID_SESSIONDEF;
		}

		return javaagent_api_validateServiceToken(agentName, resourceContextDef, realmDef,
			userCredentials, sessionDef, attrList, serviceToken);
	}

	public int authorize(String agentName, String action,
		ResourceContextDef resourceContextDef, RealmDef realmDef, SessionDef s,
			AttributeList attributes) {
		return authorizeEx(agentName, action, resourceContextDef, realmDef, s,
			attributes, null, null,
				null);
	}
	
	/**
	 * authorizedlp, in lower case, delegates to authorizeDLPEx, not to authorizeEx.
	 */
	public int authorizedlp(String agentName, String action,
		ResourceContextDef resourceContextDef, RealmDef realmDef, SessionDef s,
			AttributeList attributes) {
		return authorizeDLPEx(agentName, action, resourceContextDef, realmDef, s,
			attributes, null, null,
				null);
	}

	/*
	 * Extends the authorize method with the type, allowed and atMost arguments
	 */

	public int authorizeEx(String agentName, String action,
		ResourceContextDef resourceContextDef, RealmDef realmDef,
			SessionDef sessionDef, AttributeList attributes, StringBuffer type,
				StringBuffer allowed, Boolean atMost) {
		// Checks sessionDef before resourceContextDef, unlike isProtectedEx. type, allowed and
		// atMost are not checked and may be null.
		if (handle == 0) {
			return NOCONNECTION;
		} else if (sessionDef == null) {
			return INVALID_SESSIONDEF;
		} else if (resourceContextDef == null) {
			return INVALID_RESCTXDEF;
		} else if (realmDef == null) {
			return INVALID_REALMDEF;
		} else if (attributes == null) {
			return INVALID_ATTRLIST;
		}

		return javaagent_api_authorizeEx(agentName, action,
			resourceContextDef, realmDef, sessionDef, attributes, type,
				allowed, atMost);
	}
	
	public int authorizeDLPEx(String agentName, String action,
		ResourceContextDef resourceContextDef, RealmDef realmDef,
			SessionDef sessionDef, AttributeList attributes, StringBuffer type,
				StringBuffer allowed, Boolean atMost) {
		// Same check order as authorizeEx; only the native entry point differs.
		if (handle == 0) {
			return NOCONNECTION;
		} else if (sessionDef == null) {
			return INVALID_SESSIONDEF;
		} else if (resourceContextDef == null) {
			return INVALID_RESCTXDEF;
		} else if (realmDef == null) {
			return INVALID_REALMDEF;
		} else if (attributes == null) {
			return INVALID_ATTRLIST;
		}

		return javaagent_api_authorizeDLP(agentName, action,
			resourceContextDef, realmDef, sessionDef, attributes, type,
				allowed, atMost);
	}

	public int doManagement(ManagementContextDef managementContextDef,
		AttributeList attributeList) {
		if (handle == 0) {
			return NOCONNECTION;
		}

		// A null managementContextDef is reported before a null attributeList, so a call with both
		// null returns INVALID_MGMTCTXDEF.
		if (managementContextDef == null) {
			return INVALID_MGMTCTXDEF;
		}

		else if (attributeList == null) {
			return INVALID_ATTRLIST;
		}

		int status = javaagent_api_doManagement(managementContextDef,
			attributeList);

		return status;
	}

	public int setAgentInstanceInfo(AgentInstanceDef agentInstanceDef) {
		if (handle == 0) {
			return NOCONNECTION;
		} else if (agentInstanceDef == null) {
			return INVALID_AGENTINSTANCEDEF;
		}

		return javaagent_api_setAgentInstanceInfo(agentInstanceDef);
	}

	public int transact(int op_type, BinaryBuffer buf) {
		if (handle == 0) {
			return AgentAPI.NOCONNECTION;
		} else if (buf == null) {
			// A null buffer yields NO (2), a positive value, not one of the negative INVALID_*
			// codes. op_type is passed through without a range check.
			return AgentAPI.NO;
		}

		return javaagent_api_transact(op_type, buf);
	}

	public int makeCertificateHash(BinaryBuffer certInfo, BinaryBuffer certHash) {
		// If either buffer is null, the FAILURE set here is returned, with no separate code saying
		// which buffer was null.
		int status = AgentAPI.FAILURE;

		if (handle == 0) {
			return NOCONNECTION;
		}

		else if ((certInfo != null) && (certHash != null)) {
			status = javaagent_api_makeCertificateHash(certInfo, certHash);
		}

		return status;
	}

	public int logout(String agentName, SessionDef sessionDef) {
		return logoutEx(agentName, sessionDef, null);
	}

	public int logoutEx(String agentName, SessionDef sessionDef, String s) {
		if (handle == 0) {
			return NOCONNECTION;
		} else if (sessionDef == null) {
			return INVALID_SESSIONDEF;
		}

		// The native parameter named userId receives s, which logout sets to null.
		return javaagent_api_logout(handle, agentName, sessionDef, s);
	}

	public int audit(String agentName, String action,
	  ResourceContextDef resourceContextDef, RealmDef realmDef,
		SessionDef sessionDef) {
		// Same check order as authorizeEx; action and agentName are not checked.
		if (handle == 0) {
			return NOCONNECTION;
		} else if (sessionDef == null) {
			return INVALID_SESSIONDEF;
		} else if (resourceContextDef == null) {
			return INVALID_RESCTXDEF;
		} else if (realmDef == null) {
			return INVALID_REALMDEF;
		}

		return javaagent_api_audit(handle, agentName, action,
		  resourceContextDef, realmDef, sessionDef);
	}

	public int updateAttributes(String agentName, String action,
	  ResourceContextDef resourceContextDef, RealmDef r,
		SessionDef s, AttributeList attributes, AttributeList p) {
		// Both attribute lists give INVALID_ATTRLIST when null, with attributes checked first, so
		// the status alone does not say which list was missing.
		if (handle == 0)
			return NOCONNECTION;
		else if (s == null)
			return INVALID_SESSIONDEF;
		else if (resourceContextDef == null)
			return INVALID_RESCTXDEF;
		else if (r == null)
			return INVALID_REALMDEF;
		else if (attributes == null)
			return INVALID_ATTRLIST;
		else if (p == null)
			return INVALID_ATTRLIST;

		return javaagent_api_updateAttributes(handle, agentName, action,
		  resourceContextDef, r, s, attributes, p);
	}

	public int getMaxTunnelBufSize() {
		if (handle == 0) {
			return NOCONNECTION;
		}

		return javaagent_api_getMaxTunnelBufSize();
	}

	public int tunnel(short service, String command, String userName,
		ResourceContextDef r, TunnelServiceRequest th,
			AttributeList attributes) {
		// r, command and userName are not checked and may reach native code as null.
		if (handle == 0) {
			return NOCONNECTION;
		} else if (th == null) {
			return INVALID_TSR;
		} else if (attributes == null) {
			return INVALID_ATTRLIST;
		}

		return javaagent_api_tunnel(handle, service, command, userName, r, th,
			attributes);
	}

	public int getMaxTransactBufSize() {
		if (handle == 0) {
			return NOCONNECTION;
		}

		return javaagent_api_getMaxTransactBufSize();
	}

	public int getConfig(InitDef d, String section, String name) {
		int status = AgentAPI.FAILURE;

		// There is no handle check, so this can run before init. A null d or name returns FAILURE,
		// and a null section is replaced so the native call always gets a non-null string.
		if ((d != null) && (name != null)) {
			if (section == null) {
				section = "";
			}
			status = javaagent_api_getConfig(d, section, name);
		}

		return status;
	}

	public int getAgentConfig(String theAgentName,
		AttributeList attributes) {
		// Only handle is checked; theAgentName and attributes go to native code even when null.
		if (handle == 0) {
			return NOCONNECTION;
		}

		return javaagent_api_getAgentConfig(handle, theAgentName, attributes);
	}

	public int getSessionVariables(String agentName,
	  ResourceContextDef resourceContextDef, AttributeList attributes,
		AttributeList sessionVars) {
		return getSessionVariablesEx(agentName, resourceContextDef, attributes,
			sessionVars, null);
	}

	public int getSessionVariablesEx(String agentName,
	  ResourceContextDef resourceContextDef, AttributeList attributes,
		AttributeList sessionVars, String s) {
		// A null agentName is reported as INVALID_SESSIONID, and either list being null gives
		// INVALID_ATTRLIST. resourceContextDef is not checked.
		if (handle == 0) {
			return NOCONNECTION;
		} else if (agentName == null) {
			return INVALID_SESSIONID;
		} else if (attributes == null) {
			return INVALID_ATTRLIST;
		} else if (sessionVars == null) {
			return INVALID_ATTRLIST;
		}

		return javaagent_api_getSessionVariables(agentName,
		  resourceContextDef, attributes, sessionVars, s);
	}

	public int setSessionVariables(String agentName,
	  ResourceContextDef resourceContextDef, AttributeList attributes,
		AttributeList sessionVars) {
		return setSessionVariablesEx(agentName, resourceContextDef, attributes,
			sessionVars, null);
	}

	public int setSessionVariablesEx(String agentName,
	  ResourceContextDef resourceContextDef, AttributeList attributes,
		AttributeList sessionVars, String s) {
		// Same checks and order as getSessionVariablesEx.
		if (handle == 0) {
			return NOCONNECTION;
		} else if (agentName == null) {
			return INVALID_SESSIONID;
		} else if (attributes == null) {
			return INVALID_ATTRLIST;
		} else if (sessionVars == null) {
			return INVALID_ATTRLIST;
		} else {
			return javaagent_api_setSessionVariables(agentName,
			  resourceContextDef, attributes, sessionVars, s);
		}
	}

	public int delSessionVariables(String agentName,
	  ResourceContextDef resourceContextDef, AttributeList attributes,
		AttributeList sessionVars) {
		return delSessionVariablesEx(agentName, resourceContextDef, attributes,
			sessionVars, null);
	}

	public int delSessionVariablesEx(String agentName,
	  ResourceContextDef resourceContextDef, AttributeList attributes,
		AttributeList sessionVars, String s) {
		// Same checks and order as getSessionVariablesEx.
		if (handle == 0) {
			return NOCONNECTION;
		} else if (agentName == null) {
			return INVALID_SESSIONID;
		} else if (attributes == null) {
			return INVALID_ATTRLIST;
		} else if (sessionVars == null) {
			return INVALID_ATTRLIST;
		} else {
			return javaagent_api_delSessionVariables(agentName,
			  resourceContextDef, attributes, sessionVars, s);
		}
	}

	public int getSingleUseCookie(String agentName,
	  ResourceContextDef resourceContextDef, AttributeList attributes,
		AttributeList ssvToken) {
		return getSingleUseCookieEx(agentName, resourceContextDef, attributes,
			ssvToken, null);
	}

	public int getSingleUseCookieEx(String agentName,
	  ResourceContextDef resourceContextDef, AttributeList attributes,
		AttributeList ssvToken, String s) {
		// Same checks as the session-variable methods, with ssvToken in the place of sessionVars.
		if (handle == 0) {
			return NOCONNECTION;
		} else if (agentName == null) {
			return INVALID_SESSIONID;
		} else if (attributes == null) {
			return INVALID_ATTRLIST;
		} else if (ssvToken == null) {
			return INVALID_ATTRLIST;
		}

		return javaagent_api_getSingleUseCookie(agentName,
		  resourceContextDef, attributes, ssvToken, s);
	}

	public int setSingleUseCookie(String agentName,
	  ResourceContextDef resourceContextDef, AttributeList attributes,
		AttributeList ssvToken) {
		return setSingleUseCookieEx(agentName, resourceContextDef, attributes,
			ssvToken, null);
	}

	public int setSingleUseCookieEx(String agentName,
	  ResourceContextDef resourceContextDef, AttributeList attributes,
		AttributeList ssvToken, String s) {
		if (handle == 0) {
			return NOCONNECTION;
		} else if (agentName == null) {
			return INVALID_SESSIONID;
		} else if (attributes == null) {
			return INVALID_ATTRLIST;
		} else if (ssvToken == null) {
			return INVALID_ATTRLIST;
		} else {
			return javaagent_api_setSingleUseCookie(agentName,
			  resourceContextDef, attributes, ssvToken, s);
		}
	}

	public int delSingleUseCookie(String agentName,
	  ResourceContextDef resourceContextDef, AttributeList attributes,
		AttributeList ssvToken) {
		return delSingleUseCookieEx(agentName, resourceContextDef, attributes,
			ssvToken, null);
	}

	public int delSingleUseCookieEx(String agentName,
	  ResourceContextDef resourceContextDef, AttributeList attributes,
		AttributeList ssvToken, String s) {
		if (handle == 0) {
			return NOCONNECTION;
		} else if (agentName == null) {
			return INVALID_SESSIONID;
		} else if (attributes == null) {
			return INVALID_ATTRLIST;
		} else if (ssvToken == null) {
			return INVALID_ATTRLIST;
		} else {
			return javaagent_api_delSingleUseCookie(agentName,
			  resourceContextDef, attributes, ssvToken, s);
		}
	}

	public int createSSOToken(SessionDef sessionDef, AttributeList attrList_p,
		StringBuffer ssoToken) {
		int status = AgentAPI.FAILURE;

		// There is no handle check. Checks run sessionDef, then ssoToken, then attrList_p, and a
		// null ssoToken buffer returns plain FAILURE rather than an INVALID_* code.
		if (sessionDef == null) {
			status = INVALID_SESSIONDEF;
		} else if (ssoToken == null) {
			status = FAILURE;
		} else if (attrList_p == null) {
			status = INVALID_ATTRLIST;
		} else {
			status = javaagent_api_createSSOToken(sessionDef, attrList_p,
				ssoToken);
		}

		return status;
	}

	public int decodeSSOToken(String ssoToken,
		TokenDescriptor tokenDescriptor, AttributeList attributes_p,
			boolean withAttributes, StringBuffer validationResult) {
		int status = AgentAPI.FAILURE;
		int iwithAttributes = 0;

		// There is no handle check. A null token returns FAILURE before attributes_p is looked at.
		// tokenDescriptor and validationResult go to native code even when null.
		if (ssoToken == null) {
			return FAILURE;
		}

		if (attributes_p == null) {
			return INVALID_ATTRLIST;
		}

		// The native parameter is an int, so true becomes 1 and false stays 0.
		if (withAttributes)
			iwithAttributes = 1;

		status = javaagent_api_decodeSSOToken(ssoToken, tokenDescriptor,
			attributes_p, iwithAttributes, validationResult);

		return status;
	}
	
	public String getAdvAuthToken(String tokenName, String refId) {
		// A null refId returns null, but otherwise the result is a string. The native status is
		// not checked, so the result depends only on what attrList holds afterwards: an empty list
		// gives the empty string.
		if (refId==null) return null;
		AttributeList attrList = new AttributeList();
		javaagent_api_getAdvAuthToken(tokenName ,refId, attrList, false);
		
		String retVal = "";
		Enumeration enumeration = attrList.attributes();
		
		// Only the first attribute is read, and its bytes are decoded as UTF-8; any later
		// attributes are ignored.
		if (enumeration.hasMoreElements()) {
			Attribute attribute = (Attribute) enumeration.nextElement();
			try {
				retVal = new String(attribute.value, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				System.out.println("FATAL ERROR:Unsupported encoding parsing attribute value " + ex.toString());
			}
		}
		return retVal;
	}
	public String peekAdvAuthToken(String tokenName, String refId) {
		// Behaves like getAdvAuthToken except that peek is passed as true. tokenName is not
		// checked here either.
		if (refId==null) return null;
		AttributeList attrList = new AttributeList();
		javaagent_api_getAdvAuthToken(tokenName ,refId, attrList, true);
		
		String retVal = "";
		Enumeration enumeration = attrList.attributes();
		
		if (enumeration.hasMoreElements()) {
			Attribute attribute = (Attribute) enumeration.nextElement();
			try {
				retVal = new String(attribute.value, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				System.out.println("FATAL ERROR:Unsupported encoding parsing attribute value " + ex.toString());
			}
		}
		return retVal;
	}
	
	public int setAdvAuthToken(String tokenName, String refId, String value) {
		// tokenName is not checked; refId and value must be non-null or FAILURE is returned
		// without a native call.
		if (refId==null) return FAILURE;
		if (value==null) return FAILURE;
		return javaagent_api_setAdvAuthToken(tokenName, refId, value);
	}
	
	public int deleteAdvAuthToken(String tokenName, String refId) {
		if (refId==null) return FAILURE;
		return javaagent_api_deleteAdvAuthToken(tokenName, refId);
	}



	public SATokenRequest getSARequestToken(String agentName, String saId)
	{
		SATokenRequest satr = null;
		int status = SUCCESS;

		// Returns null when saId is null or when the native status is anything but YES, including
		// SUCCESS (0), so callers must check for null.
		if (saId == null) {
			return satr;
		}

		AttributeList attrList = new AttributeList();
		status = javaagent_api_getSARequestToken(agentName, saId, attrList);

		if (status == YES)
		{
			satr = new SATokenRequest();
			Enumeration enumeration = attrList.attributes();

			while (enumeration.hasMoreElements()) {
				Attribute attribute = (Attribute) enumeration.nextElement();

				// Attributes with a null value or oid are skipped. If two attributes share an oid,
				// the later setter call overwrites the earlier value.
				if ((attribute != null) && (attribute.value != null) && (attribute.oid != null)) {
					if (attribute.oid.equals(saReqTenantIdKey)) {
						// new String(byte[]) decodes with the platform default charset, unlike
						// getAdvAuthToken, which uses UTF-8.
						satr.setTenantID(new String(attribute.value));
					} else if (attribute.oid.equals(saReqDomainNameKey)) {
						satr.setDomainName(new String(attribute.value));
					} else if (attribute.oid.equals(saReqUserDnKey)) {
						satr.setUserDN(new String(attribute.value));
					} else if (attribute.oid.equals(saReqUserDirNameKey)) {
						satr.setUserDirName(new String(attribute.value));
					} else if (attribute.oid.equals(saReqUserRefIdKey)) {
						satr.setUserRefID(new String(attribute.value));
					} else if (attribute.oid.equals(saReqFlowUrlKey)) {
						satr.setSAFlowURL(new String(attribute.value));
					} else if (attribute.oid.equals(saReqDeviceHashKey)) {
						satr.setDeviceHash(new String(attribute.value));
					} else if (attribute.oid.equals(saReqStateVarKey)) {
						satr.setStateVar(new String(attribute.value));
					} else if (attribute.oid.equals(saReqTargetUrlKey)) {
						satr.setTargetURL(new String(attribute.value));
					} else if (attribute.oid.equals(saReqRealmOidKey)) {
						satr.setRealmOid(new String(attribute.value));
					}
				}
			}
		}

		return satr;
	}

	public int setSAResponseToken(String agentName, String saId, SATokenResponse satr) {
		int status = SUCCESS;

		// A null saId or satr returns FAILURE without a native call; otherwise the native status
		// is returned.
		if (saId == null) {
			return FAILURE;
		}
		else if (satr == null) {
			return FAILURE;
		} else {
			// prepare the attribute list
			AttributeList attrList = new AttributeList();

			// Each getter result is converted with getBytes, so a null string field in satr throws
			// NullPointerException here, before the native call. getBytes uses the platform
			// default charset. The first argument runs 1 to 7 across the seven attributes.
			attrList.addAttribute(1, 2, 0, saRespResultKey, satr.getSAResult().getBytes());
			attrList.addAttribute(2, 2, 0, saRespDeviceIdKey, satr.getDeviceID().getBytes());
			attrList.addAttribute(3, 2, 0, saRespDeviceHashKey, satr.getDeviceHash().getBytes());
			attrList.addAttribute(4, 2, 0, saRespUserRefIdKey, satr.getUserRefID().getBytes());
			// The risk score is sent as its decimal text; for example, a score of 42 becomes the
			// bytes of "42".
			attrList.addAttribute(5, 2, 0, saRespRiskScoreKey, String.valueOf(satr.getRiskScore()).getBytes());
			attrList.addAttribute(6, 2, 0, saRespTargetUrlKey, satr.getTargetURL().getBytes());
			attrList.addAttribute(7, 2, 0, saRespRealmOidKey, satr.getRealmOid().getBytes());

			status = javaagent_api_setSAResponseToken(agentName, saId, attrList);
		}

		return status;
	}

	@Override
	protected void finalize() {
		// unInit returns NOCONNECTION early when handle is already zero, so finalizing an object
		// that was already uninitialized makes no native call.
		unInit();
	}

	protected void logMessage(String msg) {
		// Writes to standard output, the same channel the static initializer and token helpers use
		// for their error lines.
		System.out.println(msg);
	}
}
