/*
 * Builds a MarkupSession from a MarkupSession element. It sets an optional permission and a name,
 * generating one when the name is empty. It then adds each child that reads back as an exact
 * MarkupRoot, placed on that root's canvas.
 */
package com.alvozo.coreserver.markupio;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Element;

public class MarkupSessionReader
    implements ElementReader {

    /**
     * This counter is shared by all instances and starts at a random value from 0 to 99999.
     */
    static long sessionCounter = new Random().nextInt(100000);

    public Object read(Content content, ElementReader recursiveReader, Map storage) {
        Element e = (Element) content;
        if (!e.getName().equals("MarkupSession")) {
            // unexpected element names are tolerated
        }
        com.alvozo.markup.MarkupSession session = new com.alvozo.markup.MarkupSession("", "");

        // A missing attribute throws inside the try, and the exception is swallowed, so the
        // constructor's default permission remains.
        try {
            Attribute ATPermission = e.getAttribute("permissions");
            session.setPermission(ATPermission.getValue());
        }catch(Exception ex) {

        }
        // The name attribute is outside the try block, so an element without a name throws
        // NullPointerException.
        String name = e.getAttribute("name").getValue();
        if (name.equals(""))
        {
            name = "XMS-" + sessionCounter;
            // The counter wraps around, so a counter of 99999 yields "XMS-99999" and the next
            // generated name uses 0.
            sessionCounter = (sessionCounter + 1) % 100000;
        }
        session.setName(name);
        Iterator it = e.getChildren().iterator();

        while (it.hasNext()) {
            Object o = recursiveReader.read((Content) it.next(), this, storage);
            // The class must match exactly, so subclasses of MarkupRoot are ignored.
            if (o.getClass().equals(com.alvozo.markup.MarkupRoot.class))
            {
                session.putMarkup((com.alvozo.markup.MarkupRoot) o, ((com.alvozo.markup.MarkupRoot) o).getCanvas());
            }
        }
        return session;
    }

}
