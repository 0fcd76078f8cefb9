/*
 * A card that holds a text label and a progress bar, with setters that forward to those two views.
 * The XML constructor reads text, corner radius, text size, indeterminate mode, max and progress.
 * When an attribute is absent it falls back to radius 90, size 12, determinate mode, max 100 and
 * progress 100, so a bar with no settings shows as full. Background and text colours are set in
 * initView and can be changed later by passing a colour resource id.
 */
package com.melmemex.batterypercentage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.melmemex.batterypercentage1.R;

public class CVProgressBar extends CardView {
    private TextView textView;
    private ProgressBar progressBar;

    // Constructors
    public CVProgressBar(Context context) {
        super(context);
        initView(context);
    }

    public CVProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView must come before the attribute reads are applied, because every setter below
        // dereferences the views it finds.
        initView(context);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CVProgressBar);

        //get attributes
        String text = attributes.getString(R.styleable.CVProgressBar_text);
        float defaultCardViewRadius = 90;
        float radius = attributes.getFloat(R.styleable.CVProgressBar_radius, defaultCardViewRadius);
        float defaultTextViewSize = 12;
        float textSize = attributes.getFloat(R.styleable.CVProgressBar_textSize, defaultTextViewSize);
        boolean indeterminate = attributes.getBoolean(R.styleable.CVProgressBar_indeterminate, false);
        int defaultMax = 100;
        int max = attributes.getInt(R.styleable.CVProgressBar_max, defaultMax);
        int defaultProgress = 100;
        int progress = attributes.getInt(R.styleable.CVProgressBar_progress, defaultProgress);
        // All values are read into locals first, so the typed array can be recycled before any
        // setter runs.
        attributes.recycle();

        //set attributes
        setCardViewRadius(radius);
        setText(text);
        setTextSize(textSize);
        setIndeterminate(indeterminate);
        // Max is set before progress because the bar clamps progress to its current max. For
        // example, with max 200 and progress 150, setting progress first against the usual
        // starting max of 100 would store 100 instead of 150.
        setMax(max);
        setProgress(progress);
    }


    // Custom methods
    private void initView(Context context) {
        // The layout is inflated without a parent, so its root layout parameters are not applied.
        // It is then added with the card's defaults.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_view_progress_bar, null, false);
        addView(view);
        textView = view.findViewById(R.id.textView);
        progressBar = view.findViewById(R.id.progress_bar);
        setBackgroundColour(R.color.colorPrimaryDark);
        // The text colour comes from the platform's white colour resource and is passed as an id,
        // like every other colour call.
        setTextColour(android.R.color.white);
    }

    @SuppressWarnings("deprecation")
    public void setBackgroundColour(int backgroundColour) {
        //set layout color
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Resources.getColor with a theme argument exists from API 23. Earlier releases use
            // the deprecated one-argument form.
            setCardBackgroundColor(getResources().getColor(backgroundColour, null));
        } else {
            setCardBackgroundColor(getResources().getColor(backgroundColour));
        }
    }

    public void setCardViewRadius(float radius) {
        // CardView takes the radius in pixels, so the XML default of 90 means 90 px, not dp.
        this.setRadius(radius);
    }

    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    @SuppressWarnings("deprecation")
    public void setTextColour(int color) {
        //set textView color
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            textView.setTextColor(getResources().getColor(color, null));
        } else {
            textView.setTextColor(getResources().getColor(color));
        }
    }

    public void setTextSize(float size) {
        // The one-argument TextView.setTextSize uses scaled pixels, so the default of 12 becomes
        // 12sp.
        textView.setTextSize(size);
    }
}
