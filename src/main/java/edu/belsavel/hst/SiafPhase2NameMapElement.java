package edu.belsavel.hst;

import java.util.StringTokenizer;

/**
 * One parsed line of the name map. The columns in order are SIAF name, visualize-primary-child
 * flag, VTT name, Phase 2 config, Phase 2 aperture, Phase 2 spectral element, default-FOV flag and
 * description. The first four are required, and missing later columns keep their defaults.
 */
public class SiafPhase2NameMapElement {
    // CLASS VARIABLES //**********************************************

    /** Input line from the configuration file, used to create this instance */
    private String f_sInputLine = null;
    private boolean f_bAdded = false;
    private String f_sInstrument = new String("");

    private String f_sSiafName = null;
    private boolean f_bVisualizePrimaryChild = true;

    /** Phase 2 VTT Name */
    private String f_sVTTName = null;
    
    /** Phase 2 config, aperture and spectral element names. */
    private String f_sPhase2Config = null;
    /** Stays "" when the line has no aperture column, like the spectral element and description. */
    private String f_sPhase2Aperture = new String("");
    private String f_sPhase2SpectralElement = new String("");
    private boolean f_bDefaultFOV= false;
    private String f_sDescription= new String( "");
    
    // CONSTANTS USED BY CLASS //**********************************************

    private static final int MIN_NUMBER_OF_COLUMNS= 4;
    private static final String PARSE_ERROR_MESSAGE= "Error parsing SIAF-Phase 2 Name Map Element.";
    
    // CONSTRUCTORS //**********************************************

    public SiafPhase2NameMapElement() throws Exception
    {
        throw new Exception( "Default Constructor Not Allowed.!");
    }

    public SiafPhase2NameMapElement( String i_sLine) throws Exception                             
    {        
        if (i_sLine == null) {
            throw new Exception( PARSE_ERROR_MESSAGE);
        }
        
        f_sInputLine= i_sLine;
        
        // Without the inserted spaces StringTokenizer would merge adjacent commas and shift later
        // fields left. For example "A,,B" becomes " A, , B", giving tokens " A", " " and " B", and
        // the middle field trims to "".
        String sLine= insertSpaces(i_sLine);
        StringTokenizer Tokenizer = new StringTokenizer(sLine, SiafPhase2NameMap.COLUMN_DELIMITER);
        // Fields are counted after padding, so "A,B,C" gives 3 and is rejected, while "A,B,C,"
        // gives 4 and is accepted with an empty config.
        int nCount = Tokenizer.countTokens();

		// check correctness of input strings
        if ( nCount < MIN_NUMBER_OF_COLUMNS ) {
            throw new Exception( "Error parsing SIAF-Phase 2 Name Map Element. Only " + nCount
                                               + " fields counted in line: (" + i_sLine + ")");
        }
        
        // Assumes that SIAF name is first defined field in the
        // input line.
        f_sSiafName = Tokenizer.nextToken().trim();
        
        // The second column is the visualize flag, not a name.
        setVisualizePrimaryChild(Tokenizer.nextToken().trim());
        
        // Assumes that VTT name is third defined field in the
        // input line.
        f_sVTTName = Tokenizer.nextToken().trim();  

        // The fields relating to Phase config, aperture, and spectral element
        // are optional.
        
        if (Tokenizer.hasMoreTokens()) 
        {
            f_sPhase2Config = Tokenizer.nextToken().trim();

        }
        
        if (Tokenizer.hasMoreTokens())
        {
            f_sPhase2Aperture = Tokenizer.nextToken().trim();
        }
        
        if (Tokenizer.hasMoreTokens())
        {
            f_sPhase2SpectralElement = Tokenizer.nextToken().trim();
        }  
        
        // The DEFAULT_FOV field is optional
        if (Tokenizer.hasMoreTokens())
        {
            setDefaultFOV( Tokenizer.nextToken().trim());
        }
        
        if (Tokenizer.hasMoreTokens())
        {
            // Any tokens after this one are never read, so a description is cut at its first
            // comma.
            f_sDescription= Tokenizer.nextToken().trim();
        }
    }
    
