package edu.belsavel.bot.brightobjects;

import edu.belsavel.bot.etc.WebEtcRequest;

import java.util.List;
import java.util.Vector;

import org.jdom2.Element;

/**
 * A Bright Object response table read from an XML element.
 *
 */
public class SimpleResponseTable implements ResponseTableInterface
        {
    /**
     * Temporary hack for debugging output
     */
    private final Element me;

    public static final String ATTRIBUTES_TAG_NAME = "Attributes";

    public static final String RESPONSE_TABLE_TAG_NAME = "ResponseTable";

    public static final String RESPONSE_TYPE_ATTRIBUTE_NAME = "responseType";

    public static final String SPECTRAL_ELEMENT_ATTRIBUTE_NAME = "spectralElement";

    public static final String RESPONSES_TAG_NAME = "Responses";

    private ResponseAttributes fAttributes = null;

    private ReferenceParameters fReferenceParameters = null;

    private WebEtcRequest fWebEtcRequest = null;

    private Responses fResponses = null;

    /**
     *
     * @param iElement
     * @throws Exception
     */
    public SimpleResponseTable(Element iElement) throws Exception
    {
        /**
         * Temporary hack for debugging output
         */
        if (System.getProperty("apt.debug", "false").equals("true")) {
            // The element is kept only when the apt.debug system property is exactly "true";
            // otherwise toString prints with a null element.
            me = iElement;
        } else {
            me = null;
        }

        // Validate the Element name.
        if (!iElement.getName().equalsIgnoreCase(RESPONSE_TABLE_TAG_NAME)) {
            // The tag name match ignores case.
            throw new Exception("Element tag name, \"" + iElement.getName() + "\", must be " + "\""
                    + RESPONSE_TABLE_TAG_NAME + "\".");
        }

        // The Attributes Element is mandatory.
        fAttributes = new ResponseAttributes(iElement);

        // The list of child Elements.
        List children = iElement.getChildren();
        List vResponses = new Vector();

        for (int i = 0; i < children.size(); i++) {
            Element element = (Element) children.get(i);

            // Child tags are matched ignoring case. A repeated ReferenceParameters or
            // WebETC_Request child replaces the earlier one, so the last one wins.
            if (element.getName().equalsIgnoreCase(ReferenceParameters.REFERENCE_PARAMETERS_TAG_NAME)) {
                fReferenceParameters = new ReferenceParameters(element);
            } else if (element.getName().equalsIgnoreCase("WebETC_Request")) {
                //
                // The WebEtcRequest object is a facade for a Web ETC call. The
                // object's constructor
                // validates the Element element.
                //
                fWebEtcRequest = new WebEtcRequest(element);
            } else if (element.getName().equalsIgnoreCase(Responses.RESPONSE_TAG_NAME)) {
                // Response children are collected in document order and handed to Responses
                // together.
                vResponses.add(element);
            } else {
                // Any other child tag aborts construction.
                throw new Exception(element.getName() + " tag name not expected.");
            }
        }

        // Responses is built even when there are no Response children, from an empty array.
        fResponses = new Responses((Element[]) vResponses.toArray(new Element[0]));

        // Without a ReferenceParameters child, the table gets an empty set rather than null.
        if (fReferenceParameters == null) {
            fReferenceParameters = new ReferenceParameters(new ReferenceParameter[0]);
        }
        if (fAttributes == null) {
            fAttributes = new ResponseAttributes();
        }
    }

    /**
     *
     * @return attributes for the table
     */
    public final ResponseAttributes getAttributes()
    {
        return fAttributes;
    }

    /**
     *
     * @return the set of reference parameters
     */
    public final ReferenceParameters getReferenceParameters()
    {
        return fReferenceParameters;
    }

    /**
     * This request is used to generate this table's responses.
     *
     * @return the web exposure time calculator request
     */
    public final WebEtcRequest getWebEtcRequest()
    {
        // This is null when the element had no WebETC_Request child.
        return fWebEtcRequest;
    }

    /**
     *
     * @param iSpectralType
     * @return the response for the spectral type
     */
    public final double getResponse(String iSpectralType)
    {
        return fResponses.getResponse(iSpectralType);
    }

    /**
     *
     * @return responseType attribute as String
     */
    public final String getResponseType()
    {
        return fAttributes.getResponseType();
    }

    public String toString()
    {
        return HstBrightObjectLookupTable.printElement("", me);
    }

    }
