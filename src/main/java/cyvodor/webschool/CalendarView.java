/*
 * Draws a six-week month grid under a title and moves it a month at a time with the previous and
 * next buttons. The shown year is kept within the start and end years passed to settoolbar. Every
 * change of month goes through show(), which redraws and tells the listener which year and month
 * to load. updateCalendar hands in dated marks, and draw() colours each matching cell, so the
 * caller fetches marks in setAdaptor and passes them back through updateCalendar.
 */
package cyvodor.webschool;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cyvodor.webschool.Pojo.Date_pojo;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month grid with previous / next buttons, kept within the academic years given to settoolbar.
 * Every month shown is reported to the listener; updateCalendar colours the given dates.
 */
public class CalendarView extends LinearLayout {

    public interface CalendarListener {
        // month is 1-12
        void setAdaptor(int year, int month);
    }

    /**
     * Always the first day of the shown month: it is set to day 1 at construction, settoolbar sets
     * day 1, and adding whole months to day 1 keeps it there.
     */
    Calendar current = Calendar.getInstance();
    List<String> years;
    CalendarListener listener;
    ArrayList<Date_pojo> marks;
    TextView title;
    /**
     * 42 cells are six rows of seven, enough for any month once the grid starts on the Sunday on
     * or before the 1st.
     */
    TextView[] cells = new TextView[42];
    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.calendar_view, this);
        title = findViewById(R.id.calendar_title);
        findViewById(R.id.calendar_prev).setOnClickListener(v -> move(-1));
        findViewById(R.id.calendar_next).setOnClickListener(v -> move(1));
        LinearLayout grid = findViewById(R.id.calendar_grid);
        String[] days = new DateFormatSymbols().getShortWeekdays();
        // The first row holds the weekday names (Sunday first), the other six the days.
        for (int r = 0; r < 7; r++) {
            LinearLayout row = new LinearLayout(context);
            grid.addView(row);
            for (int c = 0; c < 7; c++) {
                TextView t = new TextView(context);
                t.setGravity(Gravity.CENTER);
                t.setPadding(0, 12, 0, 12);
                row.addView(t, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                // getShortWeekdays() puts Sunday at index 1 and leaves index 0 unused, so c + 1
                // maps the columns to Sunday through Saturday.
                if (r == 0) t.setText(days[c + 1]);
                else cells[(r - 1) * 7 + c] = t;
            }
        }
        current.set(Calendar.DAY_OF_MONTH, 1);
        draw();
    }

    /**
     * years holds the start and end academic year; the shown month is moved inside them.
     */
    public void settoolbar(List<String> years) {
        this.years = years;
        int y = current.get(Calendar.YEAR);
        // year() falls back to the current year when years is missing or cannot be parsed, so a
        // bad bound never moves the month. An out-of-range month is moved to January of the start
        // year or December of the end year.
        if (y < year(0, y)) current.set(year(0, y), Calendar.JANUARY, 1);
        else if (y > year(1, y)) current.set(year(1, y), Calendar.DECEMBER, 1);
        else {
            // When the month is already in range it is only redrawn, and the listener is not
            // called again.
            draw();
            return;
        }
        show();
    }

    public void setCalendarListener(CalendarListener listener) {
        this.listener = listener;
        // The listener is called at once for the month already shown, so it can load that month's
        // data.
        show();
    }

    public void updateCalendar(ArrayList<Date_pojo> dates) {
        marks = dates;
        draw();
    }

    private int year(int i, int def) {
        try {
            return Integer.parseInt(years.get(i));
        } catch (Exception e) {
            return def;
        }
    }

    private void move(int months) {
        Calendar c = (Calendar) current.clone();
        c.add(Calendar.MONTH, months);
        int y = c.get(Calendar.YEAR);
        // A move that would leave the allowed years is ignored, so the buttons stop at the January
        // and December limits.
        if (y < year(0, y) || y > year(1, y)) return;
        current = c;
        show();
    }

    private void show() {
        draw();
        if (listener != null)
            listener.setAdaptor(current.get(Calendar.YEAR), current.get(Calendar.MONTH) + 1);
    }

    private void draw() {
        title.setText(new SimpleDateFormat("MMMM yyyy").format(current.getTime()));
        Calendar day = (Calendar) current.clone();
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. For example, if the 1st is a Wednesday
        // (4), the grid goes back 3 days to the previous Sunday, so 1 January 2025 starts the grid
        // on 29 December.
        day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
        for (TextView t : cells) {
            String date = formatter.format(day.getTime());
            int color = 0;
            // Every mark is checked against the cell's dd-MM-yyyy text, and when several marks
            // share a date the last one sets the colour.
            if (marks != null) for (Date_pojo m : marks)
                if (date.equals(m.date))
                    color = ContextCompat.getColor(getContext(), m.absent ? R.color.absent : R.color.colorPrimary);
            t.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            t.setBackgroundColor(color);
            // Marked cells get white text on their colour. Unmarked cells (colour 0, transparent)
            // are black inside the shown month and light grey for the days that spill in from the
            // months on either side.
            t.setTextColor(color != 0 ? Color.WHITE : day.get(Calendar.MONTH) == current.get(Calendar.MONTH) ? Color.BLACK : Color.LTGRAY);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
