/*
 * Pairs an OCM attribute name with an EtcQueryArgument, where NOT_ETC_PROPERTY marks an attribute
 * that has no ETC counterpart. For such attributes, setting and clearing a value do nothing and
 * asking for the ETC name throws. Values are forwarded to the shared argument object, so
 * setAttribute and clearAttribute change state outside this instance.
 */
package edu.belsavel.bot.bottt;

import com.google.common.collect.Ordering;

import java.util.Comparator;

public class OcmAttribute {

  private final String fOCM;

  private final EtcQueryArgument fETC;

  public OcmAttribute(final String iOcmAttributeName, final EtcQueryArgument iEtcAttributeName) {
    fOCM = iOcmAttributeName;
    fETC = iEtcAttributeName;
  }

  public boolean isEtcAttribute() {
    return fETC != EtcQueryArgument.NOT_ETC_PROPERTY;
  }

  public String getOcmName() {
    return fOCM;
  }

  public EtcQueryArgument getEtcName() {
    if (!isEtcAttribute()) {
      throw new UnsupportedOperationException("This Ocm Attribute has no Etc Name.");
    }
    return fETC;
  }

  public void setAttribute(final String iValue) {
    if (isEtcAttribute()) {
      fETC.setValue(iValue);
    }
  }

  public void clearAttribute() {
    if (isEtcAttribute()) {
      fETC.clearValue();
    }
  }

  /**
   * Accepts every value; the argument is not examined.
   */
  public boolean isBotSupportedValue(final String iValue) {
    return true;
  }

  @Override
  public String toString() {
    return fOCM;
  }

  /**
   * Returns the ordering of legal values; natural ordering by default.
   */
  public Comparator<? super String> getLegalValueOrdering(final String iConfig) {
    return Ordering.natural();
  }
}
