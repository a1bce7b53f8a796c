/*
 * Shows one month as a grid and marks the days that have recordings. The grid has blank cells up
 * to the first weekday, then one cell per day. The arrow buttons step the month and clear the
 * marks. They then ask the camera for that month's record days, whose reply comes back through
 * updateMsg and the UI handler. Tapping a day writes the date into AllVideoCheckActivity's static
 * fields, asks for that day's files and closes the screen. Most state lives in fields that
 * showMonth, the adapter and the click handler all read.
 */
package obvarex.p2pipcam.calendar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.p2p.MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP;

import obvarex.p2pwificam.client.BaseActivity;
import obvarex.p2pwificam.client.IpcamClientActivity;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mymcl1.p2pwificam.client.R;

/**
 * Month calendar for AllVideoCheckActivity's date search: days with recordings on the camera (the
 * "datelist" extra, then reply 423 for other months) are marked. Choosing a day sets
 * AllVideoCheckActivity's current date and asks the camera for that day's files; the 425 pages
 * reach AllVideoCheckActivity, still registered on the camera, which fills its list.
 */
public class CalendarActivity extends BaseActivity implements View.OnClickListener, IAVListener {

    /** Read by DayView to size and colour the weekday heading cells. */
    public static boolean isTablet = false;
    /**
     * Background of a day cell with recordings, and of the weekday headings.
     */
    public static int weekBgColor = 0xFF2F7FD0;
    /**
     * Text colour of a day cell with recordings.
     */
    public static int weekFontColor = Color.WHITE;

    /**
     * Passed unchanged as the record-type argument of both remote queries.
     */
    private static final int RECORD_TYPE = 3;

