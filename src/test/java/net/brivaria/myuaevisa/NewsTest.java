/*
 * Robolectric tests that start MainActivity through Screen, open the news list from the side menu
 * or from a notification intent, and check the list, the details screen and how failed, non-JSON
 * and late replies are handled. The Backend rule answers the app's requests. A call to replyWith
 * changes the reply for the requests that follow it, so where that call sits decides which screen
 * gets it. Each wait runs the main looper until its condition holds, or fails after 15 seconds.
 */
package net.brivaria.myuaevisa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Entry 2 of the menu is the news list. The holder at adapter position 2 exists only once the
     * reply is parsed and at least three rows are laid out, so callers can read any of those rows
     * without another wait.
     */
    private MainActivity openNews() throws Exception {
        final MainActivity activity = Screen.start();
        Screen.openMenuEntry(activity, 2);
        Screen.waitFor(() -> Screen.row(activity, R.id.rv_newslisting, 2) != null);
        return activity;
    }

    @Test
    public void newsListShowsDatesAndTitlesNewestFirst() throws Exception {
        MainActivity activity = openNews();

        assertEquals("News & events", Screen.title(activity));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_newslisting)).getAdapter().getItemCount());
        assertEquals("Photo requirements updated", Screen.text(Screen.row(activity, R.id.rv_newslisting, 0), R.id.tv_title));
        assertEquals("2026-12-05", Screen.text(Screen.row(activity, R.id.rv_newslisting, 0), R.id.tv_date));
        assertEquals("2026-11-20", Screen.text(Screen.row(activity, R.id.rv_newslisting, 2), R.id.tv_date));
        // The arrow keeps rotation 0 here, while the Arabic test expects 180, so the row turns it
        // for right-to-left locales.
        assertEquals(0f, Screen.row(activity, R.id.rv_newslisting, 0).findViewById(R.id.iv_next).getRotation(), 0f);
    }

    @Test
    @Config(qualifiers = "ar")
    public void newsListInArabicShowsArabicTitlesAndTurnedArrows() throws Exception {
        MainActivity activity = openNews();

        assertEquals("تحديث متطلبات الصورة الشخصية", Screen.text(Screen.row(activity, R.id.rv_newslisting, 0), R.id.tv_title));
        assertEquals(180f, Screen.row(activity, R.id.rv_newslisting, 0).findViewById(R.id.iv_next).getRotation(), 0f);
    }

    @Test
    public void newsReplyThatIsNotJsonShowsNoRecordsAndFinishes() throws Exception {
        // Even with HTTP 200, a body that does not parse as JSON must end in the no-records toast
        // and a finishing activity, which is what the wait below is for.
        backend.replyWith(200, "<html>maintenance</html>");
        MainActivity activity = Screen.start();
        Screen.openMenuEntry(activity, 2);
        Screen.waitFor(activity::isFinishing);

        assertEquals("No Records Found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRequestsCloseTheSpinnerAndSaySo() throws Exception {
        backend.replyWith(500, "{\"status\":\"500\",\"info\":\"Internal error\"}");
        final MainActivity list = Screen.start();
        Screen.openMenuEntry(list, 2);
        // The toast alone does not prove the spinner is gone, so the dialog is checked separately
        // once the failure is reported.
        Screen.waitFor(() -> list.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Without the reset, the toast from the list screen would satisfy the next wait at once.
        ShadowToast.reset();
        final MainActivity details = Screen.start(new Intent().putExtra("notification_type", "normal").putExtra("notification_id", "2"));
        Screen.waitFor(() -> details.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void repliesThatComeAfterTheUserLeftAreDropped() throws Exception {
        MainActivity activity = openNews();
        // The non-JSON reply is set only after the list has loaded, so it reaches just the details
        // request and the reload started by going back. If either reply were still handled once
        // the user is home, the activity would finish, as in the non-JSON test.
        backend.replyWith(200, "<html>maintenance</html>");
        Screen.tap(Screen.row(activity, R.id.rv_newslisting, 0));
        Screen.back(activity); // the list asks again
        Screen.back(activity);
        Screen.letRepliesArrive();

        assertTrue(Screen.shown(activity) instanceof HomeFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tappedRowOpensDetailsAndBackReloadsTheListOnce() throws Exception {
        final MainActivity activity = openNews();
        Screen.tap(Screen.row(activity, R.id.rv_newslisting, 1));

        assertTrue(Screen.shown(activity) instanceof NewsDetailsFragment);
        assertEquals("News details", Screen.title(activity));
        assertEquals("Office hours during the National Day holiday", Screen.text(activity.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("2026-11-28", Screen.text(activity.getWindow().getDecorView(), R.id.tv_date));

        // This back press skips Screen.back's idle, so the reload is awaited by the wait below
        // instead.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Screen.waitFor(() -> Screen.row(activity, R.id.rv_newslisting, 2) != null);
        // The sleep and the drawn frames let the fragment transition end before the shown fragment
        // is read. A count of exactly 3 shows the rows were not loaded twice into the same list.
        Thread.sleep(300);
        Screen.frames(activity);
        assertTrue(Screen.shown(activity) instanceof NewsFragment);
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_newslisting)).getAdapter().getItemCount());
    }

    @Test
    public void detailsLinksTheMessage() throws Exception {
        MainActivity activity = openNews();
        Screen.tap(Screen.row(activity, R.id.rv_newslisting, 0));

        TextView content = activity.findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().startsWith("Personal photos must now"));
        // The message is linked, so its first URL span carries the link written in the news text.
        assertEquals("https://visa.example/photo", content.getUrls()[0].getURL());
    }

    @Test
    public void notificationOpensItsNewsOrTheSavedApplicationsStatus() throws Exception {
        final MainActivity news = Screen.start(new Intent().putExtra("notification_type", "normal").putExtra("notification_id", "2"));
        Screen.waitFor(() -> Screen.text(news.getWindow().getDecorView(), R.id.tv_title).length() > 0);
        assertTrue(Screen.shown(news) instanceof NewsDetailsFragment);
        assertEquals("Office hours during the National Day holiday", Screen.text(news.getWindow().getDecorView(), R.id.tv_title));
        assertTrue(Screen.text(news.getWindow().getDecorView(), R.id.tv_content).startsWith("Our offices are closed"));

        // The status screen reads the number saved under APP_NO, so it is committed before the
        // update_status notification starts the activity. The wait for row 1 means the history has
        // loaded.
        RuntimeEnvironment.getApplication().getSharedPreferences("net.brivaria.myuaevisa", Context.MODE_PRIVATE)
                .edit().putString("APP_NO", "UAE-100001").commit();
        final MainActivity status = Screen.start(new Intent().putExtra("notification_type", "update_status").putExtra("notification_id", "7"));
        Screen.waitFor(() -> Screen.row(status, R.id.recycler_view, 1) != null);
        assertTrue(Screen.shown(status) instanceof VisaStatusFragment);
        assertEquals("UAE-100001", Screen.text(status.getWindow().getDecorView(), R.id.tv_app_no));

        // A notification type other than the two above leaves the app on the home screen.
        MainActivity other = Screen.start(new Intent().putExtra("notification_type", "promotion"));
        assertTrue(Screen.shown(other) instanceof HomeFragment);
    }
}
