/*
 * Adapts an OrbitMemberExposureOperations delegate to the OrbitMemberExposure interface by
 * forwarding each property call to the object returned by getDelegate(). Scalar and string
 * properties come as set/unset pairs, and alBegin, alEnd and endOverhead use same-name getter and
 * setter overloads instead. Three array properties also get List overloads that convert to an
 * array and reuse the array path. The class declares no fields, so all property state lives in the
 * delegate.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberExposure;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberExposureOperations;

import java.util.List;

public class OrbitMemberExposure_Tie extends OrbitMember_Tie<OrbitMemberExposureOperations> implements OrbitMemberExposure {


    /**
     * Passes the delegate to the generic base, which supplies the getDelegate() used by every
     * forwarding method below; the type argument ties that delegate to the exposure operations
     * type.
     */
    public OrbitMemberExposure_Tie(OrbitMemberExposureOperations iDelegate) {
        super(iDelegate);
    }

    ////////////////////////////////////////
    // ---- Setters ---- //
    ////////////////////////////////////////

    @Override
    public void setExposureKey(String exposureKey) {
        // Each setter is a one-line pass-through: the value reaches the delegate unchanged, with
        // no validation or copying in this class, so range checks, null handling and storage
        // belong to the delegate.
        getDelegate().setExposureKey(exposureKey);
    }

    @Override
    public void unsetExposureKey() {
        // Clearing is a separate unset call rather than a special value passed to the setter; what
        // unset means for a stored value is decided by the delegate.
        getDelegate().unsetExposureKey();
    }

    @Override
    public void setExposureNum(int exposureNum) {
        getDelegate().setExposureNum(exposureNum);
    }

    @Override
    public void unsetExposureNum() {
        getDelegate().unsetExposureNum();
    }

    @Override
    public void setExposureTime(double exposureTime) {
        getDelegate().setExposureTime(exposureTime);
    }

    @Override
    public void unsetExposureTime() {
        getDelegate().unsetExposureTime();
    }

    @Override
    public void setFeature(String[] feature) {
        getDelegate().setFeature(feature);
    }

    /**
     * List overload that is not part of the interface, so it is reachable only through this
     * concrete type. toArray(new String[0]) builds a correctly sized array in list order, e.g. a
     * two-element list becomes a String[2], then the array overload forwards it. An empty list
     * becomes an empty array; a null list throws NullPointerException before the delegate is
     * reached.
     */
    public void setFeature(List<String> feature) {
        setFeature(feature.toArray(new String[0]));
    }

    @Override
    public void unsetFeature() {
        getDelegate().unsetFeature();
    }

    @Override
    public void setCopyNum(int copyNum) {
        getDelegate().setCopyNum(copyNum);
    }

    @Override
    public void unsetCopyNum() {
        getDelegate().unsetCopyNum();
    }

    @Override
    public void setSplitNum(int splitNum) {
        getDelegate().setSplitNum(splitNum);
    }

    @Override
    public void unsetSplitNum() {
        getDelegate().unsetSplitNum();
    }

    @Override
    public void setExpand(double expand) {
        getDelegate().setExpand(expand);
    }

    @Override
    public void unsetExpand() {
        getDelegate().unsetExpand();
    }

    @Override
    public void setWavelength(double wavelength) {
        getDelegate().setWavelength(wavelength);
    }

    @Override
    public void unsetWavelength() {
        getDelegate().unsetWavelength();
    }

    @Override
    public void setLogsheetId(String logsheetId) {
        getDelegate().setLogsheetId(logsheetId);
    }

    @Override
    public void unsetLogsheetId() {
        getDelegate().unsetLogsheetId();
    }

    @Override
    public void setExposureId(String exposureId) {
        getDelegate().setExposureId(exposureId);
    }

    @Override
    public void unsetExposureId() {
        getDelegate().unsetExposureId();
    }

    @Override
    public void setAlignmentId(String alignmentId) {
        getDelegate().setAlignmentId(alignmentId);
    }

    @Override
    public void unsetAlignmentId() {
        getDelegate().unsetAlignmentId();
    }

    @Override
    public void setObsetId(String obsetId) {
        getDelegate().setObsetId(obsetId);
    }

    @Override
    public void unsetObsetId() {
        getDelegate().unsetObsetId();
    }

    @Override
    public void setSuId(String suId) {
        getDelegate().setSuId(suId);
    }

    @Override
    public void unsetSuId() {
        getDelegate().unsetSuId();
    }

    @Override
    public void setTarget(String target) {
        getDelegate().setTarget(target);
    }

    @Override
    public void unsetTarget() {
        getDelegate().unsetTarget();
    }

    @Override
    public void setRa(double ra) {
        getDelegate().setRa(ra);
    }

    @Override
    public void unsetRa() {
        getDelegate().unsetRa();
    }

    @Override
    public void setDec(double dec) {
        getDelegate().setDec(dec);
    }

    @Override
    public void unsetDec() {
        getDelegate().unsetDec();
    }

    @Override
    public void setConfig(String config) {
        getDelegate().setConfig(config);
    }

    @Override
    public void unsetConfig() {
        getDelegate().unsetConfig();
    }

    @Override
    public void setOpmode(String opmode) {
        getDelegate().setOpmode(opmode);
    }

    @Override
    public void unsetOpmode() {
        getDelegate().unsetOpmode();
    }

    @Override
    public void setApertures(String[] apertures) {
        getDelegate().setApertures(apertures);
    }

    public void setApertures(List<String> apertures) {
        // Same list-to-array conversion as setFeature(List): element order is kept and a null list
        // fails on toArray before any delegate call.
        setApertures(apertures.toArray(new String[0]));
    }

    @Override
    public void unsetApertures() {
        getDelegate().unsetApertures();
    }

    @Override
    public void setSpectralElements(String[] spectralElems) {
        getDelegate().setSpectralElements(spectralElems);
    }

    public void setSpectralElements(List<String> spectralElems) {
        // Mirrors the other List overloads; the list is turned into an array and routed through
        // setSpectralElements(String[]), so the delegate receives this property only as an array.
        setSpectralElements(spectralElems.toArray(new String[0]));
    }

    @Override
    public void unsetSpectralElements() {
        getDelegate().unsetSpectralElements();
    }

    @Override
    public void setAlignmentTime(int alignmentTime) {
        getDelegate().setAlignmentTime(alignmentTime);
    }

    @Override
    public void unsetAlignmentTime() {
        getDelegate().unsetAlignmentTime();
    }

    @Override
    public void setPrimPatPos(int primPatPos) {
        getDelegate().setPrimPatPos(primPatPos);
    }

    @Override
    public void unsetPrimPatPos() {
        getDelegate().unsetPrimPatPos();
    }

    @Override
    public void setSecPatPos(int secPatPos) {
        getDelegate().setSecPatPos(secPatPos);
    }

    @Override
    public void unsetSecPatPos() {
        getDelegate().unsetSecPatPos();
    }

    @Override
    public void setActualDuration(double actualDuration) {
        getDelegate().setActualDuration(actualDuration);
    }

    @Override
    public void unsetActualDuration() {
        getDelegate().unsetActualDuration();
    }

    @Override
    public void setScanXi(double Xi) {
        // The four scan coordinate setters forward each double separately; nothing here checks
        // that start and end points agree with the scan length or separation.
        getDelegate().setScanXi(Xi);
    }

    @Override
    public void unsetScanXi() {
        getDelegate().unsetScanXi();
    }

    @Override
    public void setScanYi(double Yi) {
        getDelegate().setScanYi(Yi);
    }

    @Override
    public void unsetScanYi() {
        getDelegate().unsetScanYi();
    }

    @Override
    public void setScanXf(double Xf) {
        getDelegate().setScanXf(Xf);
    }

    @Override
    public void unsetScanXf() {
        getDelegate().unsetScanXf();
    }

    @Override
    public void setScanYf(double Yf) {
        getDelegate().setScanYf(Yf);
    }

    @Override
    public void unsetScanYf() {
        getDelegate().unsetScanYf();
    }

    @Override
    public void setScanLength(double ScanLength) {
        getDelegate().setScanLength(ScanLength);
    }

    @Override
    public void unsetScanLength() {
        getDelegate().unsetScanLength();
    }

    @Override
    public void setScanSeparation(double ScanSeparation) {
        getDelegate().setScanSeparation(ScanSeparation);
    }

    @Override
    public void unsetScanSeparation() {
        getDelegate().unsetScanSeparation();
    }

    @Override
    public void setScanDirection(String ScanDirection) {
        getDelegate().setScanDirection(ScanDirection);
    }

    @Override
    public void unsetScanDirection() {
        getDelegate().unsetScanDirection();
    }

    ////////////////////////////////////////
    // ---- Accessors ---- //
    ////////////////////////////////////////

    @Override
    public int alBegin() {
        // Reading and writing alBegin share one name: the no-argument overload returns the
        // delegate's current int, and the int-argument overload stores a new one.
        return getDelegate().alBegin();
    }

    @Override
    public void alBegin(int newAlBegin) {
        getDelegate().alBegin(newAlBegin);
    }

    @Override
    public int alEnd() {
        // alEnd uses the same getter/setter overload pattern as alBegin; this wrapper enforces no
        // ordering between the two values.
        return getDelegate().alEnd();
    }

    @Override
    public void alEnd(int newAlEnd) {
        getDelegate().alEnd(newAlEnd);
    }

    @Override
    public int endOverhead() {
        return getDelegate().endOverhead();
    }

    @Override
    public void endOverhead(int newEndOverhead) {
        // Like the other accessors it keeps no local copy, so a later endOverhead() call returns
        // whatever the delegate stored.
        getDelegate().endOverhead(newEndOverhead);
    }

}
