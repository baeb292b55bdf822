/*
 * Immutable SocketConfig value that only the nested Builder can create, since the constructor is
 * private. Builder setters record each property, and the setters for required references throw at
 * once on null. build() then checks that all 15 required properties were set before passing all 27
 * values to the constructor. Each getter returns one stored field, and equals and hashCode cover
 * all 27 fields. equals reads the other object only through SocketConfig getters, so any
 * SocketConfig with matching values compares equal.
 */
package com.zaldanex.allclass.lib_livechat.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaldanex.allclass.lib_livechat.handler.ConversationListener;
import com.zaldanex.allclass.lib_livechat.handler.SocketEventCallback;
import com.zaldanex.allclass.lib_livechat.socket.SocketEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * description：socket client配置
 */
final class LiveConfigImpl extends SocketConfig {
    /**
     * name, sessionUid, liveKey and liveId may be null, so equals and hashCode null-check them.
     * Each getter returns one of these fields under a different name, so a property's setter,
     * field and getter must be changed together.
     */
    private final String name;
    private final String sessionUid;
    private final String liveKey;
    private final String liveId;

    /**
     * userType and appVer are required: build() refuses to create the object without them, so
     * equals and hashCode dereference them without a null check.
     */
    private final String userType;
    private final String appVer;

    /**
     * platform, token, selfPfid and pfid are required as well; host is optional and may be null.
     */
    private final String platform;
    private final String token;
    private final String selfPfid;
    private final String pfid;
    private final String host;
    /**
     * This is the same list object passed to setHosts, not a copy, and it is never null.
     */
    private final List<String> hosts;
    /**
     * The three ints and the boolean are required; build() rejects a builder where any of them was
     * never set.
     */
    private final int reconnectionAttempts;
    private final boolean roomChatConnection;
    private final int reconnectionDelay;
    private final int reconnectionDelayMax;
    /**
     * from, fromSeq, channelId, area and tag are all optional and may be null.
     */
    private final String from;
    private final String fromSeq;
    private final String channelId;
    private final String area;
    private final String tag;

    /**
     * Both callbacks are optional and are compared with their own equals in equals().
     */
    private final SocketEventCallback socketEventHandler;
    private final ConversationListener stateKeyCallBack;
    /**
     * The three lists and synToState are required and never null once built.
     */
    private final List<String> ctlServerList;
    private final List<String> chtServerList;
    private final ArrayList<String> eventList;
    private final SocketEvent.enmStateSynType synToState;

    /**
     * Filled by setVersion from the appVer field; never null.
     */
    @Override
    @NonNull
    public String getVersion() {
        return this.appVer;
    }

    /**
     * Returns the area field filled by setHost; may be null because build() does not require it.
     */
    @Override
    @Nullable
    public String getHost() {
        return this.area;
    }

    /**
     * Returns channelId, filled by setPath; may be null.
     */
    @Override
    @Nullable
    public String getPath() {
        return this.channelId;
    }

    /**
     * Returns the very list given to setHosts, so changes made to that list after build() show up
     * here.
     */
    @Override
    public List<String> getHosts() {
        return this.hosts;
    }

    /**
     * Returns chtServerList, filled by setBackupHosts; never null.
     */
    @Override
    public List<String> getBackupHosts() {
        return this.chtServerList;
    }

    /**
     * Returns eventList, filled by setExtras, as the same mutable ArrayList instance.
     */
    @Override
    public ArrayList<String> getExtras() {
        return this.eventList;
    }

    /**
     * Returns the from field, filled by setRoomId; may be null.
     */
    @Nullable
    @Override
    public String getRoomId() {
        return this.from;
    }

    /**
     * Returns fromSeq, filled by setAppKey; may be null.
     */
    @Nullable
    @Override
    public String getAppKey() {
        return this.fromSeq;
    }

    /**
     * Returns the host field, filled by setToken; may be null.
     */
    @Nullable
    @Override
    public String getToken() {
        return this.host;
    }

    /**
     * Returns ctlServerList, filled by setTopics; never null.
     */
    @Override
    public List<String> getTopics() {
        return this.ctlServerList;
    }

