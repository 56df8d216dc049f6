package edu.belsavel.bot.bottt;

import org.jdom2.Element;

/**
 * A class that represents ETC query arguments.
 * Values can be set and cleared; a {@link PermanentEtcQueryArgument} keeps the value it was created with.
 */
public class EtcQueryArgument {
    // A no-value value!
    private static final String NOT_ETC_VALUE = "There is no value for this Property";

    // Instance variables of the object
    private final String fPropName;
    protected String fValue=NOT_ETC_VALUE; // subclasses set this directly
    private String fAttributeName = null;
    /**
     * Built with NOT_ETC_VALUE, so isSet() is false and getValue() throws. setValue and clearValue
     * also throw, so it stays that way.
     */
    public static final PermanentEtcQueryArgument NOT_ETC_PROPERTY = new PermanentEtcQueryArgument("NOT_ETC_QUERY", NOT_ETC_VALUE);
    
    /** A permanent value for properties that are not ETC property enums */
    public static class PermanentEtcQueryArgument extends EtcQueryArgument {
    	/**
    	 * Sets fValue directly because this class's setValue throws.
    	 */
    	public PermanentEtcQueryArgument(String iPropertyName, String iPermanentValue){ super(iPropertyName); fValue = iPermanentValue; }
    	public void setValue(String iValue) { throw new IllegalStateException("Can't set the finalized property "+getName()+" to be "+iValue+"."); };
    	public void clearValue() { throw new IllegalStateException("Can't clear the finalized property "+getName()+"."); };
    };
    
    
    /**
     * Construct a query component with the name of the query argument
     *
     * @param iPropertyName The string name of the property (usually in upper case)
     */
    public EtcQueryArgument(String iPropertyName) { fPropName = iPropertyName; };
    
    /**
     * Construct a query component (a field) by copying it from an existing query argument
     * @param iArg The QueryArgument that we want to copy to construct this one.
     */
    public EtcQueryArgument(EtcQueryArgument iArg) {  this(iArg.fPropName); fValue = iArg.fValue; };
    
    /**
     * What's the name of this etc query value?
     * @return The name of this etc query value.
     */
    public String getName() { return fPropName; }
     
    /**
     * This method sets the value of an {@link EtcQueryArgument} to a given value. A null or "nil" value
     * clears it. A {@link PermanentEtcQueryArgument} throws an {@link IllegalStateException} instead.
     *
     * @param iValue     the value for <code>this</code> {@link EtcQueryArgument}
     */
    public void setValue(String iValue){ if (iValue != null && !"nil".equals(iValue)) fValue = iValue;  else clearValue(); };
    
    /**
     * Resets this argument to having no value.
     */
    public void clearValue(){ fValue = NOT_ETC_VALUE; }
    
    /**
     * What's the value of this etc query argument?
     * @return The value of this etc query argument.
     */
    public String getValue(){
    	if (!isSet()) throw new IllegalStateException("\""+fPropName+"\" has not been set, or is invalid");
        return fValue;
    }
    
    /**
     * What's the query component as represented in a string query (like used in a Webetc "query config" part).<br>
     * If this value is set, returns: <emph><code>&lt;fPropertyName&gt;=&lt;value&gt;</code></emph>. <br>
     * If it has no value set, it throws an illegal state exception.
     *
     * @return  A query string of this {@link EtcQueryArgument}'s current state
     * @see     #isSet()
     */
    public String getQueryString() {
        // Throws IllegalStateException through getValue() when unset.
        return getName()+"="+getValue();
    }
    
    /**
     * @param iAttribName the element name used by {@link #asElement()}
     */
    public void setElementAttributeName(String iAttribName) { fAttributeName = iAttribName; }
    
    /**
     * 
     * @return a {@link Element} named {@link #fAttributeName} that holds this value in its "value" attribute. 
     */
    public Element asElement(){
        // setElementAttributeName must be called first.
        if (fAttributeName == null) throw new UnsupportedOperationException("You must call setElementAttributeName before calling asElement.");
    	Element lMe = new Element(fAttributeName); lMe.setAttribute("value",getElementValue()); return lMe;
    }
    
    /**
     * @return the value written into the element by {@link #asElement()}
     */
    protected String getElementValue() { return getValue(); };
    
    /**
     * @return if there was a value set for this property.
     */
    public boolean isSet() { return fValue != NOT_ETC_VALUE; }
    
    /**
     * Does not throw when unset and shows the placeholder text instead.
     */
    public String toString(){ return fPropName+"="+fValue; }
}
