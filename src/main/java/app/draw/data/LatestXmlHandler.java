/*
 * SAX callbacks that turn a latest-draw XML feed into a list of LatestData. startDocument makes a
 * fresh list, and startElement opens a record on each draw element and empties the text buffer.
 * characters gathers text only while a record is open. endElement copies the buffered text into
 * the field named by the closing element, or on draw appends the record. The parser must deliver
 * these calls in document order.
 */
package app.draw.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 最新開獎紀錄分析處理
 *
 */
public class LatestXmlHandler extends DefaultHandler {
        /**
         * 開獎紀錄
         */
	public List<LatestData> draws;
        /**
         * 當日開獎資料
         */
	public LatestData currentDraw;
        /**
         * 解析之內容
         */
	public final StringBuilder textBuffer = new StringBuilder();

        /**
         * 文件處理開始
         */
	public void startDocument() {
		// Making a new list at each document start means a reused handler holds only the draws
		// from its latest parse.
		this.draws = new ArrayList<>();
	}

        /**
         * 開始解析各元件之屬性
         *
         * @param uri 命名空間之 URI,如果沒有啟用命名空間的處理器,空字串會導致找不到 URI
         * @param localName local name (未附命名空間的名稱),如果未啟用命名空間的處理器,空字串會導致找不到 local name
         * @param qName 元件的 qualified name (附命名空間的名稱),在未啟用命名空間的處理器中為元件的 XML 1.0 名稱使用此名稱可在建立 TRAX 檔案時使用名稱字元資料),如果找不到可用的名稱,則為空字串
         * @param attributes 元件的屬性
         */
	public void startElement(String uri, String localName,
                             String qName, Attributes attributes) {
		// Names are compared case-sensitively, so only a lowercase draw element opens a record.
		if ("draw".equals(localName)) {
			this.currentDraw = new LatestData();
		}
		// Emptying the buffer at every start tag leaves it holding only the text after the latest
		// start tag, which for a leaf such as no1 is exactly its content.
		this.textBuffer.setLength(0);
	}

        /**
         * 元件屬性解析結束
         *
         * @param uri 命名空間之 URI,如果沒有啟用命名空間的處理器,空字串會導致找不到 URI
         * @param localName local name (未附命名空間的名稱),如果未啟用命名空間的處理器,空字串會導致找不到 local name
         * @param qName 元件的 qualified name (附命名空間的名稱),在未啟用命名空間的處理器中為元件的 XML 1.0 名稱使用此名稱可在建立 TRAX 檔案時使用名稱字元資料),如果找不到可用的名稱,則為空字串
         */
	public void endElement(String uri, String localName,
                           String qName) {
		String currentValue = this.textBuffer.toString();
		// Field elements must appear inside a draw, where currentDraw is set. Names not listed
		// here are ignored, and a repeated name overwrites the earlier value.
		switch (localName){
			// A second closing draw without a new opening one finds currentDraw null and adds
			// nothing.
			case "draw":
				if (this.currentDraw != null) {
					this.draws.add(this.currentDraw);
					this.currentDraw = null;
				}
				break;
			case "draw_date":
				this.currentDraw.drawDate = currentValue;
				break;
			case "no1":
				this.currentDraw.no1 = currentValue;
				break;
			case "no2":
				this.currentDraw.no2 = currentValue;
				break;
			case "no3":
				this.currentDraw.no3 = currentValue;
				break;
			case "no4":
				this.currentDraw.no4 = currentValue;
				break;
			case "no5":
				this.currentDraw.no5 = currentValue;
				break;
			case "sno1":
				this.currentDraw.sno1 = currentValue;
				break;
			case "sno2":
				this.currentDraw.sno2 = currentValue;
				break;
			case "sno3":
				this.currentDraw.sno3 = currentValue;
				break;
			case "sno4":
				this.currentDraw.sno4 = currentValue;
				break;
			case "sno5":
				this.currentDraw.sno5 = currentValue;
				break;
			case "winner1":
				this.currentDraw.winner1 = currentValue;
				break;
			case "winner2":
				this.currentDraw.winner2 = currentValue;
				break;
			case "winner3":
				this.currentDraw.winner3 = currentValue;
				break;
			case "winner4":
				this.currentDraw.winner4 = currentValue;
				break;
			case "prize1":
				this.currentDraw.prize1 = currentValue;
				break;
			case "prize2":
				this.currentDraw.prize2 = currentValue;
				break;
			case "prize3":
				this.currentDraw.prize3 = currentValue;
				break;
			case "prize4":
				this.currentDraw.prize4 = currentValue;
				break;
			case "pool_size":
				this.currentDraw.poolSize = currentValue;
				break;
			case "total_sales":
				this.currentDraw.totalSales = currentValue;
				break;
			case "draw_machine":
				this.currentDraw.drawMachine = currentValue;
				break;
			case "updated":
				this.currentDraw.updated= currentValue;
				break;
		}
	}

        /**
         * 解析內容
         *
         * @param ch 字元
         * @param start 開始
         * @param length 長度
         */
	public void characters(char[] ch, int start, int length) {
		// SAX may deliver one element's text in several chunks, which the buffer joins. Text
		// between records, while no draw is open, is never buffered.
		if (this.currentDraw != null) {
			this.textBuffer.append(ch, start, length);
		}
	}
}
