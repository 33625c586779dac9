/*
 * A text view whose only constructor, the one layout inflation uses, loads the regular-weight font
 * file from the app's assets and sets it as the typeface.
 */
package cyvodor.webschool.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A TextView in Montserrat Regular. */
public class Montserrat_Regular extends AppCompatTextView {
    public Montserrat_Regular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular.ttf"));
    }
}
