/*
 * An image view that clips all of its drawing to a rectangle with 12 dp corners before the image
 * itself is drawn.
 */
package cyvodor.webschool.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An ImageView with rounded corners. */
public class RoundedImageView extends AppCompatImageView {
    Path path = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius scales with screen density: at density 2.0 it is 24 pixels.
        float r = 12 * getResources().getDisplayMetrics().density;
        // The same Path is reused on every draw, so reset clears the last shape before the new one
        // is added.
        path.reset();
        path.addRoundRect(0, 0, getWidth(), getHeight(), r, r, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
