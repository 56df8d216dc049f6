/*
 * Carries calls between two brokers as numbered messages over one object stream. invoke sends a
 * request and blocks on a future in fPending. The peer's reader hands the request to a worker
 * thread, which resolves references, dispatches by reflection and exports the result. The reply's
 * call id then completes the waiting future. Objects that cannot travel by value are registered in
 * fServants under generated names and cross as Ref records, and resolve turns them back into local
 * objects, registered stubs or proxies whose RemoteHandler calls invoke again.
 */
package edu.belsavel.cobra;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Broker that dispatches requests by operation name and type tags onto served objects through
 * reflection. Without a peer, requests go to the local servants; with a peer (one local TCP
 * connection, either accepted or opened), requests go to the peer and the peer's requests are
 * served here, in both directions at once. Objects passed or returned across the connection are
 * exported under generated names and arrive as stubs (registered types) or generic proxies.
 */
public class OrbImpl implements ORB
{
    /**
     * Every message is an Object[] whose first element is one of these kinds: a request is
     * {REQUEST, call id, object id, operation, args, type tags}, and each of the other three is
     * {kind, call id, value or message}.
     */
    private static final int REQUEST = 0;
    private static final int REPLY = 1;
    private static final int REMOTE_FAILURE = 2;
    private static final int INTERRUPTED = 3;

    /** A reference to an object exported by the sending broker. */
    private record Ref(String id, String[] types) implements Serializable {}

    /** What messages hold: arrays, strings, numbers, booleans, lists and references; nothing else is read. */
    private static final ObjectInputFilter WIRE_TYPES = ObjectInputFilter.Config.createFilter(
            "java.lang.Object;java.lang.String;java.lang.Number;java.lang.Integer;java.lang.Long;java.lang.Double;"
            + "java.lang.Float;java.lang.Short;java.lang.Byte;java.lang.Boolean;java.util.ArrayList;"
            + Ref.class.getName() + ";!*");

    /**
     * Holds both the names given to initServer and the "obj-N" names that export makes; it is
     * concurrent because worker threads read it while callers add to it.
     */
    private final Map<String, Object> fServants = new ConcurrentHashMap<>();
    /**
     * Keyed by identity, so two equal but distinct objects get separate names, while one object
     * gets the same name each time it is exported; guarded by synchronizing on the map itself.
     */
    private final Map<Object, String> fExported = new IdentityHashMap<>();
    private final Map<String, Class<? extends Stub>> fStubTypes = new HashMap<>();
    /**
     * Futures of calls waiting for a reply, by call id; the reader completes them, and invoke
     * removes its own entry whatever the outcome.
     */
    private final Map<Integer, CompletableFuture<Object[]>> fPending = new ConcurrentHashMap<>();
    /**
     * One counter serves both call ids and export names, starting at 1.
     */
    private final AtomicInteger fNextId = new AtomicInteger(1);
    private ServerSocket fServerSocket = null;
    /**
     * Volatile because it is written by the thread that builds a connection or by the reader that
     * loses it, and read by any caller of invoke; a newer connection replaces an older one.
     */
    private volatile Connection fConnection = null;

    /** Listens on iLocalPort (0 picks a free port) for the peer broker. */
    public OrbImpl(int iLocalPort) throws IOException
    {
        // Bound to the loopback address only, with a backlog of one pending connection.
        fServerSocket = new ServerSocket(iLocalPort, 1, InetAddress.getLoopbackAddress());
        Thread lAccept = new Thread(() -> {
            while (!fServerSocket.isClosed()) {
                try {
                    Socket lSocket = fServerSocket.accept();
                    try {
                        new Connection(lSocket, true);
                    } catch (IOException e) {
                        // the peer left before the handshake finished; keep listening
                    }
                } catch (IOException e) {
                    return;
                }
            }
        }, "ORB accept");
        lAccept.setDaemon(true);
        lAccept.start();
    }

    /** Connects to the peer broker listening on iRemotePort of this machine. */
    public OrbImpl(int iLocalPort, int iRemotePort) throws IOException
    {
        // No server socket is opened here, so getLocalPort returns 0 for a broker made this way.
        new Connection(new Socket(InetAddress.getLoopbackAddress(), iRemotePort), false);
    }

    @Override
    public void initServer(Object iServant, String iObjectId)
    {
        fServants.put(iObjectId, iServant);
    }

    @Override
    public int getLocalPort()
    {
        return fServerSocket != null ? fServerSocket.getLocalPort() : 0;
    }

