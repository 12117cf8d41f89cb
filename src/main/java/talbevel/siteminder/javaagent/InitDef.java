package talbevel.siteminder.javaagent;

import java.util.Vector;

/**
 * Holds the agent's initialization settings: host, shared secret, failover and the Policy Server list.
 * 
 */
public class InitDef {

    /**
     * FIPS140 values are only the outward view; m_FIPSMode holds a CRYPTO_OP value, converted by
     * setFIPSMode and getFIPSMode.
     */
    public static final int FIPS140_COMPAT = 0;

    public static final int FIPS140_ONLY = 1;


    public static final int CRYPTO_OP_UNSET = 0;

    public static final int CRYPTO_OP_COMPAT = 1;
    
    public static final int CRYPTO_OP_MIGRATE_F1402 = 2;
    
    public static final int CRYPTO_OP_F1402 = 3;
    
    public static final int CRYPTO_OP_F1402MD5 = 4; 


    protected Vector m_servers = new Vector();

    protected String m_hostName = "";

    protected String m_sharedSecret = "";

    protected boolean m_failOver = false;

    /**
     * -1 means no threshold was given. Only the int-threshold constructor or setFailOverThreshold
     * sets anything else.
     */
    protected int m_failOverThreshold = -1;

    protected String m_configFileName = null;

    /**
     * FIPS140_COMPAT and CRYPTO_OP_UNSET are both 0, so this initial value reads as
     * CRYPTO_OP_UNSET from getCryptoOpMode.
     */
    protected int m_FIPSMode = FIPS140_COMPAT;

    /****************************************************************************************************
     * Constructors
     ****************************************************************************************************/

    /**
     * Default constructor.
     */
    public InitDef() {
	// The default constructor leaves the server list empty, while the other two constructors seed
	// it with one entry.
	m_servers = new Vector();
	m_hostName = "";
	m_sharedSecret = "";
	m_failOver = false;
    }

    /**
     * Constructor based on import values.
     * 
     * @param hostName
     *            The name of the host.
     * @param sharedSecret
     *            The shared secret between the Init object and the host.
     * @param failOverOnTransportError
     *            Indicates whether or not to failover when a transport error occurs.
     * @param defaultServerParameters
     *            A copy of global default ServerDef parameters for the new ServerDef to be added to the servers list.
     */
    public InitDef(String hostName, String sharedSecret, boolean failOverOnTransportError,
	    ServerDef defaultServerParameters) {
	this.m_hostName = hostName;
	this.m_sharedSecret = sharedSecret;
	this.m_failOver = failOverOnTransportError;
	this.m_failOverThreshold = -1;
	this.m_servers = new Vector();
	// The given ServerDef is stored by reference, so later changes by the caller show through. A
	// null argument is stored as an element too.
	this.m_servers.addElement(defaultServerParameters);

    }

    /**
     * Constructor based on import values.
     * 
     * @param hostName
     *            The name of the host.
     * @param sharedSecret
     *            The shared secret between Init object and the host.
     * @param failOverThreshold
     *            Indicates the number of heartbeat failures that can occur before failover.
     * @param defaultServerParameters
     *            A copy of global default ServerDef parameters for the new ServerDef to be added to the servers list.
     */
    public InitDef(String hostName, String sharedSecret, int failOverThreshold, ServerDef defaultServerParameters) {
	this.m_hostName = hostName;
	this.m_sharedSecret = sharedSecret;
	// This constructor always turns failover on transport error off, so a threshold and
	// transport-error failover cannot both be set through a constructor.
	this.m_failOver = false;
	this.m_failOverThreshold = failOverThreshold;
	this.m_servers = new Vector();
	this.m_servers.addElement(defaultServerParameters);
    }

    /****************************************************************************************************
     * Object Methods
     ****************************************************************************************************/

    /**
     * Methods for adding ServerDef objects to the InitDef object.
     * 
     * @param newServer
     *            Some ServerDef object which to add to the server list.
     */
    public void addServerDef(ServerDef newServer) {
	m_servers.addElement(newServer);
    }

    /**
     * Method for adding a completely parameterized ServerDef object.
     * 
     * @param serverIpAddress
     *            The server's IP address.
     * @param connectionMin
     *            The minimum number of connections this agent holds open to the server.
     * @param connectionMax
     *            The maximum number of connections this agent can open to the server.
     * @param connectionStep
     *            The number of connections this agent opens at a time to the server.
     * @param timeout
     *            The timeout between connection attempts to the server.
     * @param authorizationPort
     *            The TCP port to use for authorization on this Policy Server.
     * @param authenticationPort
     *            The TCP port to use for the authentication on this Policy Server.
     * @param accountingPort
     *            The TCP port to use for accounting on this Policy Server.
     * @param clusterSeq
     *            The Policy Server priority.
     */
    public void addServerDef(String serverIpAddress, int connectionMin, int connectionMax, int connectionStep,
	    int timeout, int authorizationPort, int authenticationPort, int accountingPort, int clusterSeq) {
	// No range checks are made on ports, timeout or connection counts; the values are stored as
	// given.
	ServerDef addMe = new ServerDef();
	addMe.serverIpAddress = serverIpAddress;
	addMe.connectionMin = connectionMin;
	addMe.connectionMax = connectionMax;
	addMe.connectionStep = connectionStep;
	addMe.timeout = timeout;
	addMe.authorizationPort = authorizationPort;
	addMe.authenticationPort = authenticationPort;
	addMe.accountingPort = accountingPort;
	addMe.clusterSeq = clusterSeq;
	m_servers.addElement(addMe);
    }

