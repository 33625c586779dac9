// Stand-in for the Jitsi Meet Android SDK (org.jitsi.meet:jitsi-meet-sdk): the real SDK joins a video
// conference on a Jitsi server, which cannot be had here. Only what GoLiveActivity and ClassroomLessons call.
// The conference screen only shows the room and subject it was given.
package org.jitsi.meet.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class JitsiMeetActivity extends Activity {
    /**
     * Only room and subject are passed on; the real launch passes all the options.
     */
    public static void launch(Context context, JitsiMeetConferenceOptions options) {
        Intent intent = new Intent(context, JitsiMeetActivity.class);
        intent.putExtra("room", options.getRoom());
        intent.putExtra("subject", options.getSubject());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setText(getIntent().getStringExtra("subject") + "\n" + getIntent().getStringExtra("room"));
        setContentView(text);
    }
}
