/*
 * Builds DrawStat objects from the hotcool XML with SAX. Each stat element starts a new DrawStat,
 * the text of each child element is stored in the field of the same name when that child ends, and
 * the DrawStat is added to stats when stat closes.
 */
package app.draw.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the hotcool feed: one stat element per number.
 */
public class DrawStatXmlHandler extends DefaultHandler {
	public List<DrawStat> stats;
	public DrawStat currentStat;
	public final StringBuilder textBuffer = new StringBuilder();

	@Override
	public void startDocument() {
		// A new list is created for each parse, so stats is null until a parse begins.
		this.stats = new ArrayList<>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("stat".equals(localName)) {
			this.currentStat = new DrawStat();
		}
		// Clearing on every start tag means each end tag sees only the text read since the most
		// recent start tag.
		this.textBuffer.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String currentValue = this.textBuffer.toString();
		// Tags that match no case leave the DrawStat unchanged.
		switch (localName) {
			case "stat":
				if (this.currentStat != null) {
					this.stats.add(this.currentStat);
					this.currentStat = null;
				}
				break;
			case "ballNumber":
				this.currentStat.ballNumber = currentValue;
				break;
			case "openCount":
				this.currentStat.openCount = currentValue;
				break;
			case "unopenCount":
				this.currentStat.unopenCount = currentValue;
				break;
			case "openHit":
				this.currentStat.openHit = currentValue;
				break;
			case "unopenHit":
				this.currentStat.unopenHit = currentValue;
				break;
			case "current":
				this.currentStat.current = currentValue;
				break;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Text outside a stat is dropped; appending joins text that arrives in chunks.
		if (this.currentStat != null) {
			this.textBuffer.append(ch, start, length);
		}
	}
}