    /**
     * Method for adding a completely parameterized ServerDef object w/o cluster sequence. Defaults to 0.
     * 
     * @param serverIpAddress
     *            The server's IP address.
     * @param connectionMin
     *            The minimum number of connections this agent holds open to the server.
     * @param connectionMax
     *            The maximum number of connections this agent can open to the server.
     * @param connectionStep
     *            The number of connections this agent opens at a time to the server.
     * @param timeout
     *            The timeout between connection attempts to the server.
     * @param authorizationPort
     *            The TCP port to use for authorization on this Policy Server.
     * @param authenticationPort
     *            The TCP port to use for the authentication on this Policy Server.
     * @param accountingPort
     *            The TCP port to use for accounting on this Policy Server.
     */
    public void addServerDef(String serverIpAddress, int connectionMin, int connectionMax, int connectionStep,
	    int timeout, int authorizationPort, int authenticationPort, int accountingPort) {
	// Delegates with a cluster sequence of 0.
	addServerDef(serverIpAddress, connectionMin, connectionMax, connectionStep, timeout, authorizationPort,
		authenticationPort, accountingPort, 0);
    }

    /**
     * Accessor for the number of ServerDef objects that are in the server list.
     */
    public int getServerCount() {
	return m_servers.size();
    }

    /**
     * Accessor for an individual ServerDef object in the servers list. Throws an ArrayIndexOutOfBoundsException if a
     * bad index is given.
     * 
     * @param index
     *            The index of the ServerDef object to return.
     */
    public ServerDef getServerAt(int index) {
	return (ServerDef) m_servers.elementAt(index);
    }

    /**
     * Returns the servers list vector.
     */
    public Vector getServers() {
	// Returns the live Vector, not a copy, so changes made by the caller alter this object's
	// server list.
	return m_servers;
    }

    /**
     * Accessor for the name of the host the agent runs on.
     */
    public String getHostName() {
	return m_hostName;
    }

    /**
     * Return the m_sharedSecret variable.
     */
    public String getSharedSecret() {
	return m_sharedSecret;
    }

    /**
     * Return the m_failOver variable.
     */
    public boolean isFailOver() {
	return m_failOver;
    }

    /**
     * Accessor for fail over threshold values.
     * 
     * @return the fail over threshold, -1 if none was given.
     */
    public int failOverThreshold() {
	return m_failOverThreshold;
    }

    /****************************************************************************************************
     * Private or Protected Methods
     ****************************************************************************************************/

    /**
     * Sets the host name of this configuration file.
     * 
     * @param hostname
     *            The host name.
     */
    void setHostName(String hostname) {
	m_hostName = hostname;
    }

    /**
     * Sets the shared secret of this configuration file.
     * 
     * @param sharedMemKey
     *            The shared secret.
     */
    void setSharedSecret(String sharedMemKey) {
	m_sharedSecret = sharedMemKey;
    }

    /**
     * Sets the failover mode of this configuration file.
     * 
     * @param failOverState
     *            Failover on/off
     */
    void setFailOver(boolean failOverState) {
	m_failOver = failOverState;
    }

    /**
     * Sets the fail over threshold.
     * 
     * @param threshold
     *            Failover threshold
     */
    void setFailOverThreshold(int threshold) {
	m_failOverThreshold = threshold;
    }

    /**
     * Null until setConfigFileName is called; no constructor sets it.
     */
    String getConfigFileName() {
		return m_configFileName;
    }
    
    void setConfigFileName(String configFileName) {
		this.m_configFileName = configFileName;
    }
    
    /**
     * Sets the crypto operation mode of this configuration file.
     * <p>
     * 
     * @param FIPSMode
     *            CRYPTO_OP mode constants.
     */
    public void setCryptoOpMode(int FIPSMode) {
	// Any int is stored without checking, not only the CRYPTO_OP constants.
	this.m_FIPSMode = FIPSMode;
    }
    
    /**
     * Gets the crypto operation mode of this configuration file.
     * <p>
     * 
     * @return CRYPTO_OP mode constants.
     */
    public int getCryptoOpMode() {
	return m_FIPSMode;
    }
    
    /**
     * Sets the FIPS140 mode of this configuration file.
     * <p>
     * 
     * @param FIPSMode
     *            FIPS140 mode constants.
     */
    public void setFIPSMode(int FIPSMode) {
	// FIPS140_ONLY maps to CRYPTO_OP_MIGRATE_F1402, not CRYPTO_OP_F1402, so
	// setFIPSMode(FIPS140_ONLY) followed by getCryptoOpMode() returns 2. Any other input throws
	// and leaves the mode unchanged.
	if ( FIPS140_COMPAT == FIPSMode )
	    this.m_FIPSMode = CRYPTO_OP_COMPAT;
	else if ( FIPS140_ONLY == FIPSMode )
	    this.m_FIPSMode = CRYPTO_OP_MIGRATE_F1402;
	else
	    throw new IllegalArgumentException();
    }

    /**
    * Gets the FIPS140 mode of this configuration file. 
    * <p>
    *
    * @return FIPS140 mode constants.
    */
    public int getFIPSMode() {
	// Only UNSET (0) and COMPAT (1) read back as FIPS140_COMPAT; 2, 3, 4 or any other stored value
	// reads as FIPS140_ONLY.
	if( CRYPTO_OP_COMPAT != m_FIPSMode && CRYPTO_OP_UNSET != m_FIPSMode)
	    return FIPS140_ONLY;
	return FIPS140_COMPAT;
    }
}
