/*
 * Reuses Volley_load's request and dialog but overrides answer, so the callback gets only whether
 * sts equals 1. Failed requests and unparsable bodies end in a toast without calling it.
 */
package cyvodor.webschool.utils;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/** The same POST as Volley_load; returndata gets whether sts is "1". */
public class Volley_simpleapi extends Volley_load {
    public interface Contents {
        void returndata(boolean success);
    }

    Contents done;

    public Volley_simpleapi(Context context, String endpoint, Map<String, String> params, Contents contents) {
        super(context, endpoint, params, null);
        done = contents;
    }

    @Override
    void answer(JSONObject reply) {
        done.returndata("1".equals(reply.optString("sts")));
    }
}