    /**
     * Returns roomChatConnection, filled by setAutoReconnect; build() requires it to have been
     * set, even to false.
     */
    @Override
    public boolean isAutoReconnect() {
        return this.roomChatConnection;
    }

    /**
     * Returns liveId, filled by setNickname; may be null.
     */
    @Nullable
    @Override
    public String getNickname() {
        return this.liveId;
    }

    /**
     * Returns liveKey, filled by setProtocol; may be null.
     */
    @Nullable
    @Override
    public String getProtocol() {
        return this.liveKey;
    }

    /**
     * Returns the name field, filled by setSessionKey; may be null.
     */
    @Nullable
    @Override
    public String getSessionKey() {
        return this.name;
    }

    /**
     * Returns sessionUid, filled by setSessionUid; may be null.
     */
    @Nullable
    @Override
    public String getSessionUid() {
        return this.sessionUid;
    }

    /**
     * Returns pfid, filled by setRoomKey; never null.
     */
    @NonNull
    @Override
    public String getRoomKey() {
        return this.pfid;
    }

    /**
     * Returns platform, filled by setClientType; never null.
     */
    @NonNull
    @Override
    public String getClientType() {
        return this.platform;
    }

    /**
     * Returns reconnectionAttempts exactly as given to setRetryCount; no range is enforced.
     */
    @Override
    public int getRetryCount() {
        return this.reconnectionAttempts;
    }

    /**
     * Returns reconnectionDelay from setReconnectInterval, unchecked, so 0 or negative values pass
     * through.
     */
    @Override
    public int getReconnectInterval() {
        return this.reconnectionDelay;
    }

    /**
     * Returns reconnectionDelayMax, filled by setHeartbeatInterval; no rule ties it to
     * getReconnectInterval.
     */
    @Override
    public int getHeartbeatInterval() {
        return this.reconnectionDelayMax;
    }

    /**
     * Returns selfPfid, filled by setAccountId; never null.
     */
    @NonNull
    @Override
    public String getAccountId() {
        return this.selfPfid;
    }

    /**
     * Returns tag, filled by setLogTag; may be null.
     */
    @Nullable
    @Override
    public String getLogTag() {
        return this.tag;
    }

    /**
     * Returns the token field, filled by setAnchorId; never null.
     */
    @NonNull
    @Override
    public String getAnchorId() {
        return this.token;
    }

    /**
     * Returns userType, filled by setSendChannel; never null.
     */
    @Override
    public String getSendChannel() {
        return this.userType;
    }

    /**
     * Lists all 27 fields under their field names, not the getter names; for example, the value
     * returned by getToken prints as host=. Nulls print as null, and lists and callbacks print
     * through their own toString.
     */
    @Override
    public String toString() {
        return (new StringBuilder())
                .append("Config{name=")
                .append(this.name)
                .append(", sessionUid=")
                .append(this.sessionUid)
                .append(", liveKey=")
                .append(this.liveKey)
                .append(", liveId=")
                .append(this.liveId)
                .append(", userType=")
                .append(this.userType)
                .append(", appVer=")
                .append(this.appVer)
                .append(", platform=")
                .append(this.platform)
                .append(", token=")
                .append(this.token)
                .append(", selfPfid=")
                .append(this.selfPfid)
                .append(", pfid=")
                .append(this.pfid)
                .append(", host=")
                .append(this.host)
                .append(", hosts=")
                .append(this.hosts)
                .append(", reconnectionAttempts=")
                .append(
                        this.reconnectionAttempts)
                .append(", isRoomChatConnection=")
                .append(
                        this.roomChatConnection)
                .append(", reconnectionDelay=")
                .append(
                        this.reconnectionDelay)
                .append(", reconnectionDelayMax=")
                .append(
                        this.reconnectionDelayMax)
                .append(", from=")
                .append(this.from).append(", fromSeq=")
                .append(this.fromSeq)
                .append(", channelId=").append(this.channelId)
                .append(", area=")
                .append(this.area)
                .append(", tag=")
                .append(this.tag)
                .append(", socketEventHandler=")
                .append(this.socketEventHandler)
                .append(", stateKeyCallBack=")
                .append(this.stateKeyCallBack)
                .append(", ctl_server_list=")
                .append(this.ctlServerList)
                .append(", cht_server_list=")
                .append(this.chtServerList)
                .append(", event_list=")
                .append(this.eventList)
                .append(", synToState=")
                .append(this.synToState).append("}").toString();
    }

