// Stand-in for the Material Icon library (net.steamcrafted.materialiconlib, not served): the icon
// names and their drawable. Each icon is a filled circle in the colour given with the icon's word
// on it, so icons show and can be told apart.
package net.steamcrafted.materialiconlib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialDrawableBuilder {

    public enum IconValue {
        PLAY("play"), PAUSE("pause"), PLAY_STATUSBAR("play"), PAUSE_STATUSBAR("pause"),
        PLAY_CIRCLE_BOLD("play"), PAUSE_CIRCLE_BOLD("pause"),
        SHUFFLE("shuffle"), SINGLE_CIRCULATION("one"), LIST_CIRCULATION("all"), NAVIGATION("order"),
        FAVORITE_EMPTY("like"), FAVORITE_FULL("liked"), NEW_PLAYLIST("new"),
        RECENTLY_ADDED("added"), RECENTLY_PLAYED("recent"), MOST_PLAYED("top"), SEARCH_CLEAR("clear"),
        EARPHONE("phones"), COLOR_SELECT("done"), DOWNLOAD("get"), LICENSES("legal");

        final String word;

        IconValue(String word) {
            this.word = word;
        }
    }

    // sizePx -1: no size of its own, the drawable fills the bounds it is given.
    static Drawable build(IconValue icon, int sizePx, int color) {
        return new IconDrawable(icon, sizePx, color);
    }

    private static class IconDrawable extends Drawable {
        private final IconValue icon;
        private final int sizePx;
        private final int color;
        private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int alpha = 255;

        IconDrawable(IconValue icon, int sizePx, int color) {
            this.icon = icon;
            this.sizePx = sizePx;
            this.color = color;
            // The word is black on a shape that shows light (a see-through colour counted over a
            // light background), white otherwise.
            float opacity = Color.alpha(color) / 255f;
            float light = opacity * Color.luminance(color) + (1 - opacity);
            wordPaint.setColor(light > 0.5f ? Color.BLACK : Color.WHITE);
            wordPaint.setTextAlign(Paint.Align.CENTER);
            wordPaint.setFakeBoldText(true);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            shapePaint.setColor(color);
            shapePaint.setAlpha(Color.alpha(color) * alpha / 255);
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, shapePaint);

            // The word fits inside the circle: at most 1.6 radii wide.
            wordPaint.setAlpha(alpha);
            wordPaint.setTextSize(radius);
            float width = wordPaint.measureText(icon.word);
            if (width > 1.6f * radius) {
                wordPaint.setTextSize(radius * 1.6f * radius / width);
            }
            float baseline = bounds.exactCenterY() - (wordPaint.ascent() + wordPaint.descent()) / 2;
            canvas.drawText(icon.word, bounds.exactCenterX(), baseline, wordPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            return sizePx;
        }

        @Override
        public int getIntrinsicHeight() {
            return sizePx;
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // Only the circle takes the filter, so the word keeps its own colour. In the library
            // the icon is a single glyph that the filter tints as a whole.
            shapePaint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
