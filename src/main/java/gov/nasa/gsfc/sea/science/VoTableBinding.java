package gov.nasa.gsfc.sea.science;

import org.jdom2.Namespace;

/**
 * An object that writes itself as VOTable elements.
 */
public interface VoTableBinding {

    Namespace VO_TABLE_NAMESPACE = Namespace.getNamespace("http://www.ivoa.net/xml/VOTable/v1.1");
}
