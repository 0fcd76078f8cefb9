/*
 * Loads stored battery records, fits them to the graph view's width and draws a percentage and
 * temperature chart into a bitmap shown in an image view. onCreate reads the saved theme and sets
 * the style before inflating the layout. It then wires the back and refresh buttons, colors the
 * views and calls loadData. loadData copies every cursor row into local lists, closes the cursor
 * and database, and posts a short delayed task that reads the view size, builds the parallel lists
 * and calls drawGraph. The draw helpers share the canvas, paint and path fields, so drawGraph must
 * create the canvas before any helper runs.
 */
package com.melmemex.batterypercentage;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.melmemex.batterypercentage1.R;

import java.util.ArrayList;

/**
 * Activity for showing battery information graphs.
 */
public class ABatteryGraphs extends AppCompatActivity {
    /**
     * Created in onCreate; its getTheme value decides both the style set before inflation and the
     * colors applied afterwards.
     */
    ThemeStore themeStore;

    /**
     * Compared against the light and dark string resources; any other value follows the system
     * dark mode setting.
     */
    String theme;

    ImageButton backButton;
    ImageButton refreshButton;

    ImageView graphView;

    /**
     * Parallel lists with one entry per plotted sample, so index i in each refers to the same
     * record or padding slot. loadData replaces them with empty lists, and only its delayed task
     * fills them, to width * 5 entries.
     */
    ArrayList<Integer> percentages;
    ArrayList<String> timestamps;
    ArrayList<Integer> temperatures;
    ArrayList<Integer> voltages;

    BatteryDatabase database;

    /**
     * Opened in loadData and closed in its finally block together with the database.
     */
    Cursor cursor;

    /**
     * Bitmap and canvas are recreated by each drawGraph call. Every draw helper overwrites paint
     * and path, so no setting carries over from one helper to the next.
     */
    Bitmap bitmap;
    Canvas canvas;
    Paint paint;
    Path path;

    /**
     * Draws the percentage area.
     *
     * @param width  X-axis length.
     * @param height Y-axis length.
     */
    private void drawPercentageArea(int width, int height) {
        // The fill is translucent, so the percentage line drawn just before it still shows
        // through.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(75, 150, 255, 150));

        //Draw the filled area
        path = new Path();
        // The outline starts at the left edge, 20 pixels below the X-axis, and walks through the
        // same points as the percentage line. Entries equal to 100 are left out, so the points on
        // either side are joined directly.
        path.moveTo(0, height - 20);

        int length = percentages.size();

        for (int i = 0; i < length; i++) {
            if (percentages.get(i) != 100) {
                // Maps 0..100 onto the plot height with 100 at the top: height 300 and value 50
                // give 260 - 0.5 * 260 = 130.
                float y = height - 40 - ((float) percentages.get(i) / 100) * (height - 40);

                //Points start right of the Y-axis at x = 40
                float x = ((float) i / (float) length) * (width - 40) + 40;
                path.lineTo(x, y);
            }
        }

        // Runs along the X-axis back to the Y-axis and up to the first value's height; filling the
        // path closes the last gap to the start point. get(0) needs at least one entry, which the
        // delayed task in loadData supplies whenever width is positive.
        path.lineTo(width, height - 40);
        path.lineTo(40, height - 40);
        path.lineTo(40, height - 40 - (((float) percentages.get(0) / 100) * (height - 40)));

        canvas.drawPath(path, paint);
    }

