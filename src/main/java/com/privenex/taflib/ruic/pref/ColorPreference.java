/*
 * Preference row that shows a color swatch. Both constructors swap in a layout holding a
 * color_icon view, and each bind paints that view's background with the int stored for this
 * preference.
 */
package com.privenex.taflib.ruic.pref;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privenex.killalm.R;

public class ColorPreference extends Preference {
    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.setLayoutResource(R.layout.ruic_preference_color);
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setLayoutResource(R.layout.ruic_preference_color);
    }

    @Override
    public final void onBindView(View view) {
        ImageView icon;
        super.onBindView(view);
        icon = view.findViewById(R.id.color_icon);
        // Black is shown while no value has been persisted for the key.
        int defaultColor = Color.BLACK;
        icon.setBackgroundColor(this.getPersistedInt(defaultColor));
    }
}
