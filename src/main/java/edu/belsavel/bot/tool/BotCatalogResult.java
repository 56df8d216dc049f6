/*
 * Describes one catalog match as shown to the user: its concern, aperture, position, reason,
 * object id and date. It also holds the orderings and string labels shared by all such results.
 */
package edu.belsavel.bot.tool;

import com.google.common.collect.Ordering;

public interface BotCatalogResult {

  /**
   * Each ordering compares one string field ignoring case. A null value in either result throws
   * from String.CASE_INSENSITIVE_ORDER.
   */
  public static final Ordering<BotCatalogResult> BY_OBJECT_ID = new Ordering<BotCatalogResult>() {
    @Override
    public int compare(BotCatalogResult o1, BotCatalogResult o2) {
      return String.CASE_INSENSITIVE_ORDER.compare(o1.getObjectID(), o2.getObjectID());
    }
  };
  public static final Ordering<BotCatalogResult> BY_REASON = new Ordering<BotCatalogResult>() {
    @Override
    public int compare(BotCatalogResult o1, BotCatalogResult o2) {
      return String.CASE_INSENSITIVE_ORDER.compare(o1.getReason(), o2.getReason());
    }
  };
  public static final Ordering<BotCatalogResult> BY_APERTURE = new Ordering<BotCatalogResult>() {
    @Override
    public int compare(BotCatalogResult o1, BotCatalogResult o2) {
      return String.CASE_INSENSITIVE_ORDER.compare(o1.getAperture(), o2.getAperture());
    }
  };
  /**
   * Orders by object id, and by reason only when ids tie ignoring case. For example, "m31" and
   * "M31" tie and are then ordered by their reasons.
   */
  public static final Ordering<BotCatalogResult> BOT_CATALOG_RESULT_COMPARATOR = BY_OBJECT_ID.compound(BY_REASON);
  public static final String CONCERN_STRING = "Concern";
  public static final String APERTURE_STRING = "Aperture";
  public static final String OBJECT_ID_STRING = "OBJECT ID";
  public static final String RA_STRING = "RA";
  public static final String DEC_STRING = "Dec";
  public static final String SIGNAL_STRING = "Signal";
  public static final String REASON_STRING = "Reason";
  public static final String DATE_STRING = "Date";
    
  public boolean hasConcern(BotGalexResult.Concern iSearchingFor);

  @Deprecated
  public Object getConcern();

  public BotGalexResult.Concern getConcernEnum();

  public String getAperture();

  public Object getRa();

  public Object getDec();

  public String getReason();

  public String getObjectID();

  public String getDateResult();
}
