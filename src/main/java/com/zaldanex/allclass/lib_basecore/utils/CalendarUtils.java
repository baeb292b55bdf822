/*
 * Adds and removes reminder events in the device calendar through the Calendar content provider,
 * and reports each outcome to an onCalendarRemindListener. addReminder drives the flow. It
 * resolves a calendar id, inserting a local calendar account when none exists. It then looks for
 * an identical event in the time window, inserts the event only if none matches, and attaches an
 * alert reminder to it. removeReminder scans the events table and deletes each event whose title,
 * description and start time match. The content URIs are chosen once by API level in the static
 * initializer and shared by all methods, and every call runs synchronously on the calling thread.
 */
package com.zaldanex.allclass.lib_basecore.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * <p>Description: 低版本的日历管理</p>
 * .读取日历必需的权限:
 * .<uses-permission android:name="android.permission.READ_CALENDAR"/> <uses-permission
 * android:name="android.permission.WRITE_CALENDAR"/>
 */
public class CalendarUtils {
    /**
     * 日历 url 用来获取系统中是否有日历账户
     */
    private static String calendarsUri;
    /**
     * 日历事件 url 用来给日历添加事件
     */
    private static String eventsUri;
    /**
     * 日历提醒 url 用来添加提醒
     */
    private static String remindersUri;
    /**
     * 日历账户的名称
     */
    private static String calendarName = "XXXX";
    /**
     * 账户名称
     */
    private static String accountName = "XXXX";
    /**
     * 账户类型
     */
    private static String accountType = "XXXXX";
    /**
     * 账户显示名称
     */
    private static String calendarDisplayName = "XXXXX";

    static {
        // API level 8 and above use the com.android.calendar authority; older levels use the bare
        // calendar authority. Each method parses these strings into a Uri at call time.
        if (Build.VERSION.SDK_INT >= 8) {
            calendarsUri = "content://com.android.calendar/calendars";
            eventsUri = "content://com.android.calendar/events";
            remindersUri = "content://com.android.calendar/reminders";
        } else {
            calendarsUri = "content://calendar/calendars";
            eventsUri = "content://calendar/events";
            remindersUri = "content://calendar/reminders";
        }
    }

    /**
     * 添加日历
     *
     * @param context 上下文对象
     * @return 返回添加的日历 id
     */
    private static long insertCalendar(Context context) {
        //获取要插入的ContentValues对象
        TimeZone timeZone = TimeZone.getDefault();
        // Describes a calendar owned by the fixed account fields: owner access lets events be
        // written to it, and VISIBLE and SYNC_EVENTS set to 1 make its events show and sync.
        ContentValues cv = new ContentValues();
        //要给其添加一个account_name
        cv.put(CalendarContract.Calendars.NAME, calendarName);
        cv.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        cv.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        cv.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarDisplayName);
        cv.put(CalendarContract.Calendars.VISIBLE, 1);
        cv.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        cv.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        cv.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        cv.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        cv.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        cv.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
        Uri calendarUri = Uri.parse(calendarsUri);
        // The provider accepts inserts into the calendars table only from a sync adapter, so the
        // URI is marked as one and carries the same account name and type as the row.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType).build();
        Uri result = context.getContentResolver().insert(calendarUri, cv);
        // parseId reads the trailing id segment of the new row's URI; a null result becomes -1,
        // which getOrCreateCalendarId treats as failure.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * 获取日历 id 如果没有创建一个
     *
     * @param context 上下文对象
     * @return 日历的 id 用来创建日历事件使用
     */
    private static int getOrCreateCalendarId(Context context) {
        // Any existing calendar is reused; a new account is inserted only when the query returns
        // no rows.
        int calendarId = queryCalendarId(context);
        if (calendarId >= 0) {
            return calendarId;
        }

        long l = insertCalendar(context);
        if (l >= 0) {
            // The id is re-read through the query rather than taken from l. Because the first
            // query found no rows, the new calendar is normally the only row returned.
            return queryCalendarId(context);
        }

        //如果查询和新建失败的情况
        return -1;
    }

