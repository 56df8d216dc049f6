/*
 * Holds one ETC answer: a validity flag, the brightest-pixel and source-count rates, a message and
 * the query. Invalid responses come only from makeInvalidEtcResponse, and their rate getters throw
 * IllegalStateException.
 */
package edu.belsavel.bot.bottt;

/**
 * Whenever the ETC gives an answer, it gets wrapped up into a QueryResponse.
 */
public final class QueryResponse {
    //Invalid responses hold null for source count and brightest pixel, so any use of them
    //causes an exception when unboxed.
    private final boolean fValid;
    private final Double fBrightestPixel;
    private final Double fSourceCount;
    private final String fMessage;
    /**
     * Null when the response was built with a null query.
     */
    private final WebEtcQuery fQuery;

    /**
     * Registers the response with Logger.storeInvalidResponse; the constructor also prints it.
     */
    public static final QueryResponse makeInvalidEtcResponse(WebEtcQuery iQuery,String iMessage){
        QueryResponse lInvalid = new QueryResponse(iQuery,false,null,null,iMessage);
        Logger.storeInvalidResponse(lInvalid);
        return lInvalid;
    }
    /**
     * Takes the brightest pixel before the source count, the reverse of the constructor's order;
     * the arguments are passed to the constructor by name.
     */
    public static final QueryResponse makeValidEtcResponse(WebEtcQuery iQuery, Double iBrightestPixel, Double iSourceCount){
        return new QueryResponse(iQuery,true,iSourceCount,iBrightestPixel,"Request is Valid");
    }

    /**
     * Rates are checked only for valid responses, so a brightest pixel of -1.0 throws
     * IllegalArgumentException. A null rate in a valid response throws NullPointerException when
     * unboxed for the comparison, and a null or empty message becomes "No Message Supplied".
     */
    private QueryResponse(WebEtcQuery iQuery, boolean iValid, Double iSourceCount, Double iBrightestPixel, String iMessage) {
        if (iValid && (iSourceCount < 0 || iBrightestPixel < 0)) {
            throw new IllegalArgumentException("Can't make a response with negative rates (local: " + iBrightestPixel + ") (global: " + iSourceCount + ")!");
        }
        this.fValid = iValid;
        this.fSourceCount = iSourceCount;
        this.fBrightestPixel = iBrightestPixel;
        this.fMessage = ("".equals(iMessage) || iMessage == null) ? "No Message Supplied" : iMessage;
        this.fQuery = (iQuery == null) ? null : new WebEtcQuery(iQuery);
        if(!fValid){
            Logger.print(this);
        }
    }

    public final boolean isValid(){
        return this.fValid;
    }

    public final String getValidityMessage(){
        return this.fMessage;
    }

    /**
     * Guards both rate getters, so reading a rate from an invalid response fails loudly instead of
     * returning null.
     */
    private final void ensureSuccessful(){
        if(!isValid()){throw new IllegalStateException("Tried to query an invalid ETC response that failed for the following reason: " + getValidityMessage());}
    }

    public Double getLocalRate(){
        ensureSuccessful();
        return this.fBrightestPixel;
    }

    public Double getGlobalRate(){
        ensureSuccessful();
        return this.fSourceCount;
    }

    public WebEtcQuery getQuery(){
        return this.fQuery;
    }

    /**
     * The rate getters are called only in the valid branch, so printing an invalid response never
     * throws.
     */
    @Override
    public String toString(){
        if(this.isValid()) {
           return "Query: " + this.fQuery + ". Brightest: " + this.getLocalRate() + ". Total: " + this.getGlobalRate() + ".";
        }
        else {
            return "Query: " + this.fQuery + ". Error: " + this.getValidityMessage();
        }
    }
}