    /**
     * Draws the axes for the graph.
     *
     * @param width   X-axis length.
     * @param height  Y-axis length.
     * @param lightTheme Whether the theme is light.
     */
    private void drawAxes(int width, int height, boolean lightTheme) {
        // Axis color contrasts with the theme background: black on light, white on dark.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(255);
        paint.setStrokeWidth(4);

        if (lightTheme) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.WHITE);
        }

        //X-axis
        path = new Path();
        // Both axes meet at (40, height - 40). This leaves a 40-pixel margin on the left for the
        // scale labels and one at the bottom for the time labels.
        path.moveTo(40, height - 40);
        path.lineTo(width, height - 40);
        canvas.drawPath(path, paint);

        //Y-axis
        path = new Path();
        path.moveTo(40, height - 40);
        path.lineTo(40, 0);
        canvas.drawPath(path, paint);
    }

    /**
     * Draws the percentage line.
     *
     * @param width  X-axis length.
     * @param height Y-axis length.
     */
    private void drawPercentageLine(int width, int height) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(255);
        paint.setStrokeWidth(2);
        paint.setColor(Color.GREEN);

        path = new Path();
        boolean started = false;

        // x uses i / length, so the last entry lands just short of the right edge. With width 200
        // and 1000 entries, i = 500 gives 0.5 * 160 + 40 = 120.
        int length = percentages.size();

        for (int i = 0; i < length; i++) {
            // Values of exactly 100 produce no point, and the line runs straight from the previous
            // plotted point to the next.
            if (percentages.get(i) != 100) {
                float y = height - 40 - ((float) percentages.get(i) / 100) * (height - 40);

                //Points start right of the Y-axis at x = 40
                float x = ((float) i / (float) length) * (width - 40) + 40;

                // Only the first point drawn starts a new contour. Every later point extends the
                // same line.
                if (!started) {
                    path.moveTo(x, y);
                    started = true;
                } else {
                    path.lineTo(x, y);
                }
            }
        }

        canvas.drawPath(path, paint);
    }

    /**
     * Draws the main graph.
     *
     * @param width    X-axis length.
     * @param height   Y-axis length.
     * @param lightTheme Whether the theme is light.
     */
    private void drawGraph(int width, int height, boolean lightTheme) {
        // The new bitmap starts fully transparent, so the activity background shows behind
        // everything not drawn.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        // The call order sets the stacking, since later helpers paint over earlier ones. The
        // temperature line and area end up on top of the percentage graph and its labels.
        drawAxes(width, height, lightTheme);

        drawPercentageLine(width, height);
        drawPercentageArea(width, height);
        drawScaleLabels(height);

        //Timestamps without a space cannot be split
        try {
            // Any label drawn before the exception stays on the canvas. Because the exception is
            // caught here, the legends and temperature graph are still drawn.
            drawTimeLabels(width, height, lightTheme);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        drawPercentageLegend();

        drawTemperatureLine(width, height);
        drawTemperatureArea(width, height);
        drawTemperatureLegend();

        // Each refresh replaces the shown image with a newly drawn bitmap.
        graphView.setImageBitmap(bitmap);
    }

    /**
     * Draws the scale labels for percentage.
     *
     * @param height Y-axis length.
     */
    private void drawScaleLabels(int height) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GREEN);
        paint.setTextSize(20);
        paint.setTextAlign(Paint.Align.LEFT);

        // The 100% label uses a fixed baseline of 20 so its text fits below the top edge. The
        // others sit 25, 50 and 75 percent of the plot height down from the top, matching the
        // values 75, 50 and 25 on the line's scale.
        canvas.drawText("100%", 0, 20, paint);
        canvas.drawText("75%", 0, 25 * (height - 40f) / 100, paint);
        canvas.drawText("50%", 0, 50 * (height - 40f) / 100, paint);
        canvas.drawText("25%", 0, 75 * (height - 40f) / 100, paint);

        //Temperature labels
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(255, 150, 150, 255));
        paint.setTextSize(20);
        paint.setTextAlign(Paint.Align.LEFT);

        // Temperatures share the 0..100 scale of the percentages. So 90 degrees plots at 0.9 of
        // the plot height, 10 percent down from the top where this label sits, and each label
        // below is 25 degrees lower.
        canvas.drawText("90°", 0, 10 * (height - 40f) / 100, paint);
        canvas.drawText("65°", 0, 35 * (height - 40f) / 100, paint);
        canvas.drawText("40°", 0, 60 * (height - 40f) / 100, paint);
        canvas.drawText("15°", 0, 85 * (height - 40f) / 100, paint);
    }

    /**
     * Draws the temperature area.
     *
     * @param width  X-axis length.
     * @param height Y-axis length.
     */
    private void drawTemperatureArea(int width, int height) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(75, 150, 150, 255));

        //Draw the filled area
        path = new Path();
        // Same outline as the percentage area, built over temperatures; zero readings are skipped
        // instead of 100.
        path.moveTo(0, height - 20);

        int length = temperatures.size();

        for (int i = 0; i < length; i++) {
            if (temperatures.get(i) != 0) {
                float y = height - 40 - ((float) temperatures.get(i) / 100) * (height - 40);

                //Points start right of the Y-axis at x = 40
                float x = ((float) i / (float) length) * (width - 40) + 40;
                path.lineTo(x, y);
            }
        }

        path.lineTo(width, height - 40);
        path.lineTo(40, height - 40);
        // Returns to the first temperature's height; when the lists are padded this is the padding
        // value 25.
        path.lineTo(40, height - 40 - (((float) temperatures.get(0) / 100) * (height - 40)));

        canvas.drawPath(path, paint);
    }

    /**
     * Draws the time labels.
     *
     * @param width    X-axis length.
     * @param height   Y-axis length.
     * @param lightTheme Whether the theme is light.
     */
    private void drawTimeLabels(int width, int height, boolean lightTheme) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        if (lightTheme) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.WHITE);
        }
        paint.setTextSize(20);
        paint.setTextAlign(Paint.Align.LEFT);

        // The first space-separated token goes on the bottom row and the second token on the row
        // above it. Padding entries have an empty timestamp and get no label.
        if (!timestamps.get(0).isEmpty()) {
            // split(" ")[1] throws ArrayIndexOutOfBoundsException when a timestamp has no space,
            // which drawGraph catches.
            canvas.drawText(timestamps.get(0).split(" ")[1], 40, height - 20, paint);
            canvas.drawText(timestamps.get(0).split(" ")[0], 40, height, paint);
        }
        // The middle label uses index size / 2, for example 500 of 1000 entries, shifted left of
        // the center by 20 and 30 pixels.
        if (!timestamps.get(timestamps.size() / 2).isEmpty()) {
            canvas.drawText(timestamps.get(timestamps.size() / 2).split(" ")[1], width / 2f - 20, height - 20, paint);
            canvas.drawText(timestamps.get(timestamps.size() / 2).split(" ")[0], width / 2f - 30, height, paint);
        }
        // The last label has no emptiness check. Its two rows are offset from the right edge by 80
        // and 102 pixels so the text stays inside the bitmap.
        canvas.drawText(timestamps.get(timestamps.size() - 1).split(" ")[1], width - (2.5f * 32), height - 20, paint);
        canvas.drawText(timestamps.get(timestamps.size() - 1).split(" ")[0], (width - (2.55f * 40)), height, paint);
    }

    /**
     * Draws the temperature line.
     *
     * @param width  X-axis length.
     * @param height Y-axis length.
     */
    private void drawTemperatureLine(int width, int height) {
        // Same light blue as the temperature scale labels and legend, so all three match.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(255);
        paint.setStrokeWidth(2);
        paint.setColor(Color.argb(255, 150, 150, 255));

        path = new Path();
        boolean started = false;

        int length = temperatures.size();

        for (int i = 0; i < length; i++) {
            // Zero readings are left out. As in drawPercentageLine, the first plotted point starts
            // the contour and later ones extend it.
            if (temperatures.get(i) != 0) {
                float y = height - 40 - ((float) temperatures.get(i) / 100) * (height - 40);

                //Points start right of the Y-axis at x = 40
                float x = ((float) i / (float) length) * (width - 40) + 40;

                if (!started) {
                    path.moveTo(x, y);
                    started = true;
                } else {
                    path.lineTo(x, y);
                }
            }
        }

        canvas.drawPath(path, paint);
    }

    /**
     * Draws the percentage legend.
     */
    private void drawPercentageLegend() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(255);
        paint.setStrokeWidth(2);
        paint.setColor(Color.GREEN);

        //Percentage line
        path = new Path();
        // Short sample stroke left of the label; y = 43 sits near the middle of size-20 text drawn
        // at baseline 50.
        path.moveTo(50, 43);
        path.lineTo(80, 43);
        canvas.drawPath(path, paint);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GREEN);
        paint.setTextSize(20);
        paint.setTextAlign(Paint.Align.LEFT);

        //Percentage
        canvas.drawText("Percentage", 85, 50, paint);
    }

    /**
     * Draws the temperature legend.
     */
    private void drawTemperatureLegend() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(255);
        paint.setStrokeWidth(2);
        paint.setColor(Color.argb(255, 150, 150, 255));

        //Temperature line
        path = new Path();
        // Placed 20 pixels below the percentage legend so the two entries stack.
        path.moveTo(50, 63);
        path.lineTo(80, 63);
        canvas.drawPath(path, paint);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(255, 150, 150, 255));
        paint.setTextSize(20);
        paint.setTextAlign(Paint.Align.LEFT);

        //Temperature
        canvas.drawText("Temperature", 85, 70, paint);
    }

    /**
     * Updates the activity theme according to the option selected in the settings.
     */
    private void updateTheme() {
        // Any stored value other than the light or dark strings follows ThemeUtil.isDarkMode. The
        // delayed task in loadData uses the same rule to pick the axis and label color.
        if (theme.equals(getResources().getString(R.string.light))) {
            applyLightTheme();
        } else if (theme.equals(getResources().getString(R.string.dark))) {
            applyDarkTheme();
        } else {
            if (ThemeUtil.isDarkMode(this)) {
                applyDarkTheme();
            } else {
                applyLightTheme();
            }
        }
    }

    /**
     * Loads the required data from the database.
     */
    private void loadData() {
        // Rows go into these locals first because the view size, which decides how many to keep,
        // is only read inside the delayed task.
        final ArrayList<Integer> recordPercentages = new ArrayList<>();
        final ArrayList<String> recordTimestamps = new ArrayList<>();
        final ArrayList<Integer> recordTemperatures = new ArrayList<>();
        final ArrayList<Integer> recordVoltages = new ArrayList<>();

        graphView = findViewById(R.id.imageView);

        //Arrays must be reset again if load button is pressed again
        percentages = new ArrayList<>();
        timestamps = new ArrayList<>();
        temperatures = new ArrayList<>();
        voltages = new ArrayList<>();

        // trimRecords is called before loadRecords, so the cursor reads the table as trimRecords
        // leaves it.
        database = new BatteryDatabase(this);
        database.trimRecords();
        cursor = database.loadRecords();

        try {
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex("percentage");
                recordPercentages.add(cursor.getInt(index));

                index = cursor.getColumnIndex("time");
                recordTimestamps.add(cursor.getString(index));

                index = cursor.getColumnIndex("temperature");
                recordTemperatures.add(cursor.getInt(index));

                index = cursor.getColumnIndex("voltage");
                recordVoltages.add(cursor.getInt(index));
            }
        } finally {
            // Closing in finally releases the cursor and database even if reading a row throws.
            cursor.close();
            database.close();
        }

        //Delayed briefly so the image view has its size
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int width = graphView.getWidth();
                int height = graphView.getHeight();

                //If the data is more than is needed to be shown horizontally on screen
                if (recordPercentages.size() > width * 5) {
                    // Keeps only the newest width * 5 records: with width 200 and 1500 records,
                    // indexes 500 to 1499 are copied.
                    for (int i = recordPercentages.size() - width * 5; i < recordPercentages.size(); i++) {
                        percentages.add(recordPercentages.get(i));
                        timestamps.add(recordTimestamps.get(i));
                        temperatures.add(recordTemperatures.get(i));
                        voltages.add(recordVoltages.get(i));
                    }
                } else {
                    // Pads the front so the lists hold exactly width * 5 entries and the real
                    // records end at the right edge. Width 200 and 300 records give trim 700:
                    // slots 0 to 699 are padding and counter walks records 0 to 299.
                    int counter = 0;
                    int trim = width * 5 - recordPercentages.size();

                    for (int i = 0; i < width * 5; i++) {
                        if (i < trim) {
                            // Padding percentage 50 and temperature 25 draw a flat line. The empty
                            // timestamp suppresses the first and middle time labels when they fall
                            // on padding.
                            percentages.add(50);
                            timestamps.add("");
                            temperatures.add(25);
                            voltages.add(1000);
                        } else {
                            percentages.add(recordPercentages.get(counter));
                            timestamps.add(recordTimestamps.get(counter));
                            temperatures.add(recordTemperatures.get(counter));
                            voltages.add(recordVoltages.get(counter));
                            counter++;
                        }
                    }
                }

                // Mirrors updateTheme: true for the light string, false for the dark string,
                // otherwise true only when the system is not in dark mode.
                boolean lightTheme = false;

                if (theme.equals(getResources().getString(R.string.light))) {
                    lightTheme = true;
                } else if (!theme.equals(getResources().getString(R.string.dark))) {
                    if (!ThemeUtil.isDarkMode(ABatteryGraphs.this)) {
                        lightTheme = true;
                    }
                }

                drawGraph(width, height, lightTheme);

                // All four record lists gain one entry per row and so have equal sizes. The notice
                // appears whenever 100 or fewer records exist.
                if (recordPercentages.size() <= 100 || recordTimestamps.size() <= 100 ||
                        recordTemperatures.size() <= 100 || recordVoltages.size() <= 100) {
                    Toast.makeText(ABatteryGraphs.this, "Actual percentage and temperature values " +
                            "take some time to get recorded. For sometime, a straight line is drawn to complete the graph in " +
                            "place of the missing values.", Toast.LENGTH_LONG).show();
                }
            }
        }, 25);
    }

    /**
     * Applies the dark theme by updating ui elements.
     */
    private void applyDarkTheme() {
        RelativeLayout activity = findViewById(R.id.activity_battery_graphs);
        TextView textView = findViewById(R.id.textView);
        TextView titleView = findViewById(R.id.title);

        // Navigation bar color needs API 21; on older versions only the views are recolored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat
                    .getColor(this, R.color.colorPrimaryDarkD));
        }

        // getColor with a Theme argument exists from API 23; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDarkD, null));
            textView.setTextColor(getResources().getColor(R.color.colorTextLargeD, null));
            titleView.setTextColor(getResources().getColor(R.color.colorTextLargeD, null));
            // Needs backButton and refreshButton to be assigned, which onCreate does before it
            // calls updateTheme.
            backButton.setColorFilter(getResources().getColor(R.color.colorTextLargeD, null));
            refreshButton.setColorFilter(getResources().getColor(R.color.colorTextLargeD, null));
        } else {
            activity.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDarkD));
            textView.setTextColor(getResources().getColor(R.color.colorTextLargeD));
            titleView.setTextColor(getResources().getColor(R.color.colorTextLargeD));
            backButton.setColorFilter(getResources().getColor(R.color.colorTextLargeD));
            refreshButton.setColorFilter(getResources().getColor(R.color.colorTextLargeD));
        }
    }

    /**
     * Applies the light theme by updating ui elements.
     */
    private void applyLightTheme() {
        // Same steps as applyDarkTheme, using the light color resources.
        RelativeLayout activity = findViewById(R.id.activity_battery_graphs);
        TextView textView = findViewById(R.id.textView);
        TextView titleView = findViewById(R.id.title);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat
                    .getColor(this, R.color.colorPrimaryDark));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark, null));
            textView.setTextColor(getResources().getColor(R.color.colorTextLarge, null));
            titleView.setTextColor(getResources().getColor(R.color.colorTextLarge, null));
            backButton.setColorFilter(getResources().getColor(R.color.colorTextLarge, null));
            refreshButton.setColorFilter(getResources().getColor(R.color.colorTextLarge, null));
        } else {
            activity.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            textView.setTextColor(getResources().getColor(R.color.colorTextLarge));
            titleView.setTextColor(getResources().getColor(R.color.colorTextLarge));
            backButton.setColorFilter(getResources().getColor(R.color.colorTextLarge));
            refreshButton.setColorFilter(getResources().getColor(R.color.colorTextLarge));
        }
    }

    /**
     * Selects the theme style according to the user selected theme.
     */
    private void selectThemeStyle() {
        // setTheme must run before setContentView so the inflated views take the chosen style;
        // onCreate keeps that order.
        if (theme.equals(getResources().getString(R.string.light))) {
            setTheme(R.style.AppTheme_NoActionBar);
        } else if (theme.equals(getResources().getString(R.string.dark))) {
            setTheme(R.style.AppThemeDark_NoActionBar);
        } else {
            setTheme(R.style.AppThemeSystemDependent_NoActionBar);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is read first because the style chosen next depends on it.
        themeStore = new ThemeStore(this);
        theme = themeStore.getTheme();

        selectThemeStyle();
        setContentView(R.layout.activity_battery_graphs);

        // Lets the window draw the system bar backgrounds, which setNavigationBarColor in the
        // apply methods needs to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        refreshButton = findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press reopens the database and redraws from freshly created lists.
                loadData();
            }
        });
        // Returning true consumes the long press, so the click listener does not also fire and
        // reload.
        refreshButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast toast = Toast.makeText(ABatteryGraphs.this, "Refresh button",
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.END, 50, 100);
                toast.show();
                return true;
            }
        });

        // Runs after both buttons are found because the apply methods recolor them.
        updateTheme();

        // The graph itself is drawn later, in the task loadData posts, once the image view has a
        // size.
        loadData();
    }
}
