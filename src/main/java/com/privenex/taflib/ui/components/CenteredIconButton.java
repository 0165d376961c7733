/*
 * Compound view that inflates its own icon and caption layout into itself and then applies the XML
 * attributes it was declared with. A drawable goes to the icon, and color, size and text go to the
 * caption.
 */
package com.privenex.taflib.ui.components;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privenex.killalm.R;

import state.AttrIds;

public class CenteredIconButton extends LinearLayout {
   public final ImageView icon;
   public final TextView caption;

   public CenteredIconButton(Context context, AttributeSet attrs) {
      super(context, attrs);
      // The context must be an AppCompatActivity; any other context makes this cast throw before
      // anything is inflated.
      AppCompatActivity.class.cast(this.getContext()).getLayoutInflater().inflate(R.layout.taf_centered_icon_button, this, true);
      this.icon = (ImageView)this.findViewById(R.id.ivIcon);
      this.caption = (TextView)this.findViewById(R.id.tvCaption);
      this.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      TypedArray array = this.getContext().obtainStyledAttributes(attrs, AttrIds.themeAttrs);
      // The count covers only attributes actually set in XML, so the loop visits just those; index
      // 2 is passed over with no effect.
      int indexCount = array.getIndexCount();

      for (int i = 0; i < indexCount; i++) {
         int index = array.getIndex(i);
         if (index != 2) {
            if (index == 4) {
               this.icon.setImageDrawable(array.getDrawable(index));
            } else if (index == 1) {
               this.caption.setTextColor(array.getColor(index, Color.BLACK));
            } else if (index == 0) {
               Resources resources = this.getContext().getResources();
               // getDimension already returns pixels, hence the PX unit. The default is the
               // library's button text size, or 0 when no resources are available.
               this.caption.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                     array.getDimension(index,
                     resources != null ? resources.getDimension(R.dimen.taf_button_text_size) : 0.0F));
            } else if (index == 3) {
               this.caption.setText(array.getString(index));
            }
         }
      }

      // The typed array must be recycled once read; doing it after the loop keeps every index
      // readable inside it.
      array.recycle();
   }
}
