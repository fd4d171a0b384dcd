/*
 * Design-library text input field that applies TextHelper's shared regular edit-text typeface in
 * every constructor. The font therefore holds whether the field is built in code or inflated from
 * XML, styled or not.
 */
package co.quavidor.app.view;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

public class CustomTextInputEdittext extends TextInputEditText {
    public CustomTextInputEdittext(Context context) {
        super(context);
        TextHelper.setEdittextTypeface(context,this);
    }

    public CustomTextInputEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextHelper.setEdittextTypeface(context,this);
    }

    public CustomTextInputEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextHelper.setEdittextTypeface(context,this);
    }
}