    /**
     * Returns socketEventHandler from setListener; may be null.
     */
    @Nullable
    @Override
    public SocketEventCallback getListener() {
        return this.socketEventHandler;
    }

    /**
     * Returns stateKeyCallBack from setCallback; may be null.
     */
    @Nullable
    @Override
    public ConversationListener getCallback() {
        return this.stateKeyCallBack;
    }

    /**
     * Returns synToState from setSyncType; never null.
     */
    @Override
    public SocketEvent.enmStateSynType getSyncType() {
        return this.synToState;
    }

    /**
     * Folds every field into one int. Each step XORs the running value with a field hash and
     * multiplies by 1000003, with int overflow wrapping silently. A null optional field
     * contributes 0, and a boolean contributes 1231 or 1237 as Boolean.hashCode does. The last
     * field is XORed without a final multiply.
     */
    @Override
    public int hashCode() {
        // Worked start: with name null, the first term is 0 ^ 1000003 = 1000003. Multiplying that
        // by 1000003 wraps around in 32-bit arithmetic before sessionUid is mixed in.
        int result = ((this.name == null ? 0 : this.name.hashCode()) ^ 1000003) * 1000003;
        result = (result ^ (this.sessionUid == null ? 0 : this.sessionUid.hashCode())) * 1000003;
        result = (result ^ (this.liveKey == null ? 0 : this.liveKey.hashCode())) * 1000003;
        result = (result ^ (this.liveId == null ? 0 : this.liveId.hashCode())) * 1000003;
        // From here the required strings are dereferenced without checks, relying on build()
        // having rejected nulls.
        result = (result ^ this.userType.hashCode()) * 1000003;
        result = (result ^ this.appVer.hashCode()) * 1000003;
        result = (result ^ this.platform.hashCode()) * 1000003;
        result = (result ^ this.token.hashCode()) * 1000003;
        result = (result ^ this.selfPfid.hashCode()) * 1000003;
        result = (result ^ this.pfid.hashCode()) * 1000003;
        result = (result ^ (this.host == null ? 0 : this.host.hashCode())) * 1000003;
        // List hashes follow the lists' current contents, so the lists given to the Builder must
        // not change while this object is used as a hash key.
        result = (result ^ this.hosts.hashCode()) * 1000003;
        result = (result ^ this.reconnectionAttempts) * 1000003;
        result = (result ^ (this.roomChatConnection ? 1231 : 1237)) * 1000003;
        result = (result ^ this.reconnectionDelay) * 1000003;
        result = (result ^ this.reconnectionDelayMax) * 1000003;
        result = (result ^ (this.from == null ? 0 : this.from.hashCode())) * 1000003;
        result = (result ^ (this.fromSeq == null ? 0 : this.fromSeq.hashCode())) * 1000003;
        result = (result ^ (this.channelId == null ? 0 : this.channelId.hashCode())) * 1000003;
        result = (result ^ (this.area == null ? 0 : this.area.hashCode())) * 1000003;
        result = (result ^ (this.tag == null ? 0 : this.tag.hashCode())) * 1000003;
        result = (result ^ (this.socketEventHandler == null ? 0 : this.socketEventHandler.hashCode())) * 1000003;
        result = (result ^ (this.stateKeyCallBack == null ? 0 : this.stateKeyCallBack.hashCode())) * 1000003;
        result = (result ^ this.ctlServerList.hashCode()) * 1000003;
        result = (result ^ this.chtServerList.hashCode()) * 1000003;
        result = (result ^ this.eventList.hashCode()) * 1000003;
        return result ^ this.synToState.hashCode();
    }

