package com.ca.siteminder.sdk.agentapi;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;

/**
 * Utility class to log debugging information.
 * <p>Debugging output is enabled by setting Java system property 
 * "com.ca.siteminder.sdk.agentapi.enableDebug" to "true" 
 * to the JVM on start-up.</p>
 * 
 *
 */
public class UtilLog implements SmAgentApiCommonConstants
{
	/**
	 * Class name.
	 */
	public static final String CLASS_NAME = "UtilLog";
   
	// Date format.
	protected static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS");
   
	// Log levels
	/**
	 * Fatal error log level. The level number is used for comparison purposes.
	 */
	public static final int  LEVEL_FATAL    = 1;
	/**
	 * Read once in the static block, so setting the property after the class is loaded has no
	 * effect. Boolean.getBoolean is true only when the value equals "true", ignoring case.
	 */
	public static final String DEBUG_PROPERTY = "com.ca.siteminder.sdk.agentapi.enableDebug";

	/**
	 * Error log level. The level number is used for comparison purposes.
	 */
   public static final int  LEVEL_ERROR    = 2;

   /**
    * Warning log level. The level number is used for comparison purposes.
    */
   public static final int  LEVEL_WARNING  = 3;

   /**
    * Informational messages log level. The level number is used for comparison purposes.
    */
   public static final int  LEVEL_INFO     = 4;

   /**
    * Trace output log level. The level number is used for comparison purposes.
    */
   public static final int  LEVEL_TRACE    = 5;

   /**
    * Message log prefix used for fatal error level log messages.
    */
   public static final String FATAL_PREFIX="SMFATAL: ";
   /**
    * Message log prefix used for warning level log messages.
    */
   public static final String WARNING_PREFIX="SMWARNING: ";
   /**
    * Message log prefix used for error level log messages.
    */
   public static final String ERROR_PREFIX="SMERROR: ";
   /**
    * Message log prefix used for informational level log messages.
    */
   public static final String INFO_PREFIX="SMINFO: ";
   /**
    * Message log prefix used for trace level log messages.
    */
   public static final String TRACE_PREFIX="SMTRACE: ";

   /**
    * Separates object, procedure and message in display output, and the key=value pairs in
    * buildInfo.
    */
   public static final String FIELD_SEPARATOR=", ";
   
   /**
    * Every output method checks this flag, so with debugging off nothing is printed at any level.
    */
   protected static boolean debugEnabled;
   protected static final String BUILD_PROPERTIES_PATH = "/smagentapibuild.properties";
   protected static String buildInfo;
   
   /**
    * If the build properties are missing or unreadable, class initialization fails. Later uses of
    * UtilLog then fail with NoClassDefFoundError, so the resource must be on the classpath.
    */
   static
   {
      debugEnabled = java.lang.Boolean.getBoolean(DEBUG_PROPERTY);
      // The leading slash resolves the name from the classpath root, not from this class's
      // package.
      final InputStream buildStream = UtilLog.class.getResourceAsStream(BUILD_PROPERTIES_PATH);
      if ( buildStream == null )
         throw new MissingResourceException("Can't find resource with name " +
            BUILD_PROPERTIES_PATH, BUILD_PROPERTIES_PATH, "");
      final Properties buildProps = new Properties();
      try
      {
         buildProps.load(buildStream);
      }
      catch ( IOException exe )
      {
         throw new MissingResourceException("Can't load resource with name " +
            BUILD_PROPERTIES_PATH, BUILD_PROPERTIES_PATH, "");
      }
      // Properties enumerates in hash order, not file order, so keys a=1 and b=2 may come out as
      // "a=1, b=2" or "b=2, a=1".
      final Enumeration keys = buildProps.keys();
      final StringBuffer traceBuffer = new StringBuffer();
      while ( keys.hasMoreElements() )
      {
         final String key = (String)keys.nextElement();
         final String value = buildProps.getProperty(key);
         traceBuffer.append(key);
         traceBuffer.append("=");
         traceBuffer.append(value);
         // The separator goes only between pairs, so the result never ends with ", ".
         if (keys.hasMoreElements())
         {
            traceBuffer.append(FIELD_SEPARATOR);
         }
      }
      buildInfo = traceBuffer.toString();
      // Build information is printed once, when the class loads, and only with debugging enabled.
      if(debugEnabled)
      {
         UtilLog.displayInfo(buildInfo);
      }
   }
   
   
   /**
    * <p>The single log method.</p>
    * @param level - the log level.
    * @param objectInfo - object name.
    * @param procName - the procedure called within the object.
    * @param logInfo - the text message to display to the user.
    */
   static public void display(int level, String objectInfo,
      String procName, String logInfo)
   {
      // Returning early skips building the message string when debugging is off.
      if(!debugEnabled)
         return;
      
      StringBuffer bufTemp = new StringBuffer();
      bufTemp.append(objectInfo);
      bufTemp.append(FIELD_SEPARATOR);
      bufTemp.append(procName);
      bufTemp.append(FIELD_SEPARATOR);
      bufTemp.append(logInfo);           
      
      String traceString = bufTemp.toString();
      // An unknown level is dropped silently. For example, display(LEVEL_ERROR, "A", "b", "c")
      // prints "time [thread] SMERROR: A, b, c" to standard error.
      switch (level) {
         case LEVEL_FATAL:
            displayFatal( traceString );
            break;
         case LEVEL_ERROR:
            displayError( traceString );
            break;
         case LEVEL_WARNING:
            displayWarning( traceString );
            break;
         case LEVEL_INFO:
            displayInfo( traceString );
            break;
         case LEVEL_TRACE:
            displayTrace( traceString );
            break;
         default:
            break;
      }
   }

