/*
 * A card-style option row with a main text, a description and a switch. Both constructors set
 * square corners and default colours. The XML constructor then reads the two texts and a checked
 * flag, which defaults to false. The checked state lives only in the switch: isChecked and
 * setChecked read and write it directly. Click listeners passed to this card go to the inner
 * layout, not to the switch.
 */
package com.melmemex.batterypercentage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.melmemex.batterypercentage1.R;

public class CVSwitchOption extends CardView {

    private RelativeLayout layout;
    private TextView contentText;
    private TextView descriptionText;
    /**
     * This switch is the only place the checked state is held. No separate field mirrors it.
     */
    private Switch toggle;

    // Constructors
    public CVSwitchOption(Context context) {
        super(context);
        initView(context);
    }

    public CVSwitchOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The setters below use the views that initView looks up. Calling them before it would
        // dereference null fields.
        initView(context);

        //get attributes
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CVSwitchOption);
        String content = attributes.getString(R.styleable.CVSwitchOption_content);
        String description = attributes.getString(R.styleable.CVSwitchOption_description);
        boolean checked = attributes.getBoolean(R.styleable.CVSwitchOption_checked, false);
        // Recycling happens after all three values are copied into locals and before they are
        // applied.
        attributes.recycle();

        //set attributes
        setContentText(content);
        setDescriptionText(description);
        setChecked(checked);
    }

    // Custom methods
    private void initView(Context context) {
        // The view is inflated with no parent and then added, so the XML root's layout parameters
        // give way to the card's defaults.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_view_switch_option, null, false);
        addView(view);
        layout = view.findViewById(R.id.relativeLayout);
        contentText = view.findViewById(R.id.content);
        descriptionText = view.findViewById(R.id.description);
        toggle = view.findViewById(R.id.toggle);
        // Square corners come first, then the default colours, passed as colour resource ids that
        // the colour setters resolve.
        setRadius(0);
        setBackgroundColour(R.color.colorPrimaryDark);
        setContentColour(R.color.colorTextMedium);
        setDescriptionColour(R.color.colorTextSmall);
    }

    /**
     * The state is read straight from the switch, so it reflects user taps on the switch as well
     * as calls to setChecked.
     */
    public boolean isChecked() {
        return toggle.isChecked();
    }

    @SuppressWarnings("deprecation")
    public void setBackgroundColour(int color) {
        //set layout color
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            setCardBackgroundColor(getResources().getColor(color, null));
        } else {
            setCardBackgroundColor(getResources().getColor(color));
        }
    }

    public void setChecked(boolean isChecked) {
        this.toggle.setChecked(isChecked);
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
    public void setDescriptionColour(int textColour) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            this.descriptionText.setTextColor(getResources().getColor(textColour, null));
        } else {
            this.descriptionText.setTextColor(getResources().getColor(textColour));
        }
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText.setText(descriptionText);
    }

    /**
     * Only the inner layout gets this listener. The switch is a separate view and this call
     * attaches nothing to it.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        layout.setOnClickListener(onClickListener);
    }
}
