package edu.belsavel.orbitplanner;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.fitModeValue;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

/**
 * OrbitPlannerPreferences is a structure storing the Orbit Planner
 * preferences, including those used to run the Trans server.
 * The values of these preferences can be saved in a Java properties file.
 * @see java.util.Properties
 */
public class OrbitPlannerPreferences {

    public static final String VERBOSE = "verbose";

    public static final String START_TRANS_SERVER = "startTransServer";
    public static final String USE_GUI = "useGUI";
    public static final String USE_TRANS_SERVER = "useTransServer";
    public static final String WRITE_TV_DESC = "writeTVDesc";
    public static final String OUTPUT_DIR = "outputDir";

    public static final String TRANS_IMAGE = "transImage";
    public static final String TRANS_IOR_FILE = "transIORFile";
    public static final String TRANS_OUTPUT_DIR = "transOutputDir";
    public static final String TRANS_OUTPUT_LOG = "transOutputLog";
    public static final String TRANS_ERROR_LOG = "transErrorLog";
    public static final String TRANS_CONNECT_TIMEOUT = "transConnectTimeout";

    public static final String TDF_FILE = "tdfFile";
    public static final String CACHE_VISITS = "cacheVisits";

    public static final String FIT_MODE = "fitMode";
 
    public static final String TRIES = "tries";
    public static final String PRECISION = "precision";

    /**
     * Set to true to show all messages of the message logger.
     */
    private boolean fVerbose;

    /**
     * TRUE implies that Orbit Planner will start the Trans server.
     * If this is set to FALSE, the Trans server is to be started
     * separately from the Orbit Planner.
     */
    private boolean fStartTransServer;

    /**
     * TRUE implies that Orbit Planner will start with a
     * GUI interface, FALSE means to run as a command-line interface.
     */
    private boolean fUseGui;

    /**
     * TRUE implies that Orbit Planner will connect to the Trans
     * server to submit orbit prediction requests.  If FALSE, Trans
     * is run externally.
     */
    private boolean fUseTransServer;

    /**
     * TRUE implies that the Orbit Planner will write generated TVDESC
     * strings to file
     */
    private boolean fWriteTvDesc;

    /**
     * Output/working Orbit Planner directory
     */
    private String fOutputDir;

    /**
     * Trans server executable image name
     */
    private String fTransImage;

    /**
     * Trans server output directory
     */
    private String fTransOutputDir;

    /**
     * Trans server output log
     */
    private String fTransOutputLog;

    /**
     * Trans server error log
     */
    private String fTransErrorLog;

    /**
     * Trans server connection timeout in seconds.
     */
    private int fTransConnectTimeout;

    /**
     * File containing the vehicle table description (TDF file).
     */
    private String fTdfFile;

    /**
     * Whether visit objects are to be cached
     */
    private boolean fCacheVisits;

    /**
     * Current chosen fit mode
     */
    private fitModeValue fFitMode;

    /**
     * Current number of tries
     */
    private int fTries;

    /**
     * Current precision in seconds
     */
    private int fPrecision;

    /**
     * Properties file holding the preferences.
     */
    private String fPreferencesFile = null;
    
    /**
     * Order matters: defaults are set first, then the preferences file overrides them, then JVM
     * system properties override both. With a null file name only the defaults and system
     * properties apply.
     */
    public OrbitPlannerPreferences(String preferencesFile) {
    	// Make sure there is a directory and set the preferences file
        ensurePreferencesFile(preferencesFile);

        // Read property values
        readProperties();
    
    	// override properties
        readProperties(System.getProperties());
    }

    /**
     * Returns Whether Orbit Planner will run with debug info.
     * @return boolean true if Orbit Planner is running with debug flag on
     */
    public boolean getVerbose() {
        return fVerbose;
    }

    /**
     * Captured when the instance is created, before the constructor body runs. setVerbose(true)
     * overwrites it, and setVerbose(false) restores the logger to it.
     */
    Level fOldMessageLoggerLevel = MessageLogger.getInstance().getGlobalMessageLogTypes();

