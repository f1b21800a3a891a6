/*
 * Holds one past draw: an integer id taken from the Draw element's id attribute, the draw date,
 * and the five numbers kept as text. HistoryXmlHandler fills it field by field.
 */
package app.draw.data;

/**
 * 單期開獎結果資料
 *
 */
public class HistoryData {
    /**
     * 期別
     */
    public Integer id;
    /**
     * 開獎日期
     */
    public String drawDate;
    /**
     * 第一個開獎號碼
     */
    public String no1;
    /**
     * 第二個開獎號碼
     */
    public String no2;
    /**
     * 第三個開獎號碼
     */
    public String no3;
    /**
     * 第四個開獎號碼
     */
    public String no4;
    /**
     * 第五個開獎號碼
     */
    public String no5;

    /**
     * Puts every field on one line, and string concatenation prints an unset field as null.
     */
    @Override
    public String toString() {
        return "HistoryData{" +
                "id=" + id +
                ", drawDate='" + drawDate + '\'' +
                ", no1='" + no1 + '\'' +
                ", no2='" + no2 + '\'' +
                ", no3='" + no3 + '\'' +
                ", no4='" + no4 + '\'' +
                ", no5='" + no5 + '\'' +
                '}';
    }
}
