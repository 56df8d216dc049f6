package edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg;

import java.util.Date;

/**
 * A window the visit must be done in.
 */
public interface PcgVpBetween {

    Date getAfter();

    Date getBefore();
}