    /**
     * Sets whether verbose info is shown by the Orbit Planner or not
     * @param iVerbose true if on, false is off.
     */
    public void setVerbose(boolean iVerbose) {
        // Without this early return, a second setVerbose(true) would save Level.ALL as the old
        // level, and the original logger level could never be restored.
        if (iVerbose == fVerbose) return;
        
        fVerbose = iVerbose;
        
        if (iVerbose) {
        	// Save the current level before forcing ALL so that turning verbose off can put it
        	// back.
        	fOldMessageLoggerLevel = MessageLogger.getInstance().getGlobalMessageLogTypes();
            MessageLogger.getInstance().setGlobalMessageLogTypes(Level.ALL);
        } else {
            MessageLogger.getInstance().setGlobalMessageLogTypes(fOldMessageLoggerLevel);
        }
    }

    /**
     * Returns whether the Orbit Planner will start the Trans server or not
     * @return boolean true if on, false if off.
     */
    public boolean getStartTransServer() {
        return fStartTransServer;
    }

    /**
     * Turn on/off the starting of the Trans server by OP
     * @param iStartTransServer true if OP is to start the Trans server
     */
    public void setStartTransServer(boolean iStartTransServer) {
        fStartTransServer = iStartTransServer;
    }

    /**
     * Returns whether the Orbit Planner will run as a GUI or a command-line program
     * @return boolean true if OP is running on Gui mode
     */
    public boolean getUseGui() {
        return fUseGui;
    }
    

    /**
     * Returns the currently chosen fit mode
     * @return fitModeValue PC or PI
     */
    public fitModeValue getFitMode() {
        return fFitMode;
    }
    

    /**
     * Returns the currently chosen number of tries
     * @return int
     */
    public int getTries() {
        return fTries;
    }
    
    /**
     * Returns the currently chosen precision in seconds
     * @return int
     */
    public int getPrecision() {
        return fPrecision;
    }
    
 
    /**
     * Turn on/off whether the OP runs as gui or command-line
     * @param iUseGui true if OP runs as GUI
     */
    public void setUseGui(boolean iUseGui) {
        fUseGui = iUseGui;
    }

    /**
     * Sets the currently chosen fit mode
     * @param iFitMode
     */
    public void setFitMode(fitModeValue iFitMode) {
        fFitMode = iFitMode;
    }

    /**
     * Sets the currently chosen number of tries
     * @param iTries
     */
    public void setTries(int iTries) {
        fTries = iTries;
    }

    /**
     * Sets the currently chosen precision in seconds
     * @param iPrecision
     */
    public void setPrecision(int iPrecision) {
        fPrecision = iPrecision;
    }
    
    /**
     * Returns whether Visits to be retrieved is cached or not
     * @return boolean true if visits are cached
     */
    public boolean getCacheVisits() {
        return fCacheVisits;
    }

    /**
     * Turns on or off the caching of planned visits
     * @param iCacheVisits
     */
    public void setCacheVisits(boolean iCacheVisits) {
        fCacheVisits = iCacheVisits;
    }

    /**
     * Returns whether the OP uses the Trans server or not
     * @return boolean
     */
    public boolean getUseTransServer() {
        return fUseTransServer;
    }

    /**
     * Sets whether the OP uses the Trans server or not
     * @param iUseTransServer
     */
    public void setUseTransServer(boolean iUseTransServer) {
        fUseTransServer = iUseTransServer;
    }

    /**
     * Gets whether Trans-generated TVDescs are written to file
     * @return boolean
     */
    public boolean getWriteTvDesc() {
        return fWriteTvDesc;
    }

    /**
     * Turns on or off whether Trans-generated TVDescs are written to file
     * @param iWriteTvDesc
     */
    public void setWriteTvDesc(boolean iWriteTvDesc) {
        fWriteTvDesc = iWriteTvDesc;
    }

   /**
    * Returns output directory path
    * @return String the output directory
    */
    public String getOutputDir() {
        return fOutputDir;
    }

    /**
     * Sets the current Orbit Planner working/output directory
     * @param iOutputDir String the output directory
     */
    public void setOutputDir(String iOutputDir) {
        fOutputDir = iOutputDir;
    }

