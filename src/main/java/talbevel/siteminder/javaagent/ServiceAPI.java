package talbevel.siteminder.javaagent;

/**
 * The ServiceAPI class extends the AgentAPI for special functionality.
 * 
 */
public class ServiceAPI extends AgentAPI {

    /**
     * Basic constructor.
     */
    public ServiceAPI() {
    }

    /**
     * Service code constants.
     */
    public final static int SERVICE_CODE_1 = 1;

    public final static int SERVICE_CODE_2 = 2;

    public final static int SERVICE_CODE_3 = 3;

    public final static int SERVICE_CODE_4 = 4;

    public final static int SERVICE_CODE_5 = 5;

    public final static int SERVICE_CODE_6 = 6;

    public final static int SERVICE_CODE_7 = 7;

    public final static int SERVICE_CODE_8 = 8;

    public final static int SERVICE_CODE_9 = 9;

    public final static int SERVICE_CODE_10 = 10;

    public final static int SERVICE_CODE_11 = 11;

    public final static int SERVICE_CODE_12 = 12;

    public final static int SERVICE_CODE_13 = 13;

    public final static int SERVICE_CODE_14 = 14;

    public final static int SERVICE_CODE_15 = 15;

    public final static int SERVICE_CODE_16 = 16;

    public final static int SERVICE_CODE_17 = 17;

    public final static int SERVICE_CODE_18 = 18;

    public final static int SERVICE_CODE_19 = 19;

    public final static int SERVICE_CODE_20 = 20;

    /**
     * Initiates the login process.
     * 
     * @param agentName
     *            The agent name.
     * @param username
     *            The user requesting the session.
     * @param password
     *            The password associated with the user.
     * @param resource
     *            A resource associated with the session, may be null.
     * @param credentials
     *            The user credentials.
     * @param sessionspec
     *            Out parameter to hold the session.
     * @param responseattr
     *            Out parameter to hold the response attributes.
     * @return status code; negative values for missing context or null arguments.
     */
    public int login(String agentName, String username, String password, String resource,
	    UserCredentials credentials, SessionDef sessionspec, AttributeList responseattr) {

	// no agent context
	if (handle == 0)
	    return NOCONNECTION;

	// The checks run in this order, so when several arguments are null the first failing check
	// decides the returned code. Username and password use the literal codes -49 and -48.
	if (username == null)
	    return -49;

	if (password == null)
	    return -48;

	if (credentials == null)
	    return INVALID_USERCREDS;

	if (sessionspec == null)
	    return INVALID_SESSIONDEF;

	if (responseattr == null)
	    return INVALID_ATTRLIST;

	// Create ResourceContextDef from strings input
	ResourceContextDef resourcedef = null;

	// A null resource passes a null ResourceContextDef; otherwise only the resource string is
	// filled and the other three fields are null.
	if (resource != null) {
	    resourcedef = new ResourceContextDef(resource, null, null, null);
	}

	// agentName is passed through without a null check, and the remaining context arguments are
	// always null.
	return javaagent_api_login(agentName, resourcedef, null, username, password, credentials, sessionspec,
		responseattr, null);
    }
}
