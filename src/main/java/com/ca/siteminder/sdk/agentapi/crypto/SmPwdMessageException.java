package com.ca.siteminder.sdk.agentapi.crypto;

import com.ca.siteminder.sdk.agentapi.SmAgentApiException;

/**
 * This is the exception that may be thrown by the password policy message code.
 * <p>
 * For detailed information about the errors, see the documentation for the
 * different SmAgentApiException constructors.
 *
 */
public class SmPwdMessageException extends SmAgentApiException
{
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible recompiles of
     * this class.
     */
    private static final long serialVersionUID = 2793079094020499893L;

    /**
     * Constructs a SmPwdMessageException.
     */
    public SmPwdMessageException()
    {
        // Every constructor forwards unchanged to SmAgentApiException; this class adds no state of
        // its own.
        super();
    }

    /**
     * Constructs a SmPwdMessageException.
     */
    public SmPwdMessageException(String message)
    {
        super(message);
    }

    /**
     * Constructs a SmPwdMessageException.
     */
    public SmPwdMessageException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Constructs a SmPwdMessageException.
     */
    public SmPwdMessageException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Constructs a SmPwdMessageException.
     */
    public SmPwdMessageException(int status)
    {
        // The status variants pass a numeric status code to the superclass alongside or instead of
        // a message.
        super(status);
    }

    /**
     * Constructs a SmPwdMessageException.
     */
    public SmPwdMessageException(int status, String message)
    {
        super(status, message);
    }

    /**
     * Constructs a SmPwdMessageException.
     */
    public SmPwdMessageException(int status, Throwable cause)
    {
        super(status, cause);
    }

    /**
     * Constructs a SmPwdMessageException.
     */
    public SmPwdMessageException(int status, String message, Throwable cause)
    {
        super(status, message, cause);
    }
}