    /**
     * Returns the Trans server executable image
     * @return The currently defined Trans server image
     */
    public String getTransImage() {
         // Override with the system property definition, if any
         String lOverride = System.getProperty("lisp.programs");
         // The lisp.programs system property takes precedence over the stored image and is checked
         // on every call. For example, lisp.programs=/x gives "/x/trans-apt/trans-apt".
         // getProperties still saves fTransImage, not this override.
         if ((lOverride != null) && (!lOverride.isEmpty())) {
            return lOverride + "/trans-apt/trans-apt";
         }
         return fTransImage;
    }

    /**
     * Sets the current Trans server executable
     * @param iTransImage
     */
    public void setTransImage(String iTransImage) {
        fTransImage = iTransImage;
    }

     /**
      * Returns Trans output directory path
      * @return String the Trans output directory
      */
      public String getTransOutputDir() {
          return fTransOutputDir;
      }

      /**
       * Sets the current Trans server output directory
       * @param iTransOutputDir String the Trans output directory
       */
      public void setTransOutputDir(String iTransOutputDir) {
          fTransOutputDir = iTransOutputDir;
      }

    /**
     * Returns the current Trans-APT output log file
     * @return String trans output log file
     */
     public String getTransOutputLog() {
         return fTransOutputLog;
     }

     /**
      * Sets the current Trans output log file
      * @param iTransOutputLog String the Trans output log
      */
     public void setTransOutputLog(String iTransOutputLog) {
         fTransOutputLog = iTransOutputLog;
     }

    /**
     *  Gets the Trans Error log
     *  @return String transErrorLog
     */
     public String getTransErrorLog() {
         return fTransErrorLog;
     }

    /**
     *  Sets the Trans Error log
     *  @param iTransErrorLog String transErrorLog
     */
     public void setTransErrorLog(String iTransErrorLog) {
         fTransErrorLog = iTransErrorLog;
     }


    /**
     *  Gets the Trans server connection time-out value
     *  @return int transConnectTimeout in seconds
     */
     public int getTransConnectTimeout() {
         return fTransConnectTimeout;
     }

    /**
     *  Sets the Trans server connection time-out value
     *  @param iTransConnectTimeout int transConnectTimeout in seconds
     */
     public void setTransConnectTimeout(int iTransConnectTimeout) {
         fTransConnectTimeout = iTransConnectTimeout;
     }

    /**
     * Sets the current TDF file
     * @param iTdfFile The TDF file
     */
     public void setTdfFile(String iTdfFile) {
         fTdfFile = iTdfFile;
     }

    /**
     * Returns the current TDF file
     * @return The TDF file
     */
     public String getTdfFile() {
         return fTdfFile;
     }

     /**
      * Creates the user OP directory if none exists, sets the
      * preferences file and the default values.
      * @param iFile properties file to use, if provided
      */
    public void ensurePreferencesFile(String iFile) {
        String lHomeDirName = System.getProperty("user.home");
        if (lHomeDirName == null) {
            // A missing user.home is logged and does not stop startup. The current directory is
            // used instead.
            MessageLogger.getInstance().writeError(Opms.getSource(), "Property user.home not found.");
            lHomeDirName = ".";
        }
        MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(),
                                                     "User home dir = " + lHomeDirName);
        // The directory is always under the home directory, whatever preferences file is passed
        // in.
        String lOpDirName = lHomeDirName + "/.OrbitPlanner";

        // Create the preferences directory if it doesn't exist
        ensureOpDirectory(lOpDirName);

        // Set the preferences file name
        if (iFile != null) {
            // A null argument leaves the previous preferences file name in place. The defaults
            // below are reapplied in every case, so calling this again discards any values already
            // read.
            fPreferencesFile = iFile;
        }

