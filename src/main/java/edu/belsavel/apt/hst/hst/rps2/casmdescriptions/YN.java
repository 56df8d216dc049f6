/*
 * Represents the CASM yes/no flag as two shared instances, Y and N, each holding its tag text,
 * which toString returns. The constructor is private, so no other instances exist and values can
 * be compared by identity.
 */
package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

/**
 *  This class represents a CASM yes or no value.
 */
public class YN
    {
    
    // Constants
    public static final String Y_TAG = "Y".intern();
    public static final YN Y = new YN(Y_TAG);
    public static final String N_TAG = "N".intern();
    public static final YN N = new YN(N_TAG);
    
    
    // Instance variables
    private String fTag = null;
    
    
    // Constructors
    private YN(String iTag)
        {
        fTag = iTag;
        }
    
    /**
     * Lookup ignores case, so "y" gives Y and "n" gives N. Null or any other text throws.
     */
    public static final YN getYN(String iTag)
        throws CasmDescriptionException
        {
        YN lExportYN = null;
        
        if (Y_TAG.equalsIgnoreCase(iTag))
            {
            lExportYN = Y;
            }
        else if (N_TAG.equalsIgnoreCase(iTag))
            {
            lExportYN = N;
            }
        else
            {
            throw new CasmDescriptionException(iTag + " is not a recognized YN tag!");
            }
        
        return lExportYN;
        }
    
    
    // Object Methods
    
    /**
     *  @inheritDoc
     */
    @Override
    public String toString()
        {
        return fTag;
        }
        
    }
