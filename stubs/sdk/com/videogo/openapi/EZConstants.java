/*
 * Stand-in for the camera SDK's class of the same name, written from this plug-in's calls: the
 * real SDK is not served by any registry reachable here.
 */
package com.videogo.openapi;

public class EZConstants {

    public enum EZPTZAction {
        EZPTZActionSTART("START"),
        EZPTZActionSTOP("STOP");

        private final String action;

        EZPTZAction(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }
    }

    public enum EZPTZCommand {
        EZPTZCommandLeft("LEFT"),
        EZPTZCommandRight("RIGHT"),
        EZPTZCommandUp("UP"),
        EZPTZCommandDown("DOWN");

        private final String command;

        EZPTZCommand(String command) {
            this.command = command;
        }

        public String getCommand() {
            return command;
        }
    }

    public enum EZVideoRecordType {
        EZ_VIDEO_RECORD_TYPE_ALL
    }

    public enum EZVideoLevel {
        VIDEO_LEVEL_FLUNET(0),
        VIDEO_LEVEL_BALANCED(1),
        VIDEO_LEVEL_HD(2),
        VIDEO_LEVEL_SUPERCLEAR(3);

        private final int videoLevel;

        EZVideoLevel(int videoLevel) {
            this.videoLevel = videoLevel;
        }

        public int getVideoLevel() {
            return videoLevel;
        }

        public static EZVideoLevel valueOf(int videoLevel) {
            for (EZVideoLevel level : values()) {
                if (level.videoLevel == videoLevel) {
                    return level;
                }
            }
            return VIDEO_LEVEL_FLUNET;
        }
    }
}
