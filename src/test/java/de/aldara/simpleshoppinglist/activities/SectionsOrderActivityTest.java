/*
 * One Robolectric test opens the section order screen from the lists screen's long-press menu and
 * drags the top section below the next one by its handle, using synthetic touch events. It then
 * checks that the shown order and the order of the weights saved in SectionsWeights both follow
 * the drag. The main looper is paused, so the helpers advance its clock in fixed steps to let
 * layout, the drag and the saving run.
 */
package de.aldara.simpleshoppinglist.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.util.db.Database;

@RunWith(RobolectricTestRunner.class)
public class SectionsOrderActivityTest {

    /**
     * Moves the paused main looper's clock forward and runs every message that falls due, which
     * drives the drag timers and animations.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reads only the attached child rows, not the adapter, so it sees just the sections laid out
     * on screen.
     */
    private static List<String> shown(RecyclerView recyclerView) {
        List<String> sections = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++)
            sections.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.section_text)).getText().toString());
        return sections;
    }

    private static void touch(RecyclerView recyclerView, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        recyclerView.dispatchTouchEvent(event);
        // The event goes back to the pool once it has been dispatched.
        event.recycle();
        // Gives the RecyclerView 50 ms to react to each event before the next one.
        idle(50);
    }

    @Test
    public void dragASectionByItsHandleSavesTheNewOrder() throws InterruptedException {
        Intent start = new Intent();
        start.putExtra("MODE", 1);
        ListsActivity lists = Robolectric.buildActivity(ListsActivity.class, start).setup().get();
        idle(100);

        // Two entries with new sections: each new section goes on top of the list's order.
        Database database = new Database(lists);
        SQLiteDatabase db = database.getWritableDatabase();
        // moveToFirst assumes that at least one list of this type exists; its id is the list that
        // gets the new sections.
        Cursor c = db.rawQuery("SELECT `ID` FROM `Lists` WHERE `Type`=0", null);
        c.moveToFirst();
        int listId = c.getInt(0);
        c.close();
        // Dairy is created first and Bakery second, so Bakery ends up on top, giving Bakery, Dairy
        // as the expected start.
        new ListEntry("Milk", 1d, "", listId, "Dairy").insertIntoDatabase(db, true, true);
        new ListEntry("Bread", 1d, "", listId, "Bakery").insertIntoDatabase(db, true, true);
        db.close();

        // Long press on the list, then "Order of sections".
        ListView listView = lists.findViewById(R.id.shops_list_view);
        listView.getChildAt(0).performLongClick();
        // Item 2 is "Order of sections"; the started intent is only recorded, so the next screen
        // is built from it by hand.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent intent = shadowOf(lists).getNextStartedActivity();
        SectionsOrderActivity activity = Robolectric.buildActivity(SectionsOrderActivity.class, intent).setup().get();
        idle(100);

        RecyclerView recyclerView = activity.findViewById(R.id.sections_recycler_view);
        String without = activity.getString(R.string.without_section);
        List<String> order = shown(recyclerView);
        assertEquals(Arrays.asList("Bakery", "Dairy"), order.subList(0, 2));
        // The entry without a section sorts last.
        assertEquals(without, order.get(order.size() - 1));

        // Press the handle of "Bakery" and drag it one and a half rows down.
        View row = recyclerView.getChildAt(0);
        View handle = row.findViewById(R.id.icon);
        // Child positions are relative to their parent, so adding the row offset to the handle
        // offset gives the handle's centre in RecyclerView coordinates.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        touch(recyclerView, MotionEvent.ACTION_DOWN, x, y);
        // Six steps of a quarter row each end one and a half rows below the start, the same point
        // where ACTION_UP is sent.
        for (int step = 1; step <= 6; step++)
            touch(recyclerView, MotionEvent.ACTION_MOVE, x, y + row.getHeight() * step / 4f);
        // Up to 500 rounds, each sleeping 10 ms of real time and advancing the looper by 20 ms,
        // stopping once Dairy is on top; there is no assertion here, so a failed swap shows up in
        // the assertions below.
        for (int i = 0; i < 500 && !shown(recyclerView).get(0).equals("Dairy"); i++) {
            Thread.sleep(10);
            idle(20);
        }
        touch(recyclerView, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.5f);
        // A full second lets the drop settle and the new order be saved.
        idle(1000);

        // The expected order is the first one read, with its first two sections swapped.
        Collections.swap(order, 0, 1);
        assertEquals(order, shown(recyclerView));
        db = database.getReadableDatabase();
        // Sorting by Weight gives the saved order of this list's sections.
        c = db.rawQuery("SELECT `Section` FROM `SectionsWeights` WHERE `ID_List`=? ORDER BY `Weight`", new String[]{listId + ""});
        List<String> saved = new ArrayList<>();
        while (c.moveToNext())
            saved.add(c.getString(0).isEmpty() ? without : c.getString(0));
        c.close();
        db.close();
        assertEquals(order, saved);
    }
}
