/*
 * AppCompat text view that sets TextHelper's cached bold typeface in each of its constructors. The
 * bold font therefore holds whether the view is created in code or inflated from XML, styled or
 * not.
 */
package co.quavidor.app.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextViewBold extends AppCompatTextView {
    public CustomTextViewBold(Context context) {
        super(context);
        TextHelper.setTypefaceBold(context,this);
    }

    public CustomTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextHelper.setTypefaceBold(context,this);
    }

    public CustomTextViewBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextHelper.setTypefaceBold(context,this);
    }
}
