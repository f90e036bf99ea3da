/*
 * Helpers for Robolectric tests that read a screen the way a user sees it and drive the paused
 * main looper. Tests call idle or await to let queued work and network callbacks run, then read
 * intents the app started, or walk the view tree through collect, which shows and imageOf share by
 * passing null for the output they do not need. Rows of a list are read by binding them fresh
 * through the adapter, so rows scrolled off screen can be checked too.
 */
package hi.hhcoco15914.com.lanmaomarket;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a screen shows, as a user sees it, and the main looper's turns. */
final class Screens {

    /**
     * Runs every task queued on the paused main looper, including those that queued tasks post.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds: a reply from the market stand-in has arrived. */
    static void await(BooleanSupplier done) {
        // Polls about every 20 ms for up to 10000 ms; fail throws, so a reply that never comes
        // ends the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no reply in time");
            }
            // Each turn idles the looper so that callbacks posted from other threads run before
            // done is checked again.
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next start of the given screen among those the app made, skipping the others. */
    static Intent started(Activity from, Class<?> screen) {
        // Each call consumes one started intent, so non-matching starts before the match are
        // dropped and later calls no longer see them; implicit intents with no component are
        // skipped.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /** The texts and the names of the images that are on screen, in layout order. */
    static List<String> shows(Activity activity) {
        // Idling first lets pending layout and data binding reach the views before they are read.
        idle();
        List<String> shown = new ArrayList<>();
        // A drawable of 0 with no found list only gathers texts and image names.
        collect(activity.getWindow().getDecorView(), shown, null, 0);
        return shown;
    }

    static void print(Activity activity) {
        // Prints only and asserts nothing; a test reads it in its output.
        System.out.println(activity.getClass().getSimpleName() + " shows: " + String.join(" | ", shows(activity)));
    }

    /** The on-screen image showing the given drawable. */
    static ImageView imageOf(Activity activity, int drawable) {
        List<ImageView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), null, found, drawable);
        // The first match in depth-first layout order is returned; with none, the message names
        // the missing resource id.
        assertNotNull("no image " + drawable, found.isEmpty() ? null : found.get(0));
        return found.get(0);
    }

    /** The texts of the views with the given id in each row of a list, as the list shows them. */
    static List<String> rowTexts(AbsListView list, int id) {
        List<String> texts = new ArrayList<>();
        // A list with no adapter yet gives an empty list; rows without a view of that id are
        // skipped, so the result can be shorter than the row count.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView text = row(list, i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The position of the row whose view with the given id shows the given text. */
    static int position(AbsListView list, int id, String text) {
        // Returns the first matching row; every row is bound fresh, so rows off screen are found
        // as well.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView view = row(list, i).findViewById(id);
            if (view != null && view.getText().toString().equals(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The row at the given position, as the list's adapter binds it. */
    static View row(AbsListView list, int position) {
        // Passing no view to reuse makes the adapter build a new view that is not attached to the
        // list and never on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Binds the row whose text is from, binds that same view again to the row whose text is to, as
     * a scrolling list recycles it, and gives the address of the picture the view then loads.
     */
    static String pictureOfRecycledRow(AbsListView list, int textId, int imageId, String from, String to)
            throws ReflectiveOperationException {
        View row = row(list, position(list, textId, from));
        // The private field of Volley's NetworkImageView holds the address it was last given,
        // which is read because the view shows no other trace of it.
        Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        // The first binding must have set an address, or a later result could not tell a recycled
        // picture from none.
        assertNotNull(url.get(row.findViewById(imageId)));
        // Passing the same view as the one to reuse imitates the list handing a scrolled-off row
        // to another position.
        list.getAdapter().getView(position(list, textId, to), row, list);
        return (String) url.get(row.findViewById(imageId));
    }

    /** Taps the row whose view with the given id shows the given text. */
    static void clickRow(AbsListView list, int id, String text) {
        int position = position(list, id, text);
        // The position doubles as the row id, and the clicked view is a freshly bound row, not the
        // one on screen.
        list.performItemClick(row(list, position), position, position);
    }

    private static void collect(View view, List<String> shown, List<ImageView> found, int drawable) {
        // A view that is hidden or lies wholly outside the window is skipped with all its
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && shown != null) {
            TextView text = (TextView) view;
            // An empty field shows its hint, so the hint is what a user reads.
            CharSequence words = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (words != null && words.length() > 0) {
                shown.add(words.toString());
            }
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // Robolectric records the resource a drawable was made from; drawables not made from a
            // resource give 0 and are neither listed nor matched.
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            if (id > 0 && shown != null) {
                shown.add("[" + view.getResources().getResourceEntryName(id) + "]");
            }
            if (id == drawable && found != null) {
                found.add((ImageView) view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown, found, drawable);
            }
        }
    }
}
