/*
 * Writes elements to a SAX ContentHandler: a subclass calls startDocument, then startElement and
 * endElement pairs, then endDocument, after setting the handler. The depth field counts the open
 * elements, and openElementEmpty records whether the last event was a start tag. Line breaks and
 * indentation are sent as ignorable whitespace only when an XmlIndentHelper is set.
 */
package com.alvilin.psapi.data;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes a document through a SAX ContentHandler, each element on its own line, indented by its
 * depth when an indent helper is set; an element with no children is closed on the same line.
 */
public abstract class AbstractXmlVisitor {
    private ContentHandler contentHandler;
    private XmlIndentHelper indentHelper;
    private int depth;
    private boolean openElementEmpty;

    public void setIndentHelper(XmlIndentHelper indentHelper) {
        this.indentHelper = indentHelper;
    }

    public void setContentHandler(ContentHandler contentHandler) {
        this.contentHandler = contentHandler;
    }

    public void startDocument() {
        try {
            depth = 0;
            contentHandler.startDocument();
        } catch (SAXException e) {
            // SAXException is checked and these methods do not declare it, so it is passed up
            // wrapped in an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public void endDocument() {
        try {
            indent(0);
            contentHandler.endDocument();
        } catch (SAXException e) {
            throw new IllegalStateException(e);
        }
    }

    public void startElement(String name, AttributesImpl attributes) {
        try {
            // The indent uses the depth before this element is counted, so a top-level element
            // sits at level 0 and its children at level 1.
            indent(depth++);
            contentHandler.startElement("", name, name, attributes);
            // Set after the start tag; a child's start tag or end tag clears it.
            openElementEmpty = true;
        } catch (SAXException e) {
            throw new IllegalStateException(e);
        }
    }

    public void endElement(String name) {
        try {
            // Example <a><b/></a>: start a writes "\n", start b writes "\n  ", end b skips the
            // indent because b is empty, end a writes "\n", giving "\n<a>\n  <b></b>\n</a>".
            depth--;
            if (!openElementEmpty) {
                indent(depth);
            }
            // Cleared so the parent's end tag, written next, goes on its own indented line.
            openElementEmpty = false;
            contentHandler.endElement("", name, name);
        } catch (SAXException e) {
            throw new IllegalStateException(e);
        }
    }

    private void indent(int level) throws SAXException {
        // Without a helper nothing is written between tags, and the output stays on one line.
        if (indentHelper != null) {
            char[] chars = indentHelper.indentation(level).toCharArray();
            contentHandler.ignorableWhitespace(chars, 0, chars.length);
        }
    }
}
