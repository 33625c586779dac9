// Stand-in for the Jitsi Meet Android SDK (org.jitsi.meet:jitsi-meet-sdk): the real SDK joins a video
// conference on a Jitsi server, which cannot be had here. Only what GoLiveActivity and ClassroomLessons call.
package org.jitsi.meet.sdk;

public class JitsiMeetConferenceOptions {
    private String room;
    private String subject;

    public String getRoom() { return room; }

    public String getSubject() { return subject; }

    public static class Builder {
        private final JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions();

        public Builder setRoom(String room) {
            options.room = room;
            return this;
        }

        public Builder setSubject(String subject) {
            options.subject = subject;
            return this;
        }

        /**
         * These four drop their value; the real builder keeps it.
         */
        public Builder setWelcomePageEnabled(boolean enabled) { return this; }

        public Builder setFeatureFlag(String flag, boolean value) { return this; }

        public Builder setAudioMuted(boolean muted) { return this; }

        public Builder setUserInfo(JitsiMeetUserInfo userInfo) { return this; }

        public JitsiMeetConferenceOptions build() { return options; }
    }
}
