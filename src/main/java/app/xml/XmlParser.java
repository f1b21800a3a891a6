/*
 * Parses the hotcool feed with a new SAX reader and a new DrawStatXmlHandler on each call; parse
 * and I/O errors are thrown to the caller.
 */
package app.xml;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.draw.data.DrawStat;
import app.draw.data.DrawStatXmlHandler;

public final class XmlParser {
    /** Parses the hotcool feed; external entities resolve to empty content. */
    public static List<DrawStat> parseDrawStats(InputSource source) throws Exception {
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        DrawStatXmlHandler handler = new DrawStatXmlHandler();
        reader.setContentHandler(handler);
        reader.parse(source);
        // Not null after a successful parse, since startDocument creates the list; it is empty
        // when the feed has no stat elements.
        return handler.stats;
    }
}
