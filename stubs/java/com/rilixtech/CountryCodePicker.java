/*
 * Stand-in for CountryCodePicker: a numeric field holding the country calling code (no country
 * list), readable and settable as an int, and the phone-number view registered with it.
 */
package com.rilixtech;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

public class CountryCodePicker extends EditText {
    private TextView mPhoneNumberTextView;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
    }

    /** Shows the code; a code below 1 (none saved) leaves the field empty. */
    public void setCountryForPhoneCode(int code) { setText(code < 1 ? "" : String.valueOf(code)); }

    /** The code shown, or -1 when the field is empty. */
    public int getSelectedCountryCodeAsInt() {
        return getText().length() == 0 ? -1 : Integer.parseInt(getText().toString());
    }

    public void registerPhoneNumberTextView(TextView textView) { mPhoneNumberTextView = textView; }

    public TextView getRegisteredPhoneNumberTextView() { return mPhoneNumberTextView; }
}
