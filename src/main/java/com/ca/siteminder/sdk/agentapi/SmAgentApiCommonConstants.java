package com.ca.siteminder.sdk.agentapi;

/**
 * Constants shared between the SDK Agent and internal Agent classes. 
 *
 */
public interface SmAgentApiCommonConstants
{
   public static final int PROTOCOL_VERSION = 0x600;
   public static final int VERSION = 0x600;
   
   /**
    * Failure codes are negative and SUCCESS is zero; keep new failure codes below zero so the two
    * groups stay apart.
    */
   public static final int ERROR_INVALID_PARAM = -4;
   public static final int NOCONNECTION        = -3;
   public static final int TIMEOUT             = -2;
   public static final int FAILURE             = -1;
   public static final int SUCCESS             = 0;
   
   /**
    * The result values above zero continue the same sequence, so every code here must stay
    * distinct for one int to carry any of them.
    */
   public static final int YES                 = 1;
   public static final int NO                  = 2;
   
   public static final int CHALLENGE           = 3;
   public static final int UNRESOLVED          = 4;   
   public static final int MAX_RETRY_COUNT     = 11;
   
    // Encoding
   /**
    * Charset used for converting string to byte array
    */
   public static final String UTF8_CHARSET = "UTF-8";
   /**
    * Platform line separator
    */
   public static final String LINE_SEPARATOR = System.getProperty("line.separator");
   
   /**
    * Java property to specify the version of Java
    */
   public final static String JAVA_VERSION_PROPERTY =  "java.version";

   /**
    * Java property to specify FIPS mode for certain crypto-processing
    */
   public final static String FIPS_MODE_PROPERTY =  "CA_SM_PS_FIPS140";
   
   /**
    * Java version string "1.4".
    */
   public final static String JAVA_14_VERSION = "1.4";
   
   /**
    * Java version string "1.4.1".
    */
   public final static String JAVA_141_VERSION = "1.4.1";   
   
}
