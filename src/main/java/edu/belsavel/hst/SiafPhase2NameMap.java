package edu.belsavel.hst;

import gov.nasa.gsfc.util.Utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Loads a comma-separated SIAF to Phase 2 name map and indexes its elements four ways: by SIAF
 * name (first occurrence wins), by Phase 2 aperture (first wins), by aperture keeping the last
 * occurrence, and by exposure key to SIAF name (first wins).
 */
public class SiafPhase2NameMap {

    // Default SIAF_PHASE2 name mapping file (/datafiles/siaf/siaf_map.csv) 
    private static final String f_sDefaultMapFile= "/datafiles/siaf/siaf_map.csv";

    // Phase2 and SIAF "Name Hash Maps". Phase 2 and SIAF Names used are depends 
    // on the Hash Map that is used to store element(s). Elements are 
    // SiafPhase2NameMapElement objects, which contain all the mapping information
    // for that particular map element.
    
    private HashMap<String, SiafPhase2NameMapElement> f_Phase2NameHashMap  = new HashMap<String,SiafPhase2NameMapElement>();
    
    /**
     * Unlike f_Phase2NameHashMap, later lines overwrite earlier ones here, so each aperture maps
     * to the last element listed for it.
     */
    private HashMap<String, SiafPhase2NameMapElement> fLastApertureMap  = new HashMap<String,SiafPhase2NameMapElement>();
    
    /**
     * Values are SIAF names, which are empty strings when the matching line had a blank SIAF
     * field.
     */
    private HashMap<String, String> f_ExposureHashMap  = new HashMap<String, String>();
    
    private final HashMap<String, SiafPhase2NameMapElement> f_SiafNameHashMap  = new HashMap<String,SiafPhase2NameMapElement>();

    public static final String COMMENT_INDICATOR         = "#";
    
    public static final String COLUMN_DELIMITER          = ",";
    
    public static final String FIELD_WILDCARD            = "*";
    
    public static final char EXPOSURE_KEY_SEPARATOR = ':';
    
    public static final String OPTIONAL_PARM_CAMERA_FOCUS = "CAMERA-FOCUS";
    
    // PUBLIC CONSTRUCTORS //**********************************************
    
    /** Creates a new instance of SiafPhase2NameMap using the default map file. */
    public SiafPhase2NameMap() throws Exception, FileNotFoundException, IOException                                 
    { 
        this( f_sDefaultMapFile);
    }
    
    public SiafPhase2NameMap( String inputFile) throws Exception                                                                  
    {
        this( new BufferedReader( new InputStreamReader( Utilities.findFile( inputFile, 3) ) ) ); 
    }
    
    public SiafPhase2NameMap( File i_File) throws Exception, FileNotFoundException, IOException                                                                 
    {
        this (new BufferedReader( new FileReader( i_File) ) );
    }
    
    public SiafPhase2NameMap( BufferedReader inputReader) throws Exception                                                                  
    {
        // The reader is closed in every case, including when a line fails to parse. One bad line
        // aborts the whole load.
        try {
            readNameMapFile( inputReader);
        } catch( Exception ex) {
            throw ex;
        } finally {
            closeNameMapFile( inputReader);
        }
    }
        
    // PUBLIC METHODS //**********************************************
    
    public synchronized SiafPhase2NameMapElement getMapElementFromPhase2Name( String i_sPhase2Name) 
        {
        return f_Phase2NameHashMap.get( i_sPhase2Name);
    }
    
    public synchronized SiafPhase2NameMapElement getMapElementFromSiafName( String i_sSiafName) 
        {
        return f_SiafNameHashMap.get( i_sSiafName);
    }

    /**
     * The iterator walks the live key set. setPhase2NamesToSiafNames replaces the map, so an
     * iterator taken before that call keeps walking the old map.
     */
    public synchronized Iterator getPhase2Names() 
    {
        return f_Phase2NameHashMap.keySet().iterator();
    }
    
    public synchronized Iterator getSiafNames() 
    {
        return f_SiafNameHashMap.keySet().iterator();
    }
    
    // PRIVATE METHODS //**********************************************

    private static final boolean isComment( String i_Line)
    {
        boolean l_bComment= false;
        
        if (i_Line != null)
        {
             String l_trimmedLine= i_Line.trim();
             // Whitespace-only lines count as comments. Null does not, which lets readLine stop at
             // end of input.
             l_bComment= l_trimmedLine.length() == 0 || l_trimmedLine.startsWith( COMMENT_INDICATOR );
        }
        return( l_bComment);
    }
    
