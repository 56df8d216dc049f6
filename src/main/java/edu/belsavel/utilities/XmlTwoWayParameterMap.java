package edu.belsavel.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * A many-to-many map between parameter sets of two named sides, read from XML. A key is a
 * HashMap from parameter name to value. For each key, one of the keys paired with it on the other
 * side is its default: the pair marked as default for the key's side, else the first pair.
 * <pre>
 * &lt;TwoWayParameterMap&gt;
 *   &lt;Side&gt;SeaApertures&lt;/Side&gt;
 *   &lt;Side&gt;HstExposures&lt;/Side&gt;
 *   &lt;Pair default="SeaApertures"&gt;
 *     &lt;Key side="SeaApertures"&gt;&lt;Parameter name="Group"&gt;ACS&lt;/Parameter&gt;...&lt;/Key&gt;
 *     &lt;Key side="HstExposures"&gt;&lt;Parameter name="Aperture"&gt;SBC&lt;/Parameter&gt;...&lt;/Key&gt;
 *   &lt;/Pair&gt;
 * &lt;/TwoWayParameterMap&gt;
 * </pre>
 * A pair's <code>default</code> attribute names the sides (space-separated) for whose key the
 * pair is the default.
 */
public class XmlTwoWayParameterMap {

    private static final class Pair {
        final HashMap<String, String>[] fKeys;
        final boolean[] fIsDefault;

        @SuppressWarnings("unchecked")
        Pair() {
            fKeys = new HashMap[2];
            fIsDefault = new boolean[2];
        }
    }

    private final String[] fSideNames = new String[2];
    private final List<Pair> fPairs = new ArrayList<>();

    /** Reads the map from iStream, which is closed. */
    public XmlTwoWayParameterMap(InputStream iStream) throws IOException, JDOMException {
        if (iStream == null) {
            throw new IOException("No two-way parameter map to read");
        }
        Element lRoot;
        try (InputStream lIn = iStream) {
            lRoot = new SAXBuilder().build(lIn).getRootElement();
        }
        List<Element> lSides = lRoot.getChildren("Side");
        if (lSides.size() != 2) {
            throw new IOException("A two-way parameter map needs two <Side> elements");
        }
        fSideNames[0] = lSides.get(0).getTextTrim();
        fSideNames[1] = lSides.get(1).getTextTrim();
        for (Element lPairElement : lRoot.getChildren("Pair")) {
            Pair lPair = new Pair();
            for (Element lKey : lPairElement.getChildren("Key")) {
                HashMap<String, String> lParameters = new HashMap<>();
                for (Element lParameter : lKey.getChildren("Parameter")) {
                    lParameters.put(lParameter.getAttributeValue("name"), lParameter.getTextTrim());
                }
                lPair.fKeys[sideIndex(lKey.getAttributeValue("side"))] = lParameters;
            }
            if (lPair.fKeys[0] == null || lPair.fKeys[1] == null) {
                throw new IOException("A <Pair> needs a <Key> for each side");
            }
            String lDefault = lPairElement.getAttributeValue("default", "");
            for (String lSide : lDefault.trim().split("\\s+")) {
                if (!lSide.isEmpty()) {
                    lPair.fIsDefault[sideIndex(lSide)] = true;
                }
            }
            fPairs.add(lPair);
        }
    }

    public String[] getSideNames() {
        return fSideNames.clone();
    }

    /** The distinct keys of side iSide, in file order. */
    public Collection<HashMap<String, String>> getSideKeys(String iSide) {
        int lSide = sideIndex(iSide);
        Collection<HashMap<String, String>> lKeys = new LinkedHashSet<>();
        for (Pair lPair : fPairs) {
            lKeys.add(lPair.fKeys[lSide]);
        }
        return new ArrayList<>(lKeys);
    }

    /** The keys of the other side paired with iKey, a key of side iSide. */
    public Collection<HashMap<String, String>> getAllValues(HashMap iKey, String iSide) {
        int lSide = sideIndex(iSide);
        Collection<HashMap<String, String>> lValues = new LinkedHashSet<>();
        for (Pair lPair : fPairs) {
            if (lPair.fKeys[lSide].equals(iKey)) {
                lValues.add(lPair.fKeys[1 - lSide]);
            }
        }
        return new ArrayList<>(lValues);
    }

    /** The default key of the other side for iKey, a key of side iSide; null if it has none. */
    public HashMap getDefaultValue(HashMap iKey, String iSide) {
        int lSide = sideIndex(iSide);
        HashMap<String, String> lFirst = null;
        for (Pair lPair : fPairs) {
            if (lPair.fKeys[lSide].equals(iKey)) {
                if (lPair.fIsDefault[lSide]) {
                    return lPair.fKeys[1 - lSide];
                }
                if (lFirst == null) {
                    lFirst = lPair.fKeys[1 - lSide];
                }
            }
        }
        return lFirst;
    }

    private int sideIndex(String iSide) {
        if (fSideNames[0].equals(iSide)) return 0;
        if (fSideNames[1].equals(iSide)) return 1;
        throw new IllegalArgumentException("No side " + iSide + " in this map");
    }
}
