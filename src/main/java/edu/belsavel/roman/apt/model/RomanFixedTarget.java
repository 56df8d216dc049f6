/*
 * A fixed target that adds a number to the inherited name and coordinates; the fixed target
 * folder's creation action assigns the number, and getNumber is what observations use to identify
 * a selected target.
 */
package edu.belsavel.roman.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.model.FixedTarget;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.util.coords.Coords;

/**
 * A Roman target at a fixed J2000 position.
 */
public class RomanFixedTarget extends FixedTarget implements RomanTarget {

    public static final String NUMBER = "Number";

    private final CosiConstrainedInt fNumber = new CosiConstrainedInt(this, NUMBER, true, 1, null);

    public RomanFixedTarget() {
        // Registers the number first, then the inherited fName and fCoordinates fields.
        setProperties(fNumber, fName, fCoordinates);
        Cosi.completeInitialization(this, RomanFixedTarget.class);
    }

    @Override
    public String getTypeName() {
        return "Fixed Target";
    }

    @Override
    public Integer getNumber() {
        return fNumber.get();
    }

    public void setNumber(Integer iNumber) {
        fNumber.set(iNumber);
    }

}