    /**
     * Compares each field with the matching getter on the other SocketConfig. Nullable fields use
     * a null-aware test, required strings, lists, callbacks and the sync type use equals, and the
     * ints and the boolean use ==. The && chain stops at the first mismatch.
     */
    @Override
    public boolean equals(Object other) {
        // Comparing an object with itself returns at once, skipping the 27 comparisons.
        if (other == this) {
            return true;
        }
        // Any SocketConfig implementation qualifies, not only this class, since only its getters
        // are read.
        if (other instanceof SocketConfig) {
            SocketConfig that = (SocketConfig) other;
            return (this.name == null ? that.getSessionKey() == null : this.name.equals(that.getSessionKey()))
                    && (this.sessionUid == null ? that.getSessionUid() == null : this.sessionUid.equals(that.getSessionUid()))
                    && (this.liveKey == null ? that.getProtocol() == null : this.liveKey.equals(that.getProtocol()))
                    && (this.liveId == null ? that.getNickname() == null : this.liveId.equals(that.getNickname()))
                    && this.userType.equals(that.getSendChannel())
                    && this.appVer.equals(that.getVersion())
                    && this.platform.equals(that.getClientType())
                    && this.token.equals(that.getAnchorId())
                    && this.selfPfid.equals(that.getAccountId())
                    && this.pfid.equals(that.getRoomKey())
                    && (this.host == null ? that.getToken() == null : this.host.equals(that.getToken()))
                    && this.hosts.equals(that.getHosts())
                    && this.reconnectionAttempts == that.getRetryCount()
                    && this.roomChatConnection == that.isAutoReconnect()
                    && this.reconnectionDelay == that.getReconnectInterval()
                    && this.reconnectionDelayMax == that.getHeartbeatInterval()
                    && (this.from == null ? that.getRoomId() == null : this.from.equals(that.getRoomId()))
                    && (this.fromSeq == null ? that.getAppKey() == null : this.fromSeq.equals(that.getAppKey()))
                    && (this.channelId == null ? that.getPath() == null : this.channelId.equals(that.getPath()))
                    && (this.area == null ? that.getHost() == null : this.area.equals(that.getHost()))
                    && (this.tag == null ? that.getLogTag() == null : this.tag.equals(that.getLogTag()))
                    && (this.socketEventHandler == null ? that.getListener() == null
                            : this.socketEventHandler.equals(that.getListener()))
                    && (this.stateKeyCallBack == null ? that.getCallback() == null
                            : this.stateKeyCallBack.equals(that.getCallback()))
                    && this.ctlServerList.equals(that.getTopics())
                    && this.chtServerList.equals(that.getBackupHosts())
                    && this.eventList.equals(that.getExtras())
                    && this.synToState.equals(that.getSyncType());
        }
        // Null and objects that are not SocketConfig end here; instanceof is false for null.
        return false;
    }

    /**
     * Only Builder.build() calls this, after verifying the required arguments. References,
     * including the lists, are stored as passed without copying.
     */
    private LiveConfigImpl(@Nullable String name, @Nullable String sessionUid, @Nullable String liveKey, @Nullable String liveId, String userType,
            String appVer, String platform, String token, String selfPfid, String pfid, @Nullable String host,
            List<String> hosts, int reconnectionAttempts, boolean roomChatConnection, int reconnectionDelay,
            int reconnectionDelayMax, @Nullable String from, @Nullable String fromSeq, @Nullable String channelId,
            @Nullable String area, @Nullable String tag, @Nullable SocketEventCallback socketEventHandler,
            @Nullable ConversationListener stateKeyCallBack, List<String> ctlServerList, List<String> chtServerList,
            ArrayList<String> eventList, SocketEvent.enmStateSynType synToState) {
        this.name = name;
        this.sessionUid = sessionUid;
        this.liveKey = liveKey;
        this.liveId = liveId;
        this.userType = userType;
        this.appVer = appVer;
        this.platform = platform;
        this.token = token;
        this.selfPfid = selfPfid;
        this.pfid = pfid;
        this.host = host;
        this.hosts = hosts;
        this.reconnectionAttempts = reconnectionAttempts;
        this.roomChatConnection = roomChatConnection;
        this.reconnectionDelay = reconnectionDelay;
        this.reconnectionDelayMax = reconnectionDelayMax;
        this.from = from;
        this.fromSeq = fromSeq;
        this.channelId = channelId;
        this.area = area;
        this.tag = tag;
        this.socketEventHandler = socketEventHandler;
        this.stateKeyCallBack = stateKeyCallBack;
        this.ctlServerList = ctlServerList;
        this.chtServerList = chtServerList;
        this.eventList = eventList;
        this.synToState = synToState;
    }

