/*
 * Holds the latest draw entirely as text: the date, five numbers and five special numbers, winner
 * counts and prizes for four tiers, pool size, total sales, draw machine and update time.
 * LatestXmlHandler fills each field from its matching child element, so an element missing from
 * the feed leaves its field null. No value is parsed or checked here, so numbers and amounts stay
 * exactly as the feed wrote them, and an empty element gives an empty string rather than null.
 */
package app.draw.data;

/**
 * 最新開獎結果資料
 *
 */
public class LatestData {
        /**
         * 開獎日期
         */
        public String drawDate, 
                      /**
                       * 第一個開獎號碼
                       */
                      no1,
                      /**
                       * 第二個開獎號碼
                       */
                      no2,
                      /**
                       * 第三個開獎號碼
                       */
                      no3,
                      /**
                       * 第四個開獎號碼
                       */
                      no4,
                      /**
                       * 第五個開獎號碼
                       */
                      no5,
                      /**
                       * 第一個特別號碼
                       */
                      sno1,
                      /**
                       * 第二個特別號碼
                       */
                      sno2,
                      /**
                       * 第三個特別號碼
                       */
                      sno3,
                      /**
                       * 第四個特別號碼
                       */
                      sno4,
                      /**
                       * 第五個特別號碼
                       */
                      sno5,
                      /**
                       * 開出頭獎人數
                       */
                      winner1,
                      /**
                       * 開出貳獎人數
                       */
                      winner2,
                      /**
                       * 開出參獎人數
                       */
                      winner3,
                      /**
                       * 開出肆獎人數
                       */
                      winner4,
                      /**
                       * 頭獎獎金
                       */
                      prize1,
                      /**
                       * 貳獎獎金
                       */
                      prize2,
                      /**
                       * 參獎獎金
                       */
                      prize3,
                      /**
                       * 肆獎獎金
                       */
                      prize4,
                      /**
                       * 獎總池派獎獎金
                       */
                      poolSize,
                      /**
                       * 全體投注額
                       */
                      totalSales,
                      /**
                       * 開獎機號
                       */
                      drawMachine,
                      /**
                       * 最後更新時間
                       */
                      updated;

        /**
         * Builds a one-line dump of every field except updated. Some keys differ from the field
         * names, such as drawdate, totalpoolsize, totalsales and drawmachine.
         */
        @Override
        public String toString() {
                // String concatenation prints a null field as null, so a record with elements
                // missing still prints without error.
                return "LatestData{" +
                        "drawdate='" + drawDate + '\'' +
                        ", no1='" + no1 + '\'' +
                        ", no2='" + no2 + '\'' +
                        ", no3='" + no3 + '\'' +
                        ", no4='" + no4 + '\'' +
                        ", no5='" + no5 + '\'' +
                        ", sno1='" + sno1 + '\'' +
                        ", sno2='" + sno2 + '\'' +
                        ", sno3='" + sno3 + '\'' +
                        ", sno4='" + sno4 + '\'' +
                        ", sno5='" + sno5 + '\'' +
                        ", winner1='" + winner1 + '\'' +
                        ", winner2='" + winner2 + '\'' +
                        ", winner3='" + winner3 + '\'' +
                        ", winner4='" + winner4 + '\'' +
                        ", prize1='" + prize1 + '\'' +
                        ", prize2='" + prize2 + '\'' +
                        ", prize3='" + prize3 + '\'' +
                        ", prize4='" + prize4 + '\'' +
                        ", totalpoolsize='" + poolSize + '\'' +
                        ", totalsales='" + totalSales + '\'' +
                        ", drawmachine='" + drawMachine+ '\'' +
                        '}';
        }
}
