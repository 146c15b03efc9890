/*
 * Reformats an EditText's number as the user types, adding comma grouping and keeping at most two
 * decimals, then shifts the cursor by the change in text length. onTextChanged sets
 * hasFractionalPart from whether a '.' is present, and afterTextChanged uses it to choose between
 * df, which keeps the typed decimals, and dfnd.
 */
package com.eldarex.smartseller.utilities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

public class NumberTextWatcher implements TextWatcher {

    private DecimalFormat df;
    private DecimalFormat dfnd;
    private boolean hasFractionalPart;
    private EditText et;
    private static final String TAG = "NumberTextWatcher";

    public NumberTextWatcher(EditText et, boolean hasFractionalPart) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');
        df = new DecimalFormat("#,###.##",symbols);
        // Keeps a trailing '.' visible, so "12." formats as "12." and the user can go on typing
        // decimals.
        df.setDecimalSeparatorAlwaysShown(true);
        if (hasFractionalPart){
            dfnd = new DecimalFormat("#,###.##",symbols);
        }else{
            dfnd = new DecimalFormat("#,###",symbols);
        }

        this.et = et;
        this.hasFractionalPart = hasFractionalPart;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        // This recomputes the flag on every edit from whether a '.' is present. When the
        // constructor argument disabled the fractional part, the flag stays false.
        if (dfnd.getMaximumFractionDigits() > 0 && s.toString().contains(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator())) ){
            hasFractionalPart = true;
        }else {
            hasFractionalPart = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Detached first because the setText calls below would otherwise trigger this method
        // again, recursing without end.
        et.removeTextChangedListener(this);

        try {
            int originalLength = et.getText().length();


            String givenString = s.toString();
            // Commas are stripped before parsing and put back by the format, so "1,2345" becomes
            // "12345" and then "12,345".
            givenString = givenString.replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");

            Number n = df.parse( givenString);
            // Read before the text is replaced, then shifted by the change in length.
            int cp = et.getSelectionStart();

            if (hasFractionalPart) {
                int sep = givenString.indexOf(df.getDecimalFormatSymbols().getDecimalSeparator());
                // Shows as many decimals as were typed, up to df's two: for "1234.5", sep is 4 and
                // 6-4-1 gives 1, so the text becomes "1,234.5".
                df.setMinimumFractionDigits(sep < 0 ? 0 : Math.min(givenString.length() - sep - 1, df.getMaximumFractionDigits()));
                et.setText(df.format(n));
            } else {
                et.setText(dfnd.format(n));
            }

            // Typing "4" at the end of "123" gives originalLength 4 and cp 4; "1,234" is one
            // character longer, so cp becomes 5 and stays after the 4.
            cp = cp + (et.getText().length() - originalLength);

            if (cp > 0 && cp <= et.getText().length()){
                et.setSelection(cp);
            }else {
                // Used when the shifted cursor lands at or before 0 or past the end, placing it
                // just before the last character.
                et.setSelection(et.getText().length()-1);
            }




        } catch (NumberFormatException nfe) {
            // unparseable input: leave the text as typed
        } catch (ParseException e) {
            // unparseable input: leave the text as typed
        }

        // Reattached so the next edit is formatted again.
        et.addTextChangedListener(this);
    }

}
