/*
 * Loads an XML table, either as a class resource or from a file path, parses it with JDOM and
 * rewraps the tree as typed elements. The root becomes BrightObjectInstrumentTable, its
 * BrightObjectDetectorTable children become DetectorTableElement, and their ResponseTable children
 * become EtcResponseTableElement, each holding a WebETC_Request query, Response entries and
 * ReferenceParameters. A WebEtcQuery drives the lookups: getCurrentDetectorTable picks a detector
 * table by the last "/" segment of ETC_CONFIG and by catalog, ensureResponseTable finds or creates
 * the response table whose attributes and query children equal the query's, and addResponse stores
 * one value per spectral type. Each lookup throws when two entries match, so the tree keeps at
 * most one match per key. The wrappers are attached under the loaded root, so getDocument returns
 * that same tree with the additions, ready for saveJdomToXml.
 */
package edu.belsavel.bot.bottt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.xml.sax.InputSource;

public class BotTable {

    final BrightObjectInstrumentTable fMyRoot;
    final String fInstrument;
    /**
     * Resolved once at class load: "./BOT/" when that directory exists relative to the working
     * directory, else "./", else null when neither is a directory.
     */
    private static final String sBotProjectRootDirectory = findDirectoryInWorkspace("./BOT/", "./");

    static String getBotProjectRootDirectory() {
        return sBotProjectRootDirectory;
    }

    /**
     * Returns the first alternative that names an existing directory, checked in the given order;
     * returns null for no arguments or when none exists.
     */
    static String findDirectoryInWorkspace(String... iAlternatives) {
        for (String lAttempt : iAlternatives) {
            if (new File(lAttempt).isDirectory()) {
                return lAttempt;
            }
        }
        return null;
    }

    /**
     * Class.getResource resolves a relative name against iClass's package and a name starting with
     * "/" against the classpath root; only when that fails is the same string opened as a file
     * path relative to the working directory. Every failure becomes an unchecked exception, so a
     * constructed BotTable always holds a parsed tree.
     */
    BotTable(String iMyFileName, String iInstrument, Class<?> iClass) {
        Element lMyRoot = null;
        //Prefer the class resource; fall back to a file on disk
        boolean lFoundAsResource = iClass.getResource(iMyFileName) != null;
        if (!lFoundAsResource) {
            Logger.println("Failed getting " + iMyFileName + " as a class resource. Trying to open as FileInputStream.");
        }
        // try-with-resources closes the stream once parsing finishes or fails; the final fields
        // are assigned only on success, which Java accepts because every catch rethrows.
        try (InputStream lStream = (lFoundAsResource ? (iClass.getResourceAsStream(iMyFileName)) : (new FileInputStream(iMyFileName)))){
            lMyRoot = loadJdomFromXml(lStream).getRootElement();
            fMyRoot = new BrightObjectInstrumentTable(lMyRoot);
            fInstrument = iInstrument;

        } catch (FileNotFoundException e) {
            // A missing file surfaces as IllegalArgumentException, while read errors and XML
            // syntax errors become IllegalStateException carrying the cause.
            System.err.println("Couldn't find file named \"" + iMyFileName + "\" while creating BotTable.");
            throw new IllegalArgumentException("File " + iMyFileName + " didn't exist. There is some configuration problem.");
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("File " + iMyFileName + " couldn't be read.", e);
        } catch (JDOMException e) {
            System.err.println("Problem parsing \"" + iMyFileName + "\" check xml syntax.");
            throw new IllegalStateException("File " + iMyFileName + " was incorrectly formatted.", e);
        }
    }


    /** Loads an XML document from a stream and turns it into JDOM.
     * 
     * @param iXmlSource input stream from which XML can be read.
     * @return the parsed JDOM document
     * @throws JDOMException
     * @throws IOException
     */
    public static final Document loadJdomFromXml(final InputStream iXmlSource) throws JDOMException, IOException {
	// Set up the builder/converter
	SAXBuilder builder = new SAXBuilder();
	// DTD validation is off, and the resolver below hands the parser an empty input for every
	// external entity or DTD reference, so such references expand to nothing instead of being
	// fetched.
	builder.setValidation(false);
	// Never resolve external entities or DTDs
	builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

	// Build the JDOM tree
	Document lDocument = builder.build(iXmlSource);

	return lDocument;
    }

