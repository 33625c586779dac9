// Stand-in for the Jitsi Meet Android SDK (org.jitsi.meet:jitsi-meet-sdk): the real SDK joins a video
// conference on a Jitsi server, which cannot be had here. Only what GoLiveActivity and ClassroomLessons call.
package org.jitsi.meet.sdk;

public final class JitsiMeet {
    private static JitsiMeetConferenceOptions defaultOptions;

    public static void setDefaultConferenceOptions(JitsiMeetConferenceOptions options) {
        // Kept but never read, so launch uses none of these defaults, unlike the real SDK.
        defaultOptions = options;
    }
}
