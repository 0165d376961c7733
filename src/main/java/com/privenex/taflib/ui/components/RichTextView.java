/*
 * Text view that turns its own text into rendered HTML with inline images. setRichText stores the
 * raw string and registers a pre-draw listener; applyRichText rewrites the text in place and then
 * runs each Runnable held in callbacks. Image sizing reads the measured width, which is only known
 * after the view has been measured.
 */
package com.privenex.taflib.ui.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import collections.WeakList;
import collections.WeakListIterator;
import com.privenex.taflib.helpers.DrawableHelper;
import listeners.RichTextPreDrawListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextView extends TextView {
    public final Context appContext;
    /**
     * Holds the Runnables that applyRichText runs, in iteration order, after each rewrite of the
     * text.
     */
    public WeakList callbacks;


    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.appContext = context.getApplicationContext();
        this.callbacks = new WeakList();
    }

    // Renders the text as HTML and replaces each {{name}} with the drawable of that name.
    public final void applyRichText() {
        CharSequence text = this.getText();
        // Newlines become <br> first because HTML parsing would otherwise fold them into spaces.
        text = text.toString().replaceAll("(\\n)", "<br>");
        this.setText(text);
        text = Html.fromHtml(this.getText().toString());
        this.setText(text);
        text = this.getText();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Matching runs on the plain string of the same spanned text the builder copied, so match
        // offsets line up with builder positions.
        CharSequence plainText = this.getText().toString();
        Pattern pattern = Pattern.compile("\\{\\{([^{]+)\\}\\}");
        Matcher matcher = pattern.matcher(plainText);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String name = matcher.group(1);
            Resources resources = this.appContext.getResources();
            // A name with no drawable in the app package yields 0, and its {{name}} stays as
            // literal text.
            int resId = resources != null ? resources.getIdentifier(name, "drawable", this.appContext.getPackageName()) : 0;
            if (resId == 0) {
                continue;
            }

            Drawable drawable = DrawableHelper.getDrawable(this.getContext(), resId);
            float ratio = (float)drawable.getIntrinsicHeight() / (float)drawable.getIntrinsicWidth();
            // Images get at most six sevenths of the view width and are never scaled up. For a 700
            // px view and an 800x400 drawable, width becomes 600 and height 600 * 0.5 = 300.
            int width = (int)((float)this.getMeasuredWidth() * 6.0F / 7.0F);
            if (drawable.getIntrinsicWidth() < width) {
                width = drawable.getIntrinsicWidth();
            }

            drawable.setBounds(0, 0, width, (int)((float)width * ratio));
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            builder.setSpan(span, start, end, 0);
        }

        this.setText(builder, TextView.BufferType.SPANNABLE);
        WeakListIterator iterator = new WeakListIterator(this.callbacks);

        while (iterator.hasNext()) {
            ((Runnable)iterator.next()).run();
        }
    }

    public void setRichText(String text) {
        this.setText(text);
        // A new listener is added on every call, even when one was added before.
        this.getViewTreeObserver().addOnPreDrawListener(new RichTextPreDrawListener(this));
    }
}