    /**
     * Writes the document with XMLOutputter's default format.
     */
    public static final void saveJdomToXml(Document iDocument, OutputStream iOutStream) throws IOException {
	XMLOutputter outputter = new XMLOutputter();
	outputter.output(iDocument, iOutStream);
    }

    /**
     * Root wrapper: keeps the document's root element plus a list mirroring its
     * DetectorTableElement children in the order they were added.
     */
    static final class BrightObjectInstrumentTable {
        final Element fMyRoot;

        private static final String MY_NAME = "BrightObjectInstrumentTable";

        /**
         * Shared by all instances and formats in the default locale and time zone.
         */
        private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("dd MMM yyyy HH:mm");

        private final List<DetectorTableElement> fElements = new ArrayList<>();

        /**
         * Makes an empty table whose root is a new, detached element, so getDocument returns null
         * until that element is added to a document.
         */
        public BrightObjectInstrumentTable() {
            fMyRoot = new GenericElement(MY_NAME);
        }

        /**
         * Rejects any element not named BrightObjectInstrumentTable and stamps DateCreated with
         * the current time, replacing any stored value, so the attribute changes on every load.
         */
        public BrightObjectInstrumentTable(Element iElement) {
            if (!MY_NAME.equals(iElement.getName())) { throw new IllegalArgumentException("Can't make a " + MY_NAME + " with name: " + iElement.getName()); }
            fMyRoot = iElement;
            fMyRoot.setAttribute("DateCreated", DATE_FORMATTER.format(new Date(System.currentTimeMillis())));
            // Matching children are collected first and removed afterwards, because removing from
            // the live list returned by getChildren while iterating it would fail.
            List<Element> lToTranslate = new ArrayList<>();
            for (Element lChild : fMyRoot.getChildren()) {
                if (lChild.getName().equals(DetectorTableElement.MY_NAME)) {
                    lToTranslate.add(lChild);
                }
            }
            for (Element lTranslate : lToTranslate) {
                fMyRoot.removeContent(lTranslate);
                // Each raw detector element is detached and replaced by a wrapper built from it;
                // wrappers are appended after any other children, so detector tables move to the
                // end of the root in their original order.
                addContent(new DetectorTableElement(lTranslate));
            }
        }

        public Document getDocument() {
            return fMyRoot.getDocument();
        }

        public Element getRoot() {
            return fMyRoot;
        }

        /**
         * Keeps fElements and the XML children in step; a DetectorTableElement added to fMyRoot
         * directly would not show up in getDetectorTableElements or in lookups.
         */
        public void addContent(DetectorTableElement iDetectorTable) {
            fElements.add(iDetectorTable);
            fMyRoot.addContent(iDetectorTable);
        }

        public List<DetectorTableElement> getDetectorTableElements() {
            // Returns the internal list itself, so callers see later additions.
            return fElements;
        }

        @Override
        public String toString() {
            return Logger.elementToString("", fMyRoot);
        }
    }

    // Support methods for InstrumentTable

    DetectorTableElement ensureDetectorTable(WebEtcQuery iQuery) {
        // Unlike getCurrentDetectorTable this never returns null: detector tables are not created
        // here, only loaded, so a missing one is an IllegalStateException.
        DetectorTableElement lDetectorElement = getCurrentDetectorTable(iQuery);
        if (lDetectorElement == null) {
            throw new IllegalStateException("All Detector Tables should be loaded from file.");
        }
        return lDetectorElement;
    }

    DetectorTableElement getCurrentDetectorTable(WebEtcQuery iQuery) {
        // Only the last "/" segment names the detector, e.g. a config value "a/b/c" selects the
        // table named "c"; a value without "/" is used whole.
        String[] lSplit = iQuery.ETC_CONFIG.getValue().split("/");
        String lDetectorName = lSplit[lSplit.length - 1];
        DetectorTableElement lDetectorElement = null;
        for (DetectorTableElement lPossibleDetectorElement : fMyRoot.getDetectorTableElements()) {
            if (lDetectorName.equals(lPossibleDetectorElement.getNameAttributeValue())) {
                //Ensure that we don't get other catalog's element
                if (lPossibleDetectorElement.getAttribute("catalog") == null || lPossibleDetectorElement.getAttribute("catalog").getValue().equalsIgnoreCase(iQuery.ETC_CATALOG.name())) {
                    // A table with no catalog attribute matches every catalog; otherwise its
                    // catalog must equal the enum name of ETC_CATALOG ignoring case. A second
                    // match throws instead of picking one, and no match returns null.
                    if (lDetectorElement == null) {
                        lDetectorElement = lPossibleDetectorElement;
                    } else {
                        throw new IllegalStateException("There are two detector tables for " + lDetectorName + ". This shouldn't happen!");
                    }
                }
            }
        }
        return lDetectorElement;
    }

