/*
 * Looks up exposure times for multi-accumulation sample sequences. The first static block reads
 * two resource tables into per-configuration maps from sequence name to a vector of times. NIC1,
 * NIC2 and NIC3 share one map, and WFC3/IR gets its own. getExposureTime picks the configuration's
 * map and asks getSampSeqKey for the key. For WFC3/IR, that key adds the subarray found in
 * WFC3_APERTURE_DATA. The method then returns the time at position nsamp minus one.
 * WFC3_APERTURE_DATA is built in a later static block, but it is read only at lookup time.
 */
package edu.belsavel.hst.apt.model;

import com.google.common.collect.ImmutableMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class MultiAccumLookup {
   
   static private String NIC_MULTIACCUM_LOOKUP_FILE = "/resources/NicMultiAccumLookup.txt";
   static private String WFC3_MULTIACCUM_LOOKUP_FILE = "/resources/Wfc3MultiAccumLookup.txt";
   
   // key   = config name
   // value = Map
   //            key   = sample sequence name
   //            value = sample sequence vector
   static private Map<String, Map<String, Vector<Double> >> fConfigMap = new LinkedHashMap<String, Map<String, Vector<Double> > >();
   
   static {
      // sFilename is tracked so the error names the file that failed. A NIC failure skips the WFC3
      // load too. Errors are only printed, so the map may stay empty or partial, and lookups then
      // return null.
      String sFilename = NIC_MULTIACCUM_LOOKUP_FILE;
      try {
         Map<String, Vector<Double> > nicSampSeqMap = createsampSeqMap(sFilename);
         fConfigMap.put("NIC1", nicSampSeqMap);
         fConfigMap.put("NIC2", nicSampSeqMap);
         fConfigMap.put("NIC3", nicSampSeqMap);
         
         sFilename = WFC3_MULTIACCUM_LOOKUP_FILE;
         Map<String, Vector<Double> > wfc3SampSeqMap = createsampSeqMap(sFilename);
         fConfigMap.put("WFC3/IR", wfc3SampSeqMap);
      }
      catch (Exception ex) {
         System.err.println("MultiAccumLookup: Unable to open file: " + sFilename);
         ex.printStackTrace();
      }
   }
   
   /**
    * Whitespace runs are collapsed and any line containing "//" is skipped. A line starting with
    * NSAMP names the columns, and each digit-led line appends one value per column. A value's
    * index is its row order, not the leading number. For example, after "NSAMP RAPID SPARS10", the
    * row "1 0.0 2.9" appends 0.0 to RAPID and 2.9 to SPARS10.
    */
   private static synchronized Map<String, Vector<Double> > createsampSeqMap(String iResourceFileName) throws IOException {
      
      Map<String, Vector<Double> > sampSeqMap = new LinkedHashMap<String, Vector<Double> >();
      
      InputStream in = MultiAccumLookup.class.getResourceAsStream(iResourceFileName);
      if (in != null) {
         BufferedReader reader = new BufferedReader(new InputStreamReader(in));
         try {
         // When ready() reports false, an IOException is thrown instead of returning an empty map.
         if (reader.ready()) {
            
            String[] sColumnNames = null;
            
            String sLine;
            while ((sLine = reader.readLine()) != null) {
               // Collapsing whitespace to single spaces lets the split below give one token per
               // column.
               String sTrimmedLine = sLine.replaceAll("\\s+", " ").trim();
               if (sTrimmedLine.length() > 0) {
                  if (sTrimmedLine.indexOf("//") >= 0) {
                     continue;
                  }
                  
                  String[] sLineArray = sTrimmedLine.split(" ");
                  if ((sLineArray.length > 0) && (sLineArray[0].equalsIgnoreCase("NSAMP"))) {
                     // Create a vector for each List/Sample Sequence that is available.
                     // Skip the 1st column (which is "NSAMP")
                     sColumnNames = sLineArray;
                     for (int i=1; i<sColumnNames.length; i++) {
                        String sColumnName = sColumnNames[i];
                        // A repeated column name in a later header keeps its existing vector, so
                        // values from the later section are appended after the earlier ones.
                        if ((sColumnName.length() > 0) && (sampSeqMap.get(sColumnName) == null)) {
                           // A new sample sequence that has NOT been added to the sampSeqMap yet.
                           Vector<Double> vector = new Vector<Double>();
                           sampSeqMap.put(sColumnName, vector);
                        }
                     }
                  }
                  else if ((sLineArray.length > 1) && (sLineArray[0].matches("\\d+"))) {
                     // A sample sequence line
                     for (int i=1; i<sLineArray.length; i++) {
                        // Tokens past the last header column are ignored.
                        if ((i < sColumnNames.length) && (sColumnNames[i] != null) && (sColumnNames[i].length() > 0)) {
                           String sColumnName = sColumnNames[i];
                           // A non-numeric value throws NumberFormatException, which aborts this
                           // file's load.
                           double dValue = Double.parseDouble(sLineArray[i]);
                           Vector<Double> vSampSeq = sampSeqMap.get(sColumnName);
                           vSampSeq.add(dValue);
                        }
                     }
                  }
                  else {
                     System.err.println("MultiAccumLookup: skipping line = " + sLine);
                  }
               }
            }
         }
         else
            throw new IOException("Input Reader is null");
         } finally {
            // Closing the reader also closes the underlying resource stream.
            reader.close();
         }
      }
      else
         throw new IOException("Input Stream is null");
      return sampSeqMap;
   }
   
   
   // iConfig   = "WFC3/IR" or "WFC3/UVIS" etc.
   // iAperture = "IR" or "UVIS" or "G102"
   // iSampSeq = "SPARS100"
   // iNSamp    = #exposures in sample seq, e.g. "11.0"
   //
   // Returns the exposure time in Secs, or null if none is found
   static public synchronized HstTime getExposureTime(final String iConfig, final String iAperture, final String iSampSeq, final String iNSamp) {
      HstTime hstTime = null;
      
      if ( (iConfig != null) && (iConfig.length() > 0) &&
           (iAperture != null) && (iAperture.length() > 0) &&
           (iSampSeq != null) && (iSampSeq.length() > 0) &&
           (iNSamp != null) && (iNSamp.trim().length() > 0) ) {
         Map<String, Vector<Double> > sampSeqMap = fConfigMap.get(iConfig);
         if (sampSeqMap != null) {
            // Now find a corresponding Sample Sequence.
            String sSampSeqKey = getSampSeqKey(iConfig, iAperture, iSampSeq);
            Vector<Double> vSampSeq = sampSeqMap.get(sSampSeqKey);
            // iNSamp e.g. "11.0"
            int iValue = Double.valueOf(iNSamp).intValue();
            // Values below 1, or above the vector size, give null rather than an out-of-range
            // read.
            if ((vSampSeq != null) && (iValue >= 1) && (vSampSeq.size() > iValue-1)) {
               Double dValue = vSampSeq.get(iValue-1); // 0-based index
               hstTime = new Time(dValue, "Secs");
            }
         }
      }
      
      return hstTime;
   }
   
   /**
    * For WFC3/IR, the aperture is matched case-insensitively. For example, "IRSUB512" with "RAPID"
    * gives the key "RAPID:512". An unknown aperture gives a null key, and the lookup then finds
    * nothing.
    */
   private static String getSampSeqKey(String iConfig, String iAperture, String iSampSeq) {
      String sKey = null;
      
      if (iConfig.equalsIgnoreCase("WFC3/IR")) {
         Wfc3ApertureData lApertureData = WFC3_APERTURE_DATA.get(iAperture == null ? "" : iAperture.toLowerCase());
         if (lApertureData != null) {
            sKey = iSampSeq + ":" + lApertureData.fSubarray;
         }
      } else {
         sKey = iSampSeq;
      }
      
      return sKey;
   }
   
   // dump the multiaccum exposure time table
   private static synchronized void dump() {
      // Prints every configuration in load order. NIC1, NIC2 and NIC3 print the same shared map.
      Iterator<String> instIter = fConfigMap.keySet().iterator();
      while (instIter.hasNext()) {
         String sConfig = instIter.next();
         System.out.println("\n### Config = " + sConfig + " ###\n");
         
         Map<String, Vector<Double> > sampSeqMap = fConfigMap.get(sConfig);
         dumpMap(sampSeqMap);
      }
   }
   
   private static void dumpMap(Map<String, Vector<Double> > sampSeqMap) {
      Iterator<String> keyIter = sampSeqMap.keySet().iterator();
      while (keyIter.hasNext()) {
         String sKey = keyIter.next();
         Vector<Double> vSampSeq = sampSeqMap.get(sKey);
         System.out.println("\nsKey = " + sKey);
         for (int i=0; i<vSampSeq.size(); i++) {
            System.out.println("     " + vSampSeq.get(i));
         }
      }
   }
   
   public static void main(String[] args) {
      HstTime time = MultiAccumLookup.getExposureTime("NIC1", "NIC1", "SPARS256", "25.0");
      System.out.println("time = " + time);
      
      time = MultiAccumLookup.getExposureTime("WFC3/IR", "IRSUB512", "RAPID", "15.0");
      System.out.println("time = " + time);
      
      MultiAccumLookup.dump();
   }
   
   /**
    * Holds a subarray size, used to build lookup keys, and a correction factor that is exposed
    * only through getCorrection.
    */
   public static class Wfc3ApertureData {
      final double fExposureTimeCorrection;
      final String fSubarray;

      public Wfc3ApertureData(double iExposureTimeCorrection, String iSubarray) {
         fExposureTimeCorrection = iExposureTimeCorrection;
         fSubarray = iSubarray;
      }

      public double getCorrection() {
         return fExposureTimeCorrection;
      }
   }

   /**
    * Keys are lowercased to match getSampSeqKey's lowercased lookup. Guava's build() rejects a
    * duplicate aperture name, which would fail class initialization.
    */
   private static void putCorrections(
      ImmutableMap.Builder<String, Wfc3ApertureData> iTarget,
      String iSubArray,
      double iCorrection,
      String... iApertures
   ) {
      for (String lAperture : iApertures) {
         iTarget.put(lAperture.toLowerCase(), new Wfc3ApertureData(iCorrection, iSubArray));
      }
   }

   public static final Map<String, Wfc3ApertureData> WFC3_APERTURE_DATA;

   static
   {
      final ImmutableMap.Builder<String, Wfc3ApertureData> builder = ImmutableMap.builder();

      // Full-frame apertures map to subarray "1024" with correction 5.82. So "IR" with sequence
      // "SPARS100" looks up the key "SPARS100:1024".
      putCorrections(
         builder,
         "1024",
         5.82,
         "IR", "GRISM1024", "IR-FIX", "G102-REF", "G141-REF", "IR-UVIS", "IR-UVIS-CENTER", "IR-UVIS-FIX"

      );

      putCorrections(
         builder,
         "64",
         2.95,
         "IRSUB64", "GRISM64", "IRSUB64-FIX"
      );

      putCorrections(
         builder,
         "128",
         3.00,
         "IRSUB128", "GRISM128", "IRSUB128-FIX"
      );

      putCorrections(
         builder,
         "256",
         3.17,
         "IRSUB256", "GRISM256", "IRSUB256-FIX"
      );

      putCorrections(
         builder,
         "512",
         3.74,
         "IRSUB512", "GRISM512", "IRSUB512-FIX"
      );

      WFC3_APERTURE_DATA = builder.build();
   }
}
