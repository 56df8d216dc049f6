/*
 * Tree rules for PointingSetup, registered by its static block: a drop is permitted only for
 * ShutterOffsetTde elements, at any location.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.tree.AbstractTinaDocumentElementTreeRules;

public class PointingSetupTreeRules extends AbstractTinaDocumentElementTreeRules<PointingSetup> {

  @Override
  protected boolean isDropPermitted(TinaDocumentElement iElement, int iLocation) {
    return iElement instanceof ShutterOffsetTde;
  }

}