    Document getDocument() {
        return fMyRoot.getDocument();
    }

    @Override
    public String toString() {
        return fMyRoot.toString();
    }

    /**
     * Copy of a BrightObjectDetectorTable element whose ResponseTable children are wrapped as
     * EtcResponseTableElement and tracked in fResponseTableElements, which must stay in step with
     * the XML children for lookups to find them.
     */
    static final class DetectorTableElement extends GenericElement {
        final List<EtcResponseTableElement> fResponseTableElements = new ArrayList<>();
        /**
         * Fixed at construction, so setting the name attribute later does not change what
         * getNameAttributeValue returns.
         */
        private final String fDetector;
        public static final String MY_NAME = "BrightObjectDetectorTable";

        public DetectorTableElement(Element iElement) {
            // The name attribute is read before the element name is checked, so an element without
            // one fails with NullPointerException rather than IllegalArgumentException.
            this(iElement.getAttribute("name").getValue());
            Element lElement = iElement;
            if (!MY_NAME.equals(iElement.getName())) { throw new IllegalArgumentException("Can't make a DetectorTableElement with name: " + iElement.getName()); }
            // Attributes and non-table children are cloned, leaving the source element untouched;
            // the cloned name attribute replaces the one the chained constructor set.
            for (Attribute lAttrib : lElement.getAttributes()) {
                setAttribute(lAttrib.clone());
            }
            List<Element> lToTranslate = new ArrayList<>();
            for (Element lChild : lElement.getChildren()) {
                //Find the children that need translation
                //Save the ones that don't
                if (lChild.getName().equals(EtcResponseTableElement.MY_NAME)) {
                    lToTranslate.add(lChild);
                } else {
                    addContent(lChild.clone());
                }
            }
            // Response tables are appended after all other children, so in the copy they follow
            // the other content whatever their original positions.
            for (Element lTranslate : lToTranslate) {
                fResponseTableElements.add(new EtcResponseTableElement(lTranslate));
            }
            for (EtcResponseTableElement lResponseElement : fResponseTableElements) {
                addContent(lResponseElement);
            }
        }

        public DetectorTableElement(WebEtcQuery iQuery) {
            // Takes the second "/" segment, e.g. "a/b/c" gives "b", and throws
            // ArrayIndexOutOfBoundsException when the value has no "/".
            this(iQuery.ETC_CONFIG.getValue().split("/")[1]);
        }

        public DetectorTableElement(String iDetectorName) {
            super(MY_NAME);
            if (iDetectorName == null) { throw new NullPointerException("Detector name can't be null."); }
            setAttribute("name", iDetectorName);
            fDetector = iDetectorName;
        }

        /**
         * Find-or-create: a new table gets the query's attributes, request children and reference
         * parameters, and is registered in both the list and the XML so the next call with the
         * same query finds it.
         */
        EtcResponseTableElement ensureResponseTable(String responseType, WebEtcQuery iQuery) {
            EtcResponseTableElement lLocalResponseTable = getResponseTable(responseType, iQuery);
            if (lLocalResponseTable == null) {
                EtcQueryElement lThisQueryElement = new EtcQueryElement(iQuery);
                lLocalResponseTable = new EtcResponseTableElement(responseType, lThisQueryElement, iQuery);
                fResponseTableElements.add(lLocalResponseTable);
                addContent(lLocalResponseTable);
            }
            return lLocalResponseTable;
        }

        /**
         * Linear scan over fResponseTableElements, so only tables added through
         * ensureResponseTable or the loading constructor are seen. Two matches throw, none returns
         * null.
         */
        EtcResponseTableElement getResponseTable(String responseType, WebEtcQuery iQuery) {
            EtcResponseTableElement lLocalResponseTable = null;
            for (EtcResponseTableElement lPossibleResponseTable : fResponseTableElements) {
                if (lPossibleResponseTable.matchesThisQuery(responseType, iQuery)) {
                    if (lLocalResponseTable == null) {
                        lLocalResponseTable = lPossibleResponseTable;
                    } else {
                        throw new IllegalArgumentException("Encountered two elements under this Detector that match!");
                    }
                }
            }
            return lLocalResponseTable;
        }

