/*
 * Reads one or more fixed-column SIAF text files, turns the aperture records it accepts into
 * Resources descriptions, and writes them as the "FocalPlane" value of an XML aperture file. main
 * fixes the call order: default instruments, command-line parsing, file setup (which loads the
 * optional name map), OCM setup, per-file parsing, composite apertures built from the map, the
 * optional reverse OCM check, then per-instrument totals and the XML write. All state is held in
 * static fields. verifyMapElement filters each record, and addApertureResources drops duplicate
 * VTT names and marks map elements as added so verifyOCMReverse can report OCM apertures that
 * never appeared. OCM lookups are cached per instrument.
 */
package edu.belsavel.hst;

import edu.belsavel.ocm.Availability;
import edu.belsavel.ocm.BaseRelativeConstraintObject;
import edu.belsavel.ocm.Instrument;
import edu.belsavel.ocm.hst.HstConstraintManager;
import edu.belsavel.ocm.hst.HstExposureConstraintContext;
import edu.belsavel.ocm.hst.InstrumentAperture;
import edu.belsavel.ocm.hst.InstrumentConfig;
import edu.belsavel.ocm.hst.InstrumentSpectralElement;
import edu.belsavel.utilities.ExitStatus;

import gnu.getopt.Getopt;

import gov.nasa.gsfc.sea.science.Aperture;
import gov.nasa.gsfc.util.MessageLogger;
import gov.nasa.gsfc.util.resources.Resources;
import gov.nasa.gsfc.util.resources.XMLResourcesReader;
import gov.nasa.gsfc.util.resources.XMLResourcesWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Converts SIAF formatted aperture definitions into an XML aperture file.
 * An optional mapping file maps Siaf aperture names to Phase II apertures,
 * and the apertures can optionally be verified via the Operational Constraint Manager.
 *
 * USAGE: Process_Siaf [-s Siaf_File] [-m Mapping_File | ALL] [-a Aperture_File] [-i Instrument | ALL] [-o [s|a|r]] [-O] [-v]
 */

