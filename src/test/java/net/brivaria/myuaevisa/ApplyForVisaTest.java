/*
 * Drives the visa application form through the real screens with Robolectric, against a fresh
 * backend per test from the Backend rule. Helpers open the form from the first home row, fill
 * fields, pick a nationality from the country dialog and pick document images, checking any guide
 * dialog. Tests cover a sent application whose number opens its status, refusals inside an HTTP
 * 200 reply, a reply arriving after the user left the form, the order of field checks, and Arabic
 * country names. Backend.replyWith swaps in a server that answers every request alike after 300
 * ms.
 */
package net.brivaria.myuaevisa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.hbb20.CountryCodePicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApplyForVisaTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Taps row 0 of the home list, so the form is for the first visa type.
     */
    private MainActivity openForm() {
        MainActivity activity = Screen.start();
        Screen.tapItem((ListView) Screen.shown(activity).getView().findViewById(android.R.id.list), 0);
        return activity;
    }

    /**
     * Sets the text directly, with no key events or focus changes.
     */
    private static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A tap on the nationality field, then a country of the list that opens. */
    private static void chooseNationality(MainActivity activity, String row) {
        // The tap opens a dialog holding the country list; the newest dialog is searched for the
        // row text.
        Screen.tap(activity, R.id.et_nationality);
        View country = Screen.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), row);
        // The tap goes to the text's parent, the row that holds it.
        Screen.tap((View) country.getParent());
    }

    /**
     * A tap on a document field, OK on its guide when one is expected, then an image from the
     * gallery; without a guide the picker must be open at once.
     */
    private static void pickDocument(MainActivity activity, int id, String fileName, Integer guide) throws Exception {
        // Kept so a guide dialog opened by the tap can be told apart from any dialog shown
        // earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        Screen.tap(activity, id);
        if (guide != null) {
            Dialog shown = ShadowDialog.getLatestDialog();
            // A guide counts only when a new dialog has opened and it shows the expected guide
            // text.
            assertTrue(shown != before && Screen.withText(shown.getWindow().getDecorView(), activity.getString(guide)) != null);
            Screen.tap(shown.findViewById(R.id.btn_ok));
        }
        Screen.pickFromGallery(activity, fileName);
        // After a pick the field shows the chosen file's name.
        assertEquals(fileName, Screen.text(activity.getWindow().getDecorView(), id));
    }

    /** The first visa type's form, filled in as the backend asks. */
    private MainActivity openFilledForm() throws Exception {
        MainActivity activity = openForm();
        // The first visa type's price as the form shows it.
        assertEquals("AED 350", Screen.text(activity.getWindow().getDecorView(), R.id.tv_price));
        // The phone code picker starts on country code 971.
        assertEquals("971", ((CountryCodePicker) activity.findViewById(R.id.ccp_country_code)).getSelectedCountryCode());

        type(activity, R.id.et_name, "Amira Haddad");
        type(activity, R.id.et_email, "amira@mail.example");
        type(activity, R.id.et_contactno, "501234567");
        chooseNationality(activity, "Albania (AL)");
        // Choosing a nationality hides the text field and shows the country picker in its place,
        // here set to Albania's code 355.
        assertEquals(View.GONE, activity.findViewById(R.id.et_nationality).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ccp).getVisibility());
        assertEquals("355", ((CountryCodePicker) activity.findViewById(R.id.ccp)).getSelectedCountryCode());

        Screen.tap(activity, R.id.et_date);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 0 is January and the stored value becomes "2027-01-15".
        datePicker.updateDate(2027, 0, 15);
        Screen.tap(datePicker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2027-01-15", Screen.text(activity.getWindow().getDecorView(), R.id.et_dateval));
        // The shown date follows the device's date format, so only the year is checked.
        assertTrue(Screen.text(activity.getWindow().getDecorView(), R.id.et_date).contains("2027"));

        // The image previews stay hidden until documents are picked.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_upload).getVisibility());
        pickDocument(activity, R.id.et_passpg1, "page1.png", R.string.passport_guide);
        // The second passport page opens the gallery at once, with no guide.
        pickDocument(activity, R.id.et_passpg2, "page2.png", null);
        pickDocument(activity, R.id.et_photo, "me.png", R.string.photo_guide);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_upload).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_passpg1)).getDrawable());
        return activity;
    }

    /**
     * Uses the backend's default reply, which carries the number UAE-100002.
     */
    @Test
    public void applicationIsSentAndItsNumberOpensItsStatus() throws Exception {
        final MainActivity activity = openFilledForm();
        Screen.tap(activity, R.id.btn_apply);
        Screen.waitFor(() -> Screen.shown(activity) instanceof SignInFragment);
        assertEquals("Your application UAE-100002 has been received", ShadowToast.getTextOfLatestToast());
        // The application number screen opens filled with the number from the reply.
        assertEquals("UAE-100002", Screen.text(activity.getWindow().getDecorView(), R.id.et_app_no));

        Screen.tap(activity, R.id.btn_signin);
        // The status list loads from the backend, so the test waits for its first row.
        Screen.waitFor(() -> Screen.row(activity, R.id.recycler_view, 0) != null);
        View status = Screen.row(activity, R.id.recycler_view, 0);
        assertEquals("Application received", Screen.text(status, R.id.tv_description));
        Screen.tap(status);
        // The backend's status asks for a third passport page and a ticket, so only those upload
        // rows are shown and the first page's row is not.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_passpg3).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_ticket).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_passpg1).getVisibility());
    }

    @Test
    public void refusalInAnOkReplyIsShownAndAnOkReplyWithoutNumberStillOpensSignIn() throws Exception {
        final MainActivity activity = openFilledForm();
        // HTTP 200 but a body status of "400": the form treats it as a refusal and shows info.
        backend.replyWith(200, "{\"status\":\"400\",\"info\":\"The passport page is unreadable\"}");
        Screen.tap(activity, R.id.btn_apply);
        Screen.waitFor(() -> "The passport page is unreadable".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog is closed after the refusal and the form stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Screen.shown(activity) instanceof ApplyForVisaFragment);

        // A success reply with no data object still opens the number screen and shows info.
        backend.replyWith(200, "{\"status\":\"200\",\"info\":\"Your application has been received\"}");
        Screen.tap(activity, R.id.btn_apply);
        Screen.waitFor(() -> Screen.shown(activity) instanceof SignInFragment);
        assertEquals("Your application has been received", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyAfterTheUserLeftTheFormKeepsTheNumber() throws Exception {
        MainActivity activity = openFilledForm();
        // The reply is delayed 300 ms, so Back below leaves the form before it arrives.
        backend.replyWith(200, "{\"status\":\"200\",\"info\":\"Your application UAE-100777 has been received\",\"data\":{\"app_no\":\"UAE-100777\"}}");
        Screen.tap(activity, R.id.btn_apply);
        Screen.back(activity);
        // After the reply lands the home list is still shown, yet its info is toasted and its
        // number saved.
        Screen.letRepliesArrive();

        assertTrue(Screen.shown(activity) instanceof HomeFragment);
        assertEquals("Your application UAE-100777 has been received", ShadowToast.getTextOfLatestToast());
        assertEquals("UAE-100777", Screen.savedAppNo());
    }

    @Test
    public void applyStopsAtTheFirstMissingFieldThenShowsTheBackendsRefusal() throws Exception {
        MainActivity activity = openForm();
        // In the order the apply button checks them: each round fills only the field just
        // reported, so the next tap stops at the next one.
        int[][] steps = {
                {R.id.et_name, R.string.name_required},
                {R.id.et_email, R.string.email_missing},
                {R.id.et_nationality, R.string.please_select_nationality},
                {R.id.et_contactno, R.string.contact_number_missing},
                {R.id.et_dateval, R.string.entry_date_missing},
                {R.id.et_passpg1, R.string.first_pg_missing},
                {R.id.et_passpg2, R.string.second_pg_missing},
                {R.id.et_photo, R.string.photo_missing},
        };
        for (int[] step : steps) {
            Screen.tap(activity, R.id.btn_apply);
            assertEquals(activity.getString(step[1]), ShadowToast.getTextOfLatestToast());
            EditText field = activity.findViewById(step[0]);
            assertNotNull(field.getError());
            // The nationality field takes a choice from the country list, not typed text.
            if (step[0] == R.id.et_nationality) {
                chooseNationality(activity, "Algeria (DZ)");
            } else {
                // "filled" names no picked image, so no image reaches the backend.
                field.setText("filled");
            }
        }
        // the optional documents are not asked for; the backend refuses the form without images
        Screen.tap(activity, R.id.btn_apply);
        // The ticket field is optional and gets no error.
        assertNull(((EditText) activity.findViewById(R.id.et_ticket)).getError());
        // The refusal comes from the backend, listing the three images it did not get.
        Screen.waitFor(() -> "Missing: passport_1, passport_2, personal_photo".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screen.shown(activity) instanceof ApplyForVisaFragment);
    }

    @Test
    @Config(qualifiers = "ar")
    public void countryPickersShowArabicNames() {
        MainActivity activity = openForm();

        // With the "ar" qualifier both pickers name their countries in Arabic: the phone code
        // picker starts on the United Arab Emirates and the nationality picker on India.
        assertEquals("الإمارات العربية المتحدة", ((CountryCodePicker) activity.findViewById(R.id.ccp_country_code)).getSelectedCountryName());
        assertEquals("الهند", ((CountryCodePicker) activity.findViewById(R.id.ccp)).getSelectedCountryName());
    }
}
