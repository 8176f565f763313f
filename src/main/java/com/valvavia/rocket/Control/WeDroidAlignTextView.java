/*
 * Paints text itself, one character at a time, from the lines list, and does not use TextView's
 * own layout. The constructor registers an AlignTextPreDrawListener built with this view. onDraw
 * then paints up to maxLines entries, placing each one lineSpacing below the last.
 */
package com.valvavia.rocket.Control;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import app.widget.AlignTextPreDrawListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Android自定义两端对齐的TextView
 * 默认行间距为3,文字间距为3
 */
public class WeDroidAlignTextView extends TextView {
    public boolean alignEnabled = true;

    public float minLineSpacing = 3;
    public float minCharSpacing = 3;
    /**
     * Nothing in this class fills lines or the spacing, startX and charsPerLine fields. onDraw
     * paints whatever they hold, and an empty list draws nothing.
     */
    public WeDroidAlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        getViewTreeObserver().addOnPreDrawListener(new AlignTextPreDrawListener(this));
    }
    public List<String> lines = new ArrayList<String>();
    public int endX;
    public float fontSize;
    public float charSpacing;
    public float lineSpacing;
    public int maxLines;
    public int startX;
    public int charsPerLine;

    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw is never called, so TextView's own text is not painted and only the entries
        // in lines appear.
        int linesLen = lines.size();
        // A maxLines of 0 means no cap; for example, 12 lines with maxLines 5 draws the first 5.
        if(maxLines!=0 && linesLen>maxLines){
            linesLen = maxLines;
        }
        int startY = getPaddingTop();

        for (int i = 0; i < linesLen; i++) {
            try {
                String line = lines.get(i);
                startY += lineSpacing;
                //单字间隔
                float currentCharSpacing = charSpacing;
                //本行起始X坐标
                int currentStartX = this.startX;
                // Example: charSpacing 20, charsPerLine 10, and a 30 px wide character at index
                // charsPerLine give (200 - 30) / 10 = 17 px per character for this line.
                if (line.length() > charsPerLine) {
                    //剩余宽度
                    float leftWidth = charSpacing * charsPerLine - getPaint().measureText(String.valueOf(line.charAt(charsPerLine)));
                    currentCharSpacing = leftWidth / charsPerLine;
                }
                for (int j = 0; j < line.length(); j++) {
                    char c = line.charAt(j);
                    String str = String.valueOf(c);
                    canvas.drawText(str, currentStartX, startY, getPaint());
                    // currentStartX is an int, so += truncates: at x 10 with a spacing of 17.5,
                    // the next character lands at 27, not 27.5.
                    currentStartX += currentCharSpacing;
                }
            } catch (Exception e) {
                // A line that throws is logged and skipped, and later lines still draw.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void setMaxLines(int maxLines) {
        // The value is only stored for onDraw; TextView's own line limit stays unchanged because
        // super is not called.
        this.maxLines = maxLines;
    }
}
