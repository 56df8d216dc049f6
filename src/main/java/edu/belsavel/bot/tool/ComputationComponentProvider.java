/*
 * Supplies the per-instrument parts of a bright-object computation: the sky extent to search for
 * an exposure copy, and the exposures a copy expands into. DEFAULT_PROVIDER builds the extent in
 * one of two ways. With the padding property on, it asks the BotTool singleton's extent provider
 * for a padded extent. With it off, it builds an extent centered on the target with the lookup
 * table's aperture radius as its max radius. Its expansion gives exactly one exposure per copy.
 */
package edu.belsavel.bot.tool;

import com.google.common.collect.ImmutableList;

import edu.belsavel.apt.model.toolinterfaces.ExposureExtent;
import edu.belsavel.apt.model.toolinterfaces.ExposureExtentProvider;
import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureCopy;
import edu.belsavel.bot.brightobjects.Analyzer;
import edu.belsavel.bot.brightobjects.HstBrightObjectExposure;
import edu.belsavel.util.coords.Coords;

import gov.nasa.gsfc.util.MessageLogger;

import java.util.Collection;

public interface ComputationComponentProvider {
	/**
	 * Stateless, so one shared instance serves every caller.
	 */
	ComputationComponentProvider DEFAULT_PROVIDER = new ComputationComponentProvider() {

		// Returns null when padding is on but BotTool has no extent provider.
		public ExposureExtent getExposureExtent(Analyzer iAnalyzer, BotExposureCopy iExposureCopy, HstBrightObjectExposure iBotExposure) throws BotComputationExecutor.ComputationFailure {

			ExposureExtent extent = null;

			if (BotTool.getBotPaddingProperty()) {

				// TODO can't use static here. Should really use interface 
				ExposureExtentProvider extentProvider = BotTool.getSingleInstance().getExtentProvider();	
				if (extentProvider != null) {

					String sSiaf = iBotExposure.getDescription().getSecondarySiaf();
					double dPaddingArcSec;
					try {
						// Lookup-table errors become a ComputationFailure so callers see one
						// failure type.
						dPaddingArcSec = iAnalyzer.getLookupTable().getAperturePaddingArcSeconds(iBotExposure.getDescription());
					} catch (Exception ex) {
						throw new BotComputationExecutor.ComputationFailure("Unable to determine exposure extent", ex);
					}
					debug("getExposureExtent() padding value (arcsec) = " + dPaddingArcSec);
					extent = extentProvider.getExposureExtent(iExposureCopy, sSiaf, dPaddingArcSec);
					// A null extent from the provider is an error here, unlike the no-provider
					// case.
					if (extent == null) {
						throw new BotComputationExecutor.ComputationFailure("Unable to determine exposure extent. Copy = " + 
								iExposureCopy + " Siaf = " + sSiaf + " Padding = " + dPaddingArcSec);
					}
					debug("getExposureExtent() Aladin Extent (Padded) = " + extent);

				}	
			} else {	// no padding
		    	Coords center = iBotExposure.getTarget().getCoordinates();
				double dMaxRadiusArcSec = getApertureRadius(iAnalyzer, iBotExposure);
				// Max extent is the aperture radius, min extent is 0, and NaN fills the last
				// argument.
				extent = new ExposureExtent(center, dMaxRadiusArcSec, 0, Double.NaN);

				debug("getExposureExtent() Default " + extent);
			}
	    	return(extent);
		}

		private  double getApertureRadius(Analyzer iAnalyzer, HstBrightObjectExposure iBotExposure) throws BotComputationExecutor.ComputationFailure {
			double dApertureRadiusArcSec;
			try {
				dApertureRadiusArcSec  = iAnalyzer.getLookupTable().getApertureRadiusArcSeconds(iBotExposure.getDescription());
			} catch(Exception ex) {
				throw new BotComputationExecutor.ComputationFailure("Unable to determine Aperture Radius", ex);
			}
			return dApertureRadiusArcSec;
		}


		public Collection<HstBrightObjectExposure> expandExposureCopy(BotExposureCopy iExposureCopy) {
			// The list is immutable, so callers cannot add exposures to it.
			return ImmutableList.of(new HstBrightObjectExposure(iExposureCopy));
		}

		protected void debug(String iMessage) {
			MessageLogger.getInstance().writeDebug(this, iMessage);
		}
	};
	
	ExposureExtent getExposureExtent(Analyzer iAnalyzer,BotExposureCopy iExposureCopy, HstBrightObjectExposure iBotExposure) throws BotComputationExecutor.ComputationFailure;
    
	Collection<HstBrightObjectExposure> expandExposureCopy(BotExposureCopy iExposureCopy);
}
