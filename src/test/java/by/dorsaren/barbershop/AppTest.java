/*
 * Helpers that drive the app's screens under Robolectric the way a user would: start them, type,
 * click, press dialog buttons and pick dates and times, then read back texts, errors, toasts and
 * dialogs. Every action ends with idle, which drains the main looper so queued work has run before
 * a check. Other helpers read and write the Firebase tree and accounts directly, so a test can set
 * up data and inspect what the screens stored.
 */
package by.dorsaren.barbershop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the screens as a person does: the stand-ins of stubs/ are the services. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Runs every task queued on the main looper; without it, callbacks posted by a click or a data
     * change would still be pending when the test checks.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup drives create, start, post-create, resume and the view becoming visible, so the
        // screen is on show before idle runs its queued work.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Starts the screen that from started last, with from's intent. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return start(screen, opened(from, screen));
    }

    /** The earliest screen of that class started since the last look; all started ones are taken. */
    static Intent opened(Activity from, Class<?> screen) {
        List<Intent> started = new ArrayList<>();
        // Drains every intent started so far, so a later call sees only newer ones; putting each
        // at index 0 reverses the order in which they are handed back.
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            started.add(0, next);
        }
        for (Intent intent : started) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not opened, but " + started);
    }

    /** Fills in and sends the log-in form of screen, ticking remember me where asked. */
    static <T extends Activity> T logIn(Class<T> screen, String correo, String pass, boolean recordar) {
        T login = start(screen);
        type(login, R.id.etCorreo, correo);
        type(login, R.id.etPass, pass);
        if (recordar) {
            click(login, R.id.btnRecordar);
        }
        click(login, R.id.btnLogin);
        return login;
    }

    /** SelectActivity started with intent, then the side's button; the log-in screen it opens. */
    static <T extends Activity> T choose(Intent select, int button, Class<T> screen) {
        SelectActivity activity = start(SelectActivity.class, select);
        click(activity, button);
        return follow(activity, screen);
    }

    static Intent launcher() {
        return new Intent(RuntimeEnvironment.getApplication(), SelectActivity.class);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Each click is followed by idle, so listeners it triggers have finished before the next
        // step.
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    static String toast() {
        // Text of the latest toast shown so far; if a step shows none, the toast of an earlier
        // step is still returned.
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog, AppCompat's or the platform's. */
    static void press(int which) {
        Dialog dialog = dialog();
        // A screen may build its dialog from either AlertDialog class; both take the
        // DialogInterface BUTTON_* constants.
        View button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, checking root before its children; returns the first match in that order,
        // or null.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Under Robolectric the list has no size until measured and laid out, and only rows inside
        // the laid-out area get a view holder; a position outside it gives a null holder here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void pickDate(Calendar date) {
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // Calendar.MONTH is zero-based, as the picker expects, so the month needs no shift.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // Calling onClick with BUTTON_POSITIVE delivers the picked value to the screen's listener
        // just as pressing OK would.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        idle();
    }

    static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) dialog();
        picker.updateTime(hour, minute);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        idle();
    }

    /** The first Monday to Friday of next year's January, month "0" once stored. */
    static Calendar weekdayOfNextJanuary() {
        Calendar day = Calendar.getInstance();
        // set changes only year, month and day, so the current time of day is kept.
        day.set(day.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        // If the first falls on a Saturday, two steps lead to Monday the third; on a Sunday, one
        // step leads to Monday the second.
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return day;
    }

    /** The next given day of the week after today. */
    static Calendar next(int dayOfWeek) {
        Calendar day = Calendar.getInstance();
        // The do-while moves at least one day, so today is never returned: asked for a Saturday on
        // a Saturday, it gives the one a week on.
        do {
            day.add(Calendar.DAY_OF_MONTH, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) != dayOfWeek);
        return day;
    }

    static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    static FirebaseAuth auth() {
        return FirebaseAuth.getInstance();
    }

    /** The stored value at path, as a person reading the tree sees it; null where none. */
    static Object stored(String path) {
        final Object[] value = {null};
        db().child(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Overwritten on every change while the listener stays registered; only the value
                // present after idle is returned.
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        // Non-null values come back as text, so numbers and strings both compare against string
        // expectations.
        return value[0] == null ? null : value[0].toString();
    }

    /** Creates an e-mail account (verified when asked) and leaves it signed in; returns its uid. */
    static String account(String email, String password, boolean verified) {
        auth().createUserWithEmailAndPassword(email, password);
        if (verified) {
            // Read before idle, so the new account must already be current when
            // createUserWithEmailAndPassword returns.
            auth().getCurrentUser().sendEmailVerification();
        }
        idle();
        return auth().getUid();
    }
}