    /**
     * Collects properties one setter at a time, and each setter returns this for chaining. Every
     * field stays null until set, which is how build() detects gaps. build() reads the current
     * values on each call, so repeated calls give separate instances that share the same list
     * objects.
     */
    static final class Builder extends SocketConfig.Builder {
        private String name;
        private String sessionUid;
        private String liveKey;
        private String liveId;
        private String userType;
        private String appVer;
        private String platform;
        private String token;
        private String selfPfid;
        private String pfid;
        private String host;
        private List<String> hosts;
        /**
         * The int and boolean properties are boxed, so an unset one stays null instead of
         * defaulting to 0 or false, which lets build() report it as missing.
         */
        private Integer reconnectionAttempts;
        private Boolean roomChatConnection;
        private Integer reconnectionDelay;
        private Integer reconnectionDelayMax;
        private String from;
        private String fromSeq;
        private String channelId;
        private String area;
        private String tag;
        private SocketEventCallback socketEventHandler;
        private ConversationListener stateKeyCallBack;
        private List<String> ctlServerList;
        private List<String> chtServerList;
        private ArrayList<String> eventList;
        private SocketEvent.enmStateSynType synToState;

        @Override
        public SocketConfig.Builder setVersion(String version) {
            if (version == null) {
                throw new NullPointerException("Null appVer");
            } else {
                this.appVer = version;
                return this;
            }
        }

        @Override
        public SocketConfig.Builder setReconnectInterval(int reconnectionDelay) {
            this.reconnectionDelay = reconnectionDelay;
            return this;
        }

        @Override
        public SocketConfig.Builder setHosts(List<String> hosts) {
            if (hosts == null) {
                throw new NullPointerException("Null hosts");
            } else {
                this.hosts = hosts;
                return this;
            }
        }

        @Override
        public SocketConfig.Builder setRoomId(@Nullable String from) {
            this.from = from;
            return this;
        }

        @Override
        public SocketConfig.Builder setAppKey(@Nullable String fromSeq) {
            this.fromSeq = fromSeq;
            return this;
        }

        @Override
        public SocketConfig.Builder setToken(@Nullable String host) {
            this.host = host;
            return this;
        }

        @Override
        public SocketConfig.Builder setNickname(@Nullable String liveId) {
            this.liveId = liveId;
            return this;
        }

        @Override
        public SocketConfig.Builder setProtocol(@Nullable String liveKey) {
            this.liveKey = liveKey;
            return this;
        }

        @Override
        public SocketConfig.Builder setSessionKey(@Nullable String name) {
            this.name = name;
            return this;
        }

        @Override
        public SocketConfig.Builder setSessionUid(@Nullable String sessionUid) {
            this.sessionUid = sessionUid;
            return this;
        }

        @Override
        public SocketConfig.Builder setRoomKey(String pfid) {
            if (pfid == null) {
                throw new NullPointerException("Null pfid");
            } else {
                this.pfid = pfid;
                return this;
            }
        }

        @Override
        public SocketConfig.Builder setClientType(String platform) {
            if (platform == null) {
                throw new NullPointerException("Null platform");
            } else {
                this.platform = platform;
                return this;
            }
        }

        @Override
        public SocketConfig.Builder setAccountId(String accountId) {
            if (accountId == null) {
                throw new NullPointerException("Null selfPfid");
            } else {
                this.selfPfid = accountId;
                return this;
            }
        }

        @Override
        public SocketConfig.Builder setLogTag(@Nullable String tag) {
            this.tag = tag;
            return this;
        }

        @Override
        public SocketConfig.Builder setAnchorId(String token) {
            if (token == null) {
                throw new NullPointerException("Null token");
            } else {
                this.token = token;
                return this;
            }
        }

        @Override
        public SocketConfig.Builder setSendChannel(String userType) {
            if (userType == null) {
                throw new NullPointerException("Null userType");
            } else {
                this.userType = userType;
                return this;
            }
        }

        @Override
        public SocketConfig.Builder setHost(@Nullable String area) {
            this.area = area;
            return this;
        }

        @Override
        public SocketConfig.Builder setRetryCount(int reconnectionAttempts) {
            this.reconnectionAttempts = reconnectionAttempts;
            return this;
        }

