package edu.belsavel.bot.brightobjects;

import edu.belsavel.apt.multimagcatalogclients.MultiMagCatalogClient;
import edu.belsavel.apt.multimagcatalogclients.MultiMagTarget;
import edu.belsavel.bot.tool.BotTool;
import edu.belsavel.util.coords.Coords;

import gov.nasa.gsfc.util.TaskManager;

import java.util.List;

/**
 * Runs a bright object analysis on the catalog targets around a field centre. Failures are
 * reported as a FieldAnalysis carrying an error message, not as exceptions.
 */
public class Checker {

    /**
     * Catalog client used to retrieve the field targets
     */
    private MultiMagCatalogClient fCatalogClient = null;

    /**
     * The no-argument constructor creates a default Analyzer. The other constructor uses the one
     * supplied.
     */
    private Analyzer fAnalyzer = null;
    

    /**
    * Constructor
    *
     */
     public Checker() {
    
       fAnalyzer = new Analyzer();

    }
    
    /**
     * Constructor
     *
     * @param iAnalyzer the analyzer to use
     */
    public Checker(Analyzer iAnalyzer) {
        setAnalyzer(iAnalyzer);
    }

    /**
     * Accessor for the Analyzer
     *
     * @return The Analyzer value
     */
    public Analyzer getAnalyzer() {
        return fAnalyzer;
    }

    /**
     * Mutator method for the Analyzer
     *
     * @param iAnalyzer The Analyzer object associated with this Checker instance
     */
    private void setAnalyzer(Analyzer iAnalyzer) {
        fAnalyzer = iAnalyzer;
    }

    /**
     * Returns the parameters required for the given exposure
     *
     * @param iExposureDescription the exposure to examine
     * @return the required parameters reported by the analyzer
     */
    public RequiredParameters getRequiredParameters(ExposureDescription iExposureDescription)
            throws IllegalArgumentException {
        Analyzer lAnalyzer = getAnalyzer();
        // Delegates entirely to the analyzer, which may throw IllegalArgumentException.
        return lAnalyzer.getRequiredParameters(iExposureDescription);
    }

    /**
     * Returns a FieldAnalysis object pertinent to this instance.
     *
     * @param iDescription
     *            description of the exposure to analyze.(value not null)
     * @param iCentralCoordinates
     *            The field coordinates(RA, DEC)
     * @param iRadiusInArcMinutes
     *            The radius of the field in arc minutes
     * @return the field analysis, or one holding an error message
     */
    public FieldAnalysis getFieldAnalysis(ExposureDescription iDescription, Coords iCentralCoordinates, double iRadiusInArcMinutes) {

        FieldAnalysis lFieldAnalysis = null;

        // Descriptions of any other type get an error analysis without any catalog access.
        if (iDescription instanceof HstExposureDescription) {
            HstExposureDescription iHstDescription = (HstExposureDescription) iDescription;
            
            try {
                /* Create a list of catalog targets to process through the
                 * analyzer class
                 */
                
                // The GSC2 client of the BOT's target retriever, the one HstBrightObjectLookupTable
                // also queries.
                if (fCatalogClient == null) {
                    fCatalogClient = BotTool.getSingleInstance().fTargetRetriever.getGsc2Client();
                }

                // Register our catalog client object so that it can be interrupted.
                TaskManager.getInstance().registerTask(fCatalogClient, "");

               /*  If the catalog hasn't been read then connect to the
                *  catalog and download the catalog information. 
                */
                if (fCatalogClient.isConnected() == false) {
                    // The client connects only on first use, and later calls reuse the open
                    // connection.
                    fCatalogClient.connect();
                }

               /* Get the targets from the catalog
                */
                MultiMagTarget[] targets = fCatalogClient.getCatalogEntries(iCentralCoordinates, iRadiusInArcMinutes);

                // An empty or null query result yields an error analysis rather than an exception.
                if ((targets != null) && (targets.length > 0)) {
                    // Create a list of bright object targets from the multimag targets.
                    List<BrightObjectTarget> botTargets = BrightObjectTarget.createBrightObjectTargets(targets);

                    if ((botTargets != null) && (botTargets.size() > 0)) {
                        // This mutates the caller's description, which must hold the central
                        // coordinates before the analyzer runs.
                        iHstDescription.setCentralCoordinates(iCentralCoordinates);
                        lFieldAnalysis = fAnalyzer.createFieldAnalysis(botTargets, iHstDescription, /* null empty catalog database */ null);
                    } else {
                        lFieldAnalysis = new FieldAnalysis("Error: Unable to create bright object targets.");
                    }

                } else {
                    lFieldAnalysis = new FieldAnalysis("Error: Unable to retreive catalog target information.");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // Connection and query failures get the same message as a failed target
                // conversion.
                lFieldAnalysis = new FieldAnalysis("Error: Unable to create bright object targets.");
            } finally {
                // Unregister our catalog client object from the task manager.
                TaskManager.getInstance().unregisterTask(fCatalogClient);
            }
        } else {
            lFieldAnalysis = new FieldAnalysis("Error: Only Hst Exposures are supported.");
        }
        return lFieldAnalysis;
    }

    public boolean isAutoInitialize() {
        // Always true for this class.
        return true;
    }

}
