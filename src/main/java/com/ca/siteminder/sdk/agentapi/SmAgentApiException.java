package com.ca.siteminder.sdk.agentapi;

/** Represents any exception thrown by the Agent API
 *
 */
public class SmAgentApiException extends Exception {

	/**
	 * Keep this value fixed; changing it makes instances serialized with the current value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -4520253818053052953L;

	/** Used for constructors when no error code is passed 
     */
    public final static int NO_ERROR_CODE = -999;
    
    /** The integer error code 
     */
    private int errorCode = NO_ERROR_CODE;
    
    /** Constructs a new Smagent_api_exception without a message.
     */
    public SmAgentApiException() {
        // Constructors without an errorCode argument leave the field at NO_ERROR_CODE, so
        // isErrorCodeUsed returns false for them.
        super();
    }

    /** Constructs a new Smagent_api_exception with an error code.
     *  @param errorCode - an integer error code for this smagent_api_exception
     */
    public SmAgentApiException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }
    
    /** Constructs a new Smagent_api_exception with a message and an originating cause
     *  @param message as a String
     *  @param cause as a Throwable
     */
    public SmAgentApiException(String message, Throwable cause) {
        super(message, cause);
    }
    
    /** Constructs a new Smagent_api_exception with a message and an originating cause
     *  @param errorCode - an integer error code for this smagent_api_exception
     *  @param message as a String
     *  @param cause as a Throwable
     */
    public SmAgentApiException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /** Construct a new Smagent_api_exception with a message
     *  @param message as a String
     */
    public SmAgentApiException(String message) {
        super(message);
    }
    
    /** Construct a new Smagent_api_exception with a message
     *  @param errorCode - an integer error code for this smagent_api_exception 
     *  @param message as a String
     */
    public SmAgentApiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
    
    /** Construct a new Smagent_api_exception with an originating cause
     *  @param cause as a Throwable
     */
    public SmAgentApiException(Throwable cause) {
        super(cause);
    }
    
    /** Construct a new Smagent_api_exception with an originating cause
     *  @param errorCode - an integer error code for this smagent_api_exception
     *  @param cause as a Throwable
     */
    public SmAgentApiException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }
    
    
    /** Gets the integer error code for this Smagent_api_exception
     *  @return the error code, or NO_ERROR_CODE if none was given.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**  Was an error code specified on construction?
     *  @return true if getErrorCode returns other than NO_ERROR_CODE
     */
    public boolean isErrorCodeUsed() {
        // A caller that passes NO_ERROR_CODE (-999) explicitly cannot be told apart from one that
        // passed no code at all.
        return errorCode != NO_ERROR_CODE;
    }
}
