package oracle.sysman.assistants.rconfig.util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.engine.InvalidConfigurationException;

/*
  Log
  Purpose: Log Configuration for the Tool
 */


public class Log {
    //System property that enables tracing to a file
    public static String TOFILE = "TRACING.TOFILE";
    //This is to store the name of the backup of the init parameter file
    private static String s_startupBackupFileName = null;
    /**
    * Initialize the Logging Mechanism for the Application
    */
   public static void initialize() throws InvalidConfigurationException {
       try {
           // By Default Disable trace Logging
           Trace.traceEnabled(false);
           String toFile = System.getProperty(TOFILE);
           if ((toFile != null) && toFile.equalsIgnoreCase("true")) {
               createFolder(getLoggingFolder());
               String traceFileName = getLogFile();
               createFile(traceFileName);
               Trace.traceEnabled(true);
               Trace.configure(false, false, true, true, null, true);
               // Set the Trace File
               Trace.enableLogging(traceFileName);
           } else {
               Trace.configure(true, true, true, true, null, true);
           }
       } catch (IOException ie) {
           throw new InvalidConfigurationException("Error during creation of Log Files:", ie);
       }
   }
    
   public static void printResult(String result)
   {
     Trace.traceToStdOut(result+"\n");
   }
   /**
    * This method centralizes the code for identifying the target folder in which to save the log files.
    */
    public static String getLoggingFolder() {
        return getLoggingFolder(null);
    }
    
    public static String getLoggingFolder(String oraclehome) {
        if (oraclehome == null) {
            oraclehome = System.getProperty("ORACLE_HOME");
        }
        return oraclehome + "/cfgtoollogs/rconfig";
    }

    /**
     * This method determines an appropriate name for the log file based on the current time
     */
    public static String getLogFile() {
        SimpleDateFormat dtft = new SimpleDateFormat("MM_dd_yy_HH_mm_ss");
        String timeSuffix = dtft.format(new Date());

        return getLoggingFolder() +
            File.separator + "rconfig_" + timeSuffix + ".log";
    }
    
    /**
     * This method creates the log folder if it is necessary
     */
    public static void createFolder(String sfolder) throws IOException {
        File folder = new File(sfolder);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                throw new IOException("Unable to create Log folder:" + sfolder);
            }
        }
    }

    /**
     * This method creates the log file if it does not exist
     */
    public static synchronized void createFile(String sfile) throws IOException {
        File file = new File(sfile);
        if (!file.exists()) {
            file.createNewFile();
        }
    }
    
    /*
     * Is DEV Mode enabled
     */
    public static boolean isDevMode() {
        String dev_mode = System.getProperty("DEV_MODE");
        return ((dev_mode != null) && Boolean.parseBoolean(dev_mode));
    }
    /*
     * Set the file name of the backup of the init parameter file
     */
    public static void setStartupBackupFile(String startupBackupFile){
        s_startupBackupFileName = startupBackupFile;
    }
    /*
     * Get the backup file name of the init parameter file
     */
    public static String getStartupBackupFile(){
        return s_startupBackupFileName;
    }
}
