package dupont.com.teflonauthentication;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** Test helper that does the phone's part: opens the screens that the app starts. */
final class Screens {
    private Screens() {}

    /** Opens a screen and follows the screens that its guards start until one stays open. */
    static Activity open(Class<? extends Activity> type, Intent intent) {
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        return screen.isFinishing() ? open(next(screen)) : screen;
    }

    static Activity open(Intent intent) {
        try {
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent of the screen that this one started last. */
    static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " opened no screen", intent);
        return intent;
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Idles the main looper until the screen's request is answered and its progress bar gone. */
    static void awaitReply(Activity screen) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (screen.findViewById(R.id.pgBar).getVisibility() != View.GONE) {
            assertTrue("no reply in time", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
