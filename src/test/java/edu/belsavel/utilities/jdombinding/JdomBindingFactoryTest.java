/*
 * Checks that JdomBindingFactory rebuilds objects from XML. Once an element name is registered
 * against a class, createJdomBinding on an element from getDomElement returns an instance of that
 * class carrying the same value.
 */
package edu.belsavel.utilities.jdombinding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import edu.belsavel.orbitplanner.OpToolDataDate;
import edu.belsavel.orbitplanner.OpToolDataString;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

class JdomBindingFactoryTest {

    @Test
    void toolDataIsRecreatedFromItsElement() {
        // Registration must happen before createJdomBinding is called; an element whose name was
        // never registered, as at the end of the test, raises IllegalArgumentException.
        JdomBindingFactory.addJdomBinding(OpToolDataString.XMLNAME, OpToolDataString.class);
        JdomBindingFactory.addJdomBinding(OpToolDataDate.XMLNAME, OpToolDataDate.class);

        JdomBinding lString = JdomBindingFactory.createJdomBinding(new OpToolDataString("/tmp/visit 1.xml").getDomElement());
        assertEquals("/tmp/visit 1.xml", ((OpToolDataString) lString).getValue());
        JdomBinding lDate = JdomBindingFactory.createJdomBinding(new OpToolDataDate(123456789L).getDomElement());
        assertEquals(123456789L, ((OpToolDataDate) lDate).getTime());

        assertThrows(IllegalArgumentException.class, () -> JdomBindingFactory.createJdomBinding(new Element("Unknown")));
    }
}
