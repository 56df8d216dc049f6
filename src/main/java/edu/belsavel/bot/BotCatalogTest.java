/*
 * Cross-matches objects from two remote catalog cone searches and writes the pairs to CSV files.
 * The constructor points both clients at their query endpoints, and the two doIt methods then read
 * a CSV of positions and query around each one. doItTiles pairs every Gsc2 object with its nearest
 * Galex object for each sampled tile, and reports match statistics. doItObjects keeps, for each
 * input object, the nearest Gsc2 object within 2 arcseconds. Both methods measure separation in
 * arcseconds through the getDistanceArcSecs overloads.
 */
package edu.belsavel.bot;

import edu.belsavel.apt.multimagcatalogclients.GalexVoTableClient;
import edu.belsavel.apt.multimagcatalogclients.Gsc2VoTableClient;
import edu.belsavel.apt.multimagcatalogclients.MultiMagTarget;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.angle.AngleUnits;
import edu.belsavel.util.coords.Coords;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;

/**
 * Both clients are configured once here and reused for every query made by either doIt method.
 */
public class BotCatalogTest {

	protected Gsc2VoTableClient fGsc2Client = null;
	protected GalexVoTableClient fGalexClient = null;


	public BotCatalogTest() {
		fGsc2Client = new Gsc2VoTableClient();
		fGsc2Client.setServerName("galex.belsavel.edu");
		fGsc2Client.setScriptLocation("/GSC2/GSC2DataReturn.aspx");
		
		fGalexClient = new GalexVoTableClient();
		fGalexClient.setServerName("galex.belsavel.edu");
		fGalexClient.setScriptLocation("/gxws/ConeSearch/ConeSearch.asmx/ConeSearchToVOTable");
		
	}

	/**
	 * Per-tile counters, plus the search radius and match limit that doItTiles reads, so a new
	 * instance per tile starts each count at zero.
	 */
	protected class Stats {
		int nGsc2Objects = 0;
		int nGalexObjects = 0;
		int nMultipleCount = 0;
		int nMatches = 0;
		double dRadiusDegrees = 0.2;
		/**
		 * Match limit in arcseconds, compared against getDistanceArcSecs results.
		 */
		double dMatchDistance = 2.0;
		
		@Override
		public String toString() {
			// The leading % makes DecimalFormat multiply by 100, so 30 matches of 120 objects
			// gives 0.25 and prints as %25.00; a zero object count gives a non-finite ratio.
			DecimalFormat formatter = new DecimalFormat("%###.00");			
			
			String sGsc2Percent = formatter.format( ((double)nMatches)/nGsc2Objects);
			String sGalexPercent = formatter.format( ((double)nMatches)/nGalexObjects);			
			String sTotalPercent = formatter.format( ((double)nMatches)/(nGalexObjects+nGsc2Objects));
			
			String sString = "Gsc2 Objects = " + nGsc2Objects +
				", Galex Objects = " + nGalexObjects +
				", Matches[multiples] = " + nMatches + "[" + nMultipleCount + "]" +
				", Percent Matched (GSC2, Galex, Total) = (" + sGsc2Percent + ", " + sGalexPercent + ", " + sTotalPercent + ")";
				
			return sString;
		}
	}
	
