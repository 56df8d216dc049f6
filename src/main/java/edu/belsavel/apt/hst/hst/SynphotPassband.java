/*
 * Loads a fixed set of named wavelength passbands from the XML resource
 * "/datafiles/SynphotBands.xml" once, when the class is first used, and offers them as shared
 * static state. The static initializer parses the file and reads the default band name first,
 * because readBands compares each new band against that name to pick defaultBand. Each Band
 * element becomes one instance holding a display name, a synphot name and min, max and mid
 * wavelengths. Callers then get the whole array, the default band or a band looked up by name. If
 * the file is not found, the array is empty and there is no default.
 */
package edu.belsavel.apt.hst.hst;

import gov.nasa.gsfc.util.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jsky.science.Passband;
import jsky.science.Wavelength;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class SynphotPassband extends Passband {

    /**
     * Set once by the static initializer and handed out as-is by getStandardBands; it is empty
     * when the config file is not found.
     */
    private static SynphotPassband[] standardBands;
    /**
     * Stays null when the file has no Default element, and then no band is matched as the default.
     */
    private static String defaultBandName;
    private static SynphotPassband defaultBand;
    
    private String synphotName;

    //read in passbands from the band config file
    static {
          //read the config file data
          ArrayList temp = new ArrayList();
          InputStream inputFile = Utilities.findFile("/datafiles/SynphotBands.xml", 3);
          if (inputFile == null) {
                System.out.println("Unable to find band config file.");
          }
          else {
              Document document = loadDomDocument(inputFile);
              try {
                  inputFile.close();
              } catch (IOException e) {
                  e.printStackTrace();
              }
              Element root = document.getRootElement();
              
              // This must run before readBands, because readBands compares each band's name with
              // defaultBandName while building it.
              readDefault(root);
              temp = readBands(root);
              
          }
          // On this path temp is the empty list set up above, so standardBands becomes a
          // zero-length array rather than null.
          standardBands = new SynphotPassband[temp.size()];
          temp.toArray(standardBands);
    }
    
    /**
     * Read the name of the default band from the DOM document.
     * @param root
     */
    private static void readDefault(Element root) {
        Element e = root.getChild("Default");
        if (e!=null) {
            defaultBandName = e.getValue();
        }
    }
    
    /**
     * Creates one band per Band child, in document order. A band becomes defaultBand when its name
     * exactly matches defaultBandName, including case; if several match, the last one wins. If
     * defaultBandName is null, equals returns false and no default is set.
     */
    private static ArrayList readBands(Element root) {
        ArrayList temp = new ArrayList();
        List enumerationList = root.getChildren("Band");
        Iterator iter = enumerationList.iterator();
        while (iter.hasNext()) {
            // The constructor advances this shared iterator itself, so each pass through the loop
            // uses exactly one Band element.
            SynphotPassband next = new SynphotPassband(iter);
            if (next.getName().equals(defaultBandName) ) {
                defaultBand = next;
            }
            temp.add(next);
        }
        return temp;
    }
    
    
    /**
     * Validation is turned off. Any failure while parsing is printed and null is returned, so
     * callers get either a built document or null.
     */
    protected static Document loadDomDocument(InputStream iFile) {
          SAXBuilder builder = new SAXBuilder();
          Document lDocument = null;
          builder.setValidation(false);
          try {
             lDocument = builder.build(iFile);
          }
          catch(Exception e) {
             e.printStackTrace();
          }
          return lDocument;
     }
    
    /**
     * Constructor (used only by static init).  It chews up the 
     * values from the given iterator. 
     * @param iter
     */
    private SynphotPassband(Iterator iter) {
        // Takes the next element from the caller's iterator, so the caller must first check
        // hasNext.
        Element element = (Element) iter.next();
        try {
            String temp = element.getChildText("Name");
            this.setName(temp);
            
            synphotName = element.getChildText("SynphotName");

            temp = element.getChildText("Min");
            double waveValue = Double.parseDouble(temp);
            this.setLowWavelength(new Wavelength(waveValue));
            
            temp = element.getChildText("Max");
            waveValue = Double.parseDouble(temp);
            this.setHighWavelength(new Wavelength(waveValue));
            
            temp = element.getChildText("Mid");
            waveValue = Double.parseDouble(temp);
            this.setMiddleWavelength(new Wavelength(waveValue));
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static SynphotPassband[] getStandardBands() {
        return standardBands;
    }
    
    public static SynphotPassband getStandardDefault() {
        return defaultBand;
    }
    
    /**
     * Compares names ignoring case and returns the first match in file order, for example "v"
     * matches a band named "V". It returns null when nothing matches.
     */
    public static SynphotPassband getBand(String bandName) {
        for (int i=0; i < standardBands.length; i++) {
            SynphotPassband standardBand = standardBands[i];
            if ( standardBand.getName().equalsIgnoreCase(bandName) ) {
                return standardBand;
            }
        }
        return null;
    }
    
    /**
     * Returns the display name from the Name element, not the synphot name.
     */
    public String toString() {
        return getName();
    }
    
    public String getSynphotName() {
        return synphotName;
    }

}
