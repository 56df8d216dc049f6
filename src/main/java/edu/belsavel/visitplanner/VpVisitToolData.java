package edu.belsavel.visitplanner;

import edu.belsavel.utilities.jdombinding.JdomBinding;

import gov.nasa.gsfc.util.MessageLogger;

import org.jdom2.Element;

/**
 * This class manages visit data which is specific to the VisitPlanner
 */

public class VpVisitToolData implements JdomBinding
{

    // Class Variables
    
    public static final String XMLNAME = "VpVisitToolData";
    
    /**
     * Child element name used both when writing and when reading; renaming it makes previously
     * saved flags read back as false.
     */
    protected static final String UPTODATE = "isUpToDate";
    
    //Instance Variables

    /**
     * This property lets the VisitPlanner know that the user has run schedulability
     * during the current session- i.e., that your data is up to date.
     */
	protected boolean isUpToDate;

	
	// Constructors
	
	{
		isUpToDate = false;
	}
	
    public VpVisitToolData()
    {
        super();
    }

	public VpVisitToolData(boolean iIsUpToDate)
	{
		isUpToDate = iIsUpToDate;
	}

    public VpVisitToolData(Element iElement)
    	{
    	initializeFromDom(iElement);
    	}

    
     // Public Methods
	
	/**
	 * Sets the isUpToDate flag-- user knows schedulability is up to date
	 * @param iIsUpToDate flag
	 */
	
	public void setUpToDate(boolean iIsUpToDate) {isUpToDate = iIsUpToDate;}
	
	/**
	 * Gets the isUpToDate flag-- user knows schedulability is up to date
	 * @return isUpToDate flag
	 */
	
	public boolean isUpToDate() {return isUpToDate;}
	


    // JDOM Binding Implementation    

    public void initializeFromDom(Element iElement)
        {
		// getChildText gives null when the child is missing, which leaves the flag at its default
		// of false.
		String lValue = iElement.getChildText(UPTODATE);
		if (lValue != null)
			{
			try
				{
				// Boolean.parseBoolean never throws: "true" in any letter case gives true, and any
				// other text gives false.
				setUpToDate(Boolean.parseBoolean(lValue));
				}
			catch (NumberFormatException e)
				{
				MessageLogger.getInstance().writeError(this, "Invalid isUpToDate property in VpVisitToolData.initializeFromDom()");
				}
			}

	    }
    
    public Element getDomElement()
        {
        Element lElement = new Element(XMLNAME);
        initializeDomElement(lElement);
        return lElement;
        }
    
    protected void initializeDomElement(Element iElement)
        {
        // UPTODATE
		Element lNewElement = new Element(UPTODATE);
		// Writes "true" or "false", which initializeFromDom reads back unchanged.
		lNewElement.setText(String.valueOf(isUpToDate()));
		iElement.addContent(lNewElement);
        }
    
}
