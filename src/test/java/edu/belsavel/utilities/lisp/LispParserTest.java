/*
 * Tests LispParser reading from a StringReader. parse() returns one list of all top-level forms,
 * and unbalanced or unterminated input raises ParseException.
 */
package edu.belsavel.utilities.lisp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.text.ParseException;
import org.junit.jupiter.api.Test;

class LispParserTest {

    private static LispList parse(String iText) throws Exception {
        return new LispParser(new StringReader(iText)).parse();
    }

    @Test
    void readsWhatTheCasmFilesHold() throws Exception {
        // The input has a line comment holding a parenthesis, quoted forms, keywords, an escaped
        // string and a bare top-level symbol; the expected printout drops the comment and the
        // quote marks, and the string keeps its escapes when printed.
        LispList lForms = parse("; comment (\n(a :k 'nil\n :s \"x \\\"q\\\" y\" :l '( (1 -2.5) ))  top");
        assertEquals("((a :k nil :s \"x \\\"q\\\" y\" :l ((1 -2.5))) top)", lForms.toString());
        LispList lForm = (LispList) lForms.iterator().next();
        java.util.Iterator<Object> lElements = lForm.iterator();
        // Skips a, :k and nil, so the next two elements are the :s keyword and its string, whose
        // stringVal has the escapes removed.
        for (int i = 0; i < 3; i++) {
            lElements.next();
        }
        assertEquals(":s", ((LispSymbol) lElements.next()).stringVal());
        assertEquals("x \"q\" y", ((LispString) lElements.next()).stringVal());
    }

    @Test
    void rejectsUnbalancedInput() {
        // Cases in order: a list left open, an extra closing parenthesis, and a string never
        // closed.
        assertThrows(ParseException.class, () -> parse("(a (b)"));
        assertThrows(ParseException.class, () -> parse("(a))"));
        assertThrows(ParseException.class, () -> parse("(a \"b)"));
    }
}