    // Closes the indicated name map file to read.

    private static final void closeNameMapFile( BufferedReader i_MapFileReader) throws IOException
    {
        i_MapFileReader.close();
    }

    // Closes the indicated name map file to write.

    private static final void closeNameMapFile( PrintWriter i_MapFileWriter)
    {
        i_MapFileWriter.close();
    }
 
    // Opens the name map file. Returns a BufferedReader.

    private static final BufferedReader openNameMapFileToRead( File i_File) throws FileNotFoundException 
    {
        return ( new BufferedReader( new FileReader( i_File)));
    }
    
    // Opens the name map file. Returns a PrintWriter.

    private static final PrintWriter openNameMapFileToWrite(  File i_File) throws IOException
    {
		return ( new PrintWriter( new FileOutputStream( i_File)));
    }

    // Reads the next line from the setup/data file...ignoring comments and blank lines.
    
    private static final String readLine( BufferedReader i_MapFileReader) throws IOException
    {
        String l_line= null;

        // Skips comment and blank lines, and returns null only at end of input.
        do 
        {
            l_line= i_MapFileReader.readLine();
        } while ( l_line != null && isComment( l_line) );        
        
        return( l_line);
    }


    // Reads through the input data file lines,
    // constructs SiafPhase2NameMapElements and inserts them into the
    // appropriate maps.

    private void readNameMapFile( BufferedReader i_MapFileReader) throws Exception, IOException
    {
        String sLine;
        SiafPhase2NameMapElement mapElement = null;
        
        do {
            sLine= readLine( i_MapFileReader);
                
            if (sLine != null) {
                // The element constructor throws on a line with fewer than four fields, which ends
                // the load.
                mapElement= new SiafPhase2NameMapElement( sLine);
       
                // If SIAF Name is defined and not already in hash map,
                // put into SIAF hash map. For duplicate entries, keep only the first one.
                
                if (mapElement.getSiafName().length() > 0 && ! f_SiafNameHashMap.containsKey( mapElement.getSiafName())) {
                    f_SiafNameHashMap.put( mapElement.getSiafName(), mapElement);
                }

                // Map elements with blank Phase 2 names are not added to Phase 2 Name Map.

                if (mapElement.getPhase2Aperture().length() > 0)
                {
                    // keep most recent mapElement for each aperture
                    fLastApertureMap.put( mapElement.getPhase2Aperture(), mapElement);
                    
                    // If not already in hash map, put into Phase 2 name hash map. 
                    // For duplicate entries, keep only the first one.
                    if (! f_Phase2NameHashMap.containsKey( mapElement.getPhase2Aperture())) {
                        f_Phase2NameHashMap.put( mapElement.getPhase2Aperture(), mapElement);
                    }
                    
                    // If not already in hash map, add to exposure key hash map.
                    //
                    // Build an exposure key as a string with the following syntax:
                    //
                    //   {Phase 2 Config}:{Phase 2 Aperture}:{Phase 2 Spectral Element})
                    String sExposureKey = getExposureKey(mapElement.getPhase2Config(), 
                                                       mapElement.getPhase2Aperture(), 
                                                       mapElement.getPhase2SpectralElement());
                    
                    // The first element for a given config, aperture and spectral element triple
                    // wins. Later lines with the same triple are ignored.
                    if (! f_ExposureHashMap.containsKey(sExposureKey)) {
                          f_ExposureHashMap.put(sExposureKey, mapElement.getSiafName());
                    } 
                }
            }
        } while (sLine != null);
    }
    
    // Returns an exposure key for a Phase2 combination in the following form:
    // 
    //   {Phase 2 Config}:{Phase 2 Aperture}:{Phase 2 Spectral Element})
    //
    public String getExposureKey(String sConfigIn, String sApertureIn, String sSpectralElement)
    {
        // Each part is trimmed, so " CFG ", "AP" and "" give "CFG:AP:". An empty spectral element
        // still leaves the trailing separator.
        String sKey = sConfigIn.trim()+
                      EXPOSURE_KEY_SEPARATOR+ 
                      sApertureIn.trim()+
                      EXPOSURE_KEY_SEPARATOR+ 
                      sSpectralElement.trim();

        return sKey;
    }
                  
