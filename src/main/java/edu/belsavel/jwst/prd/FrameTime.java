/*
 * Holds the readout description of one detector subarray as immutable fields that callers read
 * through getters and toString. Values are gathered by chaining setters on a FrameTimeBuilder
 * obtained from getBuilder, and build then copies them into a new FrameTime through the private
 * constructor. No step checks the values: a field whose setter was never called keeps the Java
 * default of null, zero or false.
 */
package edu.belsavel.jwst.prd;

/**
 * One PRD subarray at one OSS version and readout pattern: its size, reset rows, frame read time
 * and packet limits. Built with {@link FrameTimeBuilder}.
 */
public final class FrameTime {

    private final String fReadoutPattern;
    private final String fSubarrayName;
    private final String fInstrument;
    private final String fOssVersion;
    private final int fRows;
    private final int fColumns;
    private final int fNumResetRows;
    /**
     * Seconds, as toString prints it with five decimals followed by 's'.
     */
    private final double fFrameReadTime;
    private final int fNumOutputs;
    private final int fNImagesMax;
    private final int fNRowsPktMax;
    private final boolean fIsPointSource;
    private final boolean fIsExtendedSource;
    private final boolean fIsSubGrism;
    private final boolean fIsAsicStripe;
    /**
     * Null unless setStripeParams was given a value; toString then leaves the stripe part out.
     */
    private final StripeParams fStripeParams;

    /**
     * Copies every builder field once, so changing the builder after build leaves this instance
     * unchanged; being private, only build can reach it.
     */
    private FrameTime(FrameTimeBuilder iBuilder) {
        fReadoutPattern = iBuilder.fReadoutPattern;
        fSubarrayName = iBuilder.fSubarrayName;
        fInstrument = iBuilder.fInstrument;
        fOssVersion = iBuilder.fOssVersion;
        fRows = iBuilder.fRows;
        fColumns = iBuilder.fColumns;
        fNumResetRows = iBuilder.fNumResetRows;
        fFrameReadTime = iBuilder.fFrameReadTime;
        fNumOutputs = iBuilder.fNumOutputs;
        fNImagesMax = iBuilder.fNImagesMax;
        fNRowsPktMax = iBuilder.fNRowsPktMax;
        fIsPointSource = iBuilder.fIsPointSource;
        fIsExtendedSource = iBuilder.fIsExtendedSource;
        fIsSubGrism = iBuilder.fIsSubGrism;
        fIsAsicStripe = iBuilder.fIsAsicStripe;
        fStripeParams = iBuilder.fStripeParams;
    }

    public String getReadoutPattern() {
        return fReadoutPattern;
    }

    public String getSubarrayName() {
        return fSubarrayName;
    }

    public String getInstrument() {
        return fInstrument;
    }

    public String ossVersion() {
        return fOssVersion;
    }

    public int getRows() {
        return fRows;
    }

    public int getColumns() {
        return fColumns;
    }

    public int getNumResetRows() {
        return fNumResetRows;
    }

    public double getFrameReadTime() {
        return fFrameReadTime;
    }

    public int getNumOutputs() {
        return fNumOutputs;
    }

    public int getNImagesMax() {
        return fNImagesMax;
    }

    public int getNRowsPktMax() {
        return fNRowsPktMax;
    }

    @Override
    public String toString() {
        // Optional parts are appended only when set: with only the point-source flag true and no
        // stripe parameters, 32 rows, 2048 columns, 1 output and 0.0145 s end in '32x2048, 1
        // outputs, 0.01450 s, point source'. Null names print as 'null'.
        return String.format("%s %s %s (OSS %s): %dx%d, %d outputs, %.5f s%s%s%s%s%s", fInstrument, fSubarrayName,
                fReadoutPattern, fOssVersion, fRows, fColumns, fNumOutputs, fFrameReadTime,
                fIsPointSource ? ", point source" : "", fIsExtendedSource ? ", extended source" : "",
                fIsSubGrism ? ", grism time series" : "", fIsAsicStripe ? ", ASIC stripe" : "",
                fStripeParams == null ? "" : ", " + fStripeParams);
    }

