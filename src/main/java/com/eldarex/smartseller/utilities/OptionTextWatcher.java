/*
 * Copies text typed into an option field into the current OptionObject and reports it through
 * EldaRexOptionsListener. The owner aims one watcher at a field with setOptionObject and setIndex,
 * then calls setActive(true); while it is inactive, edits are ignored. The text is stored by
 * optionType as an int, a float or plain text.
 */
package com.eldarex.smartseller.utilities;

import android.text.Editable;
import android.text.TextWatcher;

import com.eldarex.smartseller.smartobjects.OptionObject;

public class OptionTextWatcher implements TextWatcher {

    EldaRexOptionsListener eldaRexOptionsListener;
    OptionObject optionObject;
    int index = 0;
    /**
     * False by default, so no edit is handled until setActive(true) is called.
     */
    boolean active;

    public OptionTextWatcher(EldaRexOptionsListener eldaRexOptionsListener){
        super();
        this.eldaRexOptionsListener = eldaRexOptionsListener;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setOptionObject(OptionObject optionObject){
        this.optionObject = optionObject;
    }

    public void setIndex(int index){
        this.index = index;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (!active){
            return;
        }

        String textValue = editable.toString();
        // Empty text still notifies the listener but leaves the object's stored values unchanged.
        if (Utility.isEmpty(textValue)){
            if (eldaRexOptionsListener!=null) {
                eldaRexOptionsListener.OptionValueChanged(index, optionObject);
            }
            return;
        }

        // optionObject must be set before non-empty text arrives while active, since its
        // optionType is read here.
        if (optionObject.optionType.equals("OPTION_TYPE_INT")) {
            try {
                // Text that does not parse, such as "1.5" here, leaves intValue as it was, and the
                // listener below is still called.
                optionObject.intValue = Integer.parseInt(textValue);
            } catch (Exception ex) {
                // invalid number: keep the previous value
            }
        } else if (optionObject.optionType.equals("OPTION_TYPE_FLOAT")) {
            try {
                optionObject.floatValue = Float.parseFloat(textValue);
            } catch (Exception ex) {
                // invalid number: keep the previous value
            }
        } else {
            optionObject.textValue = textValue;
        }

        if (eldaRexOptionsListener!=null){
            eldaRexOptionsListener.OptionValueChanged(index, optionObject);
        }
    }
}
