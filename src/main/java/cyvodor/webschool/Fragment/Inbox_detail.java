/*
 * Displays one email's body, chosen by the "emailId" argument, in a WebView with the title, icon
 * and date row hidden. showDetails posts the stored user id and that email id to the
 * "emailinboxdetails" endpoint through Volley_load. It then wraps the first returned row's content
 * in an HTML body and loads it as inline data. The WebView runs with JavaScript off and no zoom,
 * and its client sends web links to an external browser instead of navigating inside the fragment.
 */
package cyvodor.webschool.Fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cyvodor.webschool.R;
import cyvodor.webschool.Wschool;
import cyvodor.webschool.utils.LocaleHelper;
import cyvodor.webschool.utils.PreferenceUtils;
import cyvodor.webschool.utils.Volley_load;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Inbox_detail extends Fragment {

    private String description;
    WebView webDescrp;
    TextView title, nf_date;
    ImageView icon;
    String id;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LocaleHelper.setLocale(getActivity(), PreferenceUtils.getlanguage(getActivity()));
        view = inflater.inflate(R.layout.circular_detail_fragment, container, false);

        icon = view.findViewById(R.id.news_img);
        title = view.findViewById(R.id.title);
        nf_date = view.findViewById(R.id.nf_date);
        webDescrp = view.findViewById(R.id.description);
        view.findViewById(R.id.date_layout).setVisibility(View.GONE);

        title.setVisibility(View.GONE);
        icon.setVisibility(View.GONE);

        // Without arguments no request is made and the WebView stays empty; only the hosting
        // activity's title changes.
        if (getArguments() != null) {
            id = getArguments().getString("emailId");
            showDetails();
        }

        // The title is set on whichever activity hosts this.
        getActivity().setTitle(getResources().getString(R.string.email));
        webDescrp.getSettings().setJavaScriptEnabled(false);
        webDescrp.getSettings().setLoadWithOverviewMode(true);
        // With wide viewport off, the layout width matches the WebView's own width, so the email
        // text wraps instead of needing zoom, which is also disabled.
        webDescrp.getSettings().setUseWideViewPort(false);
        webDescrp.getSettings().setSupportZoom(false);
        webDescrp.getSettings().setBuiltInZoomControls(false);
        webDescrp.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Web links open in an external browser
                if (url.startsWith("http") || url.startsWith("https") || url.startsWith("www")) {
                    // Any URL starting with "http" also covers "https", and "www" prefixes are
                    // handed over too; returning true keeps the WebView from loading the page
                    // itself.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                    return true;
                } else if (url.equals("")) {
                    return true;
                }
                // Any other URL, such as a relative or mailto link, returns false and is left to
                // the WebView to handle.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                System.out.println("===Page LOADING2222===");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        return view;
    }

    private void showDetails() {
        Map<String, String> params = new HashMap<>();
        params.put("username", Wschool.sharedPreferences.getString("userid", "0"));
        params.put("emailid", id);
        new Volley_load(getActivity(), this, "emailinboxdetails", params, new Volley_load.Contents() {
            @Override
            public void returndata(JSONArray data_response) {
                try {
                    // Only the first row is read; an empty array makes getJSONObject(0) throw,
                    // which is logged and leaves the WebView blank.
                    JSONObject jsonObject = data_response.getJSONObject(0);
                    // Concatenation wraps the raw content, so any HTML in email_content is
                    // rendered as markup rather than shown as text.
                    description = "<html> <body>" + jsonObject.getString("email_content") + ""
                            + "</body></html>";
                    System.out.println("Description " + description);
                    // Loaded as it is, not as a URL, so '#' and '%' stay text; UTF-8 keeps non-ASCII
                    // content correct.
                    webDescrp.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


}
