package edu.belsavel.bot.brightobjects;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A response table chosen among several tables that differ only in the value of one tunable
 * reference parameter.
 *
 */
public abstract class TunableResponseTable implements ResponseTableInterface
        {
    private ResponseAttributes fAttributes = null;

    private ReferenceParameters fReferenceParameters = null;

    private final Map fTables = new HashMap();

    private String fTunableParameterName = null;

    /**
     *
     * @param iTableChoices
     *            the possible tables with which a lookup request can be satisfied. All of the tables
     *            must have the same reference parameters and values except for the tunable
     *            parameter value and all must have the same attributes and values.
     * @param iTunableParameterName
     *            reference parameter name that can take on different values.
     * @throws Exception
     */
    public TunableResponseTable(SimpleResponseTable[] iTableChoices, String iTunableParameterName)
            throws Exception
            {
        // An empty array is rejected. The first table is the template for the shared attributes
        // and reference parameters.
        if (iTableChoices.length < 1) {
            throw new Exception("There must be at least one table for a TunableResponseTable.");
        }
        fTunableParameterName = iTunableParameterName;
        List lReferenceParameters = new Vector();
        ReferenceParameter[] lFirstTableReferenceParameters = iTableChoices[0].getReferenceParameters()
                .getAllParameters();
        // Reference parameters
        for (int i = 0; i < lFirstTableReferenceParameters.length; i++) {
            ReferenceParameter lReferenceParameter = lFirstTableReferenceParameters[i];
            // Omit the tunable parameter.
            if (!lReferenceParameter.getName().equals(iTunableParameterName)) {
                lReferenceParameters.add(lReferenceParameter);
            }
        }
        // Both the tunable parameter and FieldBackgroundLevel are dropped, so FieldBackgroundLevel
        // may differ between tables and getReferenceParameters never reports it.
        fReferenceParameters = removeParameter(iTableChoices[0].getReferenceParameters(), iTunableParameterName);
        // Remove the field background level parameter.
        fReferenceParameters = removeParameter(fReferenceParameters, "FieldBackgroundLevel");
        // Table attributes
        fAttributes = iTableChoices[0].getAttributes();
        // For each table, validate tunable parameter and reference parameters.
        for (int i = 0; i < iTableChoices.length; i++) {
            ReferenceParameters lTableReferenceParameters = iTableChoices[i].getReferenceParameters();
            // This is checked on the table's full reference parameters, before anything is
            // removed.
            if (!lTableReferenceParameters.containsParameter(fTunableParameterName)) {
                throw new Exception("All table choices must contain the tunable reference parameter.");
            }
            // The same two removals as for the template are applied, so the comparison below is
            // like for like.
            lTableReferenceParameters = removeParameter(lTableReferenceParameters, iTunableParameterName);
            // Make sure the field level parameter has been removed.
            lTableReferenceParameters = removeParameter(lTableReferenceParameters, "FieldBackgroundLevel");
            // The current list of reference parameters should be equal to the
            // first table's reference parameters.
            if (!lTableReferenceParameters.equals(fReferenceParameters)) {
                throw new Exception("All tables must have the same set of reference parameters and values.");
            }

            // The set of table's attributes must be the same.
            if (!iTableChoices[i].getAttributes().equals(fAttributes)) {
                throw new Exception("All tables must have the same set of attributes and values.");
            }

            // The value is read from the unmodified parameters and becomes the table's key.
            String lReferenceParameterValue = iTableChoices[i].getReferenceParameters().getParameterValue(
                    iTunableParameterName);
            // There must be one table per tunable parameter value.
            if (fTables.containsKey(lReferenceParameterValue)) {
                // For example, tables whose tunable values are 1, 2 and 1 are rejected when the
                // third is reached.
                throw new Exception("All tables must have distinct values for the tunable parameters.");
            }

            // Tables are keyed by the raw string value, so "1" and "1.0" count as distinct.
            this.fTables.put(lReferenceParameterValue, iTableChoices[i]);
        }

            }

    /**
     *
     * @return the name of the tunable parameter.
     */
    public final String getTunableParameterName()
    {
        return fTunableParameterName;
    }

    /**
     *
     * @return this table's attributes
     */
    public final ResponseAttributes getAttributes()
    {
        return fAttributes;
    }

    /**
     * The tunable parameter values are removed from the returned parameters.
     *
     * @return this table's reference parameters
     */
    public final ReferenceParameters getReferenceParameters()
    {
        return this.fReferenceParameters;
    }

    /**
     *
     * @param iSpectralType
     *            object's spectral type
     * @param iSearchParameters
     *            the search parameters used to derive a response.
     * @return the response based on the primary object's spectral type and the corresponding reference
     *         parameters.
     */
    public abstract double getResponse(String iSpectralType, Object iSearchParameters);

    /**
     *
     * @param iReferenceParameters
     *            the original set of reference parameters
     * @param iParameterToRemove
     * @return the iReferenceParameters set without the iParameterToRemove parameter.
     */
    public static final ReferenceParameters removeParameter( ReferenceParameters iReferenceParameters,
            String iParameterToRemove)
    {
        // Copy the old set of reference parameters but leave out the named
        // parameter.
        List lReferenceParameters = new Vector();
        // Names are compared exactly and case-sensitively. Every entry with that name is dropped,
        // and an absent name yields an equivalent copy.
        ReferenceParameter[] lInputParameters = iReferenceParameters.getAllParameters();
        // For each original reference parameter.
        for (int i = 0; i < lInputParameters.length; i++) {
            ReferenceParameter lReferenceParameter = lInputParameters[i];
            // Omit the named parameter.
            if (!lReferenceParameter.getName().equals(iParameterToRemove)) {
                lReferenceParameters.add(lReferenceParameter);
            }
        }

        // A new object is returned, and iReferenceParameters itself is not modified.
        return new ReferenceParameters((ReferenceParameter[]) lReferenceParameters.toArray(new ReferenceParameter[0]));

    }


    /**
     *
     * @return responseType attribute as String
     */
    public final String getResponseType()
    {
        return fAttributes.getResponseType();
    }

}
