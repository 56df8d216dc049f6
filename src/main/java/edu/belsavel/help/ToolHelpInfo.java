/*
 * Lists external help pages, each holding a topic, an entry text and the address opened for it.
 * The HelpInfo.WebHelpInfo getters return the stored fields. makeUrl passes the stored address
 * through unchanged.
 */
package edu.belsavel.help;

import edu.belsavel.tina.util.HelpInfo;

/**
 * A HelpInfo enum for opening up external web links for a specific tool. The format is Topic,
 * Text/Entry and url.
 */
public enum ToolHelpInfo implements HelpInfo.WebHelpInfo {

  GRAPHICAL_TIMELINE("Timeline Tool", "Timeline Key", "https://jwst-docs.belsavel.edu/display/latest/APT+Graphical+Timeline"),
  VP_JWST_CONSTRAINTS("Visit Planner", "JWST Constraints", "https://jwst-docs.belsavel.edu/display/latest/APT+Visit+Planner+Constraints"),
  VP_HST_CONSTRAINTS("Visit Planner", "HST Constraints", "https://apst.belsavel.edu/apt/external/help/documentation/"),
  MSA_PLANNING_TOOL("MSA Planning Tool", "MSA Planning Tool", "https://jwst-docs.belsavel.edu/jwst-near-infrared-spectrograph/nirspec-apt-templates/nirspec-multi-object-spectroscopy-apt-template/nirspec-msa-planning-tool-mpt"),
  ;

  private static final String TOOL = "Tool";
  private final String fTopic;
  private final String fText;
  private final String fUrl;

  ToolHelpInfo(String iTopic, String iText, String iUrl) {
    fTopic = iTopic;
    fText = iText;
    fUrl = iUrl;
  }

  @Override
  public final String getTopic() {
    return fTopic;
  }

  @Override
  public final String getText() {
    return fText;
  }

  @Override
  public final String getUrl() {
    return fUrl;
  }

  @Override
  public final String getAnalyticsTag() {
    // Builds a colon-joined tag from the fixed prefix, topic and text. For example,
    // GRAPHICAL_TIMELINE yields "Tool:Timeline Tool:Timeline Key".
    return TOOL + ":" + getTopic() + ":" + getText();
  }

  @Override
  public String makeUrl() {
    // No parameters or parts are added, so this always equals getUrl().
    return getUrl();
  }
}
