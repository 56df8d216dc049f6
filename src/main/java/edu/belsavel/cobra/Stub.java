package edu.belsavel.cobra;

/**
 * Client proxy of an object served by a broker; subclasses forward each call by operation name.
 */
public abstract class Stub
{
    private final ORB fOrb;
    private final String fObjectId;
    private String fRemoteType = null;

    public Stub(ORB iOrb, String iObjectId)
    {
        fOrb = iOrb;
        fObjectId = iObjectId;
    }

    /** Names the remote type this stub stands for. */
    protected void setClass(String iRemoteTypeName)
    {
        fRemoteType = iRemoteTypeName;
    }

    protected Object sendRequest(String iOperation)
    {
        return sendRequest(iOperation, new Object[0], new String[0]);
    }

    protected Object sendRequest(String iOperation, Object[] iArgs, String[] iTypeTags)
    {
        return fOrb.invoke(fObjectId, iOperation, iArgs, iTypeTags);
    }

    @Override
    public String toString()
    {
        return (fRemoteType != null ? fRemoteType : getClass().getSimpleName()) + "[" + fObjectId + "]";
    }
}
