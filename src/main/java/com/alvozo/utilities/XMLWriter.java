/*
 * Turns a ConferenceMessage into a compact XML string with a ServerMessage root and six children
 * in a fixed order, the same names XMLReader reads. The constructor builds and prints the
 * document; getXMLMessage returns the string, or null if output failed.
 */
package com.alvozo.utilities;

import java.io.IOException;
import java.io.StringWriter;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLWriter {
    String xmlMessage;
    /**
     * Added by hand in front of the output, because the outputter's own declaration is turned off
     * below.
     */
    String header = "<?xml version=\"1.0\" encoding=\"UTF8\"?>";

    public XMLWriter(ConferenceMessage cMsg) {
        Document doc = createDocument();
        addElements(cMsg, doc);
        Format f = Format.getCompactFormat();
        // Without this the string would carry two XML declarations.
        f.setOmitDeclaration(true);
        XMLOutputter out = new XMLOutputter(f);
        StringWriter sw = new StringWriter();
        try {
            out.output(doc, sw);
            xmlMessage = header+sw.toString();
        } catch (IOException e) {
            System.out.println("Error writing XML");
        }
    }

    public String getXMLMessage() {
        return xmlMessage;
    }

    protected Document createDocument() {
        Document d = new Document();
        Element docElement;
        docElement = new Element("ServerMessage");

        d.setRootElement(docElement);
        return d;
    }

    protected void addElements(ConferenceMessage cMsg, Document d) {
        Element msg = d.getRootElement();
        Element sid = new Element("SessionID");
        sid.addContent(cMsg.getSession());
        msg.addContent(sid);

        Element sender = new Element("SenderID");
        sender.addContent(cMsg.getSender());
        msg.addContent(sender);

        Element reciever = new Element("ReceiverID");
        reciever.addContent(cMsg.getReceiver());
        msg.addContent(reciever);

        Element message = new Element("Message");
        message.addContent(cMsg.getMessage());
        // The attributes are set only when the value is non-null, so an absent event or extra is
        // left out of the markup.
        if (cMsg.getEvent() != null) {
            message.setAttribute("event", cMsg.getEvent());
        }
        if (cMsg.extra != null) {
            message.setAttribute("extra", cMsg.getExtra());
        }

        // The order of the addContent calls sets the order of the elements in the output.
        msg.addContent(message);


        Element ts = new Element("Timestamp");
        ts.addContent(cMsg.getTimeStamp());
        msg.addContent(ts);

        Element type = new Element("Type");
        type.addContent(cMsg.getType());
        msg.addContent(type);
    }

}
