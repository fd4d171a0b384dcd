/*
 * Applies one of two fonts loaded from app assets to text widgets. Each Typeface is cached in a
 * static field, so an asset is read once per process rather than once per view. Regular and bold
 * are loaded lazily by whichever setter first needs them, using the paths in Constants. The
 * setters differ only in parameter type and in which of the two cached fonts they use.
 */
package co.quavidor.app.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import co.quavidor.app.utils.Constants;

public class TextHelper {

    /**
     * Shared by every regular-font setter; it stays null until the first of them runs.
     */
    private static Typeface typeface;
    /**
     * Bold counterpart, filled by setTypefaceBold or setEdittextTypefaceBold on first use.
     */
    private static Typeface typefaceBold;

    public static void setTypeface(Context mContext, TextView mTextView) {
        // Only the context's assets are read, so the first caller's context supplies the font for
        // every later view.
        if (typeface == null)
            typeface = Typeface.createFromAsset(mContext.getAssets(), Constants.fontregular);
        mTextView.setTypeface(typeface);
    }


    public static void setTypefaceBold(Context mContext, TextView mTextView) {
        if (typefaceBold == null)
            typefaceBold = Typeface.createFromAsset(mContext.getAssets(), Constants.fontBold);
        mTextView.setTypeface(typefaceBold);
    }


    public static void setEdittextTypeface(Context mContext, EditText mTextView) {
        if (typeface == null)
            typeface = Typeface.createFromAsset(mContext.getAssets(), Constants.fontregular);
        mTextView.setTypeface(typeface);
    }

    public static void setEdittextTypefaceBold(Context mContext, EditText mTextView) {
        if (typefaceBold == null)
            typefaceBold = Typeface.createFromAsset(mContext.getAssets(), Constants.fontBold);
        mTextView.setTypeface(typefaceBold);
    }


    public static void setRadioButtonTypeFace(Context mContext, RadioButton mTextView) {
        if (typeface == null)
            typeface = Typeface.createFromAsset(mContext.getAssets(), Constants.fontregular);
        mTextView.setTypeface(typeface);
    }

    public static void setAppcompatTypeFace(Context mContext, SwitchCompat mTextView) {
        if (typeface == null)
            typeface = Typeface.createFromAsset(mContext.getAssets(), Constants.fontregular);
        mTextView.setTypeface(typeface);
    }

    public static void setTabTypeFace(Context mContext, RadioButton mTextView) {
        if (typeface == null)
            typeface = Typeface.createFromAsset(mContext.getAssets(), Constants.fontregular);
        mTextView.setTypeface(typeface);
    }




}
