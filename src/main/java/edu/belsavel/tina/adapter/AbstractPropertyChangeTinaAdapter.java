package edu.belsavel.tina.adapter;

import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.utilities.PropertyChangeDispatcher;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * An adapter whose values are kept in named fields ({@link PCEField}); setting a field to a
 * different value tells the adapter's property change listeners, with the field's name as the
 * property name. Reads of a field are tracked by CoSI, so constraints that read it re-run when it
 * changes.
 */
public abstract class AbstractPropertyChangeTinaAdapter<T> extends AbstractTinaAdapter<T> implements PropertyChangeDispatcher {

    private final PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);

    @Override
    public void addPropertyChangeListener(PropertyChangeListener iListener) {
        fPropertyChangeSupport.addPropertyChangeListener(iListener);
    }

    /** A new field named iName holding iInitialValue. */
    protected PCEField newPceField(String iName, Object iInitialValue) {
        return new PCEField(iName, iInitialValue);
    }

    /**
     * A named value of the adapter.
     */
    protected class PCEField {

        private final String fName;
        private final CosiObject<Object> fValue;
        /** The same value, read without CoSI tracking. */
        private Object fCurrent;

        PCEField(String iName, Object iInitialValue) {
            fName = iName;
            fValue = new CosiObject<>(iInitialValue);
            fCurrent = iInitialValue;
            fValue.setTest(CosiObject.EquivalenceTest.EQUALITY);
        }

        public Object get() {
            return fValue.get();
        }

        /** Sets the value; if it differs from the old one, the listeners are told. */
        public void set(Object iValue) {
            Object lOld = fCurrent;
            fCurrent = iValue;
            fValue.set(iValue);
            fPropertyChangeSupport.firePropertyChange(fName, lOld, iValue);
        }
    }
}