    @Override
    public boolean isConnected()
    {
        return fConnection != null;
    }

    @Override
    public void registerType(String iRemoteTypeName, Class<? extends Stub> iStubClass)
    {
        fStubTypes.put(iRemoteTypeName, iStubClass);
    }

    @Override
    public Object invoke(String iObjectId, String iOperation, Object[] iArgs, String[] iTypeTags)
    {
        Connection lConnection = fConnection;
        if (lConnection == null) {
            Object lTarget = fServants.get(iObjectId);
            if (lTarget == null) {
                throw new CobraException("No object " + iObjectId + " is served");
            }
            // Local calls go through dispatch too, so their results have the same wire form as
            // remote ones; for example, a returned int[] arrives as a List.
            return dispatch(lTarget, iOperation, iArgs, iTypeTags);
        }
        Object[] lArgs = new Object[iArgs.length];
        for (int i = 0; i < iArgs.length; i++) {
            // iTypeTags needs an entry for each argument; a "List"-tagged array becomes a List
            // before export replaces non-value objects with Refs.
            lArgs[i] = export(asTagged(iArgs[i], iTypeTags[i]));
        }
        int lCallId = fNextId.getAndIncrement();
        CompletableFuture<Object[]> lFuture = new CompletableFuture<>();
        // Registered before sending, so a reply that arrives at once still finds its future.
        fPending.put(lCallId, lFuture);
        try {
            lConnection.send(new Object[] {REQUEST, lCallId, iObjectId, iOperation, lArgs, iTypeTags});
            // Blocks with no time limit until a reply with this call id arrives, or until the
            // reader fails all pending futures on a lost connection, which shows up here as
            // ExecutionException.
            Object[] lReply = lFuture.get();
            int lKind = (Integer) lReply[0];
            if (lKind == REMOTE_FAILURE) {
                throw new RemoteException((String) lReply[2]);
            }
            if (lKind == INTERRUPTED) {
                throw newInterrupt();
            }
            // The result may hold Refs to objects of the peer, which become local objects, stubs
            // or proxies here.
            return resolve(lReply[2]);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CobraException("Interrupted while waiting for " + iOperation);
        } catch (ExecutionException | IOException e) {
            throw new CobraException("Lost connection during " + iOperation + ": " + e.getMessage());
        } finally {
            fPending.remove(lCallId);
        }
    }

    /** Calls the operation on a served object and brings the result into its wire form. */
    private Object dispatch(Object iTarget, String iOperation, Object[] iArgs, String[] iTypeTags)
    {
        Method lMethod = null;
        Object[] lArgs = null;
        // getMethods lists public methods, inherited ones included, in no fixed order. Among
        // overloads whose arguments convert, the first one found is kept unless a later one is
        // preferred: with foo(int[]) and foo(List) and a "List" tag, foo(List) wins in either
        // order, because prefers is false for foo(int[]).
        for (Method lCandidate : iTarget.getClass().getMethods()) {
            if (lCandidate.getName().equals(iOperation) && lCandidate.getParameterCount() == iArgs.length) {
                Object[] lConverted = convertArgs(lCandidate.getParameterTypes(), iArgs, iTypeTags);
                if (lConverted != null && (lMethod == null || prefers(lCandidate, iTypeTags))) {
                    lMethod = lCandidate;
                    lArgs = lConverted;
                }
            }
        }
        if (lMethod == null) {
            throw new RemoteException("No operation " + iOperation + "/" + iArgs.length + " on " + iTarget.getClass().getName());
        }
        try {
            // A public method declared in a class that is not public, such as an anonymous servant
            // class, would otherwise throw IllegalAccessException when called from here.
            lMethod.setAccessible(true);
            Object lResult = lMethod.invoke(iTarget, lArgs);
            return asReply(lResult);
        } catch (InvocationTargetException e) {
            Throwable lCause = e.getCause();
            // That exception is matched by simple name and passed through unchanged so that serve
            // can send it as INTERRUPTED; any other failure becomes a RemoteException carrying the
            // cause's text.
            if (lCause instanceof CobraException && lCause.getClass().getSimpleName().equals("interruptException")) {
                throw (CobraException) lCause;
            }
            throw new RemoteException(iOperation + " failed: " + lCause);
        } catch (IllegalAccessException e) {
            throw new RemoteException(iOperation + " failed: " + e);
        }
    }