    /** The stripe read parameters of a NIRCam ASIC stripe subarray. */
    public record StripeParams(int reads1, int reads2, int numSuperstripes) {
    }

    /**
     * Collects the fields of a FrameTime. One builder may be reused: each {@link #build()} copies
     * the current values into a new, independent FrameTime.
     */
    public static final class FrameTimeBuilder {

        /**
         * Each field starts at its Java default and keeps the last value set, which every later
         * build call copies.
         */
        private String fReadoutPattern;
        private String fSubarrayName;
        private String fInstrument;
        private String fOssVersion;
        private int fRows;
        private int fColumns;
        private int fNumResetRows;
        private double fFrameReadTime;
        private int fNumOutputs;
        private int fNImagesMax;
        private int fNRowsPktMax;
        private boolean fIsPointSource;
        private boolean fIsExtendedSource;
        private boolean fIsSubGrism;
        private boolean fIsAsicStripe;
        private StripeParams fStripeParams;

        /**
         * Private, so getBuilder is the only way to obtain a builder.
         */
        private FrameTimeBuilder() {
        }

        public static FrameTimeBuilder getBuilder() {
            return new FrameTimeBuilder();
        }

        /**
         * Performs no validation and may be called repeatedly; each call yields a separate
         * FrameTime with the builder's current values.
         */
        public FrameTime build() {
            return new FrameTime(this);
        }

        /**
         * Each setter stores its argument as given and returns this builder so calls can be
         * chained.
         */
        public FrameTimeBuilder setReadoutPattern(String iReadoutPattern) {
            fReadoutPattern = iReadoutPattern;
            return this;
        }

        public FrameTimeBuilder setSubarrayName(String iSubarrayName) {
            fSubarrayName = iSubarrayName;
            return this;
        }

        public FrameTimeBuilder setInstrument(String iInstrument) {
            fInstrument = iInstrument;
            return this;
        }

        public FrameTimeBuilder setOssVersion(String iOssVersion) {
            fOssVersion = iOssVersion;
            return this;
        }

        public FrameTimeBuilder setRows(int iRows) {
            fRows = iRows;
            return this;
        }

        public FrameTimeBuilder setColumns(int iColumns) {
            fColumns = iColumns;
            return this;
        }

        public FrameTimeBuilder setNumResetRows(int iNumResetRows) {
            fNumResetRows = iNumResetRows;
            return this;
        }

        public FrameTimeBuilder setFrameReadTime(double iFrameReadTime) {
            fFrameReadTime = iFrameReadTime;
            return this;
        }

        public FrameTimeBuilder setNumOutputs(int iNumOutputs) {
            fNumOutputs = iNumOutputs;
            return this;
        }

        public FrameTimeBuilder setNImagesMax(int iNImagesMax) {
            fNImagesMax = iNImagesMax;
            return this;
        }

        public FrameTimeBuilder setNRowsPktMax(int iNRowsPktMax) {
            fNRowsPktMax = iNRowsPktMax;
            return this;
        }

        public FrameTimeBuilder setIsPointSource(boolean iIsPointSource) {
            fIsPointSource = iIsPointSource;
            return this;
        }

        public FrameTimeBuilder setIsExtendedSource(boolean iIsExtendedSource) {
            fIsExtendedSource = iIsExtendedSource;
            return this;
        }

        public FrameTimeBuilder setIsSubGrism(boolean iIsSubGrism) {
            fIsSubGrism = iIsSubGrism;
            return this;
        }

        public FrameTimeBuilder setIsAsicStripe(boolean iIsAsicStripe) {
            fIsAsicStripe = iIsAsicStripe;
            return this;
        }

        /**
         * Passing null clears earlier parameters, so instances built afterwards omit them from
         * toString.
         */
        public FrameTimeBuilder setStripeParams(StripeParams iStripeParams) {
            fStripeParams = iStripeParams;
            return this;
        }
    }
}
