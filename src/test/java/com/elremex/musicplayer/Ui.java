/*
 * Holds static, stateless steps that act on views as a user would. They lay a list out so that its
 * rows are bound, tap a popup menu item and run the main looper afterwards, and gather the texts a
 * view tree shows, in order, for the tests' assertions.
 */
package com.elremex.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Steps the tests take on the app's screens as a user would. */
final class Ui {
    private Ui() {
    }

    /** Lets the main looper run what the app posted, and what that posted in turn. */
    static void idle() {
        // Five passes, because each idle runs only what is queued at that point, and that work can
        // queue more.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lays the list out at a phone's size, so its rows are bound. */
    static RecyclerView laidOut(RecyclerView list) {
        // EXACTLY fixes the size at 1080×1920, unlike settle's AT_MOST.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Taps the view that opens a popup menu, then the menu's item. */
    static void pick(View opener, int item) {
        opener.performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == item) {
                // Every item with the id is clicked; if none has it, nothing is clicked and no
                // error is raised.
                items.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    /** The texts the view and the views in it show, in their order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree; empty TextViews are skipped, and the
        // order is depth-first with a parent before its children.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
