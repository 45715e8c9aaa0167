/*
 * A ConstraintLayout that logs its creation and adds one TextView showing the text "MatchGameView"
 * as its only child.
 */
package com.ixnelin.moment.widget.match;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.util2.DebugLogger;

public final class MatchGameView extends ConstraintLayout {
  
  public MatchGameView(@NonNull Context context) {
    this(context, null);
  }
  
  public MatchGameView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    DebugLogger.Companion.log("Mozator", "init MatchGameView");
    
    TextView textView = new TextView(context);
    textView.setText("MatchGameView");
    addView(textView);
    
  }
}
