/*
 * Drives the screens that need no server under Robolectric, checking what they save in the "sp"
 * preferences and which screen each one starts. Screens.open follows the screens that routing
 * guards start until one stays open, and Screens.next reads the intent a screen started last, so a
 * test can stop at any step of the chain.
 */
package dupont.com.teflonauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {
    /**
     * Same preferences file the activities open; the tests expect it to start empty, as
     * Robolectric gives each test a fresh application.
     */
    private final SharedPreferences sp = RuntimeEnvironment.getApplication()
            .getSharedPreferences("sp", Context.MODE_PRIVATE);

    @Test
    public void startWithNothingDoneRoutesHomeToVerifyToEmail() {
        // Built directly rather than with Screens.open so the redirect can be inspected:
        // ProcessCustVerify is unset and defaults to ProcessNotDone, so CustHome starts CustVerify
        // and finishes.
        Activity home = Robolectric.buildActivity(CustHome.class).setup().get();
        Intent verify = Screens.next(home);
        assertEquals(CustVerify.class.getName(), verify.getComponent().getClassName());
        // With no step done, following CustVerify's guard ends at CustEmail.
        Activity email = Screens.open(verify);
        assertTrue(email instanceof CustEmail);
        assertFalse(email.isFinishing());
    }

    @Test
    public void emailStepSavesValidEmailAndOpensSignUp() {
        Activity email = Screens.open(CustEmail.class, null);
        Screens.type(email, R.id.edtEmailAddress, "jo@acme.example");
        email.findViewById(R.id.btnOkay).performClick();
        // Execute's commit writes synchronously, so the values can be read right after the click.
        assertEquals("jo@acme.example", sp.getString(SharedVariables.CustEmail, ""));
        assertEquals(SharedVariables.ProcessDone, sp.getString(SharedVariables.ProcessCustEmail, ""));
        assertEquals(SharedVariables.ProcessNotDone, sp.getString(SharedVariables.ProcessCustSignUp, ""));
        Activity signUp = Screens.open(Screens.next(email));
        assertTrue(signUp instanceof CustSignUp);
        // CustSignUp fills its email field from the saved value.
        assertEquals("jo@acme.example", ((TextView) signUp.findViewById(R.id.edtEmailAddress)).getText().toString());
    }

    @Test
    public void emailStepRefusesInvalidEmail() {
        Activity email = Screens.open(CustEmail.class, null);
        // Refused by CustSignUp.isValidEmail, so Execute only shows the toast.
        Screens.type(email, R.id.edtEmailAddress, "jo@");
        email.findViewById(R.id.btnOkay).performClick();
        assertEquals("Please enter a valid Email Address", ShadowToast.getTextOfLatestToast());
        assertFalse(sp.contains(SharedVariables.CustEmail));
        assertNull(shadowOf(email).getNextStartedActivity());
    }

    @Test
    public void homeShowsSavedDetailsAndOpensEdit() {
        // ProcessCustVerify set to done lets CustHome pass its guard and show these values instead
        // of redirecting.
        sp.edit().putString(SharedVariables.ProcessCustVerify, SharedVariables.ProcessDone)
                .putString(SharedVariables.CustName, "Jo Ann").putString(SharedVariables.CustCompanyName, "Acme Ltd")
                .putString(SharedVariables.CustEmail, "jo@acme.example").putString(SharedVariables.CustMobileno, "555 0100")
                .putString(SharedVariables.CustId, "42").commit();
        Activity home = Screens.open(CustHome.class, null);
        String details = ((TextView) home.findViewById(R.id.txtDetails)).getText().toString();
        for (String value : new String[] {"Jo Ann", "Acme Ltd", "jo@acme.example", "555 0100", "42"}) {
            // The details text is the failure message; only that each value appears is checked,
            // not labels or order.
            assertTrue(details, details.contains(value));
        }
        home.findViewById(R.id.btnEdit).performClick();
        Activity edit = Screens.open(Screens.next(home));
        assertTrue(edit instanceof CustUpdate);
        // CustUpdate opens with the saved company in its organization field.
        assertEquals("Acme Ltd", ((TextView) edit.findViewById(R.id.edtOrganizationName)).getText().toString());
    }
}
