package edu.belsavel.cobra;

/**
 * Object request broker: serves local objects by name and carries requests to them, in process or
 * to the peer broker over a local socket.
 */
public interface ORB
{
    /** Serves iServant under the name iObjectId. */
    void initServer(Object iServant, String iObjectId);

    /** The port this broker listens on (0 if it only connects). */
    int getLocalPort();

    /** True while a peer broker is connected. */
    boolean isConnected();

    /** Remote objects of type iRemoteTypeName arrive as instances of iStubClass. */
    void registerType(String iRemoteTypeName, Class<? extends Stub> iStubClass);

    /**
     * Calls operation iOperation on the object named iObjectId: on the peer when one is connected,
     * else on the local servant.
     */
    Object invoke(String iObjectId, String iOperation, Object[] iArgs, String[] iTypeTags);
}
