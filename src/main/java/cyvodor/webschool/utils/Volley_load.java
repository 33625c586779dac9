/*
 * Sends a form-encoded POST to Wschool.base_URL plus an endpoint, optionally behind a progress
 * dialog, and turns the JSON reply into a callback through answer, which subclasses override. Both
 * listeners first dismiss the dialog, then drop the reply if the given fragment is no longer
 * added. Otherwise an unparsable body or a failed request ends in a toast, and the callback is not
 * called.
 */
package cyvodor.webschool.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import cyvodor.webschool.R;
import cyvodor.webschool.Wschool;

/** POSTs params as a form to Wschool.base_URL + endpoint and hands "rlt" to Contents (empty unless sts is "1"). */
public class Volley_load {
    public interface Contents {
        void returndata(JSONArray array);
    }

    /**
     * Volley_simpleapi passes null here and overrides answer, so it never reads this field.
     */
    Contents contents;

    /** fragment: androidx or android.app Fragment; no answer reaches it once it is no longer added. */
    public Volley_load(Context context, Object fragment, String endpoint, Map<String, String> params, Contents contents) {
        this(context, fragment, endpoint, true, params, contents);
    }

    public Volley_load(Context context, String endpoint, Map<String, String> params, Contents contents) {
        // With no fragment, gone returns false, so replies are not dropped for lifetime reasons.
        this(context, null, endpoint, true, params, contents);
    }

    /** show false: no progress dialog. */
    public Volley_load(Context context, String endpoint, boolean show, Map<String, String> params, Contents contents) {
        this(context, null, endpoint, show, params, contents);
    }

    Volley_load(final Context context, final Object fragment, String endpoint, boolean show, final Map<String, String> params, Contents contents) {
        this.contents = contents;
        // The dialog is built even when show is false, so the listeners' isShowing checks just
        // find it closed.
        final Dialog dialog = new Dialog(context);
        if (show) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.progressdialog);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
        // The endpoint is appended with no separator added.
        StringRequest request = new StringRequest(Request.Method.POST, Wschool.base_URL + endpoint, response -> {
            if (dialog.isShowing()) dialog.dismiss();
            if (gone(fragment)) return;
            try {
                answer(new JSONObject(response));
            } catch (JSONException e) {
                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            if (dialog.isShowing()) dialog.dismiss();
            if (gone(fragment)) return;
            // Timeouts and lost connections get the network message; any other error, such as an
            // HTTP error status, gets the generic one.
            Toast.makeText(context, error instanceof TimeoutError || error instanceof NoConnectionError
                    ? R.string.network_not_connected : R.string.error, Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setShouldCache(false);
        // Each call creates its own request queue.
        Volley.newRequestQueue(context).add(request);
    }

    void answer(JSONObject reply) {
        // A reply of {"sts":"1","rlt":[...]} passes that array on. Any other sts, a missing sts,
        // or an rlt that is absent or not an array gives an empty JSONArray, so the callback never
        // gets null. optString also turns a numeric 1 into "1".
        JSONArray rlt = "1".equals(reply.optString("sts")) ? reply.optJSONArray("rlt") : null;
        contents.returndata(rlt == null ? new JSONArray() : rlt);
    }

    static boolean gone(Object fragment) {
        // Only an androidx or framework fragment that is not added counts as gone; null or any
        // other object does not.
        if (fragment instanceof androidx.fragment.app.Fragment) return !((androidx.fragment.app.Fragment) fragment).isAdded();
        return fragment instanceof android.app.Fragment && !((android.app.Fragment) fragment).isAdded();
    }
}
