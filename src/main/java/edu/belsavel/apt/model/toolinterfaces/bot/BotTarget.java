package edu.belsavel.apt.model.toolinterfaces.bot;

import edu.belsavel.tina.model.TinaDocumentElement;

/**
 * A target as the Bright Object Tool sees it.
 */
public interface BotTarget extends TinaDocumentElement {

    String getName();
}
