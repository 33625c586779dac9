/*
 * Shows a string array in a spinner, with one layout for the closed selection and another for the
 * open drop-down list.
 */
package cyvodor.webschool.Adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import cyvodor.webschool.R;

/** Rows of the language spinner. */
public class SpinnerAdapter extends ArrayAdapter<String> {
    public SpinnerAdapter(Activity activity, String[] items) {
        super(activity, R.layout.spinner_item_lightblack, items);
        setDropDownViewResource(R.layout.spinner_drop_item);
    }
}
