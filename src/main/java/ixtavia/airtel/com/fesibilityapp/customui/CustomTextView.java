/*
 * Extends TextView so that a view inflated from XML can name a font file in its fontName attribute
 * and have it loaded from the app's assets/fonts folder and applied as its typeface. All three
 * constructors defer to applyFont after the superclass has set up the view. Selection state is
 * also pinned on.
 */
package ixtavia.airtel.com.fesibilityapp.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import ixtavia.airtel.com.fesibilityapp.R;

public class CustomTextView extends TextView {
    public CustomTextView(Context context) {
        super(context);
        // Built in code with no attributes, so applyFont does nothing and the default typeface
        // stays.
        applyFont(null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        applyFont(attrs);
    }

    private void applyFont(AttributeSet attrs) {
        if(attrs != null){
            // Resolves only the attributes declared for CustomTextView against the XML attributes
            // of this view.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);

            // Font file name under assets/fonts, taken from the fontName attribute
            String fontName = a.getString(R.styleable.CustomTextView_fontName);
            if (fontName != null) {
                // The asset path is built as a prefix plus the name, so fontName "Roboto.ttf"
                // loads "fonts/Roboto.ttf".
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                setTypeface(typeface);
            }
            // Recycling must come after every read from the TypedArray, since the array is handed
            // back for reuse.
            a.recycle();
        }
    }
    @Override
    public void setSelected(boolean selected) {
        // Ignores the argument and always stays selected.
        super.setSelected(true);
    }
}
