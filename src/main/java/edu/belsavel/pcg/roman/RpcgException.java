package edu.belsavel.pcg.roman;

/**
 * The RPCG server could not be reached or could not compute a result.
 */
public class RpcgException extends Exception {

    public RpcgException(String iMessage) {
        super(iMessage);
    }

    public RpcgException(String iMessage, Throwable iCause) {
        super(iMessage, iCause);
    }
}