    /**
     * 查询当前手机上是否有可用的日历账户
     *
     * @param context 上下文对象
     * @return 日历账户的id
     */
    private static int queryCalendarId(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // All calendars are queried, sorted by access level from lowest to highest.
        Cursor cursor = contentResolver.query(Uri.parse(calendarsUri),
                null,
                null,
                null,
                //这个排序是根据日历账户的访问级别做排序的用来获取根目录
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " ASC ");
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            // A null cursor means the provider could not be queried and is reported as -1, like an
            // empty result.
            return -1;
        }

        try {
            int count = cursor.getCount();
            // 存在现有账户，取访问级别最高（最后一个）账户的id返回
            if (count > 0) {
                // The last row has the highest access level. For example, with one read-only
                // calendar and one owner calendar, the owner calendar's id is returned.
                cursor.moveToLast();
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            }

            return -1;
        } finally {
            // Runs on both return paths, so the cursor is closed whether or not a row was found.
            cursor.close();
        }
    }

    /**
     * 查询日历事件的id
     *
     * @param context 上下文
     * @return 返回日历事件的id
     */
    private static String queryEventId(Context context, long calendarId, String title, String description, long beginTime, long endTime) {
        //找到Uri地址
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances URI takes the window start and end in milliseconds as two path segments,
        // and the provider returns every event instance overlapping that window.
        ContentUris.appendId(builder, beginTime);
        ContentUris.appendId(builder, endTime);
        Cursor eventCursor = context.getContentResolver().query(builder.build(), null, null, null, null);
        try {
            if (eventCursor.moveToFirst()) {
                do {
                    String eventTitle = eventCursor.getString(eventCursor.getColumnIndex("title"));
                    String eventDesc = eventCursor.getString(eventCursor.getColumnIndex("description"));
                    long id = eventCursor.getLong(eventCursor.getColumnIndex("calendar_id"));
                    long startTime = eventCursor.getLong(eventCursor.getColumnIndex("dtstart"));
                    // A match needs the same title and description (TextUtils.equals treats two
                    // nulls as equal), the same calendar, and exactly the same start; endTime only
                    // limits the query window.
                    if (TextUtils.equals(title, eventTitle) && TextUtils.equals(description, eventDesc) && calendarId == id && startTime == beginTime) {
                        return eventCursor.getString(eventCursor.getColumnIndex("event_id"));
                    }
                } while (eventCursor.moveToNext());
            }
            // An empty string means no match; addReminder tests for it with isEmpty and then
            // creates the event.
            return "";
        } finally {
            eventCursor.close();
        }
    }

    /**
     * 插入事件
     *
     * @param context     上下文对象
     * @param calendarId  日历 id
     * @param title       日历事件的标题
     * @param des         日历事件的内容描述
     * @param beginTime   事件开始的时间
     * @param endTime     事件结束的时间
     * @return 插入的事件id
     */
    private static Uri insertEvent(Context context, long calendarId, String title, String des, long beginTime, long endTime) {
        // Each event row belongs to calendarId. HAS_ALARM marks it as carrying reminders, and the
        // default time zone is stored with it because the provider requires a zone for timed
        // events.
        ContentValues values = new ContentValues();
        //事件的标题
        values.put(CalendarContract.Events.TITLE, title);
        //事件的描述
        values.put(CalendarContract.Events.DESCRIPTION, des);
        //添加日历账号
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        //事件开始时间
        values.put(CalendarContract.Events.DTSTART, beginTime);
        //事件结束时间
        values.put(CalendarContract.Events.DTEND, endTime);
        //添加提醒
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        //设置事件时区
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // Returns the new event's URI, or null when the provider rejects the insert.
        return context.getContentResolver().insert(Uri.parse(eventsUri), values);
    }

    /**
     * 添加一个日历提醒事件
     *
     * @param context         上下文
     * @param title           标题
     * @param description     描述
     * @param beginTime       提醒的开始时间
     * @param endTime         提醒的结束时间
     * @param timeInMinutes   开始前多少分钟开始提醒
     * @param listener        处理结果的接口
     */
    public static void addReminder(Context context, @NonNull String title, String description, long beginTime, long endTime,
                                   int timeInMinutes, onCalendarRemindListener listener) {
        // The int id is widened to long; a negative value means both the query and the insert
        // failed.
        long calId = getOrCreateCalendarId(context);
        if (calId < 0) {
            if (listener != null) {
                listener.onError(onCalendarRemindListener.Status.CALENDAR_ERR);
            }
            return;
        }
        // An identical existing event is reused, so repeated calls do not duplicate the event.
        // Each call still inserts another reminder row for it.
        String eventIdStr = queryEventId(context, calId, title, description, beginTime, endTime);
        if (TextUtils.isEmpty(eventIdStr)) {
            //先添加日历事件
            Uri newEvent = insertEvent(context, calId, title, description, beginTime, endTime);
            if (newEvent == null) {
                if (listener != null) {
                    //出错返回
                    listener.onError(onCalendarRemindListener.Status.EVENT_ERR);
                }
                return;
            }
            //获取事件的id
            eventIdStr = "" + ContentUris.parseId(newEvent);
        }
        /*
         * 添加日历提醒事件
         */
        ContentValues values = new ContentValues();
        // The event id is stored as the string taken from the query or from the new event's URI.
        values.put(CalendarContract.Reminders.EVENT_ID, eventIdStr);
        //设置提前几分钟提醒
        values.put(CalendarContract.Reminders.MINUTES, timeInMinutes);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        Uri uri = context.getContentResolver().insert(Uri.parse(remindersUri), values);
        // If the reminder insert fails, the event inserted above is kept and only the error is
        // reported.
        if (uri == null) {
            if (listener != null) {
                listener.onError(onCalendarRemindListener.Status.REMIND_ERR);
            }
            return;
        }
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * 删除日历事件
     *
     * @param context     上下文对象
     * @param title       日历事件标题
     * @param description 日历事件描述
     * @param beginTime   事件开始时间
     * @param listener    处理结果回调
     */
    public static void removeReminder(Context context, String title, String description, long beginTime,
                                      onCalendarRemindListener listener) {
        ContentResolver resolver = context.getContentResolver();
        // The whole events table is read with no selection, across all calendars; matching happens
        // row by row below.
        Cursor cursor = context.getContentResolver().query(Uri.parse(eventsUri), null, null, null, null);
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            // No listener callback is made when the cursor is null.
            return;
        }
        try {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(cursor.getColumnIndex("title"));
                    String des = cursor.getString(cursor.getColumnIndex("description"));
                    long timeStart = cursor.getLong(cursor.getColumnIndex("dtstart"));
                    // A null or empty title or description never matches, so such a call deletes
                    // nothing. The start time must equal beginTime exactly.
                    if (!TextUtils.isEmpty(title) && title.equals(name) && !TextUtils.isEmpty(description) && description.equals(des) && timeStart == beginTime) {
                        // Calendars._ID names the same _id column that event rows have, so this
                        // reads the event's own id.
                        int id = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(eventsUri), id);
                        // Each matching event is deleted separately. onSuccess can therefore fire
                        // once per deleted event, or not at all when nothing matches.
                        int rows = resolver.delete(deleteUri, null, null);
                        if (rows == -1) {
                            if (listener != null) {
                                listener.onError(onCalendarRemindListener.Status.REMIND_ERR);
                            }
                            return;
                        }
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * 获取时间戳
     *
     * @param year       年
     * @param month      月
     * @param day        日
     * @param hourOfDay  时
     * @param minute     分
     * @return 时间戳
     */
    public static long getTimeMillis(int year, int month, int day, int hourOfDay, int minute) {
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, so a month of 12 becomes 11, December. Seconds and
        // milliseconds keep their current values because only these five fields are set, and the
        // default time zone applies.
        c.set(year, month - 1, day, hourOfDay, minute);
        return c.getTimeInMillis();
    }

    /**
     * 处理结果的接口
     */
    public interface onCalendarRemindListener {
        /**
         * Reports which step failed: CALENDAR_ERR when no calendar id is found, EVENT_ERR when the
         * event insert fails, and REMIND_ERR when the reminder insert fails or, in removeReminder,
         * when delete returns -1.
         */
        void onError(Status status);

        void onSuccess();

        /**
         * 处理过程中的错误标识
         */
        enum Status {
            /**
             * 声明了3种错误类型
             */
            CALENDAR_ERR, EVENT_ERR, REMIND_ERR
        }
    }
}
