/*
 * A card-style option row with a main text and a description. Both constructors set square corners
 * and default colours. The XML constructor then fills the two texts from attributes. Later setters
 * can change the texts and colours, and a click listener is attached to the inner layout rather
 * than to the card.
 */
package com.melmemex.batterypercentage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.melmemex.batterypercentage1.R;

public class CVClickOption extends CardView {

    /**
     * This is the root of the inflated layout, found in initView. It is the view that receives
     * listeners passed to setOnClickListener.
     */
    private RelativeLayout layout;
    private TextView contentText;
    private TextView descriptionText;

    // Constructors
    public CVClickOption(Context context) {
        super(context);
        initView(context);
    }

    public CVClickOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView has to run first. The setters below write to the text views it looks up, and
        // those fields are null until it has run.
        initView(context);
        // An unset attribute reads as null.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CVClickOption);

        //get attributes
        String content = attributes.getString(R.styleable.CVClickOption_content);
        String description = attributes.getString(R.styleable.CVClickOption_description);
        // Both strings are already copied out, so the typed array can be recycled before the
        // setters use them.
        attributes.recycle();

        //set attributes
        setContentText(content);
        setDescriptionText(description);
    }


    // Custom methods
    private void initView(Context context) {
        // Inflating with no parent means the root layout parameters in the XML are not applied.
        // addView then attaches the inflated view with the card's default parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_view_click_option, null, false);
        addView(view);
        layout = view.findViewById(R.id.relativeLayout);
        contentText = view.findViewById(R.id.content);
        descriptionText = view.findViewById(R.id.description);
        // A radius of 0 gives square corners. The colour setters expect colour resource ids, not
        // colour values, and resolve them through Resources.
        setRadius(0);
        setBackgroundColour(R.color.colorPrimaryDark);
        setContentColour(R.color.colorTextMedium);
        setDescriptionColour(R.color.colorTextSmall);
    }

    @SuppressWarnings("deprecation")
    public void setBackgroundColour(int backgroundColour) {
        //set layout color
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            setCardBackgroundColor(getResources().getColor(backgroundColour, null));
        } else {
            setCardBackgroundColor(getResources().getColor(backgroundColour));
        }
    }

    @SuppressWarnings("deprecation")
    public void setContentColour(int contentColour) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            this.contentText.setTextColor(getResources().getColor(contentColour, null));
        } else {
            this.contentText.setTextColor(getResources().getColor(contentColour));
        }
    }

    public void setContentText(String contentText) {
        this.contentText.setText(contentText);
    }

    @SuppressWarnings("deprecation")
    public void setDescriptionColour(int descriptionColour) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            this.descriptionText.setTextColor(getResources().getColor(descriptionColour, null));
        } else {
            this.descriptionText.setTextColor(getResources().getColor(descriptionColour));
        }
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText.setText(descriptionText);
    }

    /**
     * The listener goes to the inner layout, so taps on that layout fire it. The card view itself
     * gets no listener from this call.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        layout.setOnClickListener(onClickListener);
    }
}
