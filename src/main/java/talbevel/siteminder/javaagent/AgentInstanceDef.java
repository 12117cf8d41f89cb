package talbevel.siteminder.javaagent;

/**
 * The AgentInstanceDef class is used store basic agent information.
 * 
 */
public class AgentInstanceDef {
    /**
     * The AI_PARAM_UNKNOWN constant is the string used to indicate otherwise undefined but expected parameters.
     * 
     */
    public final static String AI_PARAM_UNKNOWN = "unknown";

    /**
     * The FIPSMODE_UNKNOWN constant is the string that can be passed in to setFIPSMode indicating that it has not yet
     * been set.
     * 
     */
    public final static String FIPSMODE_UNKNOWN = "UNKNOWN";

    /**
     * The FIPSMODE_NOT_APPLICABLE constant is the string that can be passed in to setFIPSMode indicating that the FIPS
     * mode configuration is not applicable to the product type.
     * 
     */
    public final static String FIPSMODE_NOT_APPLICABLE = "NOT_APPLICABLE";

    /**
     * The FIPSMODE_FIPS_ONLY constant is the string that can be passed in to setFIPSMode indicating that the agent is
     * operating in FIPS-only mode.
     * 
     */
    public final static String FIPSMODE_FIPS_ONLY = "ONLY";

    /**
     * The FIPSMODE_COMPAT constant is the string that can be passed in to setFIPSMode indicating that the agent is
     * operating in FIPS-compat mode.
     * 
     */
    public final static String FIPSMODE_COMPAT = "COMPAT";

    /**
     * The FIPSMODE_MIGRATION constant is the string that can be passed in to setFIPSMode indicating that the agent is
     * migrating to FIPS mode.
     * 
     */
    public final static String FIPSMODE_MIGRATION = "MIGRATE";

    /**
     * Both constructors give every field except m_agentidfile and m_fipsmode the default
     * AI_PARAM_UNKNOWN; the ID file defaults to an empty path and FIPS mode to FIPSMODE_COMPAT.
     */
    private String m_agentproducttype;

    private String m_agentproductversion;

    private String m_agentproductsubtype;

    private String m_agentproductostype;

    private String m_agentidfile;

    private String m_aconame;

    private String m_hconame;

    private String m_fipsmode;

    /**
     * Basic constructor for AgentInstanceDef. Initializes agent instance definition with default data.
     * 
     */
    public AgentInstanceDef() {
	m_agentproducttype = AI_PARAM_UNKNOWN;
	m_agentproductversion = AI_PARAM_UNKNOWN;
	m_agentproductsubtype = AI_PARAM_UNKNOWN;
	m_agentproductostype = AI_PARAM_UNKNOWN;
	m_agentidfile = "";
	m_aconame = AI_PARAM_UNKNOWN;
	m_hconame = AI_PARAM_UNKNOWN;
	// The FIPS mode defaults to FIPSMODE_COMPAT, not FIPSMODE_UNKNOWN.
	m_fipsmode = FIPSMODE_COMPAT;
    }

    /**
     * The parameterized constructor for AgentInstanceDef. Null or blank values fall back to defaults.
     * 
     * @param agentproducttype
     *            The agent product type.
     * @param agentproductversion
     *            The agent product version.
     * @param agentproductsubtype
     *            The agent product subtype.
     * @param agentproductostype
     *            The OS type that the agent is running on.
     * @param agentidfile
     *            The path to the agent's identity file.
     * @param aconame
     *            The ACO name.
     * @param hconame
     *            The HCO name.
     * @param fipsMode
     *            The FIPS mode.
     */
    public AgentInstanceDef(String agentproducttype, String agentproductversion, String agentproductsubtype,
	    String agentproductostype, String agentidfile, String aconame, String hconame, String fipsMode) {

	// A null or whitespace-only value counts as absent and takes the default. A non-blank value is
	// stored untrimmed, so " x " keeps its spaces.
	if (agentproducttype != null && !agentproducttype.trim().equals(""))
	    m_agentproducttype = agentproducttype;
	else
	    m_agentproducttype = AI_PARAM_UNKNOWN;

	if (agentproductversion != null && !agentproductversion.trim().equals(""))
	    m_agentproductversion = agentproductversion;
	else
	    m_agentproductversion = AI_PARAM_UNKNOWN;

	if (agentproductsubtype != null && !agentproductsubtype.trim().equals(""))
	    m_agentproductsubtype = agentproductsubtype;
	else
	    m_agentproductsubtype = AI_PARAM_UNKNOWN;

	if (agentproductostype != null && !agentproductostype.trim().equals(""))
	    m_agentproductostype = agentproductostype;
	else
	    m_agentproductostype = AI_PARAM_UNKNOWN;

	// The ID file falls back to an empty path rather than AI_PARAM_UNKNOWN, unlike the other
	// fields.
	if (agentidfile != null && !agentidfile.trim().equals(""))
	    m_agentidfile = agentidfile;
	else
	    m_agentidfile = "";

	if (aconame != null && !aconame.trim().equals(""))
	    m_aconame = aconame;
	else
	    m_aconame = AI_PARAM_UNKNOWN;

	if (hconame != null && !hconame.trim().equals(""))
	    m_hconame = hconame;
	else
	    m_hconame = AI_PARAM_UNKNOWN;

	// Any non-blank string is accepted here, including ones matching none of the FIPSMODE
	// constants.
	if (fipsMode != null && !fipsMode.trim().equals(""))
	    m_fipsmode = fipsMode;
	else
	    m_fipsmode = FIPSMODE_COMPAT;
    }