        public final String getNameAttributeValue() {
            return fDetector;
        }

        @Override
        public String toString() {
            return Logger.elementToString("", this);
        }
    }

    /**
     * One response table, identified by its attributes together with its WebETC_Request child,
     * holding Response children with one value per spectral type and an optional
     * ReferenceParameters child.
     */
    static final class EtcResponseTableElement extends GenericElement {
        public static final String MY_NAME = "ResponseTable";
        EtcQueryElement fQueryElement = null;
        List<Element> fResponseElements = new ArrayList<>(12);
        EtcReferenceParameters fReferenceParams = null;

        /**
         * Only WebETC_Request, Response and ReferenceParameters children are accepted; any other
         * name, a second request or a second parameter block throws. Attributes and Response
         * children are cloned, the other children are rebuilt as wrappers.
         */
        public EtcResponseTableElement(Element iElement) {
            super(MY_NAME);
            if (!MY_NAME.equals(iElement.getName())) { throw new IllegalArgumentException("Can't make a EtcResponseTableElement with name: " + iElement.getName()); }
            Element lElement = iElement;

            for (Attribute lAttrib : lElement.getAttributes()) {
                setAttribute(lAttrib.clone());
            }
            for (Element lChild : lElement.getChildren()) {
                if (lChild.getName().equals(EtcQueryElement.MY_NAME)) {
                    //If it is query element
                    if (fQueryElement == null) {
                        setQueryElement(new EtcQueryElement(lChild));
                    } else {
                        throw new IllegalArgumentException("Can't translate an element with two QueryElements." + Logger.elementToString("", iElement));
                    }
                } else if ("Response".equals(lChild.getName())) {
                    //If it's one of the Response children.
                    fResponseElements.add(lChild.clone());
                } else if ("ReferenceParameters".equals(lChild.getName())) {
                    if (fReferenceParams != null) {
                        throw new IllegalArgumentException("Encounted two Ref Params on load.");
                    }
                    fReferenceParams = new EtcReferenceParameters(lChild);
                    addContent(fReferenceParams);
                } else {
                    throw new IllegalArgumentException(MY_NAME + " can't have " + lChild.getName() + " as a child.");
                }
            }
            // Responses are added as one batch after the loop, so they follow the request and
            // reference parameters in the copy whatever their original positions.
            addContent(fResponseElements);
        }

        public EtcResponseTableElement(String responseType, EtcQueryElement iQueryElement, WebEtcQuery iWebQuery) {
            super(MY_NAME);
            setAttribute("responseType", responseType);
            // Query attributes are set after responseType, so one with that name would replace it.
            for (Attribute lAttribute : iWebQuery.getResponseTableAttributes()) {
                setAttribute(lAttribute);
            }
            setQueryElement(iQueryElement);
            
            fReferenceParams = new EtcReferenceParameters(iWebQuery);
            addContent(fReferenceParams);
        }

        /**
         * A match needs the table's attributes to be exactly the query's attributes plus
         * responseType, by name and value, and the request children to match. E.g. query
         * attributes {a=1} with responseType "x" give two attributes, so a table with a=1 and
         * responseType=x matches while one that also has b=2 fails the size check.
         */
        public boolean matchesThisQuery(String responseType, WebEtcQuery iQuery) {
            Collection<Attribute> lQueryAttributes = iQuery.getResponseTableAttributes();
            lQueryAttributes.add(new Attribute("responseType", responseType));
            if (lQueryAttributes.size() != getAttributes().size()) { return false; }
            for (Attribute lAttribute : lQueryAttributes) {
                Attribute lMyAttribute = getAttribute(lAttribute.getName());
                if (lMyAttribute == null) { return false; }
                if (!lMyAttribute.getValue().equals(lAttribute.getValue())) { return false; }
            }
            // Attribute checks run first, so the request comparison, which builds a fresh request
            // from the query on each call, runs only for tables whose attributes already match.
            return !fQueryElement.isDifferent(new EtcQueryElement(iQuery));
        }

