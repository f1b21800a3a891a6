package app.draw.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 開獎紀錄分析處理
 *
 */
public class HistoryXmlHandler extends DefaultHandler {
    /**
     * 開獎紀錄
     */
    public List<HistoryData> draws;
    /**
     * 當日開獎資料
     */
    public HistoryData currentDraw;
    /**
     * 解析之內容
     */
    public final StringBuilder textBuffer = new StringBuilder();

    /**
     * 文件處理開始
     */
    @Override
    public void startDocument() {
        // A new list per document, so a reused handler never mixes the results of two parses.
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
    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes) {
        // Matching is on localName and is case-sensitive ("Draw"). A missing or non-numeric id
        // attribute makes Integer.valueOf throw NumberFormatException.
        if ("Draw".equals(localName)) {
            this.currentDraw = new HistoryData();
            this.currentDraw.id = Integer.valueOf(attributes.getValue("id"));
        }
        // Reset on every start tag, so an end tag sees only the text after the latest start tag.
        this.textBuffer.setLength(0);
    }

    /**
     * 元件屬性解析結束
     *
     * @param uri 命名空間之 URI,如果沒有啟用命名空間的處理器,空字串會導致找不到 URI
     * @param localName local name (未附命名空間的名稱),如果未啟用命名空間的處理器,空字串會導致找不到 local name
     * @param qName 元件的 qualified name (附命名空間的名稱),在未啟用命名空間的處理器中為元件的 XML 1.0 名稱使用此名稱可在建立 TRAX 檔案時使用名稱字元資料),如果找不到可用的名稱,則為空字串
     */
    @Override
    public void endElement(String uri, String localName, String qName) {
        String currentValue = this.textBuffer.toString();
        switch (localName) {
            case "Draw":
                if (this.currentDraw != null) {
                    this.draws.add(this.currentDraw);
                    this.currentDraw = null;
                }
                break;
            case "drawdate":
                // drawdate and no1 to no5 must sit inside a Draw element, because elsewhere
                // currentDraw is null here.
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
        }
    }

    /**
     * 解析內容
     *
     * @param ch 字元
     * @param start 開始
     * @param length 長度
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        // Text outside a Draw is dropped. Appending handles text that arrives in several chunks.
        if (this.currentDraw != null) {
            this.textBuffer.append(ch, start, length);
        }
    }
}
