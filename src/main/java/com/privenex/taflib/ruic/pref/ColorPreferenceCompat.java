/*
 * AndroidX twin of the framework color preference. Both constructors set the same swatch layout,
 * and each bind of the view holder fills the color_icon view's background with the persisted int.
 */
package com.privenex.taflib.ruic.pref;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.privenex.killalm.R;

public class ColorPreferenceCompat extends Preference {
    public ColorPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.setLayoutResource(R.layout.ruic_preference_color);
    }

    public ColorPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setLayoutResource(R.layout.ruic_preference_color);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        ImageView icon;
        super.onBindViewHolder(holder);
        // The holder lookup returns a plain View, so the cast requires the layout's color_icon to
        // be an ImageView.
        icon = (ImageView)holder.findViewById(R.id.color_icon);
        // Falls back to black when nothing is stored.
        int defaultColor = Color.BLACK;
        icon.setBackgroundColor(this.getPersistedInt(defaultColor));
    }
}
