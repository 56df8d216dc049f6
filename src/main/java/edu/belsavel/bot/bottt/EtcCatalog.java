/*
 * Each catalog constant pairs its stellar-type magnitudes with a query-text fragment and decides
 * which queries it can serve. GSC2 accepts every query, while GALEX accepts only queries whose
 * instrument configuration is in its fixed list. The magnitude enums build the per-star query
 * fragments and logger suffixes.
 */
package edu.belsavel.bot.bottt;

/**
 * A list of configuration-based restrictions for ETC catalogs
 */
public enum EtcCatalog {
	  GSC2(EtcCatalog.Gsc2Magnitude.values(), "&magType"){
		      public boolean supportsQuery(WebEtcQuery query) { return true; }
	  }, 
	  GALEX(EtcCatalog.GalexMagnitude.values(), "&magType=galex") {
          final private String[] fGalexConfigs = {"COS/NUV","COS/FUV","STIS/NUV-MAMA","STIS/FUV-MAMA","ACS/SBC"};
          public boolean supportsQuery(WebEtcQuery iQuery){
    	      final String lConfig = iQuery.ETC_CONFIG.getValue();
    	      // The match is exact string equality on the whole configuration value, so "COS/NUV"
    	      // passes but any longer or differently cased value fails.
    	      for (String lSupportedConfig : fGalexConfigs) if (lSupportedConfig.equals(lConfig)) return true;
    	      return false;
    	    }
      },;

      final EtcMagnitude[]fStellarTypes;
      private final String fEtcQueryText;
      EtcCatalog(EtcMagnitude[]iStellarTypes, String iEtcQueryText){ fStellarTypes = iStellarTypes; fEtcQueryText = iEtcQueryText; }
      EtcMagnitude[]getStellarTypes(){ return fStellarTypes; }
      public String getEtcQueryText(){ return fEtcQueryText; }
      public abstract boolean supportsQuery(WebEtcQuery iQuery);
      
	  public interface EtcMagnitude { 
	      public String getQueryString(); 
	      public String name();
          public String getLoggerString();
	  };
	  
	  private static enum Gsc2Magnitude implements EtcMagnitude { O5V, B1V, B5V, A1V, A5V, F0V, F5V, G2V, G5V, K0V, K4V, M2V;
          @Override    public String getQueryString() { return "&stellarType="+name(); }
          @Override    public String getLoggerString() { return "."; }
	  }
	  
	  private static enum GalexMagnitude implements EtcMagnitude { FUV, NUV;
          /**
           * Only the band's first letter is sent, always with stellar type O5V; NUV gives
           * "&stellarType=O5V&magBand=Galex/N".
           */
          @Override    public String getQueryString() { return "&stellarType=O5V&magBand=Galex/"+name().substring(0,1);}
          @Override    public String getLoggerString() { return "."+name(); }
      }
      
}
