/*
 * Names the two queryable catalogs with the canonical strings toCannonicalString returns.
 */
package edu.belsavel.bot.tool;

public enum BotCatalog {
  GALEX("GALEX"),
  GSC2("GSC2");

  private final String fCannonName;

  BotCatalog(String iCannonName) {
    fCannonName = iCannonName;
  }

  public String toCannonicalString() {
    return fCannonName;
  }
}
