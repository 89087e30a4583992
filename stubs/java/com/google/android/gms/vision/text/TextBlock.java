/* Stand-in for Google Play services' TextBlock: one line of recognised text. */
package com.google.android.gms.vision.text;

public class TextBlock {
    private final String mValue;

    TextBlock(String value) { mValue = value; }

    public String getValue() { return mValue; }
}
