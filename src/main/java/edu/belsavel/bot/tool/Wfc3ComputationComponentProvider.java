package edu.belsavel.bot.tool;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import edu.belsavel.apt.model.toolinterfaces.ExposureExtent;
import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureCopy;
import edu.belsavel.bot.brightobjects.Analyzer;
import edu.belsavel.bot.brightobjects.HstBrightObjectExposure;

import java.util.Collection;

/**
 * Computation provider for WFC3.
 *
 */
public class Wfc3ComputationComponentProvider implements ComputationComponentProvider {

    /**
     * Shared instance of this provider.
     */
    public static final Wfc3ComputationComponentProvider WFC3_PROVIDER = new Wfc3ComputationComponentProvider();

    /**
     * Map between aperture values stored in the APT model and SIAF names for WFC3
     */
    private static ImmutableMap<String, String> siafApertureMap = new ImmutableMap.Builder<String, String>()
            .put("IRSUB64", new String("IIR"))
            .put("IRSUB128", new String("IIR"))
            .put("IRSUB256", new String("IIR"))
            .put("IRSUB512", new String("IIR"))
            .put("IRSUB64-FIX", new String("IIRFIX"))
            .put("IRSUB128-FIX", new String("IIRFIX"))
            .put("IRSUB256-FIX", new String("IIRFIX"))
            .put("IRSUB512-FIX", new String("IIRFIX"))
            .put("GRISM64", new String("IIR1024G"))
            .put("GRISM128", new String("IIR1024G"))
            .put("GRISM256", new String("IIR1024G"))
            .put("GRISM512", new String("IIR1024G"))
            .build();
	
    /**
     * Retrieves the correct SIAF name for an aperture definition found in the instrument model
     * @param iExposureCopy the exposure whose aperture is looked up
     * @return String containing the SIAF name for this aperture, can be null
     */
    private static String getSiafAperture(BotExposureCopy iExposureCopy) {
    	// Surrounding whitespace is trimmed so padded aperture names still match the map keys;
    	// apertures not in the map give null.
    	String lAp = iExposureCopy.getAperture().trim();
    	return siafApertureMap.get(lAp);
    }	
	
	
    @Override
    public ExposureExtent getExposureExtent(
            Analyzer iAnalyzer,
            BotExposureCopy iExposureCopy,
            HstBrightObjectExposure iBotExposure) throws BotComputationExecutor.ComputationFailure {

        // The extent is computed the same way as by the default provider; nothing here is WFC3
        // specific.
        return DEFAULT_PROVIDER.getExposureExtent(iAnalyzer, iExposureCopy, iBotExposure);
    }

    @Override
    public Collection<HstBrightObjectExposure> expandExposureCopy(BotExposureCopy iExposureCopy) {
    	
    	// Each copy always expands to exactly one exposure, returned in an immutable list.
    	HstBrightObjectExposure lFullArrayExposure = new HstBrightObjectExposure(iExposureCopy);
    	String lSiafName = getSiafAperture(iExposureCopy);
    	// Only the IR subarray and grism apertures listed in the map get a secondary SIAF name;
    	// for any other aperture the description is left unchanged.
    	if (lSiafName != null) {
    		lFullArrayExposure.getDescription().setSecondarySiaf(lSiafName);
    	}
    	
        return ImmutableList.of(lFullArrayExposure);
    }

}
