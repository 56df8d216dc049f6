/*
 * Client-side proxy for the Trans interface. Each method forwards its call through the inherited
 * sendRequest, which takes the method name, an array of arguments and a parallel array of type
 * names, and then casts the reply to the declared return type. The ORB and object id given to the
 * constructor select the remote object that every call on this stub reaches. Most methods pass
 * their parameters straight through. Only autoAdjust reshapes its data: subexposure identifiers
 * become plain lists, the fit mode enum becomes its name, and the list it gets back becomes a
 * String array.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.stubs;

import edu.belsavel.cobra.ORB;
import edu.belsavel.cobra.Stub;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureGroup;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlanner;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ParallelSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.PatternLayerSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.PatternSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ProposalSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.SubexposureIdentifier;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetFluxSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.VisitSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.fitModeValue;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.interruptException;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class TransStub
        extends Stub
        implements Trans {

    /**
     * Hands the ORB and object id to Stub, then passes the class name "Trans" to setClass, so the
     * stub carries its interface label before any request is made.
     */
    public TransStub ( ORB iOrb, String iObjectId ) {

        super( iOrb, iObjectId );
        setClass( "Trans" );

    }

    @Override
    public String getTransVersion() {
        // Calls without arguments use the name-only form of sendRequest. The reply is cast to
        // String, so a reply of any other type throws ClassCastException at this point.
        return ( String )sendRequest( "getTransVersion" );
    }

    @Override
    public String testMethod( String aString ) {
        // Each argument array is paired position by position with a type-name array of the same
        // length, so adding a parameter means extending both arrays in step.
        return ( String )sendRequest( "testMethod", new Object[]{ aString }, new String[]{ "String" } );
    }

    @Override
    public void setOrbitPlannerServer( OrbitPlanner op ) {
        // The OrbitPlanner reference is sent as an argument typed "OrbitPlanner", and any reply is
        // discarded.
        sendRequest( "setOrbitPlannerServer", new Object[]{ op }, new String[]{ "OrbitPlanner" } );
    }

    @Override
    public void fullTransSearch()
            throws interruptException {
        // fullTransSearch and propagate declare interruptException but send only the method name
        // and ignore any reply.
        sendRequest( "fullTransSearch" );
    }

    @Override
    public void propagate()
            throws interruptException {
        sendRequest( "propagate" );
    }

    /**
     * Packs each subexposure into a six-element list in a fixed order: expKey, copyNum, splitNum,
     * primaryPatternPos, secondaryPatternPos, scanDirection. The receiver therefore reads the
     * fields by position. For example, an identifier with expKey "A", copyNum 1, splitNum 2,
     * pattern positions 3 and 0 and scanDirection "F" becomes ["A", 1, 2, 3, 0, "F"].
     */
    @Override
    public String[] autoAdjust( SubexposureIdentifier[] exposures, fitModeValue fitMode, int precision, int tries, int[] orbits, boolean doSearch )
            throws interruptException {
        // List.of rejects null elements, so a null field in any identifier throws
        // NullPointerException before anything is sent. A null exposures array already fails
        // inside Arrays.stream.
        List<List> subexposures = Arrays.stream( exposures )
                .map( sub -> List.of( sub.expKey, sub.copyNum, sub.splitNum, sub.primaryPatternPos, sub.secondaryPatternPos, sub.scanDirection ) )
                .collect( Collectors.toList() );
        // The orbits int array is sent unchanged under the type name "List", and the fit mode is
        // sent as its string name. The reply is treated as a list of strings and copied into a new
        // String array; a null reply makes toArray throw NullPointerException.
        return ( ( List<String> )sendRequest( "autoAdjust",
                new Object[]{ subexposures, fitModeValueToString( fitMode ), precision, tries, orbits, doSearch },
                new String[]{ "List", "String", "int", "int", "List", "boolean" } ) ).toArray( new String[0] );
    }

    /**
     * Converts the enum into the name sent over the wire by comparing it with three known
     * constants. A null or any other value returns an empty string instead of throwing.
     */
    private String fitModeValueToString( fitModeValue fitMode ) {
        if ( fitMode == fitModeValue.PI ) {
            return "PI";
        } else if ( fitMode == fitModeValue.PC ) {
            return "PC";
        } else if ( fitMode == fitModeValue.XXXYYY ) {
            return "XXXYYY";
        } else {
            return "";
        }
    }

    @Override
    public void interruptSearch() {
        sendRequest( "interruptSearch" );
    }

    /**
     * Unlike autoAdjust, this sends the identifying fields of the subexposure one by one, followed
     * by its duration, orbit number, scan direction and aptId. The nine type names must stay
     * aligned with the nine values.
     */
    @Override
    public void setSubexposureProperties( String expKey, int copyNum, int splitNum, int primaryPatternPos, int secondaryPatternPos, double actualDuration, int orbitNumber, String scanDirection, String aptId ) {
        sendRequest( "setSubexposureProperties",
                new Object[]{ expKey, copyNum, splitNum, primaryPatternPos, secondaryPatternPos, actualDuration, orbitNumber, scanDirection, aptId },
                new String[]{ "String", "int", "int", "int", "int", "double", "int", "String", "String" } );
    }

    /**
     * The ensure methods send a key, plus the owning visit key in this case, and cast the reply to
     * the matching spec interface. A reply of any other type fails with ClassCastException at the
     * call.
     */
    @Override
    public ExposureSpec ensureExposureSpec( String key, String visitKey ) {
        return ( ExposureSpec )sendRequest( "ensureExposureSpec", new Object[]{ key, visitKey }, new String[]{ "String", "String" } );
    }

    /**
     * The delete methods send only the key and ignore any reply.
     */
    @Override
    public void deleteExposureSpec( String key ) {
        sendRequest( "deleteExposureSpec", new Object[]{ key }, new String[]{ "String" } );
    }

    @Override
    public void relateExposureSpecToTarget( String expSpec, String targname, String internal ) {
        sendRequest( "relateExposureSpecToTarget", new Object[]{ expSpec, targname, internal }, new String[]{ "String", "String", "String" } );
    }

    @Override
    public ProposalSpec ensureProposalSpec( String key ) {
        return ( ProposalSpec )sendRequest( "ensureProposalSpec", new Object[]{ key }, new String[]{ "String" } );
    }

    @Override
    public TargetSpec ensureTargetSpec( String key ) {
        return ( TargetSpec )sendRequest( "ensureTargetSpec", new Object[]{ key }, new String[]{ "String" } );
    }

    @Override
    public TargetFluxSpec ensureTargetFluxSpec( String key, String targetKey ) {
        return ( TargetFluxSpec )sendRequest( "ensureTargetFluxSpec", new Object[]{ key, targetKey }, new String[]{ "String", "String" } );
    }

    @Override
    public void deleteTargetFluxSpec( String key ) {
        sendRequest( "deleteTargetFluxSpec", new Object[]{ key }, new String[]{ "String" } );
    }

    @Override
    public VisitSpec ensureVisitSpec( String key ) {
        return ( VisitSpec )sendRequest( "ensureVisitSpec", new Object[]{ key }, new String[]{ "String" } );
    }

    @Override
    public PatternLayerSpec ensurePatternLayerSpec( String key ) {
        return ( PatternLayerSpec )sendRequest( "ensurePatternLayerSpec", new Object[]{ key }, new String[]{ "String" } );
    }

    /**
     * Both pattern setters address the pattern spec by patternSpecKey, but only the secondary
     * pattern has an unset counterpart here.
     */
    @Override
    public void setPrimaryPattern( String patternSpecKey, String _primaryKey ) {
        sendRequest( "setPrimaryPattern", new Object[]{ patternSpecKey, _primaryKey }, new String[]{ "String", "String" } );
    }

    @Override
    public void setSecondaryPattern( String patternSpecKey, String secondaryKey ) {
        sendRequest( "setSecondaryPattern", new Object[]{ patternSpecKey, secondaryKey }, new String[]{ "String", "String" } );
    }

    @Override
    public void unsetSecondaryPattern( String patternSpecKey ) {
        sendRequest( "unsetSecondaryPattern", new Object[]{ patternSpecKey }, new String[]{ "String" } );
    }

    @Override
    public PatternSpec ensurePatternSpec( String key ) {
        return ( PatternSpec )sendRequest( "ensurePatternSpec", new Object[]{ key }, new String[]{ "String" } );
    }

    @Override
    public ParallelSpec ensureParallelSpec( String key ) {
        return ( ParallelSpec )sendRequest( "ensureParallelSpec", new Object[]{ key }, new String[]{ "String" } );
    }

    @Override
    public ExposureGroup ensureExposureGroup( String key, int typeCode ) {
        // typeCode is boxed and sent with the type name "int" next to the group key.
        return ( ExposureGroup )sendRequest( "ensureExposureGroup", new Object[]{ key, typeCode }, new String[]{ "String", "int" } );
    }

    @Override
    public void deleteExposureGroup( String key ) {
        sendRequest( "deleteExposureGroup", new Object[]{ key }, new String[]{ "String" } );
    }

    /**
     * Unsetting takes only the source key, while setSamePosAs below also takes the destination
     * key.
     */
    @Override
    public void unsetSamePosAs( String source ) {
        sendRequest( "unsetSamePosAs", new Object[]{ source }, new String[]{ "String" } );
    }

    @Override
    public void setSamePosAs( String sourceKey, String destinationKey ) {
        sendRequest( "setSamePosAs", new Object[]{ sourceKey, destinationKey }, new String[]{ "String", "String" } );
    }

    @Override
    public void setAfterBy( String sourceKey, Object endToStartOffset, Object endToEndOffset ) {
        // Both offsets are declared Object and labelled "Object", so whatever concrete type the
        // caller supplies is passed through without any check here.
        sendRequest( "setAfterBy", new Object[]{ sourceKey, endToStartOffset, endToEndOffset }, new String[]{ "String", "Object", "Object" } );
    }

    @Override
    public void initializeTrans( String prop, String visit ) {
        // Sends the proposal and visit strings as a pair, and any reply is discarded.
        sendRequest( "initializeTrans", new Object[]{ prop, visit }, new String[]{ "String", "String" } );
    }
}
