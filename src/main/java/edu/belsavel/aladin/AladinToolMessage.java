/*
 * Sends debug and error text to the shared MessageLogger singleton, and every message names this
 * class as its source.
 */
package edu.belsavel.aladin;

import gov.nasa.gsfc.util.MessageLogger;

/**
 * The Aladin tool's log messages.
 */
public final class AladinToolMessage {

    private AladinToolMessage() {
    }

    public static void debugMsg(String iMessage) {
        MessageLogger.getInstance().writeDebug(AladinToolMessage.class, iMessage);
    }

    public static void errorMsg(String iMessage) {
        MessageLogger.getInstance().writeError(AladinToolMessage.class, iMessage);
    }
}
