package com.evnevo.plugin.ezviz;

import java.util.List;

/**
 * The "data" of the shop's camera-list reply.
 */
public class CameraRp {
    private List<RecordsBean> records;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public static class RecordsBean {
        private String name;
        /**
         * "SERIAL" or "SERIAL_cameraNo".
         */
        private String code;
        /**
         * A JSON text that may hold picUrl.
         */
        private String properties;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public String getProperties() {
            return properties;
        }
    }
}