        /**
         * The request can be set only once, so a table never carries two WebETC_Request children.
         */
        private void setQueryElement(EtcQueryElement iQueryElement) {
            if (fQueryElement != null) { throw new IllegalStateException("Tried to set query element when it's alreadt set."); }
            fQueryElement = iQueryElement;
            addContent(iQueryElement);
        }

        /**
         * A repeat with the identical count-rate string is a no-op that logs "[already in table]";
         * a different string for the same type throws, so stored values are never overwritten. The
         * lookup uses iStellarType but the new Response takes its spectralType from
         * iQuery.ETC_STELLAR_TYPE.name(), so callers pass that same name for the duplicate check
         * to find it.
         */
        public void addResponse(String iStellarType, String iCountRate, WebEtcQuery iQuery) {
            Element lResponse = getResponse(iStellarType);
            if (lResponse != null) {
                // Plain string equality: "1.0" against a stored "1.00" counts as a different value
                // and throws.
                String lExistingValue = lResponse.getAttribute("value").getValue();
                if (lExistingValue.equals(iCountRate)) {
                    Logger.print("[already in table]");
                    return;
                } else {
                    throw new IllegalArgumentException("[Tried to put " + iCountRate + " into table but " + lExistingValue + " was already there]");
                }
            }
            lResponse = new Element("Response");
            //Its spectralType will be the stellarType attribute of the query.
            lResponse.setAttribute("spectralType", iQuery.ETC_STELLAR_TYPE.name());
            lResponse.setAttribute("value", iCountRate);
            fResponseElements.add(lResponse);
            addContent(lResponse);
        }

        /**
         * Every Response must carry a spectralType attribute; matching is exact and
         * case-sensitive, duplicates throw, and no match returns null.
         */
        public Element getResponse(String iStellarType) {
            Element lResponse = null;
            for (Element lLRT : fResponseElements) {
                if (lLRT.getAttribute("spectralType").getValue().equals(iStellarType)) {
                    if (lResponse == null) {
                        lResponse = lLRT;
                    } else {
                        throw new IllegalStateException("Encountered two Responses with spectralType: " + iStellarType);
                    }
                }
            }
            return lResponse;
        }

        public EtcQueryElement getQueryElement() {
            return fQueryElement;
        }

        @Override
        public String toString() {
            return Logger.elementToString("", this);
        }

        public EtcReferenceParameters getParameters() {
            return fReferenceParams;
        }
    }

    // Keeps its children sorted by name so queries compare independent of order.
    static final class EtcQueryElement extends GenericElement {
        public static final String MY_NAME = "WebETC_Request";

        /**
         * Orders by element name only; equal names keep their relative order because
         * Collections.sort is stable.
         */
        private static final Comparator<Element> COMPARE_BY_NAME = new Comparator<Element>() {
            @Override
            public int compare(Element o1, Element o2) {
                return o1.getName().compareTo(o2.getName());
            }
        };

        /**
         * Clones the attributes and children of a loaded request without reordering them; sorting
         * applies only when children are read back.
         */
        public EtcQueryElement(Element iElement) {
            super(MY_NAME);
            if (!MY_NAME.equals(iElement.getName())) { throw new IllegalArgumentException("Can't make a EtcResponseTableElement with name: " + iElement.getName()); }
            Element lElement = iElement;
            for (Attribute lAttrib : lElement.getAttributes()) {
                setAttribute(lAttrib.clone());
            }
            for (Element lChild : lElement.getChildren()) {
                addContent(lChild.clone());
            }
        }

        /**
         * Only arguments reported as set become children, each an element named after the argument
         * with its value as text, so unset arguments are absent rather than empty.
         */
        protected EtcQueryElement(WebEtcQuery iQuery) {
            super(MY_NAME);
            for (EtcQueryArgument lQueryProperty : iQuery.getQueryElementArguments()) {
                if (lQueryProperty.isSet()) {
                    Element lQueryElement = new Element(lQueryProperty.getName());
                    lQueryElement.setText(lQueryProperty.getValue());
                    addContent(lQueryElement);
                }
            }
        }

