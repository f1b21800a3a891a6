package app.draw.data;

/**
 * One number's statistics over the recent draws, as the hotcool feed gives them.
 */
public class DrawStat {
    /** The number, two digits ("01".."36"). */
    public String ballNumber;
    /** Times drawn. */
    public String openCount;
    /** Draws since it was last drawn; "0" when it is in the newest draw. */
    public String unopenCount;
    /** "Yes" for the hottest numbers. */
    public String openHit;
    /** "Yes" for the coolest numbers. */
    public String unopenHit;
    /** "Yes" when it is in the newest draw. */
    public String current;
}
