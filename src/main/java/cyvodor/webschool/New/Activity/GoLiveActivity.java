/*
 * Lists the user's online meeting rooms and opens a Jitsi meeting for the one tapped. onCreate
 * sets up the list and the default conference options, then getRoom posts to the meetingroom
 * endpoint and fills three parallel lists that back the adapter. Tapping a row calls join, which
 * stores the position in selectedPos, launches the meeting and posts status "1" to the user-log
 * endpoint. The next onResume posts "2" once. One progress dialog is shown before the room request
 * and on each tap, and is dismissed when those finish.
 */
package cyvodor.webschool.New.Activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import cyvodor.webschool.New.Adaptor.MeetingRoomAdap;
import cyvodor.webschool.R;
import cyvodor.webschool.utils.LocaleHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jitsi.meet.sdk.JitsiMeet;
import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetUserInfo;
import org.jitsi.meet.sdk.JitsiMeetViewListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static cyvodor.webschool.Wschool.base_URL;
import static cyvodor.webschool.Wschool.sharedPreferences;

public class GoLiveActivity extends AppCompatActivity implements JitsiMeetViewListener {
    RecyclerView recyclerView;
    /**
     * roomList, courseList and domainList are parallel: index i in each comes from the i-th entry
     * of the response, so they must always be filled and read together.
     */
    ArrayList<String> roomList;
    ArrayList<String> courseList;
    ArrayList<String> domainList;
    Dialog dialog;
    /**
     * Index into the parallel lists of the room last joined. statusUpdate reads it, so join must
     * set it before calling statusUpdate.
     */
    Integer selectedPos=0;
    /**
     * Set by join and cleared by the first onResume after it, so leaving is reported once per
     * launch.
     */
    Boolean joined=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_live);
        Toolbar toolbar=findViewById(R.id.toolbar_drawer);
        recyclerView=findViewById(R.id.roomsRV);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        courseList =new ArrayList<>();
        roomList=new ArrayList<>();
        domainList=new ArrayList<>();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Turns off the welcome page for every later launch; join's own builder adds the per-room
        // options.
        JitsiMeetConferenceOptions defaultOptions
                = new JitsiMeetConferenceOptions.Builder()
                .setWelcomePageEnabled(false)
                .build();
        JitsiMeet.setDefaultConferenceOptions(defaultOptions);
        // A single dialog instance serves both the room request and each join.
        dialog = new Dialog(GoLiveActivity.this);
        getRoom();

    }

    void getRoom(){
        // Android requires the window feature to be requested before content is set, hence this
        // order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progressdialog);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        final Map<String, String> params = new HashMap<String, String>();
        // The user id defaults to "0" when unset; a guardian login also sends the stored
        // studentid.
        params.put("username",sharedPreferences.getString("userid","0"));
        if (sharedPreferences.getString("login","0").equals("guardian")){
            params.put("studentid", sharedPreferences.getString("studentid","0"));
        }
        StringRequest stringRequest=new StringRequest(Request.Method.POST, base_URL +"meetingroom", response -> {

            try {
                JSONObject object=new JSONObject(response);
                // Only sts equal to "1" is success; any other value, or an empty rlt array, shows
                // the unavailable toast.
                if (object.getString("sts").equals("1")){
                    try {
                        JSONArray array=object.getJSONArray("rlt");
                        if (array.length()>0){
                            for (int i=0;i<array.length();i++){
                                JSONObject jsonObject=array.getJSONObject(i);
                                courseList.add(jsonObject.optString("course"));
                                roomList.add(jsonObject.optString("roomid"));
                                // A missing domain falls back to meet.jit.si, while a missing
                                // course or roomid becomes an empty string through optString.
                                domainList.add(jsonObject.optString("domain","meet.jit.si"));
                            }
                            // The click handler shows the dialog again, and join dismisses it
                            // after the launch.
                            MeetingRoomAdap roomsAdapter = new MeetingRoomAdap(getApplicationContext(), courseList,"Join", new MeetingRoomAdap.onitemclicklistner() {
                                @Override
                                public void onItemClick(int position) {
                                    dialog.show();
                                    join(position);
                                }
                            });
                            // Every branch dismisses the dialog, a parse failure of the outer JSON
                            // too.
                            dialog.dismiss();
                            recyclerView.setAdapter(roomsAdapter);
                        }else {
                            dialog.dismiss();
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.subject_details_unavailable_),Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        dialog.dismiss();
                    }
                }else{
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.subject_details_unavailable_),Toast.LENGTH_SHORT).show();

                }
            }catch (Exception e){
                e.printStackTrace();
                dialog.dismiss();
            }
        }, error -> {
            // A network failure or timeout only hides the dialog, so the list stays empty with no
            // message.
            dialog.dismiss();
        })
        {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // Volley is given a 50 s timeout. retry() throws, so a failed attempt is not re-sent and
        // the error listener runs.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 1;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        // A new request queue is created for each call.
        Volley.newRequestQueue(GoLiveActivity.this).add(stringRequest);
    }
    void join(int position){
        selectedPos=position;
        String profile=sharedPreferences.getString("proflie_pic","");
        String username=sharedPreferences.getString("user_name","name");
        JitsiMeetUserInfo userInfo=new JitsiMeetUserInfo();

        try {
            // Uses the stored profile picture as the avatar; a malformed value throws
            // MalformedURLException, which is caught, so the avatar stays unset and the launch
            // goes ahead.
            userInfo.setAvatar(new URL(profile));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        userInfo.setDisplayName(username);
        // The meeting starts with audio muted, and picture-in-picture, captions, kick and invite
        // are switched off through feature flags.
        JitsiMeetActivity.launch(GoLiveActivity.this,new JitsiMeetConferenceOptions.Builder()
                .setRoom("https://" + domainList.get(position)+"/" + roomList.get(position))
                .setSubject(courseList.get(position))
                .setFeatureFlag("pip.enabled", false)
                .setFeatureFlag("close-captions.enabled", false)
                .setFeatureFlag("kick.enabled", false)
                .setFeatureFlag("invite.enabled", false)
                .setAudioMuted(true)
                .setUserInfo(userInfo)

                .build());
        // Joining is logged as soon as the launch is requested, not when the conference connects,
        // since the listener callbacks below do nothing.
        joined=true;
        statusUpdate("1");
        dialog.dismiss();
    }
    /**
     * Joining and leaving are tracked through joined and onResume, not through these callbacks.
     */
    @Override
    public void onConferenceJoined(Map<String, Object> map) {
    }

    @Override
    public void onConferenceTerminated(Map<String, Object> map) {
    }

    @Override
    public void onConferenceWillJoin(Map<String, Object> map) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // returning from the meeting screen logs the user as having left
        if (joined) {
            joined=false;
            statusUpdate("2");
        }
    }

    /**
     * Posts the status together with the course and room id at selectedPos. The reply is parsed
     * but nothing acts on it, and network errors are ignored.
     */
    void statusUpdate(String status){
        final Map<String, String> params = new HashMap<String, String>();
        params.put("username",sharedPreferences.getString("userid","0"));
        if (sharedPreferences.getString("login","0").equals("guardian")){
            params.put("studentid", sharedPreferences.getString("studentid","0"));
        }

        params.put("status",status);
        // These lookups need selectedPos to be within the lists. join meets this because its
        // position comes from the adapter built from courseList.
        params.put("course",courseList.get(selectedPos));
        params.put("roomid",roomList.get(selectedPos));
        StringRequest stringRequest=new StringRequest(Request.Method.POST, base_URL +"onlineclassuserlog", response -> {

            try {
                JSONObject object=new JSONObject(response);

            }catch (JSONException e){
                e.printStackTrace();
            }
        }, error -> {
        })
        {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        Volley.newRequestQueue(GoLiveActivity.this).add(stringRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the base context through LocaleHelper.onAttach, so this activity's resources come
        // from the context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