	/**
	 * Reads galex_tiles.csv, whose columns 0, 1 and 2 are taken as tile name, RA and Dec in
	 * degrees, and writes one CSV per sampled tile.
	 */
	public void doItTiles() throws Exception {

		FileReader r = new FileReader("galex_tiles.csv");	
		BufferedReader reader = new BufferedReader (r);
		try {
		
		// skip the header line
		String sLine = reader.readLine();
		
		// Starts at -1 so the first data line becomes tile 0, which is processed; tiles 100, 200
		// and so on follow.
		int nTileNum = -1;
		while ( (sLine = reader.readLine()) != null) {
			
			Stats stats = new Stats();
			nTileNum ++;
			
			// only every 100th tile is processed
			if ( (nTileNum % 100) != 0) continue;
			
			String[] sLineArray = sLine.trim().split(",");
			double dRa = Double.parseDouble(sLineArray[1]);
			double dDec = Double.parseDouble(sLineArray[2]);
						
			// The Gsc2 client is given the radius in arcminutes (0.2 degrees gives 12), while the
			// Galex client below is given degrees.
			double dRadiusArcMin = stats.dRadiusDegrees * 60.0;
			MultiMagTarget[] gsc2Targets = (MultiMagTarget[])fGsc2Client.searchNearPosition(dRa,dDec,dRadiusArcMin);
			stats.nGsc2Objects = gsc2Targets.length;
			
			MultiMagTarget[] galexTargets = (MultiMagTarget[])fGalexClient.searchNearPosition(dRa,dDec,stats.dRadiusDegrees);
			stats.nGalexObjects = galexTargets.length;
			
			DecimalFormat formatter = new DecimalFormat("0000");
			String sTileNum = formatter.format(nTileNum);
			
			// Tile 100 named X becomes 0100_X.csv.
			String sFileName = sTileNum + "_" + sLineArray[0] + ".csv";
			FileWriter w = new FileWriter(sFileName);
			BufferedWriter writer = new BufferedWriter(w);
			try {
			// The leading newline leaves a blank first line before the header.
			String sHeader = "\nGSC2, RA, DEC, Fmag, JMag, GALEX, RA, DEC, fuv_flux, nuv_flux, fuv_flux_err, nuv_flux_err, count, distance(\"), match";
			writer.write(sHeader + "\n");
			
			for (int i=0; i < gsc2Targets.length; i++) {
				
				MultiMagTarget gsc2 = gsc2Targets[i];
				MultiMagTarget closest_galex = null;
				double lMinDistance = Double.MAX_VALUE;
				
				for (int j=0; j < galexTargets.length; j++) {
					MultiMagTarget galex = galexTargets[j];
					double lDistance = getDistanceArcSecs(gsc2,galex);
					if (lDistance < lMinDistance) {
						lMinDistance = lDistance;
						closest_galex = galex;
					}
				}
				
				// closest_galex stays null only when the Galex search returned no objects; the
				// exception then ends the whole run, with the finally blocks closing both files.
				if (closest_galex == null) {
					throw new NullPointerException();
				}
				
				// nCount stays 0 for unmatched rows.
				int nCount = 0;
				if (lMinDistance < stats.dMatchDistance) {
					stats.nMatches ++;
					// The count is kept on the shared Galex target, so a count above 1 means an
					// earlier Gsc2 object already matched it; each extra claim adds one to
					// nMultipleCount.
					nCount = closest_galex.getCount();
					nCount ++;
					closest_galex.setCount(nCount);
					if (nCount > 1) stats.nMultipleCount ++;
				}
				String sOutLine = gsc2.getName() + ", " + 
					gsc2.getCoords().ra().inDegrees() + ", " +
					gsc2.getCoords().dec().inDegrees() + ", " +
					gsc2.getMagnitude("F") + ", " +
					gsc2.getMagnitude("J") + ", " +
					closest_galex.getName() + ", " +
					closest_galex.getCoords().ra().inDegrees() + ", " +
					closest_galex.getCoords().dec().inDegrees() + ", " +
					closest_galex.getMagnitude("FuvFlux") + ", " +
					closest_galex.getMagnitude("NuvFlux") + ", " +
					closest_galex.getMagnitude("FuvFluxErr") + ", " +
					closest_galex.getMagnitude("NuvFluxErr") + ", " +
					nCount + ", " +
					lMinDistance + ", " +
					(lMinDistance < stats.dMatchDistance ? "Y" : "N");
				
				writer.write(sOutLine + "\n");
				
			}
			writer.write("\n" + stats.toString() + "\n");
			} finally {
				writer.close();
			}
		}
		} finally {
			reader.close();
		}
		
	}
	