        // Set default values
        setDefaultValues(lOpDirName);
    }

    /**
     * Creates the user OP directory in $HOME/.OrbitPlanner
     * @param iOpDirName
     */
    protected void ensureOpDirectory(String iOpDirName) {
        File lOpDir = new File(iOpDirName);
        if (!lOpDir.isDirectory()) {
            // mkdir creates only the last path component. A failure is logged but not thrown, and
            // the defaults below still point into this directory.
            if (!lOpDir.mkdir()) {
                MessageLogger.getInstance().writeError(Opms.getSource(),
                                                       "Cannot create OrbitPlanner working directory " + iOpDirName);
            }
        }
    }

    /**
     * Sets the default values of some Preferences
     * @param iOpDir OP directory
     */
    protected void setDefaultValues(String iOpDir) {
        // The field is assigned directly, not through setVerbose, so resetting to defaults never
        // touches the global logger level.
        fVerbose = false;
        fStartTransServer = true;
        fUseGui = true;
        fCacheVisits = true;

        fUseTransServer = true;
        fWriteTvDesc = false;

        fOutputDir = iOpDir;
        // A relative path, resolved against the process working directory unless lisp.programs is
        // set.
        fTransImage = "LispPrograms/trans-apt/trans-apt";
        fTransOutputDir = iOpDir + "/transOutput"; // Directory to write Trans info
        fTransOutputLog = iOpDir + "/transOutput.log"; // Output text from TRANS to this file.
        // Unlike the output log, this default is relative and is not placed under the OrbitPlanner
        // directory.
        fTransErrorLog = "transError.log";
        // The value is in seconds.
        fTransConnectTimeout = 10;
        fTdfFile = ""; // TDF file default value

        fFitMode = fitModeValue.PI;
        fTries = 10;
        fPrecision = 10;
    }

   /**
    * Drives the reading of the Orbit Planner preferences
    * file.
    */
    protected void readProperties() {
        readProperties(fPreferencesFile);
    }

    /**
     * Reads the properties file and overrides preferences with values read.
     */
    protected void readProperties(String iFile) {

        // Read the file
        Properties lProperties = new Properties();

        // With no file name, nothing is read and the current values stay.
        if (iFile != null) {
            try {
                FileInputStream propin = new FileInputStream(iFile);
                try {
                    lProperties.load(propin);
                } finally {
                    propin.close();
                }

                // An empty property file should not change
                // the default set by setDefaultValues
                readProperties(lProperties);
            } catch (IOException e) {
                // A missing or unreadable file is reported only as verbose info. The preferences
                // keep their defaults.
                MessageLogger.getInstance().writeVerboseInfo(Opms.getSource(),
                                                             "IO exception loading property file:" +
                                                             iFile + " : " + e);
            }
        }
    }

    /**
     * Reads properties from a java Properties object
     * @param iProperties The input properties
     */
    protected void readProperties(Properties iProperties) {

        String lPropString = null;

        // Only the exact string "true" yields true. Any other present value, such as "TRUE" or
        // "yes", sets false. An absent key leaves the current value.
        if ((lPropString = iProperties.getProperty(VERBOSE)) != null) {
            // This goes through setVerbose, so a verbose property also changes the global message
            // logger level.
            setVerbose(lPropString.equals("true"));
        }

        if ((lPropString = iProperties.getProperty(START_TRANS_SERVER)) != null) {
            setStartTransServer(lPropString.equals("true"));
        }

        if ((lPropString = iProperties.getProperty(USE_GUI)) != null) {
            setUseGui(lPropString.equals("true"));
        }

        if ((lPropString = iProperties.getProperty(CACHE_VISITS)) != null) {
            setCacheVisits(lPropString.equals("true"));
        }


        if ((lPropString = iProperties.getProperty(USE_TRANS_SERVER)) != null) {
            setUseTransServer(lPropString.equals("true"));
        }

        if ((lPropString = iProperties.getProperty(WRITE_TV_DESC)) != null) {
            setWriteTvDesc(lPropString.equals("true"));
        }

        if ((lPropString = iProperties.getProperty(OUTPUT_DIR)) != null) {
            setOutputDir(lPropString);
        }

        if ((lPropString = iProperties.getProperty(TRANS_IMAGE)) != null) {
            setTransImage(lPropString);
        }

        if ((lPropString = iProperties.getProperty(TRANS_OUTPUT_DIR)) != null) {
            setTransOutputDir(lPropString);
        }

        if ((lPropString = iProperties.getProperty(TRANS_OUTPUT_LOG)) != null) {
            setTransOutputLog(lPropString);
        }

        if ((lPropString = iProperties.getProperty(TRANS_ERROR_LOG)) != null) {
            setTransErrorLog(lPropString);
        }

        if ((lPropString = iProperties.getProperty(TDF_FILE)) != null) {
            setTdfFile(lPropString);
        }
        
        // A value that is not an integer is silently ignored and the previous timeout stays. No
        // range check is made, so zero or negative values are accepted.
        if ((lPropString = iProperties.getProperty(TRANS_CONNECT_TIMEOUT)) != null) {
            try {
                setTransConnectTimeout(Integer.parseInt(lPropString));
            } catch (NumberFormatException e) {
            }
        }

        if ((lPropString = iProperties.getProperty(FIT_MODE)) != null) {
           
            // Only the exact strings "PC" and "PI" change the mode. Any other value leaves
            // the current mode as it is.
            if(lPropString.equals("PC"))
            	setFitMode(fitModeValue.PC);
            else if(lPropString.equals("PI"))
            	setFitMode(fitModeValue.PI);
        }

        // An unparsable count is ignored, leaving the previous value. Zero and negative numbers
        // are stored as given.
        if ((lPropString = iProperties.getProperty(TRIES)) != null) {
            try {
            	int i = Integer.parseInt(lPropString);
                setTries(i);
            } catch (NumberFormatException e) {
            }
        }
      
        // This follows the same rule as tries: non-integers are ignored, and any integer, in
        // seconds, is accepted.
        if ((lPropString = iProperties.getProperty(PRECISION)) != null) {
            try {
            	int i = Integer.parseInt(lPropString);
                setPrecision(i);
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * Writes the currently defined preferences to file
     */
    public void writeProperties() {
        // Nothing is written when no preferences file name was set.
        writePropertiesToFile(fPreferencesFile);

    }

    /**
     * Writes the currently defined properties to a 
     * different file
     * @param file The file to write to
     */
    public void writePropertiesToFile(String file) {

        Properties lProperties = getProperties();

        if (file != null) {
            // try-with-resources closes the stream even if store fails. Errors go to standard
            // error and are not thrown to the caller.
            try (FileOutputStream propout = new FileOutputStream(file)) {
                lProperties.store(propout, "Orbit Planner Preferences");
            } catch (FileNotFoundException e) {
                System.err.println("IO exception opening output property file:" + file + " : " + e);

            } catch (IOException e) {
                System.err.println("IO exception writing property file:" + file + " : " + e);

            }
        }
    }

    /**
     * Obtains the properties object of global OP preferences
     * and returns it.
     * @return Properties The preferences
     */
    public Properties getProperties() {

            // Properties.setProperty rejects null values, so every String preference written here
            // must be non-null or this throws NullPointerException.
            Properties lProperties = new Properties();

            lProperties.setProperty(VERBOSE, fVerbose ? "true" : "false");
            lProperties.setProperty(START_TRANS_SERVER, fStartTransServer ? "true" : "false");
            lProperties.setProperty(USE_GUI, fUseGui ? "true" : "false");
            lProperties.setProperty(CACHE_VISITS, fCacheVisits ? "true" : "false");
            lProperties.setProperty(USE_TRANS_SERVER, fUseTransServer ? "true" : "false");
            lProperties.setProperty(WRITE_TV_DESC, fWriteTvDesc ? "true" : "false");
            lProperties.setProperty(OUTPUT_DIR, fOutputDir);
            lProperties.setProperty(TRANS_IMAGE, fTransImage);
            lProperties.setProperty(TRANS_OUTPUT_DIR, fTransOutputDir);
            lProperties.setProperty(TRANS_OUTPUT_LOG, fTransOutputLog);
            lProperties.setProperty(TRANS_ERROR_LOG, fTransErrorLog);
            lProperties.setProperty(TRANS_CONNECT_TIMEOUT, Integer.toString(fTransConnectTimeout));
            lProperties.setProperty(TDF_FILE, fTdfFile);
            // Any mode other than PI, including null, is written as "PC".
            lProperties.setProperty(FIT_MODE, fFitMode == fitModeValue.PI?"PI" : "PC");
            lProperties.setProperty(TRIES, Integer.toString(fTries));
            lProperties.setProperty(PRECISION, Integer.toString(fPrecision));
            
            return lProperties;
    }
}
