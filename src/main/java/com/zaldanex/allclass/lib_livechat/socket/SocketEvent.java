package com.zaldanex.allclass.lib_livechat.socket;

/**
 * Socket states and the user states/actions sent over the state socket.
 */
public class SocketEvent {

    /**
     * Connection results reported through statusCallback.
     */
    public enum enmSocketStatus {
        enmConnected,
        enmConnectError,
        enmAuthSuccess,
        enmAuthFailed
    }

    /**
     * Where the user is. ChatController maps the background/front, float-view and relogin states
     * onto the in-app, anchor and audience states before they are sent.
     */
    public enum enmUserState {
        enmInApp,
        enmAnchor,
        enmAudience,
        enmExit,
        enmAppBackground,
        enmAppFront,
        enmFromFloatView,
        enmReloginRoom
    }

    /**
     * What the user did; the action code is the "a" of a status message ({s, a, live_id}).
     */
    public enum enmStateAction {
        enmActionNull("A0"),
        enmActionStreaming("A1"),
        enmActionLeaveRoom("A2"),
        enmActionAnchorPause("A3"),
        enmActionAnchorBack("A4"),
        enmActionAppBackground("A5"),
        enmActionAppFront("A6");

        private final String acion;

        enmStateAction(String acion) {
            this.acion = acion;
        }

        public String getAcion() {
            return acion;
        }
    }

    /**
     * How a room connection came about: a plain entry or a return from the floating window.
     */
    public enum enmStateSynType {
        enmDefault,
        enmFromFloatView
    }
}
