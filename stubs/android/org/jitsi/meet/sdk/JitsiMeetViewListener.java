// Stand-in for the Jitsi Meet Android SDK (org.jitsi.meet:jitsi-meet-sdk): the real SDK joins a video
// conference on a Jitsi server, which cannot be had here. Only what GoLiveActivity and ClassroomLessons call.
package org.jitsi.meet.sdk;

import java.util.Map;

public interface JitsiMeetViewListener {
    void onConferenceJoined(Map<String, Object> data);

    void onConferenceTerminated(Map<String, Object> data);

    void onConferenceWillJoin(Map<String, Object> data);
}