        /**
         * Returns true on any difference in child count, name or text after both sides are sorted
         * by name. E.g. B="2", A="1" and A="1", B="2" both sort to A, B and compare equal, while
         * two children sharing a name stay in document order, so swapped repeats count as
         * different. Attributes are not compared.
         */
        protected boolean isDifferent(EtcQueryElement iQueryElement) {
            List<Element> thoseChildren = new ArrayList<>(iQueryElement.getChildren());
            List<Element> theseChildren = new ArrayList<>(this.getChildren());
            Collections.sort(thoseChildren, COMPARE_BY_NAME);
            Collections.sort(theseChildren, COMPARE_BY_NAME);
            if (thoseChildren.size() != theseChildren.size()) {
                return true;
            }
            for (int i = 0; i < thoseChildren.size(); i++) {
                if (!thoseChildren.get(i).getName().equals(theseChildren.get(i).getName())) { return true; }
                if (!thoseChildren.get(i).getText().equals(theseChildren.get(i).getText())) { return true; }
            }
            return false;
        }

        @Override
        public List<Element> getChildren() {
            // Returns a new sorted list instead of JDOM's live list, so changes to the result do
            // not reach the element.
            List<Element> lChilluns = new ArrayList<>(super.getChildren());
            Collections.sort(lChilluns, COMPARE_BY_NAME);
            return lChilluns;
        }

        @Override
        public String toString() {
            return Logger.elementToString("", this);
        }
    }

    /**
     * Reference parameter block: each child is named after a parameter and holds its value in a
     * "value" attribute; children are read back sorted by name.
     */
    static final class EtcReferenceParameters extends GenericElement {
        public static final String MY_NAME = "ReferenceParameters";

        private static final Comparator<Element> COMPARE_BY_NAME = new Comparator<Element>() {
            @Override
            public int compare(Element o1, Element o2) {
                return o1.getName().compareTo(o2.getName());
            }
        };

        /**
         * Only children are cloned; attributes of the loaded element are dropped.
         */
        public EtcReferenceParameters(Element iElement) {
            super(MY_NAME);
            if (!MY_NAME.equals(iElement.getName())) { throw new IllegalArgumentException("Can't make a EtcReferenceParameters with name: " + iElement.getName()); }
            for (Element lChild : iElement.getChildren()) {
                addContent(lChild.clone());
            }
        }

        /**
         * The query's elements are added as they are, not cloned.
         */
        protected EtcReferenceParameters(WebEtcQuery iQuery) {
            super(MY_NAME);
            for (Element lRef : iQuery.getReferenceParameters()) {
                addContent(lRef);
            }
        }

        /**
         * A missing child, a missing value attribute and an empty string all give null, so callers
         * cannot tell them apart.
         */
        public String getParameterValue(String iParamName) {
            Element value = getChild(iParamName);
            if (value == null) { return null; }
            String val = value.getAttributeValue("value");
            if (val == null || val.equals("")) { return null; }
            return val;
        }

        /**
         * Replaces rather than appends: removeChild drops the first child with that name and the
         * new element goes at the end, so getParameterValue then reads iValue only if there was at
         * most one such child before.
         */
        public void setParameterValue(String iParamName, String iValue) {
            removeChild(iParamName);
            Element lParam = new Element(iParamName);
            lParam.setAttribute("value", iValue);
            addContent(lParam);
        }

        @Override
        public List<Element> getChildren() {
            List<Element> lChilluns = new ArrayList<>(super.getChildren());
            Collections.sort(lChilluns, COMPARE_BY_NAME);
            return lChilluns;
        }

        @Override
        public String toString() {
            return Logger.elementToString("", this);
        }
    }

    /**
     * Base for the wrappers; its overrides pass straight to Element, and the suppression covers
     * the absent serialVersionUID since Element is Serializable.
     */
    @SuppressWarnings("serial")
    private static class GenericElement extends Element {

        public GenericElement(String iMyName) {
            super(iMyName);
        }

        @Override
        public List<Attribute> getAttributes() {
            return super.getAttributes();
        }

        @Override
        public List<Element> getChildren() {
            return super.getChildren();
        }
    }

    /**
     * With three arguments the threshold defaults to 0.0; a fourth is parsed with
     * Double.parseDouble, so a non-numeric value throws NumberFormatException. Any other count
     * only prints usage.
     */
    public static void main(String[] args) {
        if (args.length == 3) {
            BotTableDiffer.compareTwoTableFiles(args[0], args[1], args[2], 0.0);
        } else if (args.length == 4) {
            BotTableDiffer.compareTwoTableFiles(args[0], args[1], args[2], Double.parseDouble(args[3]));
        } else {
            System.err.println("Args must be two file names that are BOT TABLES followed by an instrument name. And optionally a percentage threshold.");
        }
    }
}
