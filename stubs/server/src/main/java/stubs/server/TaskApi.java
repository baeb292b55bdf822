/*
 * Backend replacement: part of the stand-in for the app's server (daily cat-food tasks: what each
 * user did today, rewards to claim, cat food), state in memory. Written from the client's calls
 * (shared/survey/net.md §2 H #114–#116; TaskFragment, TaskViewModel, DailyTaskProgressView), not
 * from any server source.
 */
package stubs.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Daily tasks, reset each day (server's local date). A task is done by the act itself: opening
 * the task list (check-in), a chat message in a room (event/daily_cat_food_task/chat_call),
 * following someone, going live, drawing a mystery box. Status per task: 0 not done, 1 done and
 * its cat food to claim, 2 claimed. The progress bar counts the tasks done; its steps give more
 * cat food at 2 and at 4 tasks done. event/daily_cat_food_task/get_prize {task_id} claims a task
 * or a step and answers {cat_food, user_cat_food}. When the count the user may claim changes,
 * the user gets cat_food_task_cnt {count} in the live rooms they are in (the room's task badge).
 */
public final class TaskApi {
    public static final int RET_NOT_CLAIMABLE = 1601;
    public static final int TASK_CHECK_IN = 1;
    public static final int TASK_CHAT = 2;
    public static final int TASK_FOLLOW = 3;
    public static final int TASK_GO_LIVE = 4;
    public static final int TASK_DRAW_BOX = 5;
    public static final int STEP_TWO = 101;
    public static final int STEP_FOUR = 102;
    public static final int NOT_DONE = 0;
    public static final int CLAIMABLE = 1;
    public static final int CLAIMED = 2;

    /** id, title, cat food, button text, route action id (0 none) */
    private static final Object[][] TASKS = {
            {TASK_CHECK_IN, "Daily check-in", 5, "Check in", 0},
            {TASK_CHAT, "Say something in a room", 10, "Go", 0},
            {TASK_FOLLOW, "Follow someone", 10, "Find", 27},
            {TASK_GO_LIVE, "Go live", 20, "Go live", 3},
            {TASK_DRAW_BOX, "Draw a mystery box", 10, "Draw", 44},
    };
    /** id, tasks done needed, cat food */
    private static final int[][] STEPS = {{STEP_TWO, 2, 10}, {STEP_FOUR, 4, 30}};

    private final BackendServer backend;
    /** pfid -> the day of the statuses below */
    private final Map<String, LocalDate> days = new HashMap<>();
    /** pfid -> task or step id -> status */
    private final Map<String, Map<Integer, Integer>> statuses = new HashMap<>();

    TaskApi(BackendServer backend) {
        this.backend = backend;
        HttpApi http = backend.http();
        http.route("POST", "event/daily_cat_food_task/task_list", true, this::taskList);
        http.route("POST", "event/daily_cat_food_task/get_prize", true, this::getPrize);
        http.route("POST", "event/daily_cat_food_task/chat_call", true, request -> {
            complete(request.user.pfid, TASK_CHAT);
            return null;
        });
    }

    /** Today's statuses of the user (a new day starts them over). */
    private Map<Integer, Integer> today(String pfid) {
        LocalDate today = ApiParams.today();
        if (!today.equals(days.get(pfid))) {
            days.put(pfid, today);
            statuses.put(pfid, new HashMap<>());
        }
        return statuses.get(pfid);
    }

    /** The user did task today: it becomes claimable unless done already. */
    public void complete(String pfid, int task) {
        int before;
        synchronized (this) {
            before = claimable(pfid);
            Map<Integer, Integer> status = today(pfid);
            status.putIfAbsent(task, CLAIMABLE);
            int done = doneCount(status);
            for (int[] step : STEPS) {
                if (done >= step[1]) {
                    status.putIfAbsent(step[0], CLAIMABLE);
                }
            }
        }
        sendCount(pfid, before);
    }

    /**
     * cat_food_task_cnt {count} to the user in each live room they are in, when the claimable
     * count is no longer before (sent outside this object's lock: the rooms' locks come first).
     */
    private void sendCount(String pfid, int before) {
        int count = claimable(pfid);
        if (count != before) {
            for (RoomStore.Room room : backend.rooms().liveRoomsWith(pfid)) {
                backend.roomSockets().personEvent(room, pfid, "cat_food_task_cnt", RoomStore.map("count", count));
            }
        }
    }

    /** How many tasks and steps the user may claim now. */
    public synchronized int claimable(String pfid) {
        int count = 0;
        for (int status : today(pfid).values()) {
            count += status == CLAIMABLE ? 1 : 0;
        }
        return count;
    }

    private static int doneCount(Map<Integer, Integer> status) {
        int done = 0;
        for (Object[] task : TASKS) {
            done += status.getOrDefault((Integer) task[0], NOT_DONE) != NOT_DONE ? 1 : 0;
        }
        return done;
    }

    private Object taskList(HttpApi.Request request) {
        complete(request.user.pfid, TASK_CHECK_IN);
        return taskList(request.user.pfid);
    }

    private synchronized Object taskList(String pfid) {
        Map<Integer, Integer> status = today(pfid);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] task : TASKS) {
            int id = (Integer) task[0];
            int state = status.getOrDefault(id, NOT_DONE);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", id);
            item.put("icon", backend.httpUrl() + "/files/res/template_1.png");
            item.put("title", task[1]);
            item.put("btn", state == CLAIMABLE ? "Claim" : state == CLAIMED ? "Claimed" : task[3]);
            item.put("txt", "+" + task[2] + " cat food");
            item.put("txt_cr", "#FF8A00");
            item.put("money", String.valueOf(task[2]));
            item.put("vip", "");
            item.put("tips", "");
            item.put("status", state);
            int actionId = (Integer) task[4];
            if (actionId != 0) {
                item.put("action", ApiParams.action(actionId, null));
            }
            list.add(item);
        }
        List<Map<String, Object>> steps = new ArrayList<>();
        for (int[] step : STEPS) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", step[0]);
            item.put("txt", step[1] + " tasks");
            item.put("money", String.valueOf(step[2]));
            item.put("status", status.getOrDefault(step[0], NOT_DONE));
            steps.add(item);
        }
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("progress", doneCount(status));
        summary.put("total", TASKS.length);
        summary.put("step", steps);
        summary.put("help_url", backend.httpUrl() + "/h5/cat_food/help.html");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("summary", summary);
        data.put("list", list);
        return data;
    }

    private Object getPrize(HttpApi.Request request) throws HttpApi.ApiException {
        int before = claimable(request.user.pfid);
        Object prize = claim(request);
        sendCount(request.user.pfid, before);
        return prize;
    }

    private synchronized Object claim(HttpApi.Request request) throws HttpApi.ApiException {
        int id = ApiParams.intParam(request, "task_id");
        Map<Integer, Integer> status = today(request.user.pfid);
        int reward = rewardOf(id);
        if (reward < 0) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "no such task");
        }
        if (status.getOrDefault(id, NOT_DONE) != CLAIMABLE) {
            throw new HttpApi.ApiException(RET_NOT_CLAIMABLE, "this reward cannot be claimed now");
        }
        status.put(id, CLAIMED);
        request.user.addCatFood(reward);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cat_food", reward);
        data.put("user_cat_food", request.user.catFood());
        return data;
    }

    private static int rewardOf(int id) {
        for (Object[] task : TASKS) {
            if ((Integer) task[0] == id) {
                return (Integer) task[2];
            }
        }
        for (int[] step : STEPS) {
            if (step[0] == id) {
                return step[2];
            }
        }
        return -1;
    }
}
