/*
 * A TextView, inflated from layout XML, that sets its typeface to the bundled Montserrat Medium
 * font. Each instance loads the font file from assets anew.
 */
package cyvodor.webschool.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A TextView in Montserrat Medium. */
public class Montserrat_Medium extends AppCompatTextView {
    public Montserrat_Medium(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Medium.ttf"));
    }
}
