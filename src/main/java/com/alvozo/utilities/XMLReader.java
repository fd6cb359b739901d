/*
 * Parses XML from a string or a Reader into a ConferenceMessage. Both constructors parse at once,
 * and getConferenceMessage only returns the result. Each direct child of the root is matched by
 * name and its text is copied into one field. I/O and parse errors are printed, not thrown, and
 * leave the message null.
 */
package com.alvozo.utilities;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class XMLReader {
    /**
     * Null until a parse gets past building the document, so callers must check it.
     */
    ConferenceMessage collabMsg;

    public XMLReader(String s) {
        read(new StringReader(s));
    }

    public XMLReader(Reader r) {
        read(r);
    }

    public ConferenceMessage getConferenceMessage() {
        return collabMsg;
    }

    private void read(Reader r) {
        try {
            SAXBuilder b = new SAXBuilder();
            // do not resolve external entities
            b.setFeature("http://xml.org/sax/features/external-general-entities", false);
            b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = b.build(r);
            Element root = doc.getRootElement();
            // Only direct children are visited; getValue joins any deeper text rather than walking
            // it.
            List content = root.getChildren();
            // Created only after the build succeeds, so a malformed document leaves the field
            // null.
            collabMsg = new ConferenceMessage();
            for (Iterator it = content.iterator(); it.hasNext();) {
                Element e = (Element) it.next();
                parseElement(e);
            }
        } catch (IOException e) {
            System.out.println("Error creating XMLDocument "+ e);
        } catch (JDOMException e) {
            System.out.println("Error creating XMLDocument "+ e);
        }
    }

    /**
     * Names match case-insensitively and unknown names are ignored; a repeated element overwrites
     * the earlier value, so the last one wins.
     */
    protected void parseElement(Element e) {
        String name = e.getName();

        if (name.equalsIgnoreCase("SessionID")) {
            collabMsg.setSession(e.getValue());
        } else if (name.equalsIgnoreCase("SenderID")) {
            collabMsg.setSender(e.getValue());
        } else if (name.equalsIgnoreCase("ReceiverID")) {
            collabMsg.setReceiver(e.getValue());
        } else if (name.equalsIgnoreCase("Message")) {
            collabMsg.setMessage(e.getValue());
            // event and extra are optional attributes; when absent, those fields are not set.
            Attribute eventAttr = e.getAttribute("event");
            if (eventAttr != null) {
                collabMsg.setEvent(eventAttr.getValue());
            }
            Attribute extraAttr = e.getAttribute("extra");
            if (extraAttr != null) {
                collabMsg.setExtra(extraAttr.getValue());
            }
        } else if (name.equalsIgnoreCase("Timestamp")) {
            collabMsg.setTimeStamp(e.getValue());
        } else if (name.equalsIgnoreCase("Type")) {
            collabMsg.setType(e.getValue());
        }
    }


}
