/*
 * Rewrites the field after each edit into the locale's grouped integer form, using General's digit
 * conversion, so the application instance must already exist.
 */
package com.sytelor.app.charsoogh.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Locale;

// Groups the thousands of a number as the user types it
public class NumberTextWatcher implements TextWatcher {

    public EditText et;
    NumberFormat format;

    public NumberTextWatcher(EditText et, Locale locale, int maxDecimalDigits) {
        this.et = et;
        format = NumberFormat.getIntegerInstance(locale);
        format.setMaximumFractionDigits(maxDecimalDigits);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every non-digit is dropped, separators and decimal points included, so "1,234" followed
        // by a typed "5" becomes "12345".
        String digits = General.getInstance().convertFarsiToEnglish(s.toString()).replaceAll("[^0-9]", "");
        // BigInteger avoids overflow on long input, and "12345" formats as "12,345" in an English
        // locale.
        String grouped = digits.length() == 0 ? "" : format.format(new BigInteger(digits));
        // Once the text is already formatted, nothing is rewritten, which ends the cycle.
        if (!grouped.equals(s.toString())) {
            // The listener is detached during setText so that the change does not re-enter this
            // method, and the cursor is then put at the end.
            et.removeTextChangedListener(this);
            et.setText(grouped);
            et.setSelection(grouped.length());
            et.addTextChangedListener(this);
        }
    }
}
