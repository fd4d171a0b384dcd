/*
 * AppCompat switch that applies TextHelper's shared regular typeface in every constructor. The
 * font therefore holds whether the view is built in code or inflated from XML, with or without a
 * style attribute.
 */
package co.quavidor.app.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

public class CustomAppcompat extends SwitchCompat {
    public CustomAppcompat(Context context) {
        super(context);
        TextHelper.setAppcompatTypeFace(context,this);
    }

    public CustomAppcompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextHelper.setAppcompatTypeFace(context,this);
    }

    public CustomAppcompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextHelper.setAppcompatTypeFace(context,this);
    }
}
