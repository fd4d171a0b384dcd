/*
 * AppCompat edit text that applies TextHelper's cached bold typeface in each of its three
 * constructors. The bold font therefore appears whether the view is built in code or inflated from
 * XML, styled or not.
 */
package co.quavidor.app.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class CustomEdittextViewBold extends AppCompatEditText{
    public CustomEdittextViewBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextHelper.setEdittextTypefaceBold(context,this);
    }

    public CustomEdittextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextHelper.setEdittextTypefaceBold(context,this);
    }

    public CustomEdittextViewBold(Context context) {
        super(context);
        TextHelper.setEdittextTypefaceBold(context,this);
    }
}
