package edu.belsavel.utilities;

import java.util.HashMap;

/**
 * A map of named values whose keys may also be reached by synonyms (for example "instrument"
 * for "Instrument"): get, put and containsKey take either. It is a plain (raw) map so that the
 * bright object tables can match it against their String-keyed attribute maps.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SynonymMap extends HashMap implements Cloneable {

    private static final long serialVersionUID = 1L;

    /** Synonym to key. */
    private HashMap<String, String> fSynonyms = new HashMap<>();

    /**
     * Makes iSynonym another name of iKey. Giving a synonym the key it already has, or the key
     * itself, does nothing.
     *
     * @throws Exception if iSynonym is already a synonym of another key
     */
    public void addSynonym(String iSynonym, String iKey) throws Exception {
        if (iSynonym.equals(iKey)) {
            return;
        }
        String lOld = fSynonyms.get(iSynonym);
        if (lOld != null && !lOld.equals(iKey)) {
            throw new Exception("\"" + iSynonym + "\" is already a synonym of \"" + lOld + "\"");
        }
        fSynonyms.put(iSynonym, iKey);
    }

    /** The synonyms, each to its key. */
    public HashMap<String, String> getSynonyms() {
        return fSynonyms;
    }

    private Object resolve(Object iKey) {
        String lKey = fSynonyms.get(iKey);
        return lKey != null ? lKey : iKey;
    }

    @Override
    public Object get(Object iKey) {
        return super.get(resolve(iKey));
    }

    @Override
    public Object put(Object iKey, Object iValue) {
        return super.put(resolve(iKey), iValue);
    }

    @Override
    public boolean containsKey(Object iKey) {
        return super.containsKey(resolve(iKey));
    }

    /** A copy with its own values and synonyms. */
    @Override
    public Object clone() {
        SynonymMap lCopy = (SynonymMap) super.clone();
        lCopy.fSynonyms = (HashMap<String, String>) fSynonyms.clone();
        return lCopy;
    }
}
