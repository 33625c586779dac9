// Stand-in for the Jitsi Meet Android SDK (org.jitsi.meet:jitsi-meet-sdk): the real SDK joins a video
// conference on a Jitsi server, which cannot be had here. Only what GoLiveActivity and ClassroomLessons call.
package org.jitsi.meet.sdk;

import java.net.URL;

public class JitsiMeetUserInfo {
    private String displayName;
    private URL avatar;

    public String getDisplayName() { return displayName; }

    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public URL getAvatar() { return avatar; }

    public void setAvatar(URL avatar) { this.avatar = avatar; }
}