    private CamObj camObj = null;
    /**
     * month runs 1 to 12, not Calendar's 0 to 11.
     */
    private int year, month, selectedDay;
    /**
     * The month the screen opened on; the selectedDay highlight applies only while that month is
     * shown.
     */
    private int initialYear, initialMonth;
    /**
     * firstOffset is the number of blank cells before day 1, from 0 for a Sunday start to 6 for
     * Saturday.
     */
    private int firstOffset, daysInMonth;
    /**
     * Day-of-month numbers with recordings, for the month now shown only.
     */
    private Set<Integer> recordDays = new HashSet<Integer>();
    private TextView monthText = null;
    private DayAdapter dayAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_page);
        isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        // getShortWeekdays is indexed by the Calendar constants, with index 0 empty, so
        // Calendar.SUNDAY + i fills WEEK_NAMES Sunday first.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            WeekUtils.WEEK_NAMES[i] = names[Calendar.SUNDAY + i];
        }
        Intent intent = getIntent();
        int index = intent.getIntExtra("camobj_index", -1);
        // A missing or out-of-range index leaves camObj null. The calendar still works but sends
        // no requests and hears no replies.
        if (index >= 0 && index < IpcamClientActivity.camList.size()) {
            camObj = IpcamClientActivity.camList.get(index);
        }
        // Without extras the screen opens on today's year and month.
        year = initialYear = intent.getIntExtra("currentyear", Calendar.getInstance().get(Calendar.YEAR));
        month = initialMonth = intent.getIntExtra("currentmonth", Calendar.getInstance().get(Calendar.MONTH) + 1);
        selectedDay = intent.getIntExtra("currentday", 1);
        addDays((List<?>) intent.getSerializableExtra("datelist"));

        LinearLayout week = (LinearLayout) findViewById(R.id.calendar_week);
        // Integer division, so up to six pixels of the width stay unused.
        int cellWidth = getResources().getDisplayMetrics().widthPixels / 7;
        // 48 or 32 dp, converted to pixels.
        int cellHeight = (int) (getResources().getDisplayMetrics().density * (isTablet ? 48 : 32));
        for (int i = 1; i <= 7; i++) {
            DayView dayView = new DayView(this, cellWidth, cellHeight);
            dayView.setData(i);
            week.addView(dayView);
        }
        monthText = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        GridView grid = (GridView) findViewById(R.id.calendar_grid);
        dayAdapter = new DayAdapter();
        grid.setAdapter(dayAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With firstOffset 3, position 3 gives day 1, and positions 0 to 2 give 0 or less
                // and are ignored.
                int day = position - firstOffset + 1;
                if (day >= 1 && day <= daysInMonth) {
                    chooseDay(day);
                }
            }
        });
        // Registers so the month replies (423) reach updateMsg.
        if (camObj != null) {
            camObj.regAVListener(this);
        }
        showMonth();
    }

    /** Entries may be plain day numbers ("5", "05") or whole dates ("20240305"). */
    private void addDays(List<?> days) {
        // A null list adds nothing.
        if (days == null) {
            return;
        }
        for (Object o : days) {
            try {
                // Taking the value modulo 100 keeps the last two digits, so "20240305", "05" and
                // "5" all give 5. Entries that are not numbers are skipped.
                recordDays.add(Integer.parseInt(String.valueOf(o).trim()) % 100);
            } catch (NumberFormatException e) {
                // an empty entry of an empty day list
            }
        }
    }

    private void showMonth() {
        Calendar c = Calendar.getInstance();
        // Clearing drops the current time fields so that only the chosen date is set.
        c.clear();
        c.set(year, month - 1, 1);
        // For a month starting on a Wednesday, DAY_OF_WEEK is 4, so the offset is 4 - 1 = 3.
        firstOffset = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        monthText.setText(String.format("%04d-%02d", year, month));
        // Makes the grid call getCount again for the new offset and length.
        dayAdapter.notifyDataSetChanged();
    }

    /**
     * step is only ever ±1; the wrap handles one year boundary, e.g. January minus one gives
     * December of the year before.
     */
    private void changeMonth(int step) {
        month += step;
        if (month < 1) {
            month = 12;
            year--;
        } else if (month > 12) {
            month = 1;
            year++;
        }
        // Old marks are cleared at once, because the reply for the new month arrives later and
        // asynchronously.
        recordDays.clear();
        showMonth();
        if (camObj != null) {
            // March 2024 is sent as 2024 * 100 + 3 = 202403.
            camObj.getRemote_rec_day_by_yyyymm(year * 100 + month, RECORD_TYPE);
        }
    }

    /**
     * AllVideoCheckActivity reads these static fields when it shows the results. The request packs
     * 5 March 2024 as 20240305.
     */
    private void chooseDay(int day) {
        AllVideoCheckActivity.currentYear = year;
        AllVideoCheckActivity.currentMonth = month;
        AllVideoCheckActivity.currentDay = day;
        AllVideoCheckActivity.pageNumber = 2;
        if (camObj != null) {
            camObj.getRemote_rec_file_by_yyyymmdd(year * 10000 + month * 100 + day, RECORD_TYPE, true);
        }
        // onDestroy unregisters this screen, so only AllVideoCheckActivity's listener sees the
        // file pages.
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left) {
            changeMonth(-1);
        } else if (id == R.id.btn_right) {
            changeMonth(1);
        } else if (id == R.id.back) {
            finish();
        }
    }

    /**
     * updateMsg hands the reply to this handler, bound to the thread that created the activity, so
     * recordDays and the adapter change on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each reply replaces the whole set; the comma-separated list is parsed by addDays.
            recordDays.clear();
            addDays(java.util.Arrays.asList(((String) msg.obj).split(",")));
            dayAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void updateMsg(Object obj, int msgType, byte[] data, int len, int x) {
        // Every other message type is ignored here.
        if (msgType == 423) {
            handler.obtainMessage(423, new MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP(data).getnChDay()).sendToTarget();
        }
    }

    @Override
    public void updateFrameInfo(Object obj, int a, int b) {
    }

    @Override
    public void updateBmpFrame(Object obj, byte[] data, Bitmap bmp) {
    }

    @Override
    public void updateFrameTimestamp(Object obj, long a, long b, int c) {
    }

    @Override
    protected void onDestroy() {
        // Stops replies being delivered to a closed screen.
        if (camObj != null) {
            camObj.unregAVListener(this);
        }
        super.onDestroy();
    }

    /** Leading blank cells up to the first weekday, then one cell per day. */
    private class DayAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // For example, a 31-day month starting on a Wednesday has 3 + 31 = 34 cells.
            return firstOffset + daysInMonth;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell, so every property is set again below.
            TextView cell = convertView != null ? (TextView) convertView : new TextView(CalendarActivity.this);
            cell.setGravity(Gravity.CENTER);
            // 56 or 40 dp, converted to pixels.
            cell.setMinHeight((int) (getResources().getDisplayMetrics().density * (isTablet ? 56 : 40)));
            int day = position - firstOffset + 1;
            // Leading cells have a day of 0 or less and stay empty.
            cell.setText(day >= 1 ? String.valueOf(day) : "");
            boolean hasRecord = day >= 1 && recordDays.contains(day);
            cell.setBackgroundColor(hasRecord ? weekBgColor : Color.TRANSPARENT);
            // The red mark applies only while the opening month is shown, and the recording colour
            // takes priority over it.
            boolean selected = year == initialYear && month == initialMonth && day == selectedDay;
            cell.setTextColor(hasRecord ? weekFontColor : (selected ? Color.RED : Color.BLACK));
            return cell;
        }
    }
}