    /** Prefixes the line with a space and adds a space after every comma, so that empty fields still produce tokens. */
    public String insertSpaces(String sLineIn)
    {
        StringBuffer Buffer = new StringBuffer(" " );
        for (int i=0; i < sLineIn.length() ; i++)
        {
            char c = sLineIn.charAt(i);
            Buffer.append(sLineIn.charAt(i) );
            if (c ==  ',') 
            {
                Buffer.append(" " );
            }

        }//for
        return Buffer.toString();
    }
    // OTHER METHODS //********************************************

    public String getLine() {
        return f_sInputLine;
    }

    public String getSiafName() {
        return f_sSiafName;
    }
    
    private void setSiafName( String i_sName) {
        f_sSiafName= i_sName;
    }

    /** Gets the Phase 2 VTT name. */
    public String getVTTName() {
        return f_sVTTName;
    }
    
    private void setVTTName( String i_sName) {
        f_sVTTName= i_sName;
    }

    /** Gets the Phase 2 aperture name. */
    public String getPhase2Aperture() 
    {
        return f_sPhase2Aperture;
    }

    /** Sets the Phase 2 aperture name. */
    protected void setPhase2Aperture( String i_sAperture)
    {
        f_sPhase2Aperture= i_sAperture;
    }

    /** Gets the Phase 2 config name. */
    
    public String getPhase2Config() 
    {
        return f_sPhase2Config;
    }

    /** Sets the Phase 2 config name. */
    protected void setPhase2Config( String i_sConfig)
    {
        f_sPhase2Config= i_sConfig;
    }
    
    /** Gets the Phase 2 spectral element. */
    public String getPhase2SpectralElement() {
        return f_sPhase2SpectralElement;
    }

    /** Sets the Phase 2 spectral element. */
    protected void setPhase2SpectralElement( String i_sSpectralElement)
    {
        f_sPhase2SpectralElement= i_sSpectralElement;
    }
    
    /** Is this element the default FOV for its instrument. */
    public boolean getDefaultFOV() {
        return f_bDefaultFOV;
    }
    
    /** Set whether the FOV is the default for the instrument or not. */
    private void setDefaultFOV( String i_sDefaultFOV)  
    {
        // Boolean.valueOf yields true only for "true" in any case. "yes", "1" or blank give false.
        f_bDefaultFOV= Boolean.valueOf( i_sDefaultFOV).booleanValue();
    }
    
    private void setVisualizePrimaryChild( String iVisualizeString) {
        /* The default value is 'true', if the input is 'false' then set to false.
        Only explicit false values are treated as false. */
        if ((iVisualizeString != null) && (iVisualizeString.equalsIgnoreCase( "false"))) {
            f_bVisualizePrimaryChild = false;
        }
    }
    
    public boolean getVisualizePrimaryChild() {
        return f_bVisualizePrimaryChild;
    }    
    
    public String getDescription() {
        return f_sDescription;
    }

    /** Sets whether this element has been added. */
    void setAdded( boolean bAddedIn) 
    {
        f_bAdded = bAddedIn;
    }
    /** Gets whether this element has been added. */
    boolean getAdded() 
    {
        return f_bAdded;
    }
        
    /** Get the instrument name. */
    public String getInstrument() 
    {
        return f_sInstrument;  
    }

    /** Set the instrument name. */
    public void setInstrument( String sInstrumentIn) 
    {
        f_sInstrument = sInstrumentIn;  
    }


    /** Does this definition represent a composite aperture.
     * @return boolean true, if the Siaf name contains a "+" after its first character.
     */
    public boolean isComposite() 
    {
        return f_sSiafName.indexOf("+") > 0;
    }
    
    /** Creates a comma-delimited string that contains the Siaf name, visualize flag, VTT name, Phase 2 config,
    Phase 2 aperture, Phase 2 spectral element, default attribute and description. */
    @Override
    public String toString() 
    {
        // The instrument is not written.
        String sString= f_sSiafName           +
                        ","+
                        f_bVisualizePrimaryChild +
                        ","+
                        f_sVTTName            +     
                        ","+
                        f_sPhase2Config
                        +","+ 
                        f_sPhase2Aperture     +
                        ","+
                        f_sPhase2SpectralElement+
                        ","+
                        f_bDefaultFOV+
                        ","+
                        f_sDescription;
        return sString;   
    }
}
