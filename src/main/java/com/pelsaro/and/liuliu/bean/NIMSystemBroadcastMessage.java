/*
 * Keeps a list of system broadcast messages with read flags, both as parsed from a reply and as
 * updated locally. New messages are put at index 0, which getLastMessage reads, and
 * getUnReadCounter counts entries whose opened is not 1. Messages are matched by id through
 * SystemBroadcastMessage.equals, which refreshSystemBroadcastMessage uses to copy an opened state
 * onto the stored copy.
 */
package com.pelsaro.and.liuliu.bean;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NIMSystemBroadcastMessage extends BaseData {

    public NIMSystemBroadcastMessageData data;

    public boolean hasData() {
        if (data == null) {
            return false;
        }

        return data.list != null && !data.list.isEmpty();
    }

    public SystemBroadcastMessage getLastMessage() {
        try {
            // Any failure, such as null data, a null list or an empty list, yields null instead of
            // an exception.
            return data.list.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    public int getUnReadCounter() {
        if (!hasData()) {
            return 0;
        }
        int counter = 0;
        for (SystemBroadcastMessage systemBroadcastMessage : data.list) {
            // Null entries and opened == 1 are skipped, so opened values 1, 0 and 2 count as 2
            // unread.
            if (systemBroadcastMessage == null || systemBroadcastMessage.opened == 1) {
                continue;
            }
            counter++;
        }
        return counter;
    }

    public void appendSystemBroadcastMessage(SystemBroadcastMessage systemBroadcastMessage) {
        // Containers are created on first use, so appending works on an empty or freshly parsed
        // object.
        if (data == null) {
            data = new NIMSystemBroadcastMessageData();
        }
        if (data.list == null) {
            data.list = new ArrayList<>();
        }
        data.list.add(0, systemBroadcastMessage);
    }

    public void refreshSystemBroadcastMessage(SystemBroadcastMessage systemBroadcastMessage) {
        if (!hasData()) {
            return;
        }
        if (systemBroadcastMessage == null) {
            return;
        }
        for (SystemBroadcastMessage systemBroadcastMessageItem : data.list) {
            // Only the first entry with the same messageId is updated, and only its opened value.
            if (systemBroadcastMessageItem != null && systemBroadcastMessageItem.equals(systemBroadcastMessage)) {
                systemBroadcastMessageItem.opened = systemBroadcastMessage.opened;
                break;
            }
        }
    }

    public static NIMSystemBroadcastMessage generateBy(SystemBroadcastMessage systemBroadcastMessage) {
        NIMSystemBroadcastMessage nimSystemBroadcastMessage = new NIMSystemBroadcastMessage();
        nimSystemBroadcastMessage.data = new NIMSystemBroadcastMessageData();
        nimSystemBroadcastMessage.data.list = new ArrayList<>();
        // A null message gives an empty list, so hasData returns false.
        if (systemBroadcastMessage != null) {
            nimSystemBroadcastMessage.data.list.add(systemBroadcastMessage);
        }
        return nimSystemBroadcastMessage;
    }


    public static class NIMSystemBroadcastMessageData implements Serializable {
        public List<SystemBroadcastMessage> list;
    }

    public static class SystemBroadcastMessage implements Serializable {
        public String title;
        public String content;

        /**
         * Gson maps the JSON keys btn_txt, id and send_time onto these differently named fields.
         */
        @SerializedName("btn_txt")
        public String btnTxt;
        public String landing;
        public String ts;

        @SerializedName("id")
        public int messageId;
        public int opened;

        @SerializedName("send_time")
        public long sendTime;

        @Override
        public boolean equals(@Nullable Object obj) {
            // Two messages are equal when their ids match, whatever their other fields; any other
            // object falls back to identity.
            if (obj instanceof SystemBroadcastMessage) {
                return ((SystemBroadcastMessage) obj).messageId == messageId;
            }
            return super.equals(obj);
        }
    }
}
