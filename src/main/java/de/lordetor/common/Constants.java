package de.lordetor.common;

import java.text.DecimalFormat;

public class Constants {
    /**
     * Whole numbers without grouping, e.g. 1234.6 -> "1235".
     */
    public static final DecimalFormat dfSpeed0DigitNoThousandSeperator = new DecimalFormat("0");
}
