/*
 * Client-side proxy for a remote VisitSpec. Each property has a getter and a setter that share one
 * request name. The getter sends only the name and casts the reply, while the setter sends one
 * value with its type name and returns nothing, so the two are told apart only by whether
 * arguments accompany the name. Two range setters, setOrientRanges and setPrimeReadouts, send a
 * pair of arrays in a single request.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.stubs;

import edu.belsavel.cobra.ORB;
import edu.belsavel.cobra.Stub;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.VisitSpec;

/**
 * Represents the input to schedule a visit
 */
public class VisitSpecStub
        extends Stub
        implements VisitSpec {

    /**
     * Passes the ORB and object id to Stub and labels the stub "VisitSpec" through setClass before
     * any request is made.
     */
    public VisitSpecStub( ORB iOrb, String iObjectId ) {

        super( iOrb, iObjectId );
        setClass( "VisitSpec" );

    }

    @Override
    public String visitNumber() {
        // The getter and the setter both send the request name "visitNumber"; the setter differs
        // only by carrying one String argument.
        return ( String )sendRequest( "visitNumber" );
    }

    @Override
    public void visitNumber( String newVisitNumber ) {
        sendRequest( "visitNumber", new Object[]{ newVisitNumber }, new String[]{ "String" } );
    }

    @Override
    public String visitPriority() {
        return ( String )sendRequest( "visitPriority" );
    }

    @Override
    public void visitPriority( String newVisitPriority ) {
        sendRequest( "visitPriority", new Object[]{ newVisitPriority }, new String[]{ "String" } );
    }

    @Override
    public String srPCSMode() {
        return ( String )sendRequest( "srPCSMode" );
    }

    @Override
    public void srPCSMode( String newSrPCSMode ) {
        sendRequest( "srPCSMode", new Object[]{ newSrPCSMode }, new String[]{ "String" } );
    }

    @Override
    public boolean srDropToGyro() {
        // The reply is cast to Boolean and then unboxed to boolean, so a null reply throws
        // NullPointerException. The same holds for every boolean getter in this class.
        return ( Boolean )sendRequest( "srDropToGyro" );
    }

    @Override
    public void srDropToGyro( boolean newSrDropToGyro ) {
        // Boolean setters box the value and label it "boolean".
        sendRequest( "srDropToGyro", new Object[]{ newSrDropToGyro }, new String[]{ "boolean" } );
    }

    @Override
    public boolean srDropToGyroNoReacq() {
        return ( Boolean )sendRequest( "srDropToGyroNoReacq" );
    }

    @Override
    public void srDropToGyroNoReacq( boolean newSrDropToGyroNoReacq ) {
        sendRequest( "srDropToGyroNoReacq", new Object[]{ newSrDropToGyroNoReacq }, new String[]{ "boolean" } );
    }

    @Override
    public boolean srSameOrient() {
        return ( Boolean )sendRequest( "srSameOrient" );
    }

    @Override
    public void srSameOrient( boolean newSrSameOrient ) {
        sendRequest( "srSameOrient", new Object[]{ newSrSameOrient }, new String[]{ "boolean" } );
    }

    @Override
    public boolean srOrientFrom() {
        return ( Boolean )sendRequest( "srOrientFrom" );
    }

    @Override
    public void srOrientFrom( boolean newSrOrientFrom ) {
        sendRequest( "srOrientFrom", new Object[]{ newSrOrientFrom }, new String[]{ "boolean" } );
    }

    @Override
    public void setOrientRanges( double[] iOrientFroms, double[] iOrientTos ) {
        // Both double arrays are sent unchanged under the type name "List". This stub does not
        // check that the two arrays have equal length, and pairing each from with its to is left
        // to the receiver.
        sendRequest( "setOrientRanges", new Object[]{ iOrientFroms, iOrientTos }, new String[]{ "List", "List" } );
    }

    @Override
    public boolean srCVZ() {
        return ( Boolean )sendRequest( "srCVZ" );
    }

    @Override
    public void srCVZ( boolean newSrCVZ ) {
        sendRequest( "srCVZ", new Object[]{ newSrCVZ }, new String[]{ "boolean" } );
    }

    @Override
    public Object srVisibilityPercentage() {
        // Visibility percentage and interval travel as plain Object in both directions, and the
        // reply is not cast. Whatever type comes back therefore reaches the caller unchanged,
        // including null.
        return sendRequest( "srVisibilityPercentage" );
    }

    @Override
    public void srVisibilityPercentage( Object newSrVisibilityPercentage ) {
        sendRequest( "srVisibilityPercentage", new Object[]{ newSrVisibilityPercentage }, new String[]{ "Object" } );
    }

    @Override
    public Object srVisibilityInterval() {
        return sendRequest( "srVisibilityInterval" );
    }

    @Override
    public void srVisibilityInterval( Object newSrVisibilityInterval ) {
        sendRequest( "srVisibilityInterval", new Object[]{ newSrVisibilityInterval }, new String[]{ "Object" } );
    }

    @Override
    public void srGyroBiasUpdate( boolean newGyroBiasUpdate ) {
        // Only a setter exists for the gyro bias update; this stub has no matching getter.
        sendRequest( "srGyroBiasUpdate", new Object[]{ newGyroBiasUpdate }, new String[]{ "boolean" } );
    }

    @Override
    public boolean srNoTrack() {
        return ( Boolean )sendRequest( "srNoTrack" );
    }

    @Override
    public void srNoTrack( boolean newSrNoTrack ) {
        sendRequest( "srNoTrack", new Object[]{ newSrNoTrack }, new String[]{ "boolean" } );
    }

    @Override
    public Double srBEA() {
        // The reply is cast to Double rather than unboxed, so a null reply is returned as null,
        // while a non-Double reply throws ClassCastException. The setter accepts any Object under
        // the type name "Object".
        return ( Double )sendRequest( "srBEA" );
    }

    @Override
    public void srBEA( Object newSrBEA ) {
        sendRequest( "srBEA", new Object[]{ newSrBEA }, new String[]{ "Object" } );
    }

    @Override
    public String srGyroMode() {
        // String replies are cast directly, so a null reply is returned as null without error.
        return ( String )sendRequest( "srGyroMode" );
    }

    @Override
    public void srGyroMode( String newSrGyroMode ) {
        sendRequest( "srGyroMode", new Object[]{ newSrGyroMode }, new String[]{ "String" } );
    }

    @Override
    public boolean srNoSingleStarGuiding() {
        return ( Boolean )sendRequest( "srNoSingleStarGuiding" );
    }

    @Override
    public void srNoSingleStarGuiding( boolean newSrNoSingleStarGuiding ) {
        sendRequest( "srNoSingleStarGuiding", new Object[]{ newSrNoSingleStarGuiding }, new String[]{ "boolean" } );
    }

    @Override
    public Double coronSlew() {
        // As with srBEA, coronSlew is read back as a Double but set from any Object labelled
        // "Object".
        return ( Double )sendRequest( "coronSlew" );
    }

    @Override
    public void coronSlew( Object newCoronSlew ) {
        sendRequest( "coronSlew", new Object[]{ newCoronSlew }, new String[]{ "Object" } );
    }

    @Override
    public boolean inMosaic() {
        return ( Boolean )sendRequest( "inMosaic" );
    }

    @Override
    public void inMosaic( boolean newInMosaic ) {
        sendRequest( "inMosaic", new Object[]{ newInMosaic }, new String[]{ "boolean" } );
    }

    @Override
    public void setPrimeReadouts( int[] iReadoutStarts, int[] iReadoutEnds ) {
        // The readout start and end arrays go out unchanged as two values typed "List", in the
        // same way as the orient ranges.
        sendRequest( "setPrimeReadouts", new Object[]{ iReadoutStarts, iReadoutEnds }, new String[]{ "List", "List" } );
    }
}
