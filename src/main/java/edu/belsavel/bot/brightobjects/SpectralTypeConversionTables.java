package edu.belsavel.bot.brightobjects;

import java.util.HashMap;
import java.util.Map;

import org.jdom2.Element;

public class SpectralTypeConversionTables
        {
    private final Map fTables = new HashMap();

    /**
     *
     * @param iElement
     * @throws Exception
     */
    public SpectralTypeConversionTables(Element iElement) throws Exception
    {
        // The same element is parsed once per color column. Each SpectralType must therefore carry
        // both B-V and V-R attributes, or construction throws.
        SpectralTypeConversionTable lTable = new SpectralTypeConversionTable(
                SpectralTypeConversionTable.B_MINUS_V_ATTRIBUTE_NAME, iElement);
        fTables.put(SpectralTypeConversionTable.B_MINUS_V_ATTRIBUTE_NAME, lTable);

        lTable = new SpectralTypeConversionTable(SpectralTypeConversionTable.V_MINUS_R_ATTRIBUTE_NAME, iElement);
        fTables.put(SpectralTypeConversionTable.V_MINUS_R_ATTRIBUTE_NAME, lTable);

    }

    /**
     *
     * @param iName
     * @return the named table
     */
    private final SpectralTypeConversionTable getTable( String iName)
    {
        return (SpectralTypeConversionTable) fTables.get(iName);
    }

    /**
     *
     * @param iColorType
     *            SpectralTypeConversionTable.B_MINUS_V_ATTRIBUTE_NAME or
     *            SpectralTypeConversionTable.V_MINUS_R_ATTRIBUTE_NAME
     * @param iColor
     * @param iSearchMode
     * @return the spectral type matching iColor for the given search mode.
     * @throws NullPointerException
     *             thrown if there is no table for iColorType.
     */
    public final String lookupSpectralType( String iColorType, double iColor, int iSearchMode)
            throws NullPointerException
            {
        // Only "B-V" and "V-R" have tables. Any other iColorType gives NullPointerException here.
        return getTable(iColorType).getSpectralType(iColor, iSearchMode);
            }
    }