public class ProcessSIAF
{
// static data members.

static private Vector               f_ResourcesVector       = new Vector();
/**
 * Keyed by VTT name. addApertureResources uses it to refuse a second aperture with a name already
 * taken, while f_ResourcesVector above keeps the accepted Resources in insertion order for the XML
 * output.
 */
static private HashMap              f_ResourcesHashMap      = new HashMap();
/**
 * Instrument name to Integer count of accepted apertures. addApertureResources increments it, and
 * main prints it before writing.
 */
static private HashMap              f_InstrumentTotalsHashMap= new HashMap();

/**
 * Instrument filter used by verifyInstrument; an empty vector accepts every instrument. It starts
 * with the defaults from initInstrumentVector. The first -i replaces them, and -i ALL empties the
 * vector.
 */
static private Vector<String>       f_InstrumentVector      = new Vector<String>();

/**
 * Stays null unless -m named a file other than ALL. When null, getMapElement builds an element
 * from each SIAF name, and main skips composite apertures.
 */
static private SiafPhase2NameMap    f_SiafPhase2NameMap     = null;

/**
 * The same name is read as the template by XMLResourcesReader and then overwritten by
 * XMLResourcesWriter at the end of main.
 */
static private String               f_ApertureFilename      = "SiafApertures.dat";
/**
 * Used by initFiles only when no -s option added a file.
 */
static private String               f_SiafFilename          = "siaf.dat";
/**
 * Only printed by using(). The name map is loaded from f_MappingFile, which is set only when -m
 * gives a name other than ALL.
 */
static private String               f_MappingFilename       = "siaf_map.csv";
static private File                 f_ApertureFile          = null;
/**
 * One entry per -s option, processed in the order given.
 */
static private List<File>           f_SiafFileArray         = new ArrayList<File>();
static private File                 f_MappingFile           = null;
static private boolean              fVerboseOutput          = false;

/**
 * Set by -o. It turns on the per-record checks in verifyOCM.
 */
static private boolean              fOCMVerification        = false;
/**
 * Set by -O. It turns on verifyOCMReverse after all apertures are collected.
 */
static private boolean              fReverseOCMVerification = false;
/**
 * Both the manager and the context are created only by initOCM when -o or -O is given, and every
 * OCM lookup below dereferences fExposureContext.
 */
static private HstConstraintManager  fOCM                    = null;
static private HstExposureConstraintContext fExposureContext = null;
/**
 * Changed by the optional -o argument (s, a or r) and applied once in initOCM, so it must be set
 * before initOCM runs.
 */
static private Availability         fAvailability           = Availability.RESTRICTED;
/**
 * Holds the element set from the most recent aperture lookup; verifyOCMAperture reassigns it on
 * each call, from the cache or from the OCM.
 */
static private Set<BaseRelativeConstraintObject>              fOCMApertureHashSet  = new HashSet<> ();
/**
 * Cache from instrument name to that instrument's aperture set, so the context is queried once per
 * instrument. The config and spectral-element pairs below follow the same pattern.
 */
static private Map<String, Set>     fOCMApertureHashMap     = new HashMap<>();
static private Set<BaseRelativeConstraintObject>              fOCMSpectralElementHashSet = new HashSet<> ();
static private HashMap              fOCMSpectralElementHashMap = new HashMap ();
static private Set<BaseRelativeConstraintObject>              fOCMConfigHashSet = new HashSet<> ();
static private Map<String, Set>     fOCMConfigHashMap       = new HashMap<>();

/**
 * Fixed-width prefixes for console messages, so the bracketed fields of printMessage line up.
 */
static private final String sWARNING    = "[WARNING]  ";
static private final String sADDING     = "[ADDING]   ";
static private final String sIGNORING   = "[IGNORING] ";
static private final String sERROR      = "[ERROR]    ";
static private final String sINFO       = "[INFO]     ";
static private final String sEXCEPTION  = "[EXCEPTION] ";
static private final String sREASON     = " [REASON] ";


/***** main ( String [] ) *****/
public static void main ( String[] argv )
{
    System.out.println ( "=== Process SIAF File === " );
    System.out.println();

    //Initialize the InstrumentVector.
    initInstrumentVector();

    // Parse the command-line arguments.
    parseCommandLine( argv );

    // Initialize ouput file and siaf input streams.
    initFiles();

    // Echo the inputs to the command-line.
    using();

    // Initialize the OCM as needed.
    initOCM();

    // Process the input siaf file.
    for ( int i=0; i < f_SiafFileArray.size(); i++ )
    {
        // Files are processed in the order they were given, and all of them feed the same static
        // collections.
        File siafFile = f_SiafFileArray.get( i );

        // An IOException on any file exits with status -1, so later files are never read and no
        // XML is written.
        try
        {
            // Instantiate input buffer.
            BufferedReader reader = new BufferedReader( new FileReader( siafFile ) );

            // Parse & convert Siaf records to Aperture definitions.
            System.out.println ( "\nProcessing SIAF File: " + siafFile.getName() );
            // Accepted apertures are added to the static collections as a side effect; nothing is
            // returned.
            processSiafFile ( reader );

            // Close the file.
            reader.close( );
        }
        catch ( IOException ex )
        {
            System.out.println ( sEXCEPTION + ex.getMessage () + " occurred processing file: " + siafFile.getName() );
            ex.printStackTrace();
            ExitStatus.exit(-1);
        }
    }

    // Add composite apertures after all aperture sequences have been processed.
    if (f_SiafPhase2NameMap != null )
    {
        // Composites run after every file because GetInstrumentFromCompositeSiafName reads each
        // child's instrument, which getMapElement sets on the shared map element while SIAF
        // records are processed.
        addCompositeApertures();
    }

    // Verify Reverse OCM data
    if ( fReverseOCMVerification)
    {
        // Runs after the composites so that map elements added as composites also count as added.
        verifyOCMReverse();
    }

    // Print totals
    System.out.println ( "\nInstruments Totals:");
    // HashMap key order is unspecified, so the totals may print in any order.
    Set keySet = f_InstrumentTotalsHashMap.keySet();
    Iterator Iter = keySet.iterator();

    while (Iter.hasNext())
    {
        Object oInstrument = Iter.next();

        if (oInstrument instanceof String)
        {
            String sInstrument = (String)oInstrument;

            System.out.println ( sInstrument + " (" + f_InstrumentTotalsHashMap.get(sInstrument) +")");
        }
    }
    // Write Apertures to XML file.
    System.out.println ( "\nWriting definitions for " + f_ResourcesVector.size() + " apertures...") ;

    // The existing aperture file is read as a template: its other top-level values are kept, and
    // only FocalPlane is replaced below.
    XMLResourcesReader reader = new XMLResourcesReader();
    Resources topResource = reader.readResources( f_ApertureFilename );

    // Replaces any FocalPlane value from the template with every aperture accepted during this
    // run.
    topResource.setDataValue( "FocalPlane", f_ResourcesVector );

    XMLResourcesWriter writer = new XMLResourcesWriter();
    try
    {
        // Writes back to the same file that was read above, overwriting it.
        writer.writeResources(	topResource,	// resources to write to file
	    						f_ApertureFilename );	// name of output file
    }
    catch (IOException ex)
    {
        // A write failure is logged and the run exits with -1 before "Finished." is printed.
        MessageLogger.getInstance().writeError( "ProcessSIAF", "Exception: " + ex.toString() );
        ExitStatus.exit(-1);
    }

    System.out.println ( "\nFinished." );
    // Exits with status 0 only after the XML write succeeds.
    ExitStatus.exit(0);
}

/***** parseCommandLine ( String [] ) *****/
/**
 * Parse the command line arguments.
 */
private static void parseCommandLine( String[] argvIn )
{
    // Makes the first -i option clear the default instruments, so the listed instruments replace
    // the defaults instead of extending them.
    boolean bFirsti = true;

    Getopt g;
	int c;
    String sArg = null;
    String sSiafFilename;

    if ( argvIn.length > 0 )
    {
	    // m, a, s and i need an argument. "o::" gives -o an optional argument, which getopt reads
	    // only when it is attached, as in -or. v and O take none.
	    g = new Getopt("Process_Siaf", argvIn, "m:a:s:i:vo::O");

	    while ((c = g.getopt()) != -1)
	    {
	        switch(c)
	        {
	            case 'm':
	            	// "ALL" (in any case) leaves f_MappingFile null, so no name map is loaded and
	            	// every record is handled under its own SIAF name.
	            	f_MappingFilename = g.getOptarg();

	            	if (f_MappingFilename != null && !f_MappingFilename.equalsIgnoreCase( "ALL" ))
		            {
	                    try
		            	{
			                // Building a File does not open or check the path; a missing mapping
			                // file only surfaces when initFiles builds the map.
			                f_MappingFile = new File( f_MappingFilename );
			            }
		            	catch (Exception e)
		        	    {
		            	    System.out.println ( sEXCEPTION + e.getMessage() + " Unable to open file: " + f_MappingFilename );
		            	    System.out.println ( "...exiting" );
		            	    ExitStatus.exit(-1);
		        	    }
		        	}
	            break;
	            case 'a':
	                f_ApertureFilename = g.getOptarg();
	
	                if (f_ApertureFilename != null)
	                {
	                    try
	                    {
	                        f_ApertureFile = new File( f_ApertureFilename );
	                    }
	                    catch (Exception e)
	                    {
	                        System.out.println ( sEXCEPTION + e.getMessage() + " Unable to open file: " + f_ApertureFilename );
	                        System.out.println ( "...exiting" );
	                        ExitStatus.exit(-1);
	                    }
	                }
	                break;
	
	            case 's':
		            sSiafFilename = g.getOptarg();

		            if (sSiafFilename != null)
	                {
		            	try
	                    {
		            		File siafFile = new File( sSiafFilename );
				            // Each -s adds one file. The default siaf.dat is used only when this
				            // list is still empty in initFiles.
				            f_SiafFileArray.add( siafFile );
	                    }
	                    catch (Exception e)
	                    {
	                        System.out.println ( sEXCEPTION + e.getMessage() + " Unable to open file: " + sSiafFilename );
	                        System.out.println ( "...exiting" );
	                        ExitStatus.exit(-1);
	                    }
	                }
	                break;
	            case 'v':
	                fVerboseOutput = true;
	
	                break;
	            case 'o':
	                fOCMVerification = true;
	
	                // An unrecognised value or a missing argument leaves fAvailability unchanged,
	                // so the default is RESTRICTED.
	                sArg = g.getOptarg();
	
	                if (sArg != null)
	                {
	                    if (sArg.equalsIgnoreCase( "s" ))
	                    {
	                        fAvailability = Availability.SUPPORTED;
	                    }
	                    else if (sArg.equalsIgnoreCase( "a" ))
	                    {
	                        fAvailability = Availability.AVAILABLE;
	                    }
	                    else if (sArg.equalsIgnoreCase( "r" ))
	                    {
	                        fAvailability = Availability.RESTRICTED;
	                    }
	                }
	                break;
	            case 'O':
	                fReverseOCMVerification = true;
	
	                break;
	            case 'i':
		            sArg = g.getOptarg();
		
		            if (sArg != null)
		            {
			            // Examples: "-i STIS -i ACS" gives [STIS, ACS]; "-i STIS -i ALL" gives an
			            // empty list, which means all instruments; "-i ALL -i STIS" gives [STIS].
			            if (bFirsti)
			            {
			            	f_InstrumentVector.removeAllElements();
		            		bFirsti = false;
			            }
		
			            if (sArg.equalsIgnoreCase( "ALL" ))
			            {
			            	f_InstrumentVector.removeAllElements();
		            	}
		            	else
		            	{
		            		f_InstrumentVector.addElement( sArg );
		            	}
		            }
		            break;
	            case '?':
	                // An unknown option prints usage and the current settings, then exits with -1.
	                usage();
	                System.out.println ( "\nDefaults:");
	                using();
	                ExitStatus.exit(-1);
	                break;
	            default:
	                System.out.print("getopt() returned " + c + "\n");
	        }
	    }
    }
    else
    {
    	// With no arguments at all, usage and defaults are printed and the run continues with
    	// those defaults.
    	usage();
	    System.out.println ( "\nDefaults:");
	    using();
    }
}


/***** usage () *****/

private static void usage ()
{
    System.out.println ( "USAGE: Process_Siaf [-s Siaf_File] [-m Mapping_File | ALL] [-a Aperture_File] [-i Instrument | ALL] [-o [s|a|r]] [-v]" );
    System.out.println ( "\nWHERE: [Siaf_file]         = Input (Siaf formatted) file containing Aperture definitions. Repeat -s for each Siaf file.");
    System.out.println ( "       [Mapping_File]      = Mapping file containing the Siaf Aperture Name to Phase II Aperture mapping entries." );
    System.out.println ( "                             Only matching Siaf entries found in the mapping file will be processed." );
    System.out.println ( "                             Specify ALL to process all Siaf entries in the Siaf file." );
    System.out.println ( "       [Apertures_file]    = Output (xml formatted) file containing processed Aperture definitions." );
    System.out.println ( "                             Specify ALL to process all instruments in the Siaf file." );
    System.out.println ( "       [-o]                = OCM verification.  Verify each Aperture's settings via the Operational Constraint Manager." );
    System.out.println ( "       [-O]                = Reverse OCM verification.  Verify that each Phase II/OCM Aperture was processed." );
    System.out.println ( "       [-v]                = Verbose Output" );
}


/***** using () *****/

private static void using ()
{
    System.out.println ( "\nUSING: [Siaf_file]                  = " + f_SiafFileArray );
    System.out.println ( "       [Mapping_file]               = " + f_MappingFilename);
    System.out.println ( "       [Apertures_file]             = " + f_ApertureFilename);
    // An empty instrument vector accepts every instrument, so it is shown as ALL.
    System.out.println ( "       [Instruments]                = " + (f_InstrumentVector.size() > 0 ? f_InstrumentVector.toString() : "ALL") );
    System.out.println ( "       [Ocm (Forward) verification] = " + fOCMVerification );
    System.out.println ( "       [Ocm (Reverse) verification] = " + fReverseOCMVerification );
    System.out.println ( "       [Verbose output]             = " + fVerboseOutput );
    System.out.println ( "");
}

/***** initInstrumentVector () *****/
public static void initInstrumentVector()
{
    //Initialize the InstrumentVector with the default instruments.
    f_InstrumentVector.removeAllElements ();

    // These names must match the instrument text exactly, after processSiafFile has converted WFII
    // and NIC.
    f_InstrumentVector.add ( "FGS1" );
    f_InstrumentVector.add ( "FGS2" );
    f_InstrumentVector.add ( "FGS3" );
    f_InstrumentVector.add ( "STIS" );
    f_InstrumentVector.add ( "NICMOS" );
    f_InstrumentVector.add ( "ACS" );
    f_InstrumentVector.add ( "WFPC2" );
}

/***** initFiles () *****/
/**
 * Initialize files used for inputs and  outputs.
 */

private static void initFiles ()
{
    try
    {
        // Falls back to the default or -a name when no aperture File was built during parsing.
        if ( f_ApertureFile == null && f_ApertureFilename != null )
        {
            f_ApertureFile = new File ( f_ApertureFilename );
        }

        // With no -s option, the default SIAF file becomes the only input.
        if (f_SiafFileArray.isEmpty() && f_SiafFilename != null)
        {
	        File siafFile = new File( f_SiafFilename );
	        f_SiafFileArray.add( siafFile );
        }

        // Building the map reads the mapping file; any failure there lands in the catch below.
        if (f_MappingFile != null)
        {
            // Initialize the Mapping HashMap.
            f_SiafPhase2NameMap = new SiafPhase2NameMap( f_MappingFile );
        }
    }
    catch (Exception e)
    {
        // Prints the file settings to help diagnose the failure before rethrowing.
        System.out.println ( sEXCEPTION + e.getMessage() + " while initializing files.");
        e.printStackTrace();

        System.out.println ( "Failed with the following data:");
        try
        {
            System.out.print ( "\tAperture Filename: \t");
                    System.out.println (f_ApertureFile != null ? f_ApertureFile.getCanonicalPath() : f_ApertureFilename);
            System.out.println ( "\tSiaf Filenames: \t" + f_SiafFileArray );
                    System.out.print ( "\tMapping Filename: \t");
            System.out.println (f_MappingFile != null ? f_MappingFile.getCanonicalPath() : "null");
        }
        catch ( IOException e1 )
        {
            e1.printStackTrace();
        }

        // Rethrown unchecked, so main stops before any SIAF file is read.
        throw new IllegalStateException("Couldn't initialize SIAF.", e);
    }

}

/***** initOCM () *****/
/**
 * Initialize the Operational Constraint Manager.
 */
public static void initOCM() 
{
    // The OCM is created only when a check was requested; otherwise fOCM and fExposureContext stay
    // null.
    if (fOCMVerification || fReverseOCMVerification)
    {
        System.out.println ( "\nInitializing the OCM...\n" );

        fOCM = HstConstraintManager.getInstance();
        fExposureContext = new HstExposureConstraintContext( fOCM );

        // The availability level applies to every later lookup made through this context.
        fExposureContext.setAvailability ( fAvailability );

        System.out.print ( "\nFinished Initializing the OCM.\n" );
    }
}

/***** processSiafFile ( Reader ) *****/

public static void processSiafFile ( Reader reader )
throws IOException
{
    // An empty string from readLine ends the loop, whether it comes from end of input or from a
    // blank line in the file.
    String line;

    // Read lines until EOF.
    while ( ( line = readLine ( reader ) ).length() > 0 )
    {
        // getRecordType reads columns 71–72, so every line reaching here must be at least 73
        // characters long or substring throws.
        String type = getRecordType ( line );

        // An AJ record is followed by three more lines, which are read unconditionally. Lines of
        // any other type are skipped one at a time by the loop.
        if ( type.equals ( "AJ" ) )
        {
            String line2 = readLine ( reader );
            String line3 = readLine ( reader );
            String line4 = readLine ( reader );

            // Fixed columns on the first line: name in 0–9, shape in 40–43, and the X and Y
            // offsets as 15-character numbers starting at columns 10 and 25.
            String sSiafName    = getApertureName ( line );
            String sShape       = getApertureShape ( line );
            double ra           = getDouble ( line, 10 );
            double dec          = getDouble ( line, 25 );

            // Verify the instrument.
            String sInstrument = line4.substring ( 0, 4 ).trim ();

            // Convert WFII to WFPC2 instrument name.
            if ( sInstrument.equals ( "WFII" ) )
            {
                sInstrument = "WFPC2";
            }
            // Convert NIC to NICMOS instrument name.
            else if ( sInstrument.equals ( "NIC" ) )
            {
                sInstrument = "NICMOS";
            }

            // Get the Mapped Phase II Aperture Name and verify OCM.
            SiafPhase2NameMapElement mapElement = verifyMapElement( sInstrument, sSiafName, sShape, line4 );

            // A null element means the record was filtered out. A QUAD or PICK record's extra AQ
            // or AP lines are not read here, so the main loop later skips them as non-AJ lines.
            if ( mapElement == null )
            {
            }
            else if ( sShape.equals ( "CIRC" ) )
            {
                // Column 44 holds the diameter, so it is halved into a radius; for example, 0.5
                // gives a radius of 0.25.
                double major        = getDouble ( line, 44 );
                double angle        = getDouble ( line2, 45 );

                Resources r = getCircularResource( mapElement, major/2.0, ra, dec, angle );
                addApertureResources ( r, mapElement, "Circular" );
            }
            else if ( sShape.equals ( "RECT" ) )
            {
                double major = getDouble ( line, 44 );
                // Width comes from column 44 of the first line and height from column 0 of the
                // second. Passing 0 rows and 0 columns leaves both properties out.
                double minor = getDouble ( line2, 0 );
                double angle = getDouble ( line2, 45 );

                Resources r = getRectangularResource ( mapElement, major, minor, ra, dec, angle, 0, 0 );
                addApertureResources ( r, mapElement, "Rect" );
            }
            else if ( sShape.equals ( "QUAD" ) )
            {
                double angle = getDouble ( line2, 45 );

                String quad_line3 = readLine ( reader );
                String quad_line4 = readLine ( reader );

                // A QUAD needs two following AQ lines; otherwise the aperture is dropped, although
                // both lines have already been consumed.
                if ( getRecordType ( quad_line3 ).equals ( "AQ" ) && getRecordType ( quad_line4 ).equals ( "AQ" ) )
                {
                    double[] x = new double[ 4 ];
                    double[] y = new double[ 4 ];

                    // Each AQ line holds two corners as x,y pairs in 15-character fields at
                    // columns 0, 15, 30 and 45, giving corners 0–1 from the first line and 2–3
                    // from the second.
                    x[0] = getDouble ( quad_line3,  0 );
                    y[0] = getDouble ( quad_line3, 15 );
                    x[1] = getDouble ( quad_line3, 30 );
                    y[1] = getDouble ( quad_line3, 45 );

                    x[2] = getDouble ( quad_line4,  0 );
                    y[2] = getDouble ( quad_line4, 15 );
                    x[3] = getDouble ( quad_line4, 30 );
                    y[3] = getDouble ( quad_line4, 45 );

                    // Negate any x offset values.
                    int s = 1;

                    // When the third AJ line starts with "-1", every corner x is negated; for
                    // example, 12.5 becomes -12.5.
                    if ( line3.substring(0, 2).equals ( "-1" ) )
                    {
                        s = -1;
                    }

                    for ( int i = 0; i < 4; i++ )
                    {
                        x[i] = x[i] * s;
                    }

                    Resources r = getQuadResource ( mapElement, x, y, ra, dec, angle, 0, 0 );
                    addApertureResources ( r, mapElement, "Quad" );
                }
            }
            else if ( sShape.equals ( "PICK" ) )
            {
                // The outer radius is at column 44 of the first line and the inner radius at
                // column 0 of the second.
                double or = getDouble ( line, 44 );
                double ir = getDouble ( line2, 0 );
                double angle = getDouble ( line2, 45 );

                String line3pick = readLine ( reader );

                // The AP line gives the inner and outer half-extents at columns 15 and 45. Without
                // an AP line, the pickle is dropped.
                if ( getRecordType ( line3pick ).equals ( "AP" ) )
                {
                    double posTargAngle = angle;
                    double ie = getDouble ( line3pick, 15);
                    double oe = getDouble ( line3pick, 45);

                    // The half-extents are doubled into full extents; for example, ie = 10 gives
                    // InnerExtent = 20. The resource is added before the vertex arrays are
                    // computed.
                    Resources r = getPickleResource ( mapElement, ir, or, ie*2, oe*2, ra, dec, posTargAngle );
                    addApertureResources ( r, mapElement, "Pickle" );

                    // Generate the points that describe one pickle aperture.

                    // Count the number of angular increments on the inner and outer curves.
                    int numInnerCurvePoints = 20;
                    // The outer arc gets points in proportion to its radius, truncated; for
                    // example, ir = 5 and or = 10 give 40 outer points and 60 in total.
                    int numOuterCurvePoints = (int)( numInnerCurvePoints * ( or / ir ) );
                    int numPoints = numInnerCurvePoints + numOuterCurvePoints;

                    double[] v2 = new double[ numPoints ];
                    double[] v3 = new double[ numPoints ];
                    double[] x  = new double[ numPoints ];
                    double[] y  = new double[ numPoints ];

                    // Find angles of inner and outer pickle endpoints relative to views 2-3 axes.
                    double centralAngle = Math.toDegrees (Math.atan2( dec, ra) ); // Positive right-hand angle from v2 axis about v1 axis.
                    // Both arcs are centred on the direction of the offset. For example, a central
                    // angle of 30 with ie = 10 spans 20 to 40 degrees in steps of 20/19.
                    double innerStartAngle = centralAngle - ie;
                    double innerEndAngle = innerStartAngle + 2*ie;
                    double innerAngleIncr = Math.abs(innerStartAngle-innerEndAngle)/(numInnerCurvePoints-1);
                    // The outer arc runs backwards, from centre+oe down to centre-oe, so the inner
                    // and outer vertices form one continuous loop around the shape.
                    double outerStartAngle = centralAngle + oe;
                    double outerEndAngle = outerStartAngle - 2*oe;
                    double outerAngleIncr = Math.abs(outerStartAngle-outerEndAngle)/(numOuterCurvePoints-1);

                   // Create vertex list.  Start at inner arc, then continue on clockwise around outer arc.
                    for (int i=0;i<numInnerCurvePoints-1;i++)
                    {
                        double a = innerStartAngle + i*innerAngleIncr;
                        v2[i] = ir * Math.cos(Math.toRadians(a));
                        v3[i] = ir * Math.sin(Math.toRadians(a));
                    }
                    // The last inner point is computed from the end angle itself rather than by
                    // stepping, so it lands exactly on the arc end.
                    v2[numInnerCurvePoints-1] = ir * Math.cos(Math.toRadians(innerEndAngle));
                    v3[numInnerCurvePoints-1] = ir * Math.sin(Math.toRadians(innerEndAngle));

                    for (int i=0;i<numOuterCurvePoints-1;i++)
                    {
                        double a = outerStartAngle - i*outerAngleIncr;
                        v2[i+numInnerCurvePoints] = or * Math.cos(Math.toRadians(a));
                        v3[i+numInnerCurvePoints] = or * Math.sin(Math.toRadians(a));
                    }
                    // The outer arc likewise ends exactly at outerEndAngle, filling the final slot
                    // of the arrays.
                    v2[numInnerCurvePoints+numOuterCurvePoints-1] = or * Math.cos(Math.toRadians(outerEndAngle));
                    v3[numInnerCurvePoints+numOuterCurvePoints-1] = or * Math.sin(Math.toRadians(outerEndAngle));

                    for (int i=0;i<numPoints;i++)
                    {
                    }
                }
            }
        }
    }
}


/**
 * Verify that the aperture field can be successfully added to the Aperture file.
 *      All fields must have valid values for instrument, names and map to corresponding application element.
 */

public static SiafPhase2NameMapElement verifyMapElement ( String sInstrumentIn, String sSiafNameIn, String sShapeIn, String sLineIn )
{
    // Stays null unless the instrument and name pass and a map element is found; null tells
    // processSiafFile to skip the record.
    SiafPhase2NameMapElement mapElement = null;

    // Verify all values and buffer the error message, if any.
    StringBuffer sReason = new StringBuffer ();

    // The aperture's instrument must be valid to continue.
    if ( verifyInstrument ( sInstrumentIn ) )
    {
        // The aperture's names must be valid to continue.
        if ( verifyName ( sSiafNameIn ) )
        {
            // Map the Siaf name to a Phase II Name.
            // The Siaf name must be found in the mapping file to continue.
            mapElement = getMapElement ( sSiafNameIn, sInstrumentIn );

            // A failed OCM check does not null the element, so the aperture is still added and
            // only a warning is printed.
            if (mapElement != null)
            {
                // Verify OCM if requested.
                StringBuffer sOCMErrorBuffer = new StringBuffer ();

                // verifyOCM returns true without checking anything unless -o was given.
                if ( !verifyOCM ( mapElement, sOCMErrorBuffer ) )
                {
                    sReason.append ( " OCM verification failed: " + sOCMErrorBuffer );
                }
            }
            else
            {
                sReason.append ( " Siaf aperture not found in mapping file." );
            }
        }
        else
        {
            sReason.append ( " Siaf aperture is invalid." );
        }
    }
    else
    {
        sReason.append ( " Instrument name is invalid." );
    }

    // Print the aperture field information as needed.
    if ( fVerboseOutput && sReason.length () > 0 )
    {
        // Filtered records are reported as IGNORING, and records kept despite an OCM failure as
        // WARNING with their Phase II fields.
        if ( mapElement == null )
        {
            printMessage ( sIGNORING, sShapeIn, sInstrumentIn, sSiafNameIn, null, null, null, sReason.toString () );
        }
        else
        {
            printMessage ( sWARNING, sShapeIn, sInstrumentIn, sSiafNameIn, mapElement.getPhase2Config (),
                           mapElement.getPhase2Aperture (), mapElement.getPhase2SpectralElement (), sReason.toString () );
        }
    }

    return mapElement;
}


/**
 * Print a formatted message to the terminal::
 *     [TYPE] [Shape : Instrument : Siaf Name] [Config : Aperture : Spectral Element] [REASON] reason description
 */
public static void printMessage ( String sTypeIn, String sShapeIn, String sInstrumentIn, String sSiafNameIn, String sConfigIn, String sApertureIn, String sSpectralElementIn, String sReasonIn )
{
    // Produces "[TYPE] [shape : instrument : siaf] [config : aperture : spectral] [REASON] text".
    // Null fields print as "?", and the reason part is left out when the reason is null.
    System.out.println (
            ( sTypeIn != null ? sTypeIn : "?" )
            + "["
            + ( sShapeIn != null ? sShapeIn : "?" )
            + " : "
            + ( sInstrumentIn != null ? sInstrumentIn : "?" )
            + " : "
            + ( sSiafNameIn != null ? sSiafNameIn : "?" )
            + "] ["
            + ( sConfigIn != null ? sConfigIn : "?" )
            + " : "
            + ( sApertureIn != null ? sApertureIn : "?" )
            + " : "
            + ( sSpectralElementIn != null ? sSpectralElementIn : "?" )
            + "] "
            +( sReasonIn != null ? " [REASON] " : "" )
            + ( sReasonIn != null ? sReasonIn : "" )
    );
}


/**
 * Verify that the instrument is non-null, non-blank and is defined in the Instrument Vector.
 * If the Instrument Vector is empty, all instruments are valid.
 */

public static boolean verifyInstrument ( String sInstrumentIn )
{
    // Null, empty and whitespace-only names are rejected before the list is consulted.
    if ( sInstrumentIn != null && sInstrumentIn.trim().length() > 0 )
    {
        // An empty list, after -i ALL, accepts every non-blank instrument.
        if (f_InstrumentVector.size() == 0)
        {
            // All instruments are okay.
            return true;
        }

        // Scan the Instrument Vector for this instrument.
        for ( int i=0; i < f_InstrumentVector.size(); i++ )
        {
            // The match is exact and case-sensitive; for example, "stis" is rejected when the list
            // holds "STIS".
            if ( sInstrumentIn.equals( f_InstrumentVector.elementAt( i ) ) )
            {
                return true;
            }
        }
    }

    return false;
}

/**
 * Verify that the aperture's name is valid.
 */

public static boolean verifyName ( String i_sName )
{
    boolean bOK = false;
    String sName = null;

    if ( i_sName != null )
    {
        sName = i_sName;
        // A name made only of spaces counts as invalid.
        bOK = sName.trim().length() > 0;
    }

    return bOK;
}


/**
 * Return the map element for the Siaf Aperture Name from the Name Mapping file.
 * If no Name Mapping file specified, build a map element from the Siaf Aperture Name itself.
 * Returns null if the mapping file has no corresponding entry.
 */

public static SiafPhase2NameMapElement getMapElement( String sSiafIn, String sInstrumentIn )
{
    SiafPhase2NameMapElement mapElement = null;

    if (f_SiafPhase2NameMap != null )
    {
        // With a name map, only SIAF names listed in the mapping file are accepted.
        mapElement = f_SiafPhase2NameMap.getMapElementFromSiafName( sSiafIn );

        if (mapElement != null)
        {
            //Update the mapElement's instrument with this one in case it has changed.
            mapElement.setInstrument( sInstrumentIn );
        }
    }
    else
    {
        try
        {
            // Builds a mapping line with the SIAF name in the first and third comma-separated
            // fields and the others blank, so each record is treated as mapped to its own name.
            String sMapString = sSiafIn + ",, " + sSiafIn + ", , ";
            mapElement = new SiafPhase2NameMapElement( sMapString );
            mapElement.setInstrument( sInstrumentIn );
        }
        catch ( Exception ex )
        {
            // A construction failure is printed and the record is treated as unmapped.
            System.out.println( "[EXCEPTION] " + ex.getMessage() + " while creating a mapElement.");
            mapElement = null;
        }
    }

    return mapElement;
}


/**
 * Verify that all of the Phase II OCM entries were added to the aperture file.
 */

private static void verifyOCMReverse()
{
    System.out.println ( "\n" + sINFO + "Reverse OCM: Start of Verification... " );

    // An empty attribute map puts the context in an unconstrained state before it is asked for the
    // instrument list.
    HashMap instrHashMap = new HashMap();
    instrHashMap.clear();
    fExposureContext.setSelf ( instrHashMap );

    // Requires initOCM to have run, which main guarantees when -O is given.
    Set<BaseRelativeConstraintObject> instrHashSet = fExposureContext.getCurrentAvailableElements ( HstExposureConstraintContext.INSTRUMENT_ATTRIBUTE );
    Iterator instIter = instrHashSet.iterator ();

    while ( instIter.hasNext () )
    {
        Object oElement = instIter.next ();

        if ( oElement instanceof Instrument )
        {
            Instrument instrument = (Instrument)oElement;

            String sInstrument = ( instrument.getName() );

            // Verify the instrument if requested.
            if (verifyInstrument( sInstrument ) )
            {
                System.out.println ( sINFO + "Reverse OCM: Verifying Instrument " + sInstrument );

                //Get the set of Apertures.
                HashMap appHashMap = new HashMap ();
                appHashMap.put ( HstExposureConstraintContext.INSTRUMENT_ATTRIBUTE, sInstrument );

                // Narrows the context to one instrument so that only that instrument's apertures
                // are returned.
                fExposureContext.setSelf ( appHashMap);

                Set<BaseRelativeConstraintObject> appHashSet = fExposureContext.getCurrentAvailableElements ( HstExposureConstraintContext.APERTURE_ATTRIBUTE );
                Iterator appIter = appHashSet.iterator();

                while (appIter.hasNext())
                {
                    Object oAperture = appIter.next();

                    if (oAperture instanceof InstrumentAperture)
                    {
                        InstrumentAperture aperture = (InstrumentAperture)oAperture;

                        String sApertureName = aperture.getName().trim();

                        boolean bAdded = false;

                        // Without a name map, bAdded stays false, so every OCM aperture of an
                        // accepted instrument is reported as missing.
                        if (f_SiafPhase2NameMap != null)
                        {
                            // Matches on the Phase II aperture name. getAdded reflects the
                            // setAdded calls made in addApertureResources.
                            SiafPhase2NameMapElement mapElement = f_SiafPhase2NameMap.getMapElementFromPhase2Name( sApertureName );
                            bAdded = mapElement == null ? false : mapElement.getAdded();
                        }

                        if (!bAdded )
                        {
                            printMessage( sWARNING, null, sInstrument, null, sApertureName, null, null, "ReverseOCM: Aperture found in PhaseII/OCM Tables, but not in Aperture.dat." );
                        }
                    }
                }
            }
            else
            {
                System.out.println ( sINFO + "Reverse OCM: Ignoring Instrument " + sInstrument + "" );
            }
        }
    }
}


/**
 * Verify this aperture's settings via the Operational Constraint Manager.
 *      OCM must be already initialized.
 * Return OCM status and appropriate description buffer string.
 */

private static boolean verifyOCM( SiafPhase2NameMapElement mapElement, StringBuffer sErrorBufferOut )
{
    // Starts true, so that without -o every element passes, even when -O is set.
    boolean bOK = true;

    // Verify Aperture against the OCM if requested.
    if ( fOCMVerification )
    {
        // Exercise the following OCM elements.
        if (!verifyOCMConfig(mapElement.getInstrument(), mapElement.getPhase2Config() ))
        {
            bOK = false;
            sErrorBufferOut.append ( "Config failed OCM check." );
        }

        if (!verifyOCMAperture(mapElement.getInstrument(), mapElement.getPhase2Aperture() ))
        {
            bOK = false;
            sErrorBufferOut.append ( "Aperture failed OCM check. " );
        }

        // The spectral element column is optional; a blank one is not checked.
        if (mapElement.getPhase2SpectralElement().trim().length() > 0
            && !verifyOCMSpectralElement(mapElement.getInstrument(), mapElement.getPhase2SpectralElement() ))
        {
            bOK = false;
            sErrorBufferOut.append ( "Spectral Element failed OCM check. " );
        }
    }

    return bOK;
}


/**
 * Checks that the aperture name appears among the OCM apertures available for the instrument. The
 * match is case-insensitive after the OCM name is trimmed.
 */
private static boolean verifyOCMAperture( String sInstrumentIn, String sApertureIn )
{
    boolean bOK = false;

    HashMap lHashMap = new HashMap();

    //See if we have already computed this aperture set.
    if (fOCMApertureHashMap.containsKey(sInstrumentIn ) )
    {
        fOCMApertureHashSet = fOCMApertureHashMap.get( sInstrumentIn );
    }
    else
    {
        lHashMap.clear();
        lHashMap.put( HstExposureConstraintContext.INSTRUMENT_ATTRIBUTE, sInstrumentIn );
        fExposureContext.setSelf( lHashMap );

        //
        // list all Apertures available for the context given "Instrument" as an attribute
        //
        fOCMApertureHashSet = fExposureContext.getCurrentAvailableElements( HstExposureConstraintContext.APERTURE_ATTRIBUTE );
        // Caches the set per instrument, so each instrument is queried from the OCM at most once
        // during the run.
        fOCMApertureHashMap.put( sInstrumentIn, fOCMApertureHashSet);
    }

    Iterator iter = fOCMApertureHashSet.iterator();

    while ( iter.hasNext() )
    {
        Object oElement = iter.next();

        if ( oElement instanceof InstrumentAperture )
        {
            InstrumentAperture aperture = (InstrumentAperture)oElement;

            // The first match ends the scan; elements of other types in the set are ignored.
            if (aperture.getName().trim().equalsIgnoreCase(sApertureIn ))
            {
                bOK = true;
                break;
            }
        }
    }

    return bOK;
}


/**
 * Same cached lookup as verifyOCMAperture, but over the CONFIG attribute, matching
 * InstrumentConfig names case-insensitively.
 */
private static boolean verifyOCMConfig( String sInstrumentIn, String sConfigIn )
{
    boolean bOK = false;

    HashMap lHashMap = new HashMap();

    if (fOCMConfigHashMap.containsKey(sInstrumentIn ) )
    {
        fOCMConfigHashSet = fOCMConfigHashMap.get( sInstrumentIn );
    }
    else
    {
        lHashMap.clear();
        lHashMap.put( HstExposureConstraintContext.INSTRUMENT_ATTRIBUTE, sInstrumentIn );
        fExposureContext.setSelf( lHashMap );

        //
        // list all Configs available for the context given "Instrument" as an attribute
        //
        fOCMConfigHashSet = fExposureContext.getCurrentAvailableElements( HstExposureConstraintContext.CONFIG_ATTRIBUTE);
        fOCMConfigHashMap.put( sInstrumentIn, fOCMConfigHashSet);
    }

    Iterator iter = fOCMConfigHashSet.iterator();

    while (iter.hasNext())
    {
        Object oElement = iter.next();

        if (oElement instanceof InstrumentConfig)
        {
            InstrumentConfig config = (InstrumentConfig)oElement;

            if (config.getName().trim().equalsIgnoreCase(sConfigIn ))
            {
                bOK = true;
                break;
            }
        }
    }

    return bOK;
}


/**
 * Same cached lookup over the spectral-element attribute, matching InstrumentSpectralElement
 * names. verifyOCM calls it only for a non-blank spectral element.
 */
private static boolean verifyOCMSpectralElement( String sInstrumentIn, String sSpectralElementIn )
{
    boolean bOK = false;
    HashMap lHashMap = new HashMap();

    if (fOCMSpectralElementHashMap.containsKey( sInstrumentIn ) )
    {
        fOCMSpectralElementHashSet = (HashSet)fOCMSpectralElementHashMap.get( sInstrumentIn );
    }
    else
    {
        lHashMap.clear();
        lHashMap.put( HstExposureConstraintContext.INSTRUMENT_ATTRIBUTE, sInstrumentIn );
        fExposureContext.setSelf( lHashMap );

        //
        // list all Spectral Elements available for the context given "Instrument" as an attribute
        //
        fOCMSpectralElementHashSet = fExposureContext.getCurrentAvailableElements( HstExposureConstraintContext.SPEC_ELEM_ATTRIBUTE );
        fOCMSpectralElementHashMap.put( sInstrumentIn, fOCMSpectralElementHashSet);
    }

    Iterator iter = fOCMSpectralElementHashSet.iterator();

    while ( iter.hasNext() )
    {
        Object oElement = iter.next();

        if (oElement instanceof InstrumentSpectralElement)
        {
            InstrumentSpectralElement spectralElement = (InstrumentSpectralElement)oElement;

            if (spectralElement.getName().trim().equalsIgnoreCase(sSpectralElementIn ))
            {
                bOK = true;
                break;
            }
        }
    }

    return bOK;
}

/**
 * Parse all composite apertures and add them to the Resources list.
 */

private static void addCompositeApertures()
{
    if (f_SiafPhase2NameMap != null )
    {
        String sSiafName = "";
        // Walks every SIAF name in the mapping file, not only those seen in SIAF records, because
        // composites have no SIAF record of their own.
        Iterator iter = f_SiafPhase2NameMap.getSiafNames();

        while ( iter.hasNext() )
        {
            sSiafName = (String)iter.next();

            SiafPhase2NameMapElement mapElement = f_SiafPhase2NameMap.getMapElementFromSiafName( sSiafName );

            if ( mapElement != null )
            {
                // Only composite entries are built here; plain entries were already handled while
                // the SIAF files were read.
                if ( mapElement.isComposite() )
                {
                    try
                    {
                        // Throws when a child is not in the map or the children disagree on
                        // instrument. The catch below prints the map line and skips only this
                        // composite.
                        String sInstrument = GetInstrumentFromCompositeSiafName( mapElement.getSiafName() );

                        if (verifyInstrument( sInstrument ))
                        {
                            mapElement.setInstrument( sInstrument );

                            // The children are stored as their VTT names, in the order they appear
                            // in the composite name.
                            String[] NameArray = GetArrayFromCompositeSiafName( mapElement.getSiafName() );

                            mapElement.setInstrument(sInstrument);
                            // Primary child index 0 selects the first name listed in the
                            // composite.
                            Resources r = getCompositeResource( mapElement, NameArray, 0, mapElement.getVisualizePrimaryChild() );
                            addApertureResources( r, mapElement, "Composite" );
                        }
                        else if (fVerboseOutput)
                        {
                            printMessage( sIGNORING, " Composite : ", mapElement.getInstrument(), mapElement.getSiafName(), mapElement.getPhase2Config(), mapElement.getPhase2Aperture(), mapElement.getPhase2SpectralElement(), " Invalid instrument name " );
                        }
                    }
                    catch ( IOException ex )
                    {
                        System.out.println( sEXCEPTION + ex.getMessage()+" [MAP-RECORD] " + mapElement.getLine());
                    }
                }
            }
        }
    }
}


/**
 * Parse a "+" separated list of SIAF names and find all the corresponding PHASE2 names from the mapping file.
 */
public static String[]  GetArrayFromCompositeSiafName ( String sSiafNameIn )
throws IOException
{
    // Example: "A+B" yields the VTT names of the map entries for A and then B.
    StringTokenizer Tokenizer = new StringTokenizer( sSiafNameIn, "+" );
    LinkedList NameList = new LinkedList();

    // Only an empty name, or one made solely of '+', has no tokens. A single name without '+'
    // gives one token and passes.
    if (Tokenizer.countTokens() > 0 )
    {
        while (Tokenizer.hasMoreTokens())
        {
            String sSiafName = Tokenizer.nextToken().trim();

            SiafPhase2NameMapElement mapElement = f_SiafPhase2NameMap.getMapElementFromSiafName( sSiafName );

            if ( mapElement == null)
            {
                // A single unknown child fails the whole composite.
                throw new IOException( sERROR + " Unable to find aperture " + sSiafName + " from composite SIAF name = " + sSiafNameIn );
            }
            else
            {
                NameList.add( mapElement.getVTTName() );
            }
        }

        String[] NameArray = (String[])NameList.toArray(new String[0]);

        return NameArray;
    }
    else
    {
        throw new IOException( sERROR + " Token '+' not found for composite SIAF name = " + sSiafNameIn );
    }
}


/**
 * Parse a "+" separated list of SIAF names and ensure that all the instruments for each SIAF name are all the same.
 */
public static String GetInstrumentFromCompositeSiafName ( String sSiafNameIn )
throws IOException
{
    StringTokenizer Tokenizer = new StringTokenizer( sSiafNameIn, "+" );
    String sInstrument = null;

    if (Tokenizer.countTokens() > 0 )
    {
        while (Tokenizer.hasMoreTokens())
        {
            String sSiafName = Tokenizer.nextToken().trim();

            SiafPhase2NameMapElement mapElement = f_SiafPhase2NameMap.getMapElementFromSiafName( sSiafName );

            if ( mapElement == null)
            {
                throw new IOException( sERROR + "Unable to find aperture " + sSiafName + " from composite SIAF name = " + sSiafNameIn );
            }
            else
            {
                // Example: with children STIS and STIS the result is "STIS"; with STIS and ACS an
                // IOException is thrown. Each child's instrument comes from setInstrument calls
                // made earlier in the run.
                if (sInstrument == null)
                {
                    sInstrument = mapElement.getInstrument().trim();
                }
                else if (sInstrument.equals( mapElement.getInstrument().trim()))
                {
                }
                else
                {
                    throw new IOException (sERROR + " Composite Siaf Name = " + sSiafNameIn + " contains inconsistent Instruments (" + sInstrument + " != " + mapElement.getInstrument() + ")");
                }
            }
        }
    }
    else
    {
        throw new IOException( sERROR + " Token '+' not found in composite SIAF name = " + sSiafNameIn );
    }

    return sInstrument;
}


/**
 * The only place resources enter the output. It deduplicates by VTT name, updates the
 * per-instrument totals and records the added flag used by verifyOCMReverse.
 */
public static void addApertureResources( Resources r, SiafPhase2NameMapElement mapElement, String sShapeIn )
{
    // Get the VTT Aperture Name.
    String sVTTName = mapElement.getVTTName();

    // A blank VTT name is never added and marks the element as not added, so the reverse check
    // will report it.
    if ( sVTTName.trim().length() > 0 )
    {
        //See if this has already been added
        if ( f_ResourcesHashMap.get( sVTTName ) == null )
        {
		    f_ResourcesVector.addElement( r );
		    f_ResourcesHashMap.put( sVTTName, r );

		    // Counts are kept per instrument string, so an instrument set to different spellings
		    // is counted under separate keys.
		    if ( f_InstrumentTotalsHashMap.containsKey ( mapElement.getInstrument()) )
		    {
	            Integer myInt = (Integer)f_InstrumentTotalsHashMap.get ( mapElement.getInstrument() ) ;
			    myInt = myInt.intValue() + 1;
			    f_InstrumentTotalsHashMap.put(mapElement.getInstrument(), myInt);
		    }
		    else
		    {
	            Integer myInt = 1;
	            f_InstrumentTotalsHashMap.put(mapElement.getInstrument(), myInt);
		    }

		    if (fVerboseOutput)
		    {
		        printMessage( sADDING, sShapeIn, mapElement.getInstrument(), mapElement.getSiafName(), mapElement.getPhase2Config(), mapElement.getPhase2Aperture(), mapElement.getPhase2SpectralElement(), null);
		    }

		    //Signal this map element has been added to support a reverse lookup check.
            mapElement.setAdded ( true );
        }
        else
        {
            if (fVerboseOutput)
            {
                System.out.println( sERROR + "Aperture already exists = " + sShapeIn+ " : " + mapElement.getInstrument() + " : " + sVTTName + " [MAP-RECORD] " + mapElement.getLine());
            }
        }
    }
    else
    {
        if (fVerboseOutput)
        {
        	System.out.println( sERROR + "Aperture VTT name is null. " + sShapeIn+ " : " + mapElement.getInstrument() + " : " + sVTTName + " [MAP-RECORD] " + mapElement.getLine());
        }
        mapElement.setAdded ( false );
    }
}


/**
 * Converts degrees to radians by multiplying by π/180; for example, 180 gives π.
 */
public static double degreesToRadians ( double x )
{
    return (x * Math.PI) / 180.0;
}



/***** readLine ( Reader ) *****/

public static String readLine ( Reader reader )
throws IOException
{
    // Reads one character at a time up to '\n' or end of input. The newline is dropped and a '\r'
    // before it is kept. At end of input the result is "".
    StringBuffer buf = new StringBuffer();

    int i = 0;

    int c;

    while ( ( c = reader.read() ) != -1 )
    {
        if ( c == '\n' )
        {
            break;
        }

        buf.append( (char) c );
        i++;
    }

    return buf.toString();
}


/***** getRecordType ( String ) *****/

public static String getRecordType ( String line )
{
    // The two-character record type sits at columns 71–72, such as "AJ", "AQ" or "AP".
    return line.substring ( 71, 73 );
}


/***** getApertureName (String ) *****/

public static String getApertureName( String line )
{
    // The name field is columns 0–9, with padding removed.
    return line.substring ( 0, 10 ).trim();
}


/***** getApertureShape ( String ) *****/

public static String getApertureShape ( String line )
{
    // Four-character shape field, columns 40–43, such as "CIRC", "RECT", "QUAD" or "PICK".
    return line.substring ( 40, 44 ).trim();
}

/***** getDouble ( String, int ) *****/

public static double getDouble ( String line, int index )
{
    // Numbers are fixed 15-character fields, so index + 15 must not exceed the line length.
    // Double.valueOf ignores surrounding spaces, so "    12.34567890" gives 12.3456789.
    String sub = line.substring ( index, index+15 );
    double d = 0;

    try
    {
        d = Double.valueOf ( sub );

        return d;
    }
    catch( NumberFormatException ex)
    {
        // A field that is blank or not numeric prints the record and then throws
        // IllegalArgumentException. main catches only IOException, so this ends the run.
        System.out.println( sERROR + " Not a double value at index " + index + ": " + sub + "[SIAF-RECORD] " + line );

        throw new IllegalArgumentException ("Couldn't parse double from line: '" + line + "' index: " + index + " which was " + sub, ex );
    }
}


/***** getCircularResource ( SiafPhase2NameMapElement, double, double, double, double ) *****/

public static Resources getCircularResource ( SiafPhase2NameMapElement i_mapElement, double radius, double offsetx, double offsety, double angle )
{
    Resources r = new Resources();

    // The class name stored here is the aperture type recorded with the resource; the
    // shape-specific values follow.
    setCommonResources ( r, i_mapElement, "gov.nasa.gsfc.sea.science.CircularAperture" );

    r.setDataValue ( "XOffset",		offsetx );
    r.setDataValue ( "YOffset",		offsety );
    r.setDataValue ( "Radius",		radius	);
    r.setDataValue ( "Angle",		angle);

    return r;
}


/***** getRectangularResource ( SiafPhase2NameMapElement, double, double, double, double, double, int, int ) *****/

public static Resources getRectangularResource ( SiafPhase2NameMapElement i_mapElement, double width, double height, double offsetx, double offsety, double angle, int rows, int columns )
{
    Resources r = new Resources();

    setCommonResources ( r, i_mapElement, "gov.nasa.gsfc.sea.science.RectangularAperture" );

    r.setDataValue ( "Width",		width	);
    r.setDataValue ( "Height",		height	);
    r.setDataValue ( "XOffset",		offsetx );
    r.setDataValue ( "YOffset",		offsety );
    r.setDataValue ( "Angle",		angle	);

    // Rows and columns are written only when positive; the callers in this class pass 0, so they
    // are left out.
    if (rows > 0 )
    {
		r.setDataValue ( "Rows",		rows	);
	}

    if (columns > 0)
    {
		r.setDataValue ( "Columns",		columns	);
	}

    return r;
}


/***** getQuadResource( SiafPhase2NameMapElement, double[], double[], double, double, double, int, int ) *****/

public static Resources getQuadResource ( SiafPhase2NameMapElement i_mapElement, double[] x, double[] y, double offsetx, double offsety, double angle, int rows, int columns )
{
    Resources r = new Resources();

    setCommonResources ( r, i_mapElement, "gov.nasa.gsfc.sea.science.QuadrilateralAperture" );

    r.setDataValue ( "XOffset", 	offsetx );
    r.setDataValue ( "YOffset", 	offsety );
    r.setDataValue ( "Angle",   	angle 	);

    // Writes the corners as V0x, V0y through V3x, V3y; for example, x[2] is stored as "V2x".
    for ( int i = 0; i < 4; i++ )
    {
        r.setDataValue ( "V" + i + "x", x[i] );
        r.setDataValue ( "V" + i + "y", y[i] );
    }

    if (rows > 0 )
    {
		r.setDataValue ( "Rows",		rows	);
	}

    if (columns > 0)
    {
		r.setDataValue ( "Columns",		columns	);
	}

    return r;
}


/***** getPickleResource( SiafPhase2NameMapElement, double, double, double, double, double, double, double ) *****/

public static Resources	 getPickleResource ( SiafPhase2NameMapElement i_mapElement, double innerRadius, double outerRadius, double innerExtent, double outerExtent, double offsetx, double offsety, double angle )
{
    Resources r = new Resources();

    // The extents arrive already doubled by processSiafFile, and the angle passed is the AJ
    // record's angle.
    setCommonResources ( r, i_mapElement, "gov.nasa.gsfc.sea.science.PickleAperture" );

    r.setDataValue ( "InnerRadius",	innerRadius	);
    r.setDataValue ( "OuterRadius",	outerRadius	);
    r.setDataValue ( "InnerExtent",	innerExtent	);
    r.setDataValue ( "OuterExtent",	outerExtent	);
    r.setDataValue ( "XOffset", 	offsetx 	);
    r.setDataValue ( "YOffset", 	offsety 	);
    r.setDataValue ( "Angle",   	angle 		);

    return r;
}


/***** getCompositeResource( SiafPhase2NameMapElement, String[], int, boolean ) *****/

public static Resources getCompositeResource( SiafPhase2NameMapElement i_mapElement, String[] children, int primaryChild, boolean iVisualizePrimaryChild )
{
    Resources r = new Resources();

    setCommonResources ( r, i_mapElement, "gov.nasa.gsfc.sea.science.CompositeAperture" );

    // The children are stored as a Vector of VTT names, which must match the Name values of other
    // apertures.
    Vector childVector = new Vector();

    for (int i=0; i<children.length; i++ )
    {
        childVector.addElement( (Object)children[i]);
    }

    r.setDataValue ( "Children",	childVector );
    r.setDataValue ( "PrimaryChild",primaryChild	);
    r.setDataValue ( "VisualizePrimaryChild", iVisualizePrimaryChild);

    return r;
}

/***** setCommonResources( Resources, SiafPhase2NameMapElement, String ) *****/

public static void setCommonResources ( Resources i_Resources, SiafPhase2NameMapElement i_mapElement, String i_sClass )
{
    // Initialize common resource properties.

    String sName = i_mapElement.getVTTName();
    // The VTT name is the aperture's Name; it is also the key used for deduplication in
    // addApertureResources.
    i_Resources.setDataValue ( "Name", sName );

    i_Resources.setDataValue ( Aperture.CLASS_PROPERTY, i_sClass );

    String sGroup = i_mapElement.getInstrument().trim();

    if (sGroup != "")
    {
        i_Resources.setDataValue ( Aperture.GROUP_PROPERTY, sGroup );
    }

    // The default FOV value is written both as the primary flag and, below, as the default FOV
    // property.
    i_Resources.setDataValue ( Aperture.PRIMARY_PROPERTY, i_mapElement.getDefaultFOV() );

    // The configuration string depends on the VTT name and the instrument group; see
    // getInstrumentConfiguration.
    String sInstr = ( getInstrumentConfiguration( sName, sGroup ) ).trim();

    if (sInstr != "")
    {
        i_Resources.setDataValue ( Aperture.INSTRUMENT_CONFIG_PROPERTY, sInstr);
    }

    // Add the optional properties.
    if (i_mapElement.getSiafName().trim().length() > 0)
    {
        i_Resources.setDataValue ( Aperture.SIAF_NAME_PROPERTY, i_mapElement.getSiafName().trim() );
    }

    if (i_mapElement.getVTTName().trim().length() > 0)
    {
        i_Resources.setDataValue ( Aperture.VTT_NAME_PROPERTY, i_mapElement.getVTTName().trim() );
    }

    i_Resources.setDataValue ( Aperture.DEFAULT_FOV_PROPERTY, i_mapElement.getDefaultFOV() );

    if (i_mapElement.getDescription().trim().length() > 0)
    {
        i_Resources.setDataValue ( Aperture.DESCRIPTION_PROPERTY, i_mapElement.getDescription().trim() );
    }
}


/**
 * Maps an instrument group and aperture name to a configuration path, returning "" when nothing
 * matches. For example, group "ACS" with a name starting "ACS-HRC" gives "HST/ACS/hrc".
 */
public static String getInstrumentConfiguration ( String name, String group )
{
    if ( group.equals( "STIS" ) )
    {
        if ( name.equals( "STIS CCD" ) )
        {
            return "HST/STIS/ccd";
        }

        // Every STIS name ending in "MAMA", other than the exact "STIS CCD", maps to the same
        // nuvMama path.
        if ( name.endsWith( "MAMA" ) )
        {
            return "HST/STIS/nuvMama";
        }

        return "HST/STIS";
    }

    if ( group.equals( "ACS" ) )
    {
        if ( name.startsWith( "ACS-HRC" ) )
        {
            return "HST/ACS/hrc";
        }

        if ( name.startsWith( "ACS-SBC" ) )
        {
            return "HST/ACS/sbc";
        }

        // Any ACS name that is neither HRC nor SBC falls back to wfc1.
        return "HST/ACS/wfc1";
    }

    if ( group.equals( "WFPC2" ) )
    {
        // A WFPC2 name is matched by its chip prefix or the exact parenthesised form; a WFPC2 name
        // matching none of the four chips falls through to "".
        if ( name.startsWith( "PC1" ) || name.equals( "WFPC2 (PC)" ) )
        {
            return "HST/WFPC2/1";
        }
        if ( name.startsWith( "WF2" ) || name.equals( "WFPC2 (WF2)" ) )
        {
            return "HST/WFPC2/2";
        }
        if ( name.startsWith( "WF3" ) || name.equals( "WFPC2 (WF3)" ) )
        {
            return "HST/WFPC2/3";
        }
        if ( name.startsWith( "WF4" ) || name.equals( "WFPC2 (WF4)" ) )
        {
            return "HST/WFPC2/4";
        }
    }

    return "";
}

}
