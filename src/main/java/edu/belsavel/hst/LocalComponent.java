package edu.belsavel.hst;

/** A named component whose value is chosen from a set of legal values.
*/
public abstract class LocalComponent {

// Data members

    private String name;


// Constructor

    public LocalComponent(String initName)
    {
	name = initName;
    }

// Methods

    public String getName()
    {
	return name;
    }

    /**
     * Defaults to the name; subclasses may return a display label instead.
     */
    public String getLabel()
    {
	return name;
    }

    public abstract Object getValue();

    public abstract Object[] getLegalValues();

    public abstract void setValue(Object newValue);


}
