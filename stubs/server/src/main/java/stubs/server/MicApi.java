/*
 * Backend replacement: stands in for the app's server (the live room's seats and microphones:
 * applications, invitations, taking and leaving seats, mutes, seat opening, the boss seat, the
 * make-friend game), state in memory, on 127.0.0.1 only. Written from the client's calls
 * (shared/survey/net.md §2 F #67–#80, lib_voice_ui's VoiceRoomApi, RoomRTCViewModel,
 * RoomSeatViewModel, RoomRTCModuleView and the rtc socket beans), not from any server source.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubs.server.RoomStore.map;

/**
 * The mic calls (#67–#80). Seats: 99 host, 100 boss (opened by mic_boss_switch), 1–8 guests.
 * - lm/request {to_pfid, mic_position}: a manager names someone else (not the owner): an
 *   invitation, audiolive_joinlive_req {pfid: inviter, to_pfid, nickname, headimg, sex,
 *   mic_position} to the invitee; the invitee answering with to_pfid = the inviter: takes the
 *   seat (audiolive_joinlive_accept {source 1} to the invitee); anyone else: an application
 *   (joinlive_req to the owner, audiolive_waiting_usernum {num} to the room). A manager's own
 *   request seats them at once (joinlive_accept {source 1} to them, as to an answering invitee).
 * - lm/accept, lm/reject, lm/waiting_list/del_user: the managers answer applications
 *   (joinlive_accept {pfid, to_pfid, source 1, mic_position} / joinlive_reject {type 0} to the
 *   applicant); lm/reject by an invitee turns the invitation down (joinlive_reject {type 1} to
 *   the inviter). lm/waiver_req withdraws the caller's application, or leaves the seat.
 * - lm/user_manager {type} on oneself: 1 mute, 2 unmute, 3 leave the seat, 4 take guest seat
 *   mic_position (0: the first free one; 100: the boss seat), 5 take the host seat; 4 and 5 are
 *   for managers (others apply).
 * - lm/manager {type, to_pfid, mic_position}: 1 mute, 2 unmute to_pfid's mic
 *   (audiolive_manager_mute / _unmute {pfid, to_pfid} to that user), 3 take them off the seat
 *   (audiolive_manager_kick), 4 open, 5 close seat mic_position.
 * - lm/mute_all {action 1 / other}: every seat but the owner's and the caller's.
 * Every seat change sends audiolive_livelist {list: SeatPosInfo…} to the room (avatar rooms also
 * avatar_room_livelist {action {type 1 up / 2 down / 0, pfid}, list: AvatarPosInfo…}).
 */
public final class MicApi {
    public static final int RET_SEAT_TAKEN = 1321;
    public static final int RET_SEAT_CLOSED = 1322;
    public static final int RET_NO_APPLICATION = 1323;
    public static final int RET_NOT_SEATED = 1324;
    public static final int RET_NO_SEAT = 1325;

    private final BackendServer backend;
    private final RoomStore rooms;

    MicApi(BackendServer backend) {
        this.backend = backend;
        this.rooms = backend.rooms();
        HttpApi http = backend.http();
        http.route("POST", "voiceapp/lm/request", true, this::request);
        http.route("POST", "voiceapp/lm/accept", true, this::accept);
        http.route("POST", "voiceapp/lm/reject", true, this::reject);
        http.route("POST", "voiceapp/lm/waiver_req", true, this::waive);
        http.route("POST", "voiceapp/lm/waiting_list", true, this::waitingList);
        http.route("POST", "voiceapp/lm/waiting_list/del_user", true, this::deleteApplication);
        http.route("POST", "voiceapp/lm/user_manager", true, this::manageSelf);
        http.route("POST", "voiceapp/lm/manager", true, this::manageOthers);
        http.route("POST", "voiceapp/lm/mute_all", true, this::muteAll);
        http.route("POST", "voiceapp/lm/mic_boss_switch", true, this::bossSeat);
        http.route("POST", "voiceapp/lm/friend_room/waiting_list", true, this::friendWaitingList);
        http.route("POST", "voiceapp/lm/friend_room/game_control", true, this::gameControl);
        http.route("POST", "voiceapp/lm/friend_room/publish_choose", true, this::publishChoice);
        http.route("POST", "voiceapp/lm/friend_room/choose_love", true, this::chooseLove);
    }

