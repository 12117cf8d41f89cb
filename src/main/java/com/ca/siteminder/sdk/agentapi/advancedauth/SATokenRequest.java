/*
 * Mutable holder for the ten string inputs of an SA token request, read and written through plain
 * getters and setters with no checks. The no-argument constructor sets every field to an empty
 * string, so a request built that way and left untouched returns "" from each getter, never null.
 * The ten-argument constructor stores each argument exactly as passed, null included, so whether a
 * getter can return null depends on how the object was built or last set.
 */
package com.ca.siteminder.sdk.agentapi.advancedauth;

/**
 * Abstraction representing the input for creating SA token
*/
public class SATokenRequest {
	
	/**
	 * Defaults every field to "" so a partly filled request has no null fields unless a setter
	 * later stores one.
	 */
	public SATokenRequest() {
		 tenantID ="";
		 domainName = "";
		 userDN = "";
		 userDirName = "";
		 userRefID = "";
		 saFlowURL = "";
		 deviceHash = "";
		 stateVar = "";
		 targetURL = "";
		 realmOid = "";
	}
	
	
	/**
	 * Arguments are taken in field order, tenantID first and realmOid last; since all ten are
	 * Strings, swapping two arguments compiles without error and silently stores the values in the
	 * wrong fields.
	 */
	public SATokenRequest(
		String tenantID, 
		String domainName,
	    String userDN,
	    String userDirName,
	    String userRefID,
	    String saFlowURL,
	    String deviceHash,
	    String stateVar,
	    String targetURL, 
	    String realmOid) 
	{
		this.tenantID = tenantID;
		this.domainName = domainName;
		this.userDN = userDN;
		this.userDirName = userDirName;
		this.userRefID = userRefID;
		this.saFlowURL = saFlowURL;
		this.deviceHash = deviceHash; 
		this.stateVar = stateVar;
		this.targetURL = targetURL;
		this.realmOid = realmOid;
	}
	
	public String getTenantID() {
		return tenantID;
	}

	public void setTenantID(String tenantID) {
		this.tenantID = tenantID;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getUserDN() {
		return userDN;
	}

	public void setUserDN(String userDN) {
		this.userDN = userDN;
	}

	public String getUserDirName() {
		return userDirName;
	}

	public void setUserDirName(String userDirName) {
		this.userDirName = userDirName;
	}

	public String getUserRefID() {
		return userRefID;
	}

	public void setUserRefID(String userRefID) {
		this.userRefID = userRefID;
	}

	/**
	 * Getter and setter use the SAFlowURL spelling while the field is saFlowURL.
	 */
	public String getSAFlowURL() {
		return saFlowURL;
	}

	public void setSAFlowURL(String saFlowURL) {
		this.saFlowURL = saFlowURL;
	}

	public String getDeviceHash() {
		return deviceHash;
	}

	public void setDeviceHash(String deviceHash) {
		this.deviceHash = deviceHash;
	}

	public String getStateVar() {
		return stateVar;
	}

	public void setStateVar(String stateVar) {
		this.stateVar = stateVar;
	}

	public void setTargetURL(String targetURL) {
		this.targetURL = targetURL;
	}
	
	public String getTargetURL() {
		return targetURL;
	}

	public void setRealmOid(String realmOid) {
		this.realmOid = realmOid;
	}
	
	public String getRealmOid() {
		return realmOid;
	}
	
	/**
	 * Fields are declared after the methods; Java allows this, and the constructors above still
	 * assign them.
	 */
	private String tenantID;
	private String domainName;
	private String userDN;
	private String userDirName;
	private String userRefID;
	private String saFlowURL;
	private String deviceHash;
	private String stateVar;
	private String targetURL;
	private String realmOid;

}
