/*
 * Model for a target display that keeps a reference to the pointings display it was built with. On
 * a null context it removes its SourceTde children; a non-null context changes nothing here.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.SourceTde;
import edu.belsavel.mptui.view.TargetDisplayFormBuilder;
import edu.belsavel.tina.form.FormFactory;

public class TargetDisplay extends MptUIModelImpl {
    
    private final PointingsDisplay fPointingsDisplay;
    
    static {
        FormFactory.registerFormBuilder(TargetDisplay.class, new TargetDisplayFormBuilder());
    }
    
    public TargetDisplay(PointingsDisplay iPointingsDisplay) { 
        fPointingsDisplay = iPointingsDisplay;
        Cosi.completeInitialization(this, TargetDisplay.class);
    }
    
    public PointingsDisplay getPointingsDisplay() { return fPointingsDisplay; }
    
    @Override
    public void updateOnNullContext() {
        // Only SourceTde children are removed, so children of any other type stay.
        removeAll(SourceTde.class);
    }

    @Override
    public void updateFromContext(MptUIContext iContext) {
    }
}
