/*
 * Splits a WeDroidAlignTextView's text into fixed-width lines just before it is drawn, then sizes
 * the view to fit them. It reads the view's text size, line height and padding. It takes the width
 * of one full-width bracket plus minLineSpacing as the step per character and cuts the text into
 * chunks of that many characters, keeping a following bracket or punctuation mark on the line
 * before. The lines go into the view's lines list. Clearing alignEnabled makes later passes skip
 * the split, and returning true always lets drawing proceed.
 */
package app.widget;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.valvavia.rocket.Control.WeDroidAlignTextView;

public class AlignTextPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final WeDroidAlignTextView alignTextView;

    public AlignTextPreDrawListener(WeDroidAlignTextView alignTextView) {
        this.alignTextView = alignTextView;
    }

    @Override
    public boolean onPreDraw() {
        alignTextView.fontSize = alignTextView.getTextSize();
        alignTextView.lineSpacing = alignTextView.getLineHeight() + alignTextView.minCharSpacing;
        alignTextView.startX = alignTextView.getPaddingLeft();
        alignTextView.endX = alignTextView.getWidth() - alignTextView.getPaddingRight();
        // Usable width is the space between the paddings less a 10 px allowance.
        int spaceX = alignTextView.endX - alignTextView.startX - 10;
        String content = alignTextView.getText().toString();
        if (!TextUtils.isEmpty(content) && alignTextView.alignEnabled) {
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.density = alignTextView.getResources().getDisplayMetrics().density;
            textPaint.setTextSize(alignTextView.fontSize);
            alignTextView.charSpacing = textPaint.measureText("】") + alignTextView.minLineSpacing;
            // Characters per line, truncated. For example, spaceX 300 and charSpacing 32 give 9. A
            // view narrower than one character still takes one per line.
            alignTextView.charsPerLine = Math.max(1, (int) (((float) spaceX) / alignTextView.charSpacing));
            // Split into lines of charsPerLine characters; a bracket or punctuation mark right after a line stays on it
            boolean isSign = false;
            // With charsPerLine 3, "abc，def" gives "abc，" then "def": the comma at index 3 sets
            // isSign, so the first line takes four characters and the next starts at 4.
            for (int index = 0; index < content.length(); index += alignTextView.charsPerLine + (isSign ? 1 : 0)) {
                isSign = false;
                if (alignTextView.charsPerLine + index < content.length() && (content.charAt(alignTextView.charsPerLine + index) == '】' || content.charAt(alignTextView.charsPerLine + index) == '【' || content.charAt(alignTextView.charsPerLine + index) == '，' || content.charAt(alignTextView.charsPerLine + index) == '。')) {
                    isSign = true;
                }
                // The last chunk takes whatever remains, even if it is shorter than charsPerLine.
                if (alignTextView.charsPerLine + index + (isSign ? 1 : 0) >= content.length()) {
                    alignTextView.lines.add(content.substring(index));
                } else {
                    alignTextView.lines.add(content.substring(index, alignTextView.charsPerLine + index + (isSign ? 1 : 0)));
                }
            }
            // Cleared so the next pre-draw pass does not append the same lines again.
            alignTextView.alignEnabled = false;
            // The view's layout params must be MarginLayoutParams, or this cast throws
            // ClassCastException.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) alignTextView.getLayoutParams();
            // For example, 3 lines at lineSpacing 40 with padding and margins totalling 20 give
            // 120 + 20 + 10 = 150.
            alignTextView.setHeight((int) (alignTextView.lines.size() * alignTextView.lineSpacing + alignTextView.getPaddingBottom() + alignTextView.getPaddingTop() + layoutParams.bottomMargin + layoutParams.topMargin) + 10);
        }
        return true;
    }
}
