/*
 * A filter tuned to one central wavelength in angstroms, built on a basis Filter that is kept by
 * reference. The name gets the rounded wavelength appended, and equality checks the basis by
 * identity plus the exact wavelength. The wavelength can be changed by handleWavelengthChange, or
 * by initializeFromMap through the "obswave" key; both work in whole angstroms.
 */
package edu.belsavel.hst;

import gov.nasa.gsfc.sea.science.Filter;

import java.util.Map;

import jsky.science.Wavelength;

/**
 * <P>A filter tuned to a central wavelength, based on another filter.</P>
 **/
public class RampFilter extends Filter 
{ 
	
//  __ Static Data Members _____________________________________________________

	public static final char lambdaChar = (char)0x3bb;
	public static final String OBSWAVE = "obswave";

//  __ Data Members ____________________________________________________________

    private Wavelength centralWavelength;

	private Filter basis;

//  __ Constructor(s) __________________________________________________________

    public RampFilter(Filter f, Wavelength tunedWL)
	{
        super(f);
		// The basis is kept so that clone can rebuild from it and equals can compare against the
		// same filter object.
		basis = f;
        centralWavelength = tunedWL;
    }

    public RampFilter(Filter f, String wavelength)
	{
        super(f);
		double value = 0;
		try
		{
			value = Double.parseDouble(wavelength);
		}
		catch (NumberFormatException e)
		{
			// an unparsable wavelength is rejected rather than tuned to 0
			throw e;
		}
		basis = f;
        centralWavelength = new Wavelength(value, Wavelength.ANGSTROM);
    }

    public Object clone()
    {
        // Rebuilds the filter from the basis and the current tuned wavelength.
        return new RampFilter(basis, (Wavelength)centralWavelength.clone());
    }

	/**
	 * <p>Equal to the basis filter itself, or to a ramp filter with the same
	 * basis tuned to the same wavelength.</p> 
	 */
	public boolean equals(Object someObject)
	{	
		if (this == someObject)
		{
			return true;
		}
		else if (someObject == null)
		{
			return false;
		}
		else if (someObject.getClass() == Filter.class)
		{
			// A plain Filter matches only if it is the very basis object (identity, not
			// Filter.equals); other Filter subclasses fall through to false.
			if (someObject == basis) return true;
			return false;
		}
		else if (someObject instanceof RampFilter)
		{
			RampFilter that = (RampFilter)someObject;
			if (this.basis != that.basis) return false;
			// Wavelengths are compared exactly as doubles in angstroms, so 5000.0 and 5000.0001
			// are not equal.
			return (this.centralWavelength.getValue(Wavelength.ANGSTROM) == 
					that.centralWavelength.getValue(Wavelength.ANGSTROM));
		}
		return false;
	}


    public Wavelength getTunedWavelength()
    {
        return centralWavelength;
    }

	 /**
	  *	 The "value" is the new tuned wavelength.
	  */
	 public void setTunedWavelength(Wavelength value)
	 {
		 centralWavelength = value;
	 }


	public String getName()
    {
		// The wavelength is rounded, so a basis named X tuned to 6563.6 gives "X#6564".
		long wavelengthValue = java.lang.Math.round(centralWavelength.getValue(Wavelength.ANGSTROM));
        return super.getName() + "#" + wavelengthValue;
    }

    public String getOcmSpecElementName ()
    {
        return super.getName();
    }


    public void addOCMDetails (Map<String, Object> properties)
	{
		// The wavelength is truncated, not rounded: 6563.6 is stored as "6563", unlike getName.
		String stringValue = String.valueOf((int)centralWavelength.getValue(Wavelength.ANGSTROM));
		properties.put("Wavelength", stringValue);
	}

	public boolean handleWavelengthChange(int newValue)
	{
		// The truncated old value is compared, so a filter tuned to 5000.9 given 5000 returns
		// false and is left untuned.
		int oldValue = (int)centralWavelength.getValue(Wavelength.ANGSTROM);
		if (oldValue == newValue) return false;
		setTunedWavelength(new Wavelength(newValue, Wavelength.ANGSTROM));
		return true;
	}

	public void initializeFromMap(Map map)
	{
		if (map.containsKey(OBSWAVE))
		{
			String valueString = (String)map.get(OBSWAVE);
			// For example, "4861.8" becomes 4861. Non-numeric text throws NumberFormatException,
			// and a missing key leaves the wavelength as it is.
			int value = (int) Double.parseDouble(valueString);
			handleWavelengthChange(value);
		}
	}


	public String getLongName()
	{
		return super.getLongName() + lambdaChar + " = " + centralWavelength.toString();
	}

	public String getHtmlName()
	{
		return super.getLongName() + " &lambda; = " + centralWavelength.toString();
	}



}
