/*
 * Extends Target with a per-band magnitude map, the catalog client that produced it, a spectral
 * type and a survey name, which catalog clients fill in from each VOTable row.
 */
package edu.belsavel.apt.multimagcatalogclients;

import gov.nasa.gsfc.sea.science.AstroModel;
import gov.nasa.gsfc.sea.science.Positionable;
import gov.nasa.gsfc.sea.science.Target;

import java.util.HashMap;
import java.util.Map;

public class MultiMagTarget extends Target implements TargetProperties {
	   private MultiMagCatalogClient fCatalogClient = null;
	   /**
	    * Null until setMagnitudes runs; the map is copied on the way in and out, so a held
	    * reference cannot change it.
	    */
	   private Map<String, Double> fMagnitudes;	   
	   
	   private static final long serialVersionUID = 1L;

	   public String fSpectralType = null;
	   private String fSurvey = "Unknown";

	   public MultiMagTarget(AstroModel model, Positionable position) {
	      super(model, position, null, true);
	   }

	   public MultiMagCatalogClient getSourceCatalogClient() {
	      return fCatalogClient;
	   }

	   public double getMagnitude(String iBandpass) {
	      // Precondition: setMagnitudes has run and iBandpass is a key; otherwise unboxing null
	      // throws NullPointerException.
	      Double lMag = fMagnitudes.get(iBandpass);
	      return lMag.doubleValue();
	   }

	
	   public void setSourceCatalogClient(MultiMagCatalogClient iCatalogClient) {
	      fCatalogClient = iCatalogClient;
	   }

	   public void setMagnitudes(Map<String, Double> iMagnitudes) {
	      fMagnitudes = new HashMap<String, Double>(iMagnitudes);
	   }

	   public Map<String, Double> getMagnitudes() {
	      return new HashMap<String, Double>(fMagnitudes);
	   }

	   public String getSpectralType() {
	      return fSpectralType;
	   }

	   public void setSpectralType(String iSpectralType) {
	      fSpectralType = iSpectralType;
	   }

	   public void setSurvey(String iSurvey) {
	      fSurvey = iSurvey;
	   }

	   public String getSurvey() {
	      return fSurvey;
	   }
	
}
