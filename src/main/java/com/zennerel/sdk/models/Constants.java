/*
 * Holds shared constants: the log tag, two file names, the SDK version, property key names and
 * integer plugin type codes.
 */
package com.zennerel.sdk.models;

public class Constants {

    // region log
    public static final String LOG_TAG = "Merge";
    // endregion

    // region key
    public static final String ShareFileName = "MergeSdk";
    public static final String GameEmergencyShareFileName = "GameEmergency";
    // endregion

    // region version
    public static final String SDK_VERSION = "5.1.0";
    // endregion

    // region pro
    public static class Properties {
        /**
         * Each property key's value is identical to its own name.
         */
        public static final String MERGE_CHANNEL = "MERGE_CHANNEL";
        public static final String GAME_VERSION = "GAME_VERSION";
        public static final String GAME_NAME = "GAME_NAME";
        public static final String CHANNEL_SDK_VERSION_CODE = "CHANNEL_SDK_VERSION_CODE";
    }
    // endregion

    // region plugin
    public static class Plugin {

        /**
         * The plugin type codes run from 1 through 8, and each plugin kind gets a distinct value.
         */
        public static final int PLUGIN_TYPE_USER = 1;

        public static final int PLUGIN_TYPE_PAY = 2;

        public static final int PLUGIN_TYPE_SHARE = 3;

        public static final int PLUGIN_TYPE_ADVERTISE = 4;

        public static final int PLUGIN_TYPE_PUSH = 5;

        public static final int PLUGIN_TYPE_ANALYTICS = 6;

        public static final int PLUGIN_TYPE_DOWNLOAD = 7;

        public static final int PLUGIN_TYPE_OPEN_PLATFORM = 8;
    }
    // endregion

}
