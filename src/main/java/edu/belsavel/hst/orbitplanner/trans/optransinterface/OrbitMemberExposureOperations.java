/*
 * Declares the exposure fields an orbit member holds. Most come as a set method with a no-argument
 * unset partner, and three int properties use a same-named getter and setter overload. It builds
 * on the member operations in OrbitMemberOperations.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of the Exposure orbit member.
 */
public interface OrbitMemberExposureOperations extends OrbitMemberOperations
{
    /**
     * Every field from here to scanDirection pairs setX with unsetX, so a caller can withdraw a
     * value instead of writing a placeholder such as 0 or an empty string.
     */
    void setExposureKey(String exposureKey);
    void unsetExposureKey();
    void setExposureNum(int exposureNum);
    void unsetExposureNum();
    void setExposureTime(double exposureTime);
    void unsetExposureTime();
    void setFeature(String[] feature);
    void unsetFeature();
    void setCopyNum(int copyNum);
    void unsetCopyNum();
    void setSplitNum(int splitNum);
    void unsetSplitNum();
    void setExpand(double expand);
    void unsetExpand();
    void setWavelength(double wavelength);
    void unsetWavelength();
    void setLogsheetId(String logsheetId);
    void unsetLogsheetId();
    void setExposureId(String exposureId);
    void unsetExposureId();
    void setAlignmentId(String alignmentId);
    void unsetAlignmentId();
    void setObsetId(String obsetId);
    void unsetObsetId();
    void setSuId(String suId);
    void unsetSuId();
    void setTarget(String target);
    void unsetTarget();
    void setRa(double ra);
    void unsetRa();
    void setDec(double dec);
    void unsetDec();
    void setConfig(String config);
    void unsetConfig();
    void setOpmode(String opmode);
    void unsetOpmode();
    /**
     * Apertures and spectral elements take arrays, like the ExposureSpec setters that
     * OpExposureListener fills with empty arrays rather than null.
     */
    void setApertures(String[] apertures);
    void unsetApertures();
    void setSpectralElements(String[] spectralElems);
    void unsetSpectralElements();
    void setAlignmentTime(int alignmentTime);
    void unsetAlignmentTime();
    void setPrimPatPos(int primPatPos);
    void unsetPrimPatPos();
    void setSecPatPos(int secPatPos);
    void unsetSecPatPos();
    void setActualDuration(double actualDuration);
    void unsetActualDuration();
    void setScanXi(double Xi);
    void unsetScanXi();
    void setScanYi(double Yi);
    void unsetScanYi();
    void setScanXf(double Xf);
    void unsetScanXf();
    void setScanYf(double Yf);
    void unsetScanYf();
    void setScanLength(double ScanLength);
    void unsetScanLength();
    void setScanSeparation(double ScanSeparation);
    void unsetScanSeparation();
    void setScanDirection(String ScanDirection);
    void unsetScanDirection();
    /**
     * alBegin, alEnd and endOverhead use the same getter and setter overload style as startOffset
     * and duration in OrbitMemberOperations, and have no unset method.
     */
    int alBegin();
    void alBegin(int newAlBegin);
    int alEnd();
    void alEnd(int newAlEnd);
    int endOverhead();
    void endOverhead(int newEndOverhead);
}
