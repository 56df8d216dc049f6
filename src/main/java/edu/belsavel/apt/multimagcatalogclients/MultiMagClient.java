/*
 * Wraps an already computed array of MultiMagTarget results in the AbstractAstroDatabaseClient
 * interface so they can be handled like another catalog. No network is used: searchNearPosition
 * ignores its arguments and returns whatever array the constructor or setTargets last stored, and
 * it is the only search type advertised.
 */
package edu.belsavel.apt.multimagcatalogclients;

import gov.nasa.gsfc.sea.database.AbstractAstroDatabaseClient;
import gov.nasa.gsfc.sea.database.AstroDatabaseClient;
import gov.nasa.gsfc.sea.database.Query;
import gov.nasa.gsfc.sea.science.Aperture;
import gov.nasa.gsfc.sea.science.Target;
import gov.nasa.gsfc.util.MessageLogger;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.EnumSet;
import java.util.Vector;

import javax.swing.JPanel;

public class MultiMagClient extends AbstractAstroDatabaseClient {
	   private MultiMagTarget[] fTargets = null;

	   public MultiMagClient(MultiMagTarget[] iTargets, Aperture iAperture) {
	      fTargets = iTargets;

	      setDefault(true);
	      // For example, an aperture with subtitle "X" and name "Y" gives the short name "X/Y".
	      setShortDatabaseName(iAperture.getSubtitle() + "/" + iAperture.getName());
	      setLongDatabaseName("Bright Object Results for " + iAperture.getName());
	   }

	   public MultiMagTarget[] getTargets() {
	      return fTargets;
	   }

	   public boolean isCacheable() {
	      return false;
	   }

	   public JPanel getQueryOptionsPanel() {
	      return null;
	   }

	   public void setDefault(boolean iDefault) {
	      super.setDefault(iDefault);
	   }

	   public void setTargets(MultiMagTarget[] iTargets) {
	      fTargets = iTargets;
	   }

	   /**
	    * Synchronized with disconnect so the connected flag and the start check are not
	    * interleaved; start() is guarded by isAlive(), so a repeated connect does not call it
	    * again while running.
	    */
	   public synchronized void connect() throws IOException, UnknownHostException {
	      if (!isConnected()) {
	         setConnected(true);

	         if (!isAlive())
	            start();

	         MessageLogger.getInstance().writeDebug(this, "Client initialized.");
	      }
	   }

	   public synchronized void disconnect() throws IOException {
	      if (isConnected())
	         setConnected(false);
	   }

	   /**
	    * Always true, whatever value the constructor or setDefault passed to the superclass.
	    */
	   public boolean isDefault() {
	      return true;
	   }

	   public boolean isNetworkRequired() {
	      return false;
	   }

	   public EnumSet<AstroSearchType> getAvailableSearchTypes() {
	      return EnumSet.of(AstroSearchType.OBJECTS_NEAR_POS);
	   }

	   public void requestSearchNearPosition(double iRa_j2000, double iDec_j2000,
	         double iRadius) {
	      // The Query carries RA, Dec and radius as its argument list, in that order.
	      Vector<Double> args = new Vector<Double>();
	      args.addElement(iRa_j2000);
	      args.addElement(iDec_j2000);
	      args.addElement(iRadius);
	      addQuery(new Query(AstroDatabaseClient.AstroSearchType.OBJECTS_NEAR_POS, args));
	   }

	   public Target[] searchNearPosition(double iRa, double iDec, double iRadius) {
	      return fTargets;
	   }
	
}
