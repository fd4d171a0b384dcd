/*
 * AppCompat edit text that applies TextHelper's shared regular typeface in all three constructors.
 * The font therefore holds whether the view is created in code or inflated from XML, with or
 * without a style.
 */
package co.quavidor.app.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class CustomEdittextView  extends AppCompatEditText {
    public CustomEdittextView(Context context) {
        super(context);
        TextHelper.setEdittextTypeface(context,this);
    }

    public CustomEdittextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextHelper.setEdittextTypeface(context,this);
    }

    public CustomEdittextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextHelper.setEdittextTypeface(context,this);
    }
}