    /**
     * Gets the Siaf name associated with the indicated exposure key (see above) 
     * Note that it is possible that the same Siaf name can be
     * returned for different exposure keys, depending on the configuration of
     * the map file.
     */
    public String getSiafNameFromExposureKey(String sExposureKeyIn)
    {
        // Returns null when the key is absent. An empty string is possible when the matching line
        // had no SIAF name.
        String sSiafName = null;
        
        if (f_ExposureHashMap.containsKey(sExposureKeyIn))
        {
            Object oSiafName= f_ExposureHashMap.get( sExposureKeyIn);
            
            if( oSiafName instanceof String) {
                sSiafName= (String)oSiafName;
            }
        }
        
        return sSiafName;
    }
    
    /**
     * Sets each element in the SIAF map so its Phase 2 aperture equals its SIAF name, then
     * rebuilds the Phase 2 map from those elements keyed by SIAF name. Elements without a SIAF
     * name are not in the rebuilt map. The exposure and last-aperture maps are not rebuilt and
     * keep their old aperture keys.
     */
    public synchronized void setPhase2NamesToSiafNames()
    {
        Iterator<SiafPhase2NameMapElement> l_mapElements= f_SiafNameHashMap.values().iterator();
        
        f_Phase2NameHashMap= new HashMap<String, SiafPhase2NameMapElement>();
                
        while( l_mapElements.hasNext() ) {
            SiafPhase2NameMapElement mapElement = l_mapElements.next();
            mapElement.setPhase2Aperture( mapElement.getSiafName());
            
            f_Phase2NameHashMap.put( mapElement.getPhase2Aperture(), mapElement);
        }    
    }
    
    
    public synchronized void writeNameMapFile( File i_File) throws IOException
    {
        PrintWriter l_Writer= openNameMapFileToWrite( i_File);
            
        writeNameMap( l_Writer);

        closeNameMapFile( l_Writer);
    }
    
    public synchronized void writeNameMapFile( File i_File, String[] i_sHeader) throws IOException
    {
        PrintWriter l_Writer= openNameMapFileToWrite( i_File);
            
        // Header lines get a "# " prefix so isComment skips them when the file is read back.
        if (i_sHeader != null) {
            for( int i= 0; i < i_sHeader.length; i++) {
                l_Writer.println( "# " + i_sHeader[ i]);    
            }
        }
        
        writeNameMap( l_Writer);

        closeNameMapFile( l_Writer);
    }
    
    /**
     * Writes only elements held in the SIAF map, so lines with a blank or repeated SIAF name are
     * not written. The order follows HashMap iteration and is unspecified.
     */
    private void writeNameMap( PrintWriter i_PrintWriter)
    {
        SiafPhase2NameMapElement mapElement;
                   
        // The timestamp line starts with "#", so a reread treats it as a comment.
        i_PrintWriter.println( "# This Siaf-Phase 2 Name Map automatically generated on " + (new Date()));
        i_PrintWriter.println( "# by SiafPhase2NameMap.writeNameMap");
        
        Iterator l_mapElements= f_SiafNameHashMap.values().iterator();
        
        while( l_mapElements.hasNext() ) {
            mapElement= (SiafPhase2NameMapElement)l_mapElements.next();
            i_PrintWriter.println( mapElement.toString());
        }        
    }    



    /**
     * Loads the default map file and prints each aperture with the SIAF name of its last-listed
     * element to standard error.
     */
    public static void main(String[] args) {
        try {
             
          SiafPhase2NameMap lMap = new SiafPhase2NameMap();
          System.err.println("\n\nlMap = "+lMap);
          
          lMap.printLastApertureMap();

        } catch (Exception e) {
            e.printStackTrace();
        } 
    }
    
    
    public void printLastApertureMap() {
        Vector<String> lApVector = getSortedApertureNames();
        
        Iterator<String> lIt = lApVector.iterator();
        while (lIt.hasNext()) {
            String lApName = lIt.next();
            String lSiafName = getLastSiafNameForAperture(lApName);
            System.err.println(lApName + "\t\t" + lSiafName);
        }
        
    }
    
    
    /**
     * Uses the last element listed for the aperture, not the first one held in the Phase 2 map.
     */
    public String getLastSiafNameForAperture(String lApName) {
        SiafPhase2NameMapElement lElement = fLastApertureMap.get(lApName);
        return lElement.getSiafName();
    }
    
    
    /**
     * Returns a new sorted copy of the aperture names, so changing it does not affect the map.
     */
    public Vector<String> getSortedApertureNames() {
        Set<String> lApertures = fLastApertureMap.keySet();
        Vector<String> lApVector = new Vector(lApertures);
        Collections.sort(lApVector);
        return lApVector;
    }
}
