/*
 * AppCompat text view that sets TextHelper's cached regular typeface in all three constructors.
 * The font therefore holds whether the view is built in code or inflated from XML, with or without
 * a style.
 */
package co.quavidor.app.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextView  extends AppCompatTextView {
    public CustomTextView(Context context) {
        super(context);
        TextHelper.setTypeface(context,this);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextHelper.setTypeface(context,this);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextHelper.setTypeface(context,this);
    }
}
