/*
 * Text view that draws every piece of text in one font, loaded once from the app's assets and kept
 * in a static field shared by all instances. Each constructor loads the font if no instance has
 * loaded it yet. The setTypeface override swaps that font in for whatever typeface and style
 * callers pass.
 */
package com.privolin.personalcloud.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MetaTextView extends TextView {

 /**
  * Null until the first constructor or setTypeface call loads it; after that, every instance
  * reuses the same object.
  */
 static Typeface font;

 public MetaTextView(Context context) {
  super(context);
  if (font == null) {
      font = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "economicaregular.otf");
   }
 }

 public MetaTextView(Context context, AttributeSet attrs) {
  super(context, attrs);
  if (font == null) {
      font = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "economicaregular.otf");
   }
 }

 public MetaTextView(Context context, AttributeSet attrs, int defStyle) {
  super(context, attrs, defStyle);
  if (font == null) {
      font = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "economicaregular.otf");
   }
 }

 @Override
 protected void onDraw(Canvas canvas) {
  super.onDraw(canvas);

 }

 void init() {
  if (isInEditMode()) {
   return;
  }
 }

 // Always uses the shared asset font, whatever typeface is requested
 public void setTypeface(Typeface typeface, int style) {
     if (font == null) // TextView's constructor asks before ours has loaded the font
         font = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "economicaregular.otf");
     super.setTypeface(font, Typeface.NORMAL);
  }
 
}