	/**
	 * Reads galex_objects.csv and writes only the rows that have a Gsc2 object within 2
	 * arcseconds; unmatched input rows are left out.
	 */
	public void doItObjects() throws Exception {

		FileWriter w = new FileWriter("galex_gsc2_objects.csv");
		BufferedWriter writer = new BufferedWriter(w);
		String sHeader = "\nGALEX, RA, DEC, nuv_flux, fuv_flux, nuv_flux_err, fuv_flux_err, GSC2, RA, DEC, Fmag, JMag, distance(\")";
		writer.write(sHeader + "\n");
		
		FileReader r = new FileReader("galex_objects.csv");	
		BufferedReader reader = new BufferedReader (r);
		try {
		
		// skip the header line
		String sLine = reader.readLine();
		
		while ( (sLine = reader.readLine()) != null) {
			
			String[] sLineArray = sLine.trim().split(",");
			double dRa = Double.parseDouble(sLineArray[1]);
			double dDec = Double.parseDouble(sLineArray[2]);
						
			// 2/60 arcminute is 2 arcseconds, the same limit as the starting lMinDistance below.
			double dRadiusArcMin = 2.0/60.0;
			MultiMagTarget[] gsc2Targets = (MultiMagTarget[])fGsc2Client.searchNearPosition(dRa,dDec,dRadiusArcMin);
			
			MultiMagTarget closest_gsc2 = null;
			// Starting at the 2 arcsecond limit means only strictly closer objects are accepted,
			// so closest_gsc2 stays null when none qualify.
			double lMinDistance = 2.0;
			
			for (int i=0; i < gsc2Targets.length; i++) {
				
				MultiMagTarget gsc2 = gsc2Targets[i];
				// Rebuilt from the input row's degrees, as the Galex side here is a plain
				// position, not a target.
				Coords galex_coords = new Coords( new Angle(dRa, AngleUnits.DEGREES), new Angle(dDec, AngleUnits.DEGREES) );
				Coords gsc2_coords = gsc2.getCoords();
				
				double lDistance = getDistanceArcSecs(gsc2_coords, galex_coords);
				if (lDistance < lMinDistance) {
					lMinDistance = lDistance;
					closest_gsc2 = gsc2;
				}
			}
			
			if (closest_gsc2 != null) {
				// Input columns 0 through 6 are copied verbatim, so each input line needs at least
				// seven fields.
				String sOutLine = sLineArray[0] + ", " + 
					sLineArray[1] + ", " + 
					sLineArray[2] + ", " + 
					sLineArray[3] + ", " +
					sLineArray[4] + ", " +
					sLineArray[5] + ", " +
					sLineArray[6] + ", " +
					closest_gsc2.getName() + ", " +
					closest_gsc2.getCoords().ra().inDegrees() + ", " +
					closest_gsc2.getCoords().dec().inDegrees() + ", " +
					closest_gsc2.getMagnitude("F") + ", " +
					closest_gsc2.getMagnitude("J") + ", " +
					lMinDistance;
				writer.write(sOutLine + "\n");
			}
			
		}
		} finally {
			reader.close();
		}
		writer.close();
	}	

	
	/**
	 * Angular separation between the two targets' coordinates, in arcseconds.
	 */
	protected double getDistanceArcSecs(MultiMagTarget iTarget1, MultiMagTarget iTarget2) {
		
		Angle dDistance = iTarget1.getCoords().distanceTo(iTarget2.getCoords());
		return dDistance.inArcsecs();
		
	}

	protected double getDistanceArcSecs(Coords iCoords1, Coords iCoords2) {
		
		Angle dDistance = iCoords1.distanceTo(iCoords2);
		return dDistance.inArcsecs();
	}
	
	public static void main(String[] args) throws Exception {
	}
	
}
