package edu.belsavel.socket;

/** Told of every line received from the scheduling program. */
public interface SpikeCommandListener {
    void spikeCommandReceived(SpikeCommand iCommand);
}
