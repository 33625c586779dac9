/*
 * Works like the regular-weight view but with the semi-bold font file; each new instance reads the
 * file from assets again through Typeface.createFromAsset.
 */
package cyvodor.webschool.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A TextView in Montserrat SemiBold. */
public class Montserrat_SemiBold extends AppCompatTextView {
    public Montserrat_SemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf"));
    }
}
