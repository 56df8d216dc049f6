package edu.belsavel.utilities.lisp;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads Lisp S-expressions: lists, "strings" (a backslash escapes the next character) and symbols
 * (everything else up to white space or one of <code>( ) " ' ;</code>). A quote before an
 * expression is dropped, so <code>'(1 2)</code> reads as <code>(1 2)</code>. A ";" starts a
 * comment that runs to the end of the line. Line ends are plain white space.
 */
public class LispParser {

    private final Reader fReader;

    /** The character read ahead, or -2 when none is held. */
    private int fNext = -2;

    /** Characters consumed so far, for error offsets. */
    private int fOffset = 0;

    public LispParser(Reader iReader) {
        fReader = iReader;
    }

    /**
     * Parses a whole file.
     *
     * @return a list of the file's top-level expressions
     */
    public static LispList parseNoEOL(File iFile) throws IOException, ParseException {
        try (Reader lReader = Files.newBufferedReader(iFile.toPath(), StandardCharsets.UTF_8)) {
            return new LispParser(lReader).parse();
        }
    }

    /**
     * Parses the reader to its end.
     *
     * @return a list of the top-level expressions read
     */
    public LispList parse() throws IOException, ParseException {
        List<Object> lForms = new ArrayList<Object>();
        while (skipBlanks() != -1) {
            lForms.add(readExpression());
        }
        return new LispList(lForms);
    }

    /** Reads one expression; the next character is not blank and not the end. */
    private Object readExpression() throws IOException, ParseException {
        int lChar = read();
        switch (lChar) {
        case '(':
            List<Object> lElements = new ArrayList<Object>();
            while (skipBlanks() != ')') {
                if (peek() == -1) {
                    throw new ParseException("Missing \")\" at end of input", fOffset);
                }
                lElements.add(readExpression());
            }
            read();
            return new LispList(lElements);
        case ')':
            throw new ParseException("Unexpected \")\"", fOffset - 1);
        case '\'':
            if (skipBlanks() == -1) {
                throw new ParseException("Nothing follows a quote", fOffset);
            }
            return readExpression();
        case '"':
            StringBuilder lString = new StringBuilder();
            for (lChar = read(); lChar != '"'; lChar = read()) {
                if (lChar == '\\') {
                    lChar = read();
                }
                if (lChar == -1) {
                    throw new ParseException("Unterminated string", fOffset);
                }
                lString.append((char) lChar);
            }
            return new LispString(lString.toString());
        default:
            StringBuilder lSymbol = new StringBuilder().append((char) lChar);
            while (peek() != -1 && !Character.isWhitespace(peek()) && "()\"';".indexOf(peek()) < 0) {
                lSymbol.append((char) read());
            }
            return new LispSymbol(lSymbol.toString());
        }
    }

    /** Skips white space and comments; returns the next character (not consumed) or -1. */
    private int skipBlanks() throws IOException {
        while (true) {
            int lChar = peek();
            if (lChar == ';') {
                while (lChar != '\n' && lChar != -1) {
                    read();
                    lChar = peek();
                }
            } else if (lChar != -1 && Character.isWhitespace(lChar)) {
                read();
            } else {
                return lChar;
            }
        }
    }

    private int peek() throws IOException {
        if (fNext == -2) {
            fNext = fReader.read();
        }
        return fNext;
    }

    private int read() throws IOException {
        int lChar = peek();
        fNext = -2;
        if (lChar != -1) {
            fOffset++;
        }
        return lChar;
    }
}