   /**
    * <p>Outputs an error log message to the console in the
    * format: primary, secondary, error description.</p>
    *
    * @param errorInfo - the error info.
    */
   static public void displayError(String errorInfo)
   {
        // Fatal, error and warning messages go to standard error; info and trace go to standard
        // output.
        logToStderr(ERROR_PREFIX, errorInfo);
   }

   /**
    * <p>Outputs a warning log message to the console in the
    * format: primary, secondary, warning description.</p>
    *
    * @param warningInfo - the warning information to display.
    */
   static public void displayWarning(String warningInfo)
   { 
       logToStderr(WARNING_PREFIX, warningInfo);
   }


   /**
    * <p>Outputs an fatal error message to console in the
    * format: primary, secondary, fatal error description.</p>
    *
    * @param fatalErrorInfo - the fatal error to display.
    */
   static public void displayFatal(String fatalErrorInfo)
   {
        logToStderr(FATAL_PREFIX, fatalErrorInfo);
   }    
   
   /**
    * <p>Outputs an informational message to console in the
    * format: primary, secondary, info description.</p>
    *
    * @param infoInfo - the information to display.
    */
   static public void displayInfo(String infoInfo)
   {
        logToStdout(INFO_PREFIX, infoInfo);
   }


   /**
    * <p>Outputs a trace message to console in the
    * format: primary, secondary, trace description.</p>
    *
    * @param traceInfo - the trace message to display.
    */
   static public void displayTrace(String traceInfo)
   {
       logToStdout(TRACE_PREFIX, traceInfo);
   }

   /**
    * Returns true when log enabled.
    */
   static public boolean isLogEnabled()
   {
      return debugEnabled;
   }

   /**
    * Print to standard error, reusable to display all error messages.
    */
   protected static void logToStderr(final String eventPrefix, final String msg) 
   {
       final Date now = new Date(System.currentTimeMillis());
       if(debugEnabled)
       {
           // Line format: time as HH:mm:ss.SSS, thread name in brackets, then the level prefix and
           // the message.
           System.err.println(TIME_FORMAT.format(now) + " [" + Thread.currentThread().getName() + "] " + eventPrefix + msg);
       }
   }

    /**
     * Print to standard output, reusable to display informational messages.
     */
    protected static void logToStdout(final String eventPrefix, final String msg) {
        final Date now = new Date(System.currentTimeMillis());
        if(debugEnabled)
        {
            System.out.println(TIME_FORMAT.format(now) + " [" + Thread.currentThread().getName() + "] " + eventPrefix + msg);
        }
    }

}