    // ---- events

    /** audiolive_livelist to the room (and avatar_room_livelist in avatar rooms): action 1 up, 2 down, 0 other. */
    void sendSeats(RoomStore.Room room, int action, String pfid) {
        List<Map<String, Object>> seats;
        List<Map<String, Object>> avatars = null;
        synchronized (room) {
            seats = rooms.seatList(room);
            if (room.templateType == RoomStore.TEMPLATE_AVATAR) {
                avatars = rooms.avatarSeatList(room);
            }
        }
        backend.roomSockets().roomEvent(room, "audiolive_livelist", map("list", seats));
        if (avatars != null) {
            backend.roomSockets().roomEvent(room, "avatar_room_livelist",
                    map("action", map("type", action, "pfid", pfid), "list", avatars));
        }
    }

    void sendWaitingCount(RoomStore.Room room) {
        int count;
        synchronized (room) {
            count = room.applications.size();
        }
        backend.roomSockets().roomEvent(room, "audiolive_waiting_usernum", map("num", count));
    }

    private Map<String, Object> joinRequest(String from, String to, int position) {
        UserStore.User user = backend.users().get(from);
        return map("pfid", from, "to_pfid", to, "nickname", user.nickname, "headimg", user.headimg,
                "sex", user.sex, "mic_position", position);
    }

    // ---- seats

    private static boolean validPosition(int position) {
        return position == RoomStore.POS_HOST || position == RoomStore.POS_BOSS
                || (position >= 1 && position <= RoomStore.GUEST_SEATS);
    }

    /**
     * Seats pfid at position (0: the first free guest seat), leaving any other seat; under the
     * room's lock. Returns the seat.
     */
    private RoomStore.Seat seat(RoomStore.Room room, String pfid, int position) throws HttpApi.ApiException {
        if (!room.present.contains(pfid)) {
            throw new HttpApi.ApiException(RoomApi.RET_NOT_IN_ROOM, "Not in this room");
        }
        RoomStore.Seat seat = position == 0 ? room.freeGuestSeat() : room.seats.get(position);
        if (seat == null) {
            throw new HttpApi.ApiException(position == 0 ? RET_NO_SEAT : HttpApi.RET_BAD_REQUEST,
                    position == 0 ? "No free seat" : "no such seat");
        }
        if (!seat.enabled) {
            throw new HttpApi.ApiException(RET_SEAT_CLOSED, "This seat is closed");
        }
        if (seat.pfid != null && !seat.pfid.equals(pfid)) {
            throw new HttpApi.ApiException(RET_SEAT_TAKEN, "This seat is taken");
        }
        RoomStore.Seat old = room.seatOf(pfid);
        // a user new on the mic starts muted, as the app starts its mic; a move keeps the mic's state
        boolean muted = old == null || old.muted;
        if (old != null && old != seat) {
            old.pfid = null;
            old.muted = false;
        }
        seat.pfid = pfid;
        seat.muted = muted;
        room.applications.remove(pfid);
        room.invites.remove(pfid);
        return seat;
    }

