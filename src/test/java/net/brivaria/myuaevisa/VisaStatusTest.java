/*
 * Robolectric tests of the application status path: signing in with an application number, the
 * status history, the details of a status that asks for documents, picking those documents through
 * the image picker dialog and uploading them. The helpers build on each other. openStatus enters a
 * number and taps View status without waiting, openSampleStatus waits for the history, and
 * pickTheDocumentsAskedFor opens the newest entry and fills both requested documents. The Backend
 * rule answers the requests, and replyWith sets other replies for the failure cases.
 */
package net.brivaria.myuaevisa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VisaStatusTest {

    @Rule
    public Backend backend = new Backend();

    /** Menu, Application status, the number entered, View status. */
    private MainActivity openStatus(String appNo) {
        // Entry 1 of the menu is the sign-in screen. Callers choose what to wait for afterwards: a
        // loaded history or a finishing activity.
        MainActivity activity = Screen.start();
        Screen.openMenuEntry(activity, 1);
        ((EditText) activity.findViewById(R.id.et_app_no)).setText(appNo);
        Screen.tap(activity, R.id.btn_signin);
        return activity;
    }

    private MainActivity openSampleStatus() throws Exception {
        final MainActivity activity = openStatus("UAE-100001");
        // Row 1 exists only once the reply is laid out with at least two history entries, which
        // the tests below read.
        Screen.waitFor(() -> Screen.row(activity, R.id.recycler_view, 1) != null);
        return activity;
    }

    @Test
    public void signInNeedsANumberAndSavesIt() {
        MainActivity activity = Screen.start();
        Screen.openMenuEntry(activity, 1);
        EditText field = activity.findViewById(R.id.et_app_no);
        assertEquals("", field.getText().toString());

        // With the field empty, the tap only sets an error on it and stays on the sign-in screen.
        Screen.tap(activity, R.id.btn_signin);
        assertNotNull(field.getError());
        assertTrue(Screen.shown(activity) instanceof SignInFragment);

        field.setText("UAE-100001");
        Screen.tap(activity, R.id.btn_signin);
        assertTrue(Screen.shown(activity) instanceof VisaStatusFragment);
        // The number reaches the status screen as the app_no argument and is also saved, which is
        // why a freshly started activity shows it already filled in.
        assertEquals("UAE-100001", Screen.shown(activity).getArguments().getString("app_no"));
        assertEquals("UAE-100001", Screen.savedAppNo());

        MainActivity again = Screen.start();
        Screen.openMenuEntry(again, 1);
        assertEquals("UAE-100001", ((EditText) again.findViewById(R.id.et_app_no)).getText().toString());
    }

    @Test
    public void statusShowsHistoryNewestFirstAndOpensTheDocumentsAskedFor() throws Exception {
        MainActivity activity = openSampleStatus();
        assertEquals("UAE-100001", Screen.text(activity.findViewById(R.id.fragment_container), R.id.tv_app_no));

        View newest = Screen.row(activity, R.id.recycler_view, 0);
        assertEquals("Wednesday", Screen.text(newest, R.id.tv_day));
        assertEquals("9", Screen.text(newest, R.id.tv_daydate));
        assertEquals("2026-12-09 14:40:00", Screen.text(newest, R.id.tv_datetime));
        assertEquals("Documents needed", Screen.text(newest, R.id.tv_description));
        // The newest entry is dark with its arrow shown, and the older one is grey with no arrow.
        // Tapping the older row must leave the status list on screen; in this data only the newest
        // row opens details.
        assertEquals(Color.parseColor("#333333"), ((TextView) newest.findViewById(R.id.tv_description)).getCurrentTextColor());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.iv_next).getVisibility());

        View older = Screen.row(activity, R.id.recycler_view, 1);
        assertEquals("Application received", Screen.text(older, R.id.tv_description));
        assertEquals(View.GONE, older.findViewById(R.id.iv_next).getVisibility());
        Screen.tap(older);
        assertTrue(Screen.shown(activity) instanceof VisaStatusFragment);

        // a row holder that showed the newest status, recycled for an older one
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A holder of view type 0 is bound by hand to position 0 and then to position 1, as the
        // list does when it reuses a row. The checks below fail if binding the older status leaves
        // the arrow, the dark colour or the click of the newest one in place.
        RecyclerView.ViewHolder recycled = list.getAdapter().createViewHolder(list, 0);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(recycled, 0);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(recycled, 1);
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.iv_next).getVisibility());
        assertEquals(Color.parseColor("#9E9E9E"), ((TextView) recycled.itemView.findViewById(R.id.tv_description)).getCurrentTextColor());
        Screen.tap(recycled.itemView);
        assertTrue(Screen.shown(activity) instanceof VisaStatusFragment);

        Screen.tap(newest);
        assertTrue(Screen.shown(activity) instanceof VisaStatusDetailsFragment);
    }

    @Test
    @Config(qualifiers = "ar")
    public void statusShowsArabicWeekdays() throws Exception {
        MainActivity activity = openSampleStatus();

        // The weekday names follow the locale, so under the ar qualifier the same two entries give
        // Arabic names.
        assertEquals("الأربعاء", Screen.text(Screen.row(activity, R.id.recycler_view, 0), R.id.tv_day));
        assertEquals("الإثنين", Screen.text(Screen.row(activity, R.id.recycler_view, 1), R.id.tv_day));
    }

    @Test
    public void unknownNumberShowsNoRecordsAndFinishes() throws Exception {
        // This number gets the no-records toast and the activity finishes, so the test waits for
        // isFinishing rather than for a row.
        MainActivity activity = openStatus("UAE-999999");
        Screen.waitFor(activity::isFinishing);

        assertEquals("No Records Found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newVisaOpensSignIn() throws Exception {
        MainActivity activity = openSampleStatus();
        Screen.tap(activity, R.id.btn_newvisa);

        assertTrue(Screen.shown(activity) instanceof SignInFragment);
    }

    /** The details of the newest status, then the guide and picker of each document asked for. */
    private MainActivity pickTheDocumentsAskedFor() throws Exception {
        // Each info icon first opens a guide dialog, identified by its text. After OK the picker
        // dialog must be on screen, since pickFromGallery looks it up by its tag and taps Gallery.
        MainActivity activity = openSampleStatus();
        Screen.tap(Screen.row(activity, R.id.recycler_view, 0));

        Screen.tap(activity, R.id.iv_info2);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertNotNull(Screen.withText(guide.getWindow().getDecorView(), activity.getString(R.string.passport_guide)));
        Screen.tap(guide.findViewById(R.id.btn_ok));
        Screen.pickFromGallery(activity, "page2.png");

        Screen.tap(activity, R.id.iv_info_ticket);
        guide = ShadowDialog.getLatestDialog();
        assertNotNull(Screen.withText(guide.getWindow().getDecorView(), activity.getString(R.string.ticket_guide)));
        Screen.tap(guide.findViewById(R.id.btn_ok));
        Screen.pickFromGallery(activity, "ticket.png");
        return activity;
    }

    @Test
    public void detailsShowTheDocumentsAskedForAndUploadThem() throws Exception {
        final MainActivity activity = pickTheDocumentsAskedFor();
        View details = activity.findViewById(R.id.fragment_container);
        assertEquals("UAE-100001", Screen.text(details, R.id.tv_app_no));
        assertEquals("https://visa.example/documents", ((TextView) details.findViewById(R.id.tv_message)).getUrls()[0].getURL());
        assertEquals("2026-12-09 14:40:00", Screen.text(details, R.id.tv_dateval));
        assertEquals("9", Screen.text(details, R.id.tv_daydate));
        assertEquals("Wednesday", Screen.text(details, R.id.tv_day));
        // This status asks only for passport page 2 and the ticket copy, so those two sections are
        // visible and the other six are gone.
        int[] sections = {R.id.ll_passpg1, R.id.ll_passpg2, R.id.ll_passpg3, R.id.ll_passpg4, R.id.ll_passpg5, R.id.ll_passpg6, R.id.ll_photo, R.id.ll_ticket};
        for (int section : sections) {
            boolean asked = section == R.id.ll_passpg2 || section == R.id.ll_ticket;
            assertEquals(asked ? View.VISIBLE : View.GONE, details.findViewById(section).getVisibility());
        }
        // Each picked file shows by name in its field, and the page 2 image view and the upload
        // area are visible.
        assertEquals("page2.png", Screen.text(details, R.id.et_passpg2));
        assertEquals("ticket.png", Screen.text(details, R.id.et_ticket));
        assertEquals(View.VISIBLE, details.findViewById(R.id.iv_passpg2).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_upload).getVisibility());

        Screen.tap(activity, R.id.btn_upload);
        // Waiting for row 2 means the app went back to the status list and reloaded it with a
        // third entry. The new newest entry shows no arrow.
        Screen.waitFor(() -> Screen.shown(activity) instanceof VisaStatusFragment && Screen.row(activity, R.id.recycler_view, 2) != null);
        assertEquals("Documents received: passport 2, ticket copy", ShadowToast.getTextOfLatestToast());
        View newest = Screen.row(activity, R.id.recycler_view, 0);
        assertEquals("Documents received", Screen.text(newest, R.id.tv_description));
        assertEquals(View.GONE, newest.findViewById(R.id.iv_next).getVisibility());
    }

    @Test
    public void uploadTheBackendRefusesShowsItWasAlreadyReceived() throws Exception {
        final MainActivity activity = pickTheDocumentsAskedFor();
        Screen.tap(activity, R.id.btn_upload);
        Screen.waitFor(() -> Screen.shown(activity) instanceof VisaStatusFragment);

        // back to the details, whose documents the backend now has
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Drawing frames lets the back transition end, so the tap reaches the ticket field of the
        // details screen, which opens the picker again.
        Screen.frames(activity);
        Screen.tap(activity, R.id.et_ticket);
        Screen.pickFromGallery(activity, "ticket.png");
        Screen.tap(activity, R.id.btn_upload);
        // Uploading documents the backend already has gives this toast. The details stay on screen
        // and the spinner is closed.
        Screen.waitFor(() -> "You application already received".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screen.shown(activity) instanceof VisaStatusDetailsFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedRequestsCloseTheSpinnerAndSayWhy() throws Exception {
        final MainActivity activity = pickTheDocumentsAskedFor();
        // An error status inside an HTTP 200 reply shows its info text as the toast and keeps the
        // details on screen.
        backend.replyWith(200, "{\"status\":\"422\",\"info\":\"The ticket copy is unreadable\"}");
        Screen.tap(activity, R.id.btn_upload);
        Screen.waitFor(() -> "The ticket copy is unreadable".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Screen.shown(activity) instanceof VisaStatusDetailsFragment);

        // A plain HTTP 500 with an empty JSON object falls back to the generic request_failed text
        // for the reload started by going back.
        backend.replyWith(500, "{}");
        Screen.back(activity); // the status asks again
        Screen.waitFor(() -> activity.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void repliesThatComeAfterTheUserLeftAreDropped() throws Exception {
        MainActivity activity = pickTheDocumentsAskedFor();
        // The upload reply is a success, but both back presses happen before it arrives. After the
        // delay the app must still show sign-in and not be finishing, so the late reply is not
        // acted on.
        backend.replyWith(200, "{\"status\":\"200\",\"info\":\"Documents received\"}");
        Screen.tap(activity, R.id.btn_upload);
        Screen.back(activity); // the status asks again
        Screen.back(activity);
        Screen.letRepliesArrive();

        assertTrue(Screen.shown(activity) instanceof SignInFragment);
        assertFalse(activity.isFinishing());
    }
}
