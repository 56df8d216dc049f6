package gov.nasa.gsfc.util.resources;

/**
 * An object that can be set up from resource values. {@link Resources#getDataValueAsResourceable()}
 * creates one by its "Class" value and, if it is auto-initializing, passes it the resources.
 */
public interface Resourceable
{
    void initFromResources(DataContainer iData);

    /** True if the object is to be initialized from the resources right after it is created. */
    boolean isAutoInitialize();
}
