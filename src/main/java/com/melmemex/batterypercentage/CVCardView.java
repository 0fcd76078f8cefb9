/*
 * Card view with square corners whose background is set from a color resource id, resolved through
 * the getColor overload suited to the API level.
 */
package com.melmemex.batterypercentage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.melmemex.batterypercentage1.R;

public class CVCardView extends CardView {
    public CVCardView(Context context) {
        super(context);
        setupCard();
    }

    public CVCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupCard();
    }

    /**
     * Both constructors end here, so cards created in code and in XML start with radius 0 and the
     * color that applyLightColors also uses.
     */
    private void setupCard(){
        setRadius(0);
        setBackgroundColour(R.color.colorPrimaryDark);
    }

    /**
     * Expects a color resource id, not a color int.
     */
    public void setBackgroundColour(int colour){
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M)
            setCardBackgroundColor(getResources().getColor(colour, null));
        else
            setCardBackgroundColor(getResources().getColor(colour));
    }
}