        @Override
        public SocketConfig.Builder setTopics(List<String> ctlServerList) {
            if (ctlServerList == null) {
                throw new NullPointerException("Null ctl_server_list");
            } else {
                this.ctlServerList = ctlServerList;
                return this;
            }
        }

        @Override
        public SocketConfig.Builder setHeartbeatInterval(int reconnectionDelayMax) {
            this.reconnectionDelayMax = reconnectionDelayMax;
            return this;
        }

        @Override
        public SocketConfig.Builder setAutoReconnect(boolean roomChatConnection) {
            this.roomChatConnection = roomChatConnection;
            return this;
        }

        @Override
        public SocketConfig.Builder setPath(@Nullable String channelId) {
            this.channelId = channelId;
            return this;
        }

        @Override
        public SocketConfig.Builder setListener(@Nullable SocketEventCallback socketEventHandler) {
            this.socketEventHandler = socketEventHandler;
            return this;
        }

        @Override
        public SocketConfig.Builder setCallback(@Nullable ConversationListener callBack) {
            this.stateKeyCallBack = callBack;
            return this;
        }

        @Override
        public SocketConfig.Builder setBackupHosts(List<String> backupHosts) {
            if (backupHosts == null) {
                throw new NullPointerException("Null cht_server_list");
            } else {
                this.chtServerList = backupHosts;
                return this;
            }
        }

        @Override
        public SocketConfig.Builder setExtras(ArrayList<String> extras) {
            if (extras == null) {
                throw new NullPointerException("Null event_list");
            } else {
                this.eventList = extras;
                return this;
            }
        }

        @Override
        public SocketConfig.Builder setSyncType(SocketEvent.enmStateSynType synToState) {
            if (synToState == null) {
                throw new NullPointerException("Null synToState");
            } else {
                this.synToState = synToState;
                return this;
            }
        }

        /**
         * Checks the 15 required properties in a fixed order and appends each missing name, with a
         * leading space, to one string. A single exception therefore lists every gap; for example,
         * a builder missing only appVer and pfid throws with the message Missing required
         * properties: appVer pfid.
         */
        @Override
        public SocketConfig build() {
            String missing = "";
            if (this.userType == null) {
                missing = "" + " userType";
            }

            if (this.appVer == null) {
                missing = missing + " appVer";
            }

            if (this.platform == null) {
                missing = missing + " platform";
            }

            if (this.token == null) {
                missing = missing + " token";
            }

            if (this.selfPfid == null) {
                missing = missing + " selfPfid";
            }

            if (this.pfid == null) {
                missing = missing + " pfid";
            }

            if (this.hosts == null) {
                missing = missing + " hosts";
            }

            if (this.reconnectionAttempts == null) {
                missing = missing + " reconnectionAttempts";
            }

            // The label here is isRoomChatConnection, the same name toString prints, not the field
            // name.
            if (this.roomChatConnection == null) {
                missing = missing + " isRoomChatConnection";
            }

            if (this.reconnectionDelay == null) {
                missing = missing + " reconnectionDelay";
            }

            if (this.reconnectionDelayMax == null) {
                missing = missing + " reconnectionDelayMax";
            }

            if (this.ctlServerList == null) {
                missing = missing + " ctl_server_list";
            }

            if (this.chtServerList == null) {
                missing = missing + " cht_server_list";
            }

            if (this.eventList == null) {
                missing = missing + " event_list";
            }

            if (this.synToState == null) {
                missing = missing + " synToState";
            }

            // If nothing was appended, every required property is present and construction goes
            // ahead.
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            } else {
                // The boxed Integer and Boolean values unbox here; that cannot throw, because each
                // was checked above. Optional properties pass through as they are, nulls included.
                return new LiveConfigImpl(this.name, this.sessionUid, this.liveKey, this.liveId, this.userType, this.appVer, this.platform, this.token, this.selfPfid, this.pfid, this.host, hosts, reconnectionAttempts, roomChatConnection, reconnectionDelay, reconnectionDelayMax, this.from, this.fromSeq, channelId, area, tag, socketEventHandler, stateKeyCallBack, ctlServerList, chtServerList, eventList, synToState);
            }
        }
    }
}
