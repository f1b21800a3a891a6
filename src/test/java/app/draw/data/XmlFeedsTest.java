/*
 * Tests the handlers for the latest, history and hot/cool feeds. parse runs a namespace-aware SAX
 * parser, as Android's default is, so the handlers receive local names; chunked calls a handler's
 * callbacks directly to split one element's text over several characters() calls. Each handler
 * test first parses a whole document, then calls startDocument on the same handler and feeds one
 * entry by hand, so the list must start empty again and the chunks must be joined.
 */
package app.draw.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

import app.xml.XmlParser;

/** The three feeds' handlers: several entries, text in chunks, text outside an entry. */
public class XmlFeedsTest {
    static void parse(DefaultHandler handler, String xml) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Without namespace processing the JVM's parser can leave localName empty, and handlers
        // that match on local names would see nothing.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
    }

    /** Feeds one element whose text arrives in several characters() calls. */
    static void chunked(DefaultHandler handler, String name, String... chunks) throws Exception {
        // Empty namespace URI, the same local and qualified name, and no attributes, as the
        // namespace-aware parser reports unprefixed elements.
        handler.startElement("", name, name, new AttributesImpl());
        for (String chunk : chunks) {
            handler.characters(chunk.toCharArray(), 0, chunk.length());
        }
        handler.endElement("", name, name);
    }

    @Test
    public void latestHandlerKeepsEveryDrawAndJoinsChunks() throws Exception {
        LatestXmlHandler handler = new LatestXmlHandler();
        // "ignored" lies outside any draw and <unknown> matches no field; neither may change a
        // draw.
        parse(handler, "<draws>ignored<draw><draw_date>2026-12-14</draw_date><no1>01</no1><sno5>27</sno5>"
                + "<winner1>2</winner1><prize4>51.55</prize4><pool_size>2305020</pool_size><total_sales>4703040</total_sales>"
                + "<draw_machine>RNG1</draw_machine><updated>1</updated><unknown>x</unknown></draw>"
                + "<draw><draw_date>2026-12-15</draw_date><updated>0</updated></draw></draws>");
        assertEquals(2, handler.draws.size());
        LatestData first = handler.draws.get(0);
        assertEquals("2026-12-14", first.drawDate);
        assertEquals("01", first.no1);
        assertEquals("27", first.sno5);
        assertEquals("2", first.winner1);
        assertEquals("51.55", first.prize4);
        assertEquals("2305020", first.poolSize);
        assertEquals("4703040", first.totalSales);
        assertEquals("RNG1", first.drawMachine);
        assertEquals("1", first.updated);
        assertEquals("0", handler.draws.get(1).updated);
        // The second draw had only draw_date and updated, so its other fields stay null.
        assertNull(handler.draws.get(1).no1);

        // startDocument must empty the list, so only the draw fed after it is counted.
        handler.startDocument();
        handler.startElement("", "draw", "draw", new AttributesImpl());
        chunked(handler, "total_sales", "4 70", "3 0", "40");
        handler.endElement("", "draw", "draw");
        assertEquals(1, handler.draws.size());
        // The three chunks joined in order: "4 70" + "3 0" + "40" gives "4 703 040".
        assertEquals("4 703 040", handler.draws.get(0).totalSales);
    }

    @Test
    public void historyHandlerReadsIdsInFeedOrderAndJoinsChunks() throws Exception {
        HistoryXmlHandler handler = new HistoryXmlHandler();
        // Draw elements begin with a capital D, and the list keeps feed order, 1840 before 1839,
        // rather than sorting by id.
        parse(handler, "<history><Draw id=\"1840\"><drawdate>2026-12-15</drawdate><no1>04</no1><no5>17</no5></Draw>"
                + "<Draw id=\"1839\"><drawdate>2026-12-14</drawdate><no1>01</no1><no2>22</no2><no3>27</no3>"
                + "<no4>30</no4><no5>36</no5></Draw></history>");
        assertEquals(2, handler.draws.size());
        assertEquals(Integer.valueOf(1840), handler.draws.get(0).id);
        assertEquals("04", handler.draws.get(0).no1);
        assertEquals("17", handler.draws.get(0).no5);
        HistoryData second = handler.draws.get(1);
        assertEquals(Integer.valueOf(1839), second.id);
        assertEquals("2026-12-14", second.drawDate);
        assertEquals("22", second.no2);
        assertEquals("36", second.no5);

        handler.startDocument();
        AttributesImpl id = new AttributesImpl();
        // Namespace URI empty, local and qualified name "id", type CDATA, value "7".
        id.addAttribute("", "id", "id", "CDATA", "7");
        handler.startElement("", "Draw", "Draw", id);
        chunked(handler, "drawdate", "2026-", "12-", "01");
        handler.endElement("", "Draw", "Draw");
        assertEquals("2026-12-01", handler.draws.get(0).drawDate);
        assertEquals(Integer.valueOf(7), handler.draws.get(0).id);
    }

    @Test
    public void drawStatsParseEveryFieldAndResolveNoExternalEntity() throws Exception {
        // The internal DTD declares an external entity used inside openCount; the test requires
        // openCount to read "4", so the entity adds nothing and both stats are still parsed.
        List<DrawStat> stats = XmlParser.parseDrawStats(new InputSource(new StringReader(
                "<!DOCTYPE hotcool [<!ENTITY ext SYSTEM \"file:///etc/hostname\">]><hotcool>"
                        + "<stat><ballNumber>01</ballNumber><openCount>4&ext;</openCount><unopenCount>0</unopenCount>"
                        + "<openHit>Yes</openHit><unopenHit>No</unopenHit><current>Yes</current></stat>"
                        + "<stat><ballNumber>36</ballNumber><openCount>2</openCount><unopenCount>11</unopenCount>"
                        + "<openHit>No</openHit><unopenHit>Yes</unopenHit><current>No</current></stat></hotcool>")));
        assertEquals(2, stats.size());
        DrawStat first = stats.get(0);
        assertEquals("01", first.ballNumber);
        assertEquals("4", first.openCount);
        assertEquals("0", first.unopenCount);
        assertEquals("Yes", first.openHit);
        assertEquals("No", first.unopenHit);
        assertEquals("Yes", first.current);
        // The last stat checks the fields whose values differ from those of the first.
        DrawStat last = stats.get(1);
        assertEquals("36", last.ballNumber);
        assertEquals("11", last.unopenCount);
        assertEquals("Yes", last.unopenHit);
        assertEquals("No", last.current);
    }
}