    /**
     * Sets the AgentProductType of the agent.
     * 
     * @param agentproducttype
     *            The agent product type value.
     */
    public void setAgentProductType(String agentproducttype) {
	// Setters store the value as given, with no null or blank fallback, so a getter can return
	// null after a setter call, which neither constructor allows.
	m_agentproducttype = agentproducttype;
    }

    /**
     * Returns the AgentProductType of the agent.
     * 
     * @return The agent product type
     */
    public String getAgentProductType() {
	return m_agentproducttype;
    }

    /**
     * Sets the Agent Product Version of the agent.
     * 
     * @param agentproductversion
     *            The agent product version value.
     */
    public void setAgentProductVersion(String agentproductversion) {
	m_agentproductversion = agentproductversion;
    }

    /**
     * Returns the Agent Product Version of the agent.
     * 
     * @return The agent product version
     */
    public String getAgentProductVersion() {
	return m_agentproductversion;
    }

    /**
     * Sets the Agent Product Subtype of the agent.
     * 
     * @param agentproductsubtype
     *            The agent product subtype value.
     */
    public void setAgentProductSubtype(String agentproductsubtype) {
	m_agentproductsubtype = agentproductsubtype;
    }

    /**
     * Returns the Agent Product Subtype of the agent.
     * 
     * @return The agent product subtype.
     */
    public String getAgentProductSubtype() {
	return m_agentproductsubtype;
    }

    /**
     * Sets the Agent Product OS Type of the agent.
     * 
     * @param agentproductostype
     *            The agent product OS type.
     */
    public void setAgentProductOStype(String agentproductostype) {
	m_agentproductostype = agentproductostype;
    }

    /**
     * Returns the Agent Product OS Type of the agent.
     * 
     * @return The agent product OS Type.
     */
    public String getAgentProductOStype() {
	return m_agentproductostype;
    }

    /**
     * Sets the Agent ID file path.
     * 
     * @param agentidfile
     *            The agent ID file path.
     */
    public void setAgentIdFile(String agentidfile) {
	m_agentidfile = agentidfile;
    }

    /**
     * Returns the Agent ID file path.
     * 
     * @return The agent ID file path.
     */
    public String getAgentIdFile() {
	return m_agentidfile;
    }

    /**
     * Sets the Agent's ACO name.
     * 
     * @param aconame
     *            The agent's ACO name.
     */
    public void setACOName(String aconame) {
	m_aconame = aconame;
    }

    /**
     * Returns the Agent's ACO name.
     * 
     * @return The agent's ACO name.
     */
    public String getACOName() {
	return m_aconame;
    }

    /**
     * Sets the Agent's HCO name.
     * 
     * @param hconame
     *            The agent's HCO name.
     */
    public void setHCOName(String hconame) {
	m_hconame = hconame;
    }

    /**
     * Returns the Agent's HCO name.
     * 
     * @return The agent's HCO name.
     */
    public String getHCOName() {
	return m_hconame;
    }

    /**
     * Sets the agent's FIPS mode.
     * 
     * @param fipsmode
     *            The agent's FIPS mode.
     */
    public void setFIPSMode(String fipsmode) {
	// The value is not checked against the FIPSMODE constants; any string, or null, is stored.
	m_fipsmode = fipsmode;
    }

    /**
     * Returns the agent's FIPS mode.
     * 
     * @return The agent's FIPS mode.
     */
    public String getFIPSMode() {
	return m_fipsmode;
    }

}
