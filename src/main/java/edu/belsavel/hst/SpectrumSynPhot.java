package edu.belsavel.hst;

import gov.nasa.gsfc.sea.expcalc.ExposureCalculatorPreferences;
import gov.nasa.gsfc.sea.science.AstroModel;
import gov.nasa.gsfc.util.CgiManager;
import gov.nasa.gsfc.util.CgiRequestor;
import gov.nasa.gsfc.util.CgiResponseEvent;
import gov.nasa.gsfc.util.UtilException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import jsky.science.ScienceObjectModel;
import jsky.science.ScienceObjectNodeModel;
import jsky.science.Spectrum1DArray;
import jsky.science.Wavelength1DArray;

/**
 * Spectrum whose data comes from a SynPhot CGI request. It is updated when its AstroModel parent
 * or the plot preferences change.
 */
public class SpectrumSynPhot extends Spectrum1DArray implements CgiRequestor {

    private static final long serialVersionUID = 8278384028781065349L;

    private boolean enabled = false;

	/**
	 * Variable Spectrum parameter definition for SYNPHOT.
	 */
	public String getSynPhotSpectrumParameter() {return "";};

    private ExposureCalculatorPreferences fPreferences = null;
	
	private double fCountsFromSynPhot;

    // Constructors //********************************************************

    /** Creates a new instance of SpectrumSynPhot */
    public SpectrumSynPhot( String name, int npts) {
        super( name, npts);
        // Registers with the shared preferences instance so plot-point and wavelength-range
        // changes trigger update.
        fPreferences = ExposureCalculatorPreferences.getInstance();
        fPreferences.addPropertyChangeListener( this);
    }

    public SpectrumSynPhot( int x) {
        this( "", x);
    }

    public SpectrumSynPhot() {
        this( "");
    }

    public SpectrumSynPhot( String name) {
        this( name, 0);
    }

    // Abstract methods //****************************************************

    /** Returns true if this is enabled as a child. See <code>AstroModel</code>. */
    public boolean isEnabled() {
        return enabled;
    }

    /** Set the status of this SynPhot spectrum as a child of AstroModel. The default
     * for this property is <code>false</code> (disabled).
     */
    public void setEnabled( boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Gets a label for the SynPhot spectrum.
     */
    public String getLabel() {
        return getName();
    }

    /** Implements the Spectrum abstract method: queues a SynPhot spectrum request
     * when this is enabled and its parent is an AstroModel.
     */
    public void processUpdates() {
        // A request goes out only when this is enabled and attached to an AstroModel.
        // SpectrumUserSpecified never queues a request from here.
        if ( getParent() == null)
            return;
        if ( ! (getParent() instanceof AstroModel))
            return;
        if ( this instanceof SpectrumUserSpecified)
            return;

        if (enabled)
        {
            CgiManager.getInstance().queueCommand( new CgiSynPhotSpectrum( this, null, ""));
        }
    }


    
    /** Handles a CGI result event for a CGI Spectrum requested by this SpectrumSynPhot */
    public void cgiResponse( CgiResponseEvent event) {
        /* only handle CGI Responses whose key ends with 'Spectrum'. */
        if (event.getCommand().getKey().endsWith( "Spectrum")) {
            // Pending is cleared for every matching response, including errors and unexpected
            // types.
            setPending( false);  // as soon as the event comes in, we know this is done

            // first, check for exception
            if (event.getResponse() instanceof Exception) {
                // On an exception the previous data set is kept.
                setException( (Exception)event.getResponse());
            }

            // assume the response is a WL model
            else if (event.getResponse() instanceof Wavelength1DArray) {
                replaceDataSet( (Wavelength1DArray)event.getResponse());
                setException( null);  // clear the error
            }

            // any other response is a problem
            else {
                // The previous data set is also left unchanged here.
                setException( new UtilException( this,
                        "Expected Wavelength1DModel, got " + event.getResponse().getClass() + ", ignoring"));
                return;
            }

        }
    }


    /**
     * inform the SED whenever its parent changes: this allows observing 
     * changes in one of the AstroModel's properties (e.g. magnitude).
     */
    public void setParent( ScienceObjectNodeModel so) {
        // Moving the listener from the old parent to the new one means only the current parent's
        // changes trigger update.
        if (getParent() != null)
            getParent().removePropertyChangeListener( this);
        super.setParent( so);
        if (getParent() != null)
            getParent().addPropertyChangeListener( this);
    }


    /** Monitor property changes to keep this SED up-to-date. As soon as the AstroModel
     * gets changed, this spectrum model becomes out-of-date. */
    public void propertyChange( PropertyChangeEvent event) {
        // ignore any PENDING changes
        String pName = event.getPropertyName();
        // Pending-state changes are ignored so that flipping pending does not itself trigger
        // another update.
        if (pName.endsWith( ScienceObjectModel.PENDING_PROPERTY))
            return;

        // if the parent changed, update this
        if (event.getSource() == getParent()) {
            update();
        } 
        else if (event.getSource() == fPreferences) {
            // Only these three preference properties trigger an update. Other preference changes
            // are ignored.
            if ( (event.getPropertyName().equals( "PlotPoints")) ||
                 (event.getPropertyName().equals( "WavelengthMinimum") ) ||
                 (event.getPropertyName().equals( "WavelengthMaximum") ) ) {
                update();
            }
        }
        // pass to the super
        else
            super.propertyChange( event);
    }


    /**
     * A JPanel that displays a table of values.
     */
    private class TraceWindow extends JPanel  {

        /**
         * Constructs a new trace window
         */
        public TraceWindow( TableModel t) {
            super();
            setLayout( new BorderLayout());
            setPreferredSize( new Dimension( 350,480 ));
            JTable table = new JTable( t);
            table.setBorder( BorderFactory.createEmptyBorder());
            JScrollPane scrollPane = new JScrollPane( table);
            scrollPane.setBorder( BorderFactory.createEmptyBorder());
            scrollPane.setViewportBorder( BorderFactory.createEmptyBorder());
            add( scrollPane, 0);
        }

        public void display() {
            JOptionPane.showMessageDialog( null, this, "Spectrum Trace", JOptionPane.INFORMATION_MESSAGE);	
        }

    }

}