    /** A method that takes java.util.List for a "List" tag wins over one that takes an array. */
    private static boolean prefers(Method iCandidate, String[] iTypeTags)
    {
        Class<?>[] lTypes = iCandidate.getParameterTypes();
        for (int i = 0; i < lTypes.length; i++) {
            if ("List".equals(iTypeTags[i]) && List.class.isAssignableFrom(lTypes[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the arguments fitted to one overload, or null when any tag or value does not fit,
     * which dispatch reads as "try the next method".
     */
    private static Object[] convertArgs(Class<?>[] iTypes, Object[] iArgs, String[] iTypeTags)
    {
        Object[] lResult = new Object[iArgs.length];
        for (int i = 0; i < iArgs.length; i++) {
            Class<?> lType = iTypes[i];
            Object lValue = iArgs[i];
            String lTag = iTypeTags[i];
            switch (lTag) {
                case "int": if (lType != int.class) return null; break;
                case "double": if (lType != double.class) return null; break;
                case "boolean": if (lType != boolean.class) return null; break;
                case "String": if (lType != String.class) return null; break;
                case "List":
                    lValue = asTagged(lValue, "List");
                    if (lType.isArray() && lValue != null) {
                        try {
                            // A List becomes the parameter's array type, nested lists included:
                            // [[1, 2], [3]] for int[][] gives {{1, 2}, {3}}, with each Integer
                            // unboxed by Array.set.
                            lValue = toArray((List<?>) lValue, lType);
                        } catch (IllegalArgumentException e) {
                            return null; // elements the array can't hold: not this overload
                        }
                    } else if (lValue != null && !lType.isAssignableFrom(List.class)) {
                        // With no array parameter, the List goes only to a parameter that can take
                        // it, such as List, Collection or Object.
                        return null;
                    }
                    break;
                default:
                    if (lType.isPrimitive() || (lValue != null && !lType.isInstance(lValue))) return null;
            }
            lResult[i] = lValue;
        }
        return lResult;
    }

    /** Arrays tagged "List" travel as java.util.List (nested arrays as lists of lists). */
    private static Object asTagged(Object iValue, String iTag)
    {
        // Primitive arrays work too, because Array.get boxes each element: int[]{1, 2} becomes a
        // List of the Integers 1 and 2.
        if ("List".equals(iTag) && iValue != null && iValue.getClass().isArray()) {
            List<Object> lList = new ArrayList<>();
            for (int i = 0; i < Array.getLength(iValue); i++) {
                lList.add(asTagged(Array.get(iValue, i), "List"));
            }
            return lList;
        }
        return iValue;
    }

    private static Object toArray(List<?> iList, Class<?> iArrayType)
    {
        Class<?> lComponent = iArrayType.getComponentType();
        Object lArray = Array.newInstance(lComponent, iList.size());
        for (int i = 0; i < iList.size(); i++) {
            Object lElement = iList.get(i);
            // An inner List is converted only when the component is itself an array type; any
            // other mismatch makes Array.set throw IllegalArgumentException.
            if (lComponent.isArray() && lElement instanceof List<?> lInner) {
                lElement = toArray(lInner, lComponent);
            }
            Array.set(lArray, i, lElement);
        }
        return lArray;
    }

    /** One-dimensional arrays are returned as lists; String[][] and everything else as is. */
    private static Object asReply(Object iResult)
    {
        if (iResult != null && iResult.getClass().isArray() && !iResult.getClass().getComponentType().isArray()) {
            return asTagged(iResult, "List");
        }
        return iResult;
    }

    /** Replaces objects that cannot travel by value with references to exported servants. */
    private Object export(Object iValue)
    {
        if (iValue == null || iValue instanceof String || iValue instanceof Number || iValue instanceof Boolean
                || iValue instanceof String[][]) {
            return iValue;
        }
        if (iValue instanceof List<?> lList) {
            List<Object> lResult = new ArrayList<>();
            for (Object lElement : lList) {
                lResult.add(export(lElement));
            }
            return lResult;
        }
        // A proxy for an object of the peer goes back under the peer's own id with no types, which
        // resolve on the peer reads as one of its own objects.
        if (Proxy.isProxyClass(iValue.getClass()) && Proxy.getInvocationHandler(iValue) instanceof RemoteHandler lHandler) {
            return new Ref(lHandler.fId, new String[0]);
        }
        String lId;
        // Looking up and registering under one lock keeps two threads from giving the same object
        // two names. An exported object stays in fServants and fExported for the life of the
        // broker.
        synchronized (fExported) {
            lId = fExported.get(iValue);
            if (lId == null) {
                lId = "obj-" + fNextId.getAndIncrement();
                fExported.put(iValue, lId);
                fServants.put(lId, iValue);
            }
        }
        // Discovery order is kept and duplicates are dropped, because resolve on the peer uses the
        // first listed type that has a registered stub.
        Set<String> lTypes = new LinkedHashSet<>();
        collectInterfaces(iValue.getClass(), lTypes);
        return new Ref(lId, lTypes.toArray(new String[0]));
    }

    private static void collectInterfaces(Class<?> iClass, Set<String> iTypes)
    {
        // Walks the superclass chain; the recursion adds superinterfaces, since an interface's
        // getSuperclass is null and its parents come from getInterfaces.
        for (Class<?> c = iClass; c != null; c = c.getSuperclass()) {
            for (Class<?> lInterface : c.getInterfaces()) {
                iTypes.add(lInterface.getName());
                collectInterfaces(lInterface, iTypes);
            }
        }
    }

    /** Turns references received from the peer into local servants, stubs or proxies. */
    private Object resolve(Object iValue)
    {
        if (iValue instanceof List<?> lList) {
            List<Object> lResult = new ArrayList<>();
            for (Object lElement : lList) {
                lResult.add(resolve(lElement));
            }
            return lResult;
        }
        if (!(iValue instanceof Ref lRef)) {
            return iValue;
        }
        // Only a Ref with no types can name one of this broker's objects, because export lists
        // types for every object it names itself; a Ref with types names an object of the peer,
        // even if the same "obj-N" name exists here.
        Object lLocal = fServants.get(lRef.id());
        if (lLocal != null && lRef.types().length == 0) {
            return lLocal;
        }
        List<Class<?>> lInterfaces = new ArrayList<>();
        for (String lName : lRef.types()) {
            // Stubs are looked up by simple name, so a type a.b.Foo needs registerType("Foo",
            // ...), and the stub class needs a public (ORB, String) constructor.
            Class<? extends Stub> lStub = fStubTypes.get(lName.substring(lName.lastIndexOf('.') + 1));
            if (lStub != null) {
                try {
                    return lStub.getConstructor(ORB.class, String.class).newInstance(this, lRef.id());
                } catch (ReflectiveOperationException e) {
                    throw new CobraException("Cannot make stub for " + lName + ": " + e);
                }
            }
            try {
                // Interfaces that cannot be loaded are skipped; with none left, the proxy
                // implements no interface.
                lInterfaces.add(Class.forName(lName));
            } catch (ClassNotFoundException e) {
                // a type this side does not know is left out
            }
        }
        return Proxy.newProxyInstance(getClass().getClassLoader(), lInterfaces.toArray(new Class<?>[0]),
                new RemoteHandler(lRef.id()));
    }

    /**
     * Builds the interrupt exception by class name so that an interruption on the peer reaches the
     * caller as that type; if the class cannot be made, a plain CobraException is used instead.
     */
    private static CobraException newInterrupt()
    {
        try {
            return (CobraException) Class.forName("edu.belsavel.hst.orbitplanner.trans.optransinterface.interruptException")
                    .getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return new CobraException("interrupted");
        }
    }

    /** Forwards calls on a proxy of a remote object, tagging arguments by parameter type. */
    private class RemoteHandler implements java.lang.reflect.InvocationHandler
    {
        private final String fId;

        RemoteHandler(String iId)
        {
            fId = iId;
        }

        @Override
        public Object invoke(Object iProxy, Method iMethod, Object[] iArgs)
        {
            // Object methods never cross the connection: equality is proxy identity, the hash
            // comes from the id, and any other Object method, such as toString, gives
            // "Remote[id]".
            if (iMethod.getDeclaringClass() == Object.class) {
                return switch (iMethod.getName()) {
                    case "equals" -> iProxy == iArgs[0];
                    case "hashCode" -> fId.hashCode();
                    default -> "Remote[" + fId + "]";
                };
            }
            Object[] lArgs = iArgs != null ? iArgs : new Object[0];
            Class<?>[] lTypes = iMethod.getParameterTypes();
            String[] lTags = new String[lArgs.length];
            for (int i = 0; i < lTags.length; i++) {
                Class<?> t = lTypes[i];
                // Tags come from the declared parameter types, matching what convertArgs on the
                // peer checks; arrays and List types both become "List", and every other reference
                // type becomes "Object".
                lTags[i] = t == int.class ? "int" : t == double.class ? "double" : t == boolean.class ? "boolean"
                        : t == String.class ? "String" : (t.isArray() || List.class.isAssignableFrom(t)) ? "List" : "Object";
            }
            Object lResult = OrbImpl.this.invoke(fId, iMethod.getName(), lArgs, lTags);
            // The peer sends one-dimensional arrays as lists, so they are turned back into the
            // declared array type here.
            if (iMethod.getReturnType().isArray() && lResult instanceof List<?> lList) {
                return toArray(lList, iMethod.getReturnType());
            }
            return lResult;
        }
    }

    /** The connection to the peer broker: one reader thread, requests served on their own threads. */
    private class Connection
    {
        private final Socket fSocket;
        private final ObjectOutputStream fOut;

        Connection(Socket iSocket, boolean iDaemon) throws IOException
        {
            fSocket = iSocket;
            ObjectInputStream lIn;
            try {
                fSocket.setTcpNoDelay(true);
                fOut = new ObjectOutputStream(iSocket.getOutputStream());
                // The header is written and flushed before the input stream is opened, because the
                // ObjectInputStream constructor blocks until it reads the peer's header; if both
                // sides read first, neither would ever write.
                fOut.flush();
                lIn = new ObjectInputStream(iSocket.getInputStream());
                // Only the classes listed in WIRE_TYPES can be read from this stream; a message
                // holding any other class is rejected.
                lIn.setObjectInputFilter(WIRE_TYPES);
            } catch (IOException e) {
                try {
                    iSocket.close();
                } catch (IOException f) {
                    e.addSuppressed(f);
                }
                throw e;
            }
            fConnection = this;
            Thread lReader = new Thread(() -> read(lIn), "ORB reader");
            // Daemon for an accepted connection but not for one this broker opened, so the reader
            // of an opened connection keeps the JVM running until the connection ends.
            lReader.setDaemon(iDaemon);
            lReader.start();
        }

        /**
         * Synchronized because callers and worker threads write to the one stream at the same
         * time.
         */
        synchronized void send(Object[] iMessage) throws IOException
        {
            fOut.writeObject(iMessage);
            // reset drops the stream's back-references, so an array changed and sent again is
            // written anew rather than as a reference to its first state, and the handle table
            // does not keep growing.
            fOut.reset();
            fOut.flush();
        }

        private void read(ObjectInputStream iIn)
        {
            try {
                while (true) {
                    Object[] lMessage = (Object[]) iIn.readObject();
                    if ((Integer) lMessage[0] == REQUEST) {
                        // Each request runs on its own thread so the reader keeps reading; a
                        // servant that calls back into the peer while serving still gets its
                        // reply.
                        Thread lWorker = new Thread(() -> serve(lMessage), "ORB request " + lMessage[3]);
                        lWorker.setDaemon(true);
                        lWorker.start();
                    } else {
                        CompletableFuture<Object[]> lFuture = fPending.get((Integer) lMessage[1]);
                        if (lFuture != null) {
                            lFuture.complete(lMessage);
                        }
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                // Clears the shared field only if no newer connection has replaced this one.
                if (fConnection == this) {
                    fConnection = null;
                }
                // Fails every pending call, so no caller waits forever on a lost connection.
                for (CompletableFuture<Object[]> lFuture : fPending.values()) {
                    lFuture.completeExceptionally(e);
                }
                try {
                    fSocket.close();
                } catch (IOException f) {
                    // already closed
                }
            }
        }

        private void serve(Object[] iRequest)
        {
            Object[] lReply;
            try {
                Object lTarget = fServants.get((String) iRequest[2]);
                if (lTarget == null) {
                    throw new RemoteException("No object " + iRequest[2] + " is served");
                }
                Object[] lArgs = (Object[]) iRequest[4];
                for (int i = 0; i < lArgs.length; i++) {
                    lArgs[i] = resolve(lArgs[i]);
                }
                Object lResult = dispatch(lTarget, (String) iRequest[3], lArgs, (String[]) iRequest[5]);
                lReply = new Object[] {REPLY, iRequest[1], export(lResult)};
            } catch (CobraException e) {
                // The interrupt exception is recognised by simple name and sent as INTERRUPTED;
                // any other CobraException is sent as REMOTE_FAILURE with its message.
                lReply = new Object[] {e.getClass().getSimpleName().equals("interruptException") ? INTERRUPTED : REMOTE_FAILURE,
                        iRequest[1], e.getMessage()};
            } catch (RuntimeException e) {
                lReply = new Object[] {REMOTE_FAILURE, iRequest[1], String.valueOf(e.getMessage())};
            }
            try {
                send(lReply);
            } catch (IOException e) {
                // the reader notices the broken connection
            }
        }
    }
}
