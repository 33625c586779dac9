/*
 * Shows the signed-in user's email inbox in the shared circulars layout, with the inbox list
 * visible and the circular list hidden. onCreateView builds a fresh data list and then calls
 * inbox_display. That method posts the stored user id to the "emailinbox" endpoint through
 * Volley_load, and its callback turns each JSON row into an Inbox_pojo in data and binds
 * Inbox_adap to the list. The same data list backs the row click, which swaps in Inbox_detail with
 * the tapped emailId. The floating button starts CreateEmail.
 */
package cyvodor.webschool.Fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cyvodor.webschool.Adapter.Inbox_adap;
import cyvodor.webschool.New.Activity.CreateEmail;
import cyvodor.webschool.Pojo.Inbox_pojo;
import cyvodor.webschool.R;
import cyvodor.webschool.Wschool;
import cyvodor.webschool.utils.LocaleHelper;
import cyvodor.webschool.utils.PreferenceUtils;
import cyvodor.webschool.utils.Volley_load;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Inbox extends Fragment {

    ImageView fab;
    View view;
    ListView listView;
    Inbox_pojo pojo;
    ArrayList<Inbox_pojo> data;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        LocaleHelper.setLocale(getActivity(), PreferenceUtils.getlanguage(getActivity()));
        view = inflater.inflate(R.layout.circulars, container, false);
        listView = view.findViewById(R.id.inbox_list);
        listView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.circular_list).setVisibility(View.GONE);

        // Created before inbox_display so the callback appends to an empty list; a view rebuilt
        // after returning from the detail screen starts over and fetches again.
        data = new ArrayList<>();

        fab = view.findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);

        inbox_display();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent createEmail = new Intent(getActivity(), CreateEmail.class);
                // Started as an activity, so Back returns to the inbox.
                startActivity(createEmail);
            }
        });
        return view;
    }

    private void inbox_display() {
        Map<String, String> params = new HashMap<>();
        // If no user id is stored, "0" is sent as the username.
        params.put("username", Wschool.sharedPreferences.getString("userid", "0"));

        new Volley_load(getActivity(), this, "emailinbox", params, new Volley_load.Contents() {
            @Override
            public void returndata(JSONArray data_response) {
                // An empty array sets no adapter and no click listener, so the list stays blank
                // and only the toast appears.
                if (data_response.length() > 0) {
                    for (int i = 0; i < data_response.length(); i++) {

                        // A row missing any of the six keys throws, is logged and skipped; since
                        // only complete rows reach data, list positions still match data indexes.
                        try {
                            JSONObject jsonObject = data_response.getJSONObject(i);
                            pojo = new Inbox_pojo();
                            pojo.setEmailid(jsonObject.getString("emailid"));
                            pojo.setTo_userid(jsonObject.getString("to_userid"));
                            pojo.setFrom_userid(jsonObject.getString("from_userid"));
                            pojo.setEmail_subject(jsonObject.getString("email_subject"));
                            pojo.setEmail_content(jsonObject.getString("email_content"));
                            pojo.setEmail_time(jsonObject.getString("email_time"));
                            data.add(pojo);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Inbox_adap adapter = new Inbox_adap(getActivity(), data);
                    listView.setAdapter(adapter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Bundle bundle = new Bundle();
                            // Position i indexes data directly, which holds because the adapter is
                            // built over this same list.
                            bundle.putString("emailId", data.get(i).getEmailid());
                            Inbox_detail inbox_detail = new Inbox_detail();
                            inbox_detail.setArguments(bundle);
                            // Replacing frame_layout with addToBackStack lets Back pop the detail
                            // screen and bring the inbox back.
                            getActivity().getFragmentManager().beginTransaction().replace(R.id.frame_layout, inbox_detail).addToBackStack("emailDetails").commit();
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), "No emails found", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }



}
