/*
 * AppCompat radio button that sets TextHelper's shared regular typeface in all three constructors.
 * Radio buttons built in code or inflated from XML, with or without a style, therefore use the
 * same font.
 */
package co.quavidor.app.view;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

public class CustomRadioButton extends AppCompatRadioButton {
    public CustomRadioButton(Context context) {
        super(context);
        TextHelper.setRadioButtonTypeFace(context,this);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextHelper.setRadioButtonTypeFace(context,this);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextHelper.setRadioButtonTypeFace(context,this);
    }
}
