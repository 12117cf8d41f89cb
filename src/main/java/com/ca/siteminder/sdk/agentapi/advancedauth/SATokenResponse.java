/*
 * Mutable holder for the result of an SA token request, with six string fields and a short risk
 * score. The no-argument constructor starts from a denying result: saResult "DENY", riskScore 100
 * and empty strings elsewhere, so an object built that way and never filled reports a denial. The
 * seven-argument constructor stores each value as given, null included.
 */
package com.ca.siteminder.sdk.agentapi.advancedauth;

/**
 * Abstraction representing the result of an SA token request
*/
public class SATokenResponse {
	
	/**
	 * Parameter order differs from the field order in one place: riskScore comes fifth, between
	 * userRefID and targetURL.
	 */
	public SATokenResponse(String saResult,
		   String deviceID,
		   String deviceHash,	
		   String userRefID,
		   short riskScore,
		   String targetURL,
		   String realmOid)
	{
		this.saResult = saResult;
		this.deviceID = deviceID;
		this.deviceHash = deviceHash;
		this.userRefID = userRefID;
		this.riskScore = riskScore;
		this.targetURL = targetURL;
		this.realmOid = realmOid;	
	}
	
	/**
	 * Defaults to saResult "DENY" with riskScore 100, so an unfilled response reads as a denial
	 * rather than an empty result.
	 */
	public SATokenResponse() {
		 saResult ="DENY";
		 deviceID = "";
		 deviceHash = "";
		 userRefID = "";
		 riskScore = 100;
		 targetURL = "";
		 realmOid = "";
	}
	
	public String getSAResult() {
		return saResult;
	}

	public void setSAResult(String saResult) {
		this.saResult = saResult;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getDeviceHash() {
		return deviceHash;
	}

	public void setDeviceHash(String deviceHash) {
		this.deviceHash = deviceHash;
	}

	public String getUserRefID() {
		return userRefID;
	}

	public void setUserRefID(String userRefID) {
		this.userRefID = userRefID;
	}

	public short getRiskScore() {
		return riskScore;
	}

	/**
	 * Takes a short, so an int value such as 100 held in an int variable needs a (short) cast
	 * before it can be passed.
	 */
	public void setRiskScore(short riskScore) {
		this.riskScore = riskScore;
	}

	public String getTargetURL() {
		return targetURL;
	}

	public void setTargetURL(String targetURL) {
		this.targetURL = targetURL;
	}
	
	public String getRealmOid() {
		return realmOid;
	}
	
	public void setRealmOid(String realmOid) {
		this.realmOid = realmOid;
	}
	
	private String saResult;
	private String deviceID;
	private String deviceHash;
	private String userRefID;
	private short riskScore;
	private String targetURL;
	private String realmOid;

}
