/*
 * Holds the tool's Swing icons as shared constants and maps a concern name to its icon. Each icon
 * is loaded once from a classpath resource when the class is first used.
 */
package edu.belsavel.bot.images;

import javax.swing.ImageIcon;

public class BotImages {

  /**
   * Every field here is initialized together when the class is first touched, resolving an
   * absolute classpath path through this class. Each caller therefore gets the same shared
   * ImageIcon instance rather than a fresh one.
   */
  public static final ImageIcon fToolIcon = new ImageIcon(BotImages.class.getResource("/resources/images/BOT.png"));
  public static final ImageIcon fHealthIcon = new ImageIcon(BotImages.class.getResource("/resources/images/Health.png"));
  public static final ImageIcon fScienceIcon = new ImageIcon(BotImages.class.getResource("/resources/images/Science.png"));
  public static final ImageIcon fSafeIcon = new ImageIcon(BotImages.class.getResource("/resources/images/Safe.png"));
  public static final ImageIcon fUnknownIcon = new ImageIcon(BotImages.class.getResource("/resources/images/Unknown.png"));
  public static final ImageIcon fSettingsIcon = new ImageIcon(BotImages.class.getResource("/resources/images/Settings.png"));
  public static final ImageIcon fGreenArrowIcon = new ImageIcon(BotImages.class.getResource("/resources/images/GreenArrow.png"));
  public static final ImageIcon fGrayArrowIcon = new ImageIcon(BotImages.class.getResource("/resources/images/GrayArrow.png"));
  public static final ImageIcon fGalexLogo = new ImageIcon(BotImages.class.getResource("/resources/images/GalexLogo.jpg"));
  public static final ImageIcon fGsc2Logo = new ImageIcon(BotImages.class.getResource("/resources/images/Gsc2Logo.jpg"));
  public static final ImageIcon f2MassLogo = new ImageIcon(BotImages.class.getResource("/resources/images/2MassLogo.jpg"));
  public static final ImageIcon fGalexIcon = new ImageIcon(BotImages.class.getResource("/resources/images/GalexIcon.jpg"));
  public static final ImageIcon fGsc2Icon = new ImageIcon(BotImages.class.getResource("/resources/images/Gsc2Icon.jpg"));
  public static final ImageIcon f2MassIcon = new ImageIcon(BotImages.class.getResource("/resources/images/2MassIcon.png"));
  public static final ImageIcon fInfoIcon = new ImageIcon(BotImages.class.getResource("/resources/images/Info.png"));

  /**
   * Find the icon associated with the given string.
   *
   * @return the ImageIcon that goes with the given string, or null if there is none.
   */
  public static ImageIcon getConcernIcon(String iConcernType) {
    // Matching ignores case, so "health", "Health" and "HEALTH" all give fHealthIcon. A null
    // argument throws NullPointerException here, because equalsIgnoreCase is called on it.
    if (iConcernType.equalsIgnoreCase("Health")) {
      return fHealthIcon;
    } else if (iConcernType.equalsIgnoreCase("Science")) {
      return fScienceIcon;
    } else if (iConcernType.equalsIgnoreCase("Safe")) {
      return fSafeIcon;
    } else if (iConcernType.equalsIgnoreCase("Unknown")) {
      return fUnknownIcon;
    }

    // Any other name, including an empty string or a near miss such as "Healthy", falls through to
    // null, so callers must allow for no icon.
    return null;
  }

  /**
   * The private constructor stops instantiation; the class only holds static members.
   */
  private BotImages() {
  }
}