    private static int position(HttpApi.Request request) throws HttpApi.ApiException {
        int position = ApiParams.intParam(request, "mic_position", 0);
        if (position != 0 && !validPosition(position)) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "no such seat");
        }
        return position;
    }

    // ---- #67–#72 applications and invitations

    private Object request(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = backend.roomApi().liveRoom(request);
        String caller = request.user.pfid;
        String to = ApiParams.text(request, "to_pfid");
        int position = position(request);
        String invitee = null;
        RoomStore.Invite answered = null;
        RoomStore.Seat seated = null;
        boolean applied = false;
        synchronized (room) {
            if (!room.present.contains(caller)) {
                throw new HttpApi.ApiException(RoomApi.RET_NOT_IN_ROOM, "Enter the room first");
            }
            RoomStore.Invite invite = room.invites.get(caller);
            if (invite != null && (to.isEmpty() || to.equals(invite.inviter))) {
                seated = seat(room, caller, position != 0 ? position : invite.position);
                answered = invite;
            } else if (room.canManage(caller) && !to.isEmpty() && !to.equals(caller) && !room.isOwner(to)) {
                backend.roomApi().user(to);
                if (!room.present.contains(to)) {
                    throw new HttpApi.ApiException(RoomApi.RET_NOT_IN_ROOM, "This user is not in the room");
                }
                if (room.seatOf(to) != null) {
                    throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "This user is already on a seat");
                }
                room.invites.put(to, new RoomStore.Invite(caller, position));
                invitee = to;
            } else if (room.canManage(caller)) {
                seated = seat(room, caller, position);
            } else {
                if (room.seatOf(caller) != null) {
                    throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "Leave your seat before applying again");
                }
                room.applications.put(caller, position);
                applied = true;
            }
        }
        RoomSockets sockets = backend.roomSockets();
        if (invitee != null) {
            sockets.personEvent(room, invitee, "audiolive_joinlive_req", joinRequest(caller, invitee, position));
            return new HttpApi.Reply(null, "Invitation sent", null);
        }
        if (applied) {
            sockets.personEvent(room, room.anchorPfid, "audiolive_joinlive_req",
                    joinRequest(caller, room.anchorPfid, position));
            sendWaitingCount(room);
            return new HttpApi.Reply(null, "Application sent", null);
        }
        sockets.personEvent(room, caller, "audiolive_joinlive_accept", map("pfid",
                answered != null ? answered.inviter : caller, "to_pfid", caller, "source", 1, "mic_position", seated.position));
        sendSeats(room, 1, caller);
        return new HttpApi.Reply(map("mic_position", seated.position), "You are on the mic", null);
    }

    private Object accept(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = backend.roomApi().liveRoom(request);
        String to = request.required("to_pfid");
        int position = position(request);
        RoomStore.Seat seat;
        synchronized (room) {
            RoomApi.requireManager(room, request.user.pfid);
            Integer wished = room.applications.get(to);
            if (wished == null) {
                throw new HttpApi.ApiException(RET_NO_APPLICATION, "This user has not applied");
            }
            seat = seat(room, to, position != 0 ? position : wished);
        }
        backend.roomSockets().personEvent(room, to, "audiolive_joinlive_accept",
                map("pfid", request.user.pfid, "to_pfid", to, "source", 1, "mic_position", seat.position));
        sendWaitingCount(room);
        sendSeats(room, 1, to);
        return null;
    }

    private Object reject(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = backend.roomApi().liveRoom(request);
        String caller = request.user.pfid;
        String to = request.required("to_pfid");
        boolean application;
        synchronized (room) {
            RoomStore.Invite invite = room.invites.get(caller);
            if (room.canManage(caller) && room.applications.containsKey(to)) {
                room.applications.remove(to);
                application = true;
            } else if (invite != null && invite.inviter.equals(to)) {
                room.invites.remove(caller);
                application = false;
            } else {
                throw new HttpApi.ApiException(RET_NO_APPLICATION, "Nothing to turn down");
            }
        }
        backend.roomSockets().personEvent(room, to, "audiolive_joinlive_reject", map("pfid", caller, "to_pfid", to,
                "nickname", request.user.nickname, "type", application ? 0 : 1));
        if (application) {
            sendWaitingCount(room);
        }
        return null;
    }

    /** Withdraws the caller's application, else leaves the caller's seat. */
    private Object waive(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = backend.roomApi().liveRoom(request);
        String caller = request.user.pfid;
        boolean withdrawn;
        boolean left = false;
        synchronized (room) {
            withdrawn = room.applications.remove(caller) != null;
            RoomStore.Seat seat = withdrawn ? null : room.seatOf(caller);
            if (seat != null) {
                seat.pfid = null;
                seat.muted = false;
                left = true;
            }
        }
        if (withdrawn) {
            sendWaitingCount(room);
        }
        if (left) {
            sendSeats(room, 2, caller);
        }
        return null;
    }

    private Object waitingList(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = backend.roomApi().room(request);
        synchronized (room) {
            RoomApi.requireManager(room, request.user.pfid);
            List<String> applicants = new ArrayList<>(room.applications.keySet());
            return backend.roomApi().manageUserList(room, applicants, applicants.size());
        }
    }

    private Object deleteApplication(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = backend.roomApi().room(request);
        String to = request.required("to_pfid");
        synchronized (room) {
            RoomApi.requireManager(room, request.user.pfid);
            if (room.applications.remove(to) == null) {
                throw new HttpApi.ApiException(RET_NO_APPLICATION, "This user has not applied");
            }
        }
        backend.roomSockets().personEvent(room, to, "audiolive_joinlive_reject", map("pfid", request.user.pfid,
                "to_pfid", to, "nickname", request.user.nickname, "type", 0));
        sendWaitingCount(room);
        return null;
    }

    // ---- #73–#76 seats and microphones

    private Object manageSelf(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = backend.roomApi().liveRoom(request);
        String caller = request.user.pfid;
        int type = ApiParams.intParam(request, "type", 0);
        int position = position(request);
        int action;
        synchronized (room) {
            RoomStore.Seat seat = room.seatOf(caller);
            switch (type) {
                case 1:
                case 2:
                    if (seat == null) {
                        throw new HttpApi.ApiException(RET_NOT_SEATED, "You are not on a seat");
                    }
                    seat.muted = type == 1;
                    action = 0;
                    break;
                case 3:
                    if (seat == null) {
                        return null;
                    }
                    seat.pfid = null;
                    seat.muted = false;
                    action = 2;
                    break;
                case 4:
                case 5:
                    RoomApi.requireManager(room, caller);
                    seat(room, caller, type == 5 ? RoomStore.POS_HOST : position);
                    action = 1;
                    break;
                default:
                    throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad type");
            }
        }
        sendSeats(room, action, caller);
        return null;
    }

    private Object manageOthers(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = backend.roomApi().liveRoom(request);
        String caller = request.user.pfid;
        int type = ApiParams.intParam(request, "type", 0);
        String to = ApiParams.text(request, "to_pfid");
        int position = position(request);
        String event = null;
        int action = 0;
        synchronized (room) {
            if (type >= 1 && type <= 3) {
                RoomApi.requireAuthorityOver(room, caller, to);
                RoomStore.Seat seat = room.seatOf(to);
                if (seat == null) {
                    throw new HttpApi.ApiException(RET_NOT_SEATED, "This user is not on a seat");
                }
                if (type == 3) {
                    seat.pfid = null;
                    seat.muted = false;
                    event = "audiolive_manager_kick";
                    action = 2;
                } else {
                    seat.muted = type == 1;
                    event = type == 1 ? "audiolive_manager_mute" : "audiolive_manager_unmute";
                }
            } else if (type == 4 || type == 5) {
                RoomApi.requireManager(room, caller);
                RoomStore.Seat seat = room.seats.get(position);
                if (seat == null) {
                    throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "no such seat");
                }
                seat.enabled = type == 4;
                if (!seat.enabled && seat.pfid != null) {
                    to = seat.pfid;
                    seat.pfid = null;
                    seat.muted = false;
                    event = "audiolive_manager_kick";
                    action = 2;
                }
            } else {
                throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad type");
            }
        }
        if (event != null) {
            backend.roomSockets().personEvent(room, to, event, map("pfid", caller, "to_pfid", to));
        }
        sendSeats(room, action, to);
        return null;
    }

    private Object muteAll(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = backend.roomApi().liveRoom(request);
        String caller = request.user.pfid;
        boolean mute = ApiParams.intParam(request, "action", 1) == 1;
        List<String> changed = new ArrayList<>();
        synchronized (room) {
            RoomApi.requireManager(room, caller);
            room.allMuted = mute;
            for (RoomStore.Seat seat : room.seats.values()) {
                if (seat.pfid != null && !room.isOwner(seat.pfid) && !seat.pfid.equals(caller) && seat.muted != mute) {
                    seat.muted = mute;
                    changed.add(seat.pfid);
                }
            }
        }
        for (String pfid : changed) {
            backend.roomSockets().personEvent(room, pfid, mute ? "audiolive_manager_mute" : "audiolive_manager_unmute",
                    map("pfid", caller, "to_pfid", pfid));
        }
        sendSeats(room, 0, caller);
        return new HttpApi.Reply(null, mute ? "All mics muted" : "All mics unmuted", null);
    }

    /** action 1 opens the boss seat, anything else closes it (its user leaves it). */
    private Object bossSeat(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = backend.roomApi().liveRoom(request);
        boolean open = ApiParams.intParam(request, "action", 1) == 1;
        String removed = null;
        synchronized (room) {
            RoomApi.requireManager(room, request.user.pfid);
            RoomStore.Seat boss = room.seats.get(RoomStore.POS_BOSS);
            boss.enabled = open;
            if (!open && boss.pfid != null) {
                removed = boss.pfid;
                boss.pfid = null;
                boss.muted = false;
            }
        }
        if (removed != null) {
            backend.roomSockets().personEvent(room, removed, "audiolive_manager_kick",
                    map("pfid", request.user.pfid, "to_pfid", removed));
        }
        sendSeats(room, removed == null ? 0 : 2, removed == null ? request.user.pfid : removed);
        return null;
    }

    // ---- #77–#80 make-friend game

    /** FriendRoomApplyInfo {female, male, boss: {num, list}} of the applications. */
    private Object friendWaitingList(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = backend.roomApi().room(request);
        synchronized (room) {
            List<String> female = new ArrayList<>();
            List<String> male = new ArrayList<>();
            List<String> boss = new ArrayList<>();
            for (Map.Entry<String, Integer> application : room.applications.entrySet()) {
                UserStore.User user = backend.users().get(application.getKey());
                if (application.getValue() == RoomStore.POS_BOSS) {
                    boss.add(user.pfid);
                } else if (user.sex == 2) {
                    female.add(user.pfid);
                } else {
                    male.add(user.pfid);
                }
            }
            RoomApi api = backend.roomApi();
            return map("female", api.manageUserList(room, female, female.size()),
                    "male", api.manageUserList(room, male, male.size()),
                    "boss", api.manageUserList(room, boss, boss.size()));
        }
    }

    /** A manager moves the game to step_to (step 0 starts a new round: choices cleared). */
    private Object gameControl(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = backend.roomApi().liveRoom(request);
        int cmd = ApiParams.intParam(request, "cmd", 0);
        int step = ApiParams.intParam(request, "step_to", 0);
        synchronized (room) {
            RoomApi.requireManager(room, request.user.pfid);
            room.gameStep = step;
            if (step == 0) {
                room.loveChoices.clear();
            }
        }
        backend.roomSockets().roomEvent(room, "audiolive_game_control", map("cmd", cmd, "step_to", step));
        return null;
    }

    /** A seated user chooses another seated user. */
    private Object chooseLove(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = backend.roomApi().liveRoom(request);
        String to = request.required("to_pfid");
        synchronized (room) {
            if (room.seatOf(request.user.pfid) == null || room.seatOf(to) == null || to.equals(request.user.pfid)) {
                throw new HttpApi.ApiException(RET_NOT_SEATED, "Both of you must be on a seat");
            }
            room.loveChoices.put(request.user.pfid, to);
        }
        sendSeats(room, 0, request.user.pfid);
        return null;
    }

    /** A manager reveals to_pfid's choice: audiolive_publish_choose, match_status 1 when mutual. */
    private Object publishChoice(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = backend.roomApi().liveRoom(request);
        String chooser = request.required("to_pfid");
        Map<String, Object> result;
        synchronized (room) {
            RoomApi.requireManager(room, request.user.pfid);
            String chosen = room.loveChoices.get(chooser);
            if (chosen == null) {
                throw new HttpApi.ApiException(RET_NO_APPLICATION, "This user has not chosen anyone");
            }
            UserStore.User from = backend.users().get(chooser);
            UserStore.User to = backend.users().get(chosen);
            result = map("pfid", from.pfid, "headimg", from.headimg, "nickname", from.nickname, "sex", from.sex,
                    "to_pfid", to.pfid, "to_headimg", to.headimg, "to_nickname", to.nickname, "to_sex", to.sex,
                    "match_status", chooser.equals(room.loveChoices.get(chosen)) ? 1 : 0);
        }
        backend.roomSockets().roomEvent(room, "audiolive_publish_choose", result);
        return null;
    }
}
