package com.badlogic.gdx.utils;

import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** Stand-in for libGDX's XmlReader over the JDK's DOM parser. */
public class XmlReader {
    public static class Element {
        private final org.w3c.dom.Element node;

        Element(org.w3c.dom.Element node) {
            this.node = node;
        }

        /** The first child element of that name, or null. */
        public Element getChildByName(String name) {
            for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof org.w3c.dom.Element && n.getNodeName().equals(name)) {
                    return new Element((org.w3c.dom.Element) n);
                }
            }
            return null;
        }

        public String getText() {
            return node.getTextContent();
        }
    }

    public Element parse(String xml) {
        try {
            return new Element(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement());
        } catch (Exception ex) {
            // libGDX's XmlReader reports malformed XML with SerializationException; this stub
            // wraps the parser's exception in a plain RuntimeException instead.
            throw new RuntimeException("Error parsing XML", ex);
        }
    }

    public Element parse(FileHandle file) throws IOException {
        if (!file.exists()) {
            throw new IOException("Couldn't read " + file);
        }
        return parse(file.readString());
    }
}
