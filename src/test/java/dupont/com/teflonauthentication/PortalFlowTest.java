/*
 * Runs the sign-up, verification and edit screens against a PortalStub server on a free local port
 * and checks both sides: the records and codes PortalStub keeps in its static maps, and what the
 * app saved in "sp". After each tap Screens.awaitReply idles the main looper until the progress
 * bar is gone, then Screens.next and Screens.open follow the screen that was started.
 */
package dupont.com.teflonauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpsServer;

import dupont.com.teflonauthentication.httptasks.MyHttpClient;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalStub;

/** Sign-up, verification and edit against the portal stand-in, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class PortalFlowTest {
    /**
     * The "+" matters: PortalStub decodes queries with URLDecoder, which reads a raw "+" as a
     * space, so the record is found under this key only if the app encodes it.
     */
    private static final String EMAIL = "jo+news@acme.example";
    private final SharedPreferences sp = RuntimeEnvironment.getApplication()
            .getSharedPreferences("sp", Context.MODE_PRIVATE);
    private HttpsServer portal;
    @Rule
    public TemporaryFolder tempFolder = new TemporaryFolder();

    @Before
    public void startPortal() throws Exception {
        // The maps are static and outlive each server; clearing them drops earlier codes and makes
        // the first customer's id "1", as ids are the map's size plus one.
        PortalStub.customers.clear();
        PortalStub.mailedCodes.clear();
        portal = PortalStub.start(0);
        // The app builds request URLs by appending the service path to this static address, so it
        // must end with "/".
        SharedVariables.ipAddress = "https://localhost:" + portal.getAddress().getPort() + "/";
    }

    @After
    public void stopPortal() {
        portal.stop(0);
    }

    /** Fills the sign-up screen after the email step and taps Okay. */
    private Activity signUp(String name) throws InterruptedException {
        // Leaves the state that CustEmail's Execute would leave before CustSignUp opens.
        sp.edit().putString(SharedVariables.CustEmail, EMAIL)
                .putString(SharedVariables.ProcessCustEmail, SharedVariables.ProcessDone).commit();
        Activity signUp = Screens.open(CustSignUp.class, null);
        Screens.type(signUp, R.id.edtCustName, name);
        // A raw "&" would split the query; the stored record below shows it arrived whole.
        Screens.type(signUp, R.id.edtOrganizationName, "Smith & Sons Ltd");
        signUp.findViewById(R.id.btnOkay).performClick();
        Screens.awaitReply(signUp);
        return signUp;
    }

    private Activity verifyScreen() throws InterruptedException {
        // Signing up makes PortalStub put a fresh six-digit code in mailedCodes; the screen opened
        // is the one CustSignUp started.
        return Screens.open(Screens.next(signUp("Jo Ann")));
    }

    /** Types the code and presses Enter. */
    private void enterCode(Activity verify, String code) throws InterruptedException {
        Screens.type(verify, R.id.edtotp, code);
        verify.findViewById(R.id.edtotp).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Screens.awaitReply(verify);
    }

    @Test
    public void signUpSendsDetailsSavesThemAndOpensVerify() throws Exception {
        Activity signUp = signUp("Jo Ann");
        PortalStub.Customer stored = PortalStub.customers.get(EMAIL);
        assertEquals("Jo Ann", stored.name());
        assertEquals("Smith & Sons Ltd", stored.company());
        // No mobile was typed; PortalStub stores a missing one as "" too, so this holds whether
        // the app sent "" or nothing.
        assertEquals("", stored.mobile());
        assertEquals("Smith & Sons Ltd", sp.getString(SharedVariables.CustCompanyName, ""));
        assertEquals(SharedVariables.ProcessDone, sp.getString(SharedVariables.ProcessCustSignUp, ""));
        Activity verify = Screens.open(Screens.next(signUp));
        assertTrue(verify instanceof CustVerify);
        assertEquals("Please enter OTP code sent to " + EMAIL,
                ((TextView) verify.findViewById(R.id.txtHeading)).getText().toString());
    }

    @Test
    public void signUpWithoutNameSendsNothing() throws Exception {
        // PortalStub also stores nothing for a blank name, so the toast and the absent next screen
        // are what show the app stopped before sending.
        Activity signUp = signUp(" ");
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        assertTrue(PortalStub.customers.isEmpty());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void verifyWithMailedCodeStoresIdAndOpensHome() throws Exception {
        Activity verify = verifyScreen();
        // The mailed code matches, so VerificationCode answers the customer's id instead of
        // "DONE".
        enterCode(verify, PortalStub.mailedCodes.get(EMAIL));
        assertEquals(PortalStub.customers.get(EMAIL).id(), sp.getString(SharedVariables.CustId, ""));
        assertEquals(SharedVariables.ProcessDone, sp.getString(SharedVariables.ProcessCustVerify, ""));
        Activity home = Screens.open(Screens.next(verify));
        assertTrue(home instanceof CustHome);
        // ProcessCustVerify is now done, so CustHome stays open and shows the company saved at
        // sign-up.
        assertTrue(((TextView) home.findViewById(R.id.txtDetails)).getText().toString().contains("Smith & Sons Ltd"));
    }

    @Test
    public void verifyWithWrongCodeRestartsAtEmail() throws Exception {
        Activity verify = verifyScreen();
        // A wrong code makes VerificationCode answer "DONE".
        enterCode(verify, "wrong");
        assertEquals("Wrong OTP, Please enter your Email and Company name", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.open(Screens.next(verify)) instanceof CustEmail);
    }

    @Test
    public void verifyWithEmptyReplyOrWithoutServerKeepsUserThere() throws Exception {
        Activity verify = verifyScreen();
        // HttpServer picks the context with the longest matching path prefix, so requests under
        // /empty/ land here; length -1 sends headers with no body.
        portal.createContext("/empty/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        String portalAddress = SharedVariables.ipAddress;
        // The app still appends its service path, so its request reaches the /empty/ context and
        // gets the empty reply.
        SharedVariables.ipAddress = portalAddress + "empty/";
        enterCode(verify, PortalStub.mailedCodes.get(EMAIL));
        // An empty reply is handled like a network failure: the network message, the screen kept
        // open and the step left not done.
        assertEquals(SharedVariables.NetworkMessage, ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isFinishing());
        assertEquals(SharedVariables.ProcessNotDone, sp.getString(SharedVariables.ProcessCustVerify, ""));

        ShadowToast.reset();
        SharedVariables.ipAddress = portalAddress;
        // With the server stopped the connection is refused, so the code typed next is never
        // checked.
        portal.stop(0);
        enterCode(verify, "123456");
        assertEquals(SharedVariables.NetworkMessage, ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isFinishing());
        assertEquals(SharedVariables.ProcessNotDone, sp.getString(SharedVariables.ProcessCustVerify, ""));
    }

    @Test
    public void goBackWithYesRestartsAtEmail() throws Exception {
        Activity verify = verifyScreen();
        verify.findViewById(R.id.btnGoback).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets anything the Yes button queued on the main looper run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Yes resets the email step, so the next screen is CustEmail.
        assertEquals(SharedVariables.ProcessNotDone, sp.getString(SharedVariables.ProcessCustEmail, ""));
        assertTrue(Screens.open(Screens.next(verify)) instanceof CustEmail);
    }

    @Test
    public void editDetailsReplacesSavedDetailsAndReturnsHome() throws Exception {
        sp.edit().putString(SharedVariables.ProcessCustVerify, SharedVariables.ProcessDone)
                .putString(SharedVariables.CustName, "Jo Ann").putString(SharedVariables.CustCompanyName, "Acme Ltd")
                .putString(SharedVariables.CustEmail, EMAIL).putString(SharedVariables.CustMobileno, "").commit();
        Activity edit = Screens.open(CustUpdate.class, null);
        assertEquals("Edit your details : ", ((TextView) edit.findViewById(R.id.lblHeaderInfo)).getText().toString());
        assertEquals("Jo Ann", ((TextView) edit.findViewById(R.id.edtCustName)).getText().toString());
        Screens.type(edit, R.id.edtOrganizationName, "Sun & Sky Ltd");
        // Holds "+" and spaces, which must be encoded to reach PortalStub intact.
        Screens.type(edit, R.id.edtMobileNo, "+1 555 0100");
        edit.findViewById(R.id.btnOkay).performClick();
        Screens.awaitReply(edit);
        // PortalStub creates records only through CustSignUps and its map started empty, so the
        // edit was sent there.
        assertEquals("Sun & Sky Ltd", PortalStub.customers.get(EMAIL).company());
        assertEquals("+1 555 0100", PortalStub.customers.get(EMAIL).mobile());
        assertEquals("Sun & Sky Ltd", sp.getString(SharedVariables.CustCompanyName, ""));
        assertEquals("+1 555 0100", sp.getString(SharedVariables.CustMobileno, ""));
        assertTrue(Screens.open(Screens.next(edit)) instanceof CustHome);
    }

    @Test
    public void getDataFromServerGivesBodyOrException() throws Exception {
        // Built by hand with the "+" unencoded; no customer is stored, so the reply is "DONE"
        // either way.
        String url = SharedVariables.ipAddress + "CustSignUp.asmx/VerificationCode?email=" + EMAIL + "&optcode=1&SysType=Android";
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("DONE", new MyHttpClient().getDataFromServer(url, context));
        portal.stop(0);
        assertEquals("Exception", new MyHttpClient().getDataFromServer(url, context));

        // a server whose certificate is not in the bundled keystore
        File keys = new File(tempFolder.getRoot(), "other.p12");
        // The certificate names localhost, so it differs from the bundled one only in trust;
        // waitFor keeps the file from being read before keytool has written it.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", "KEYSTORE_PASSWORD").inheritIO().start().waitFor();
        // Assigned to portal so stopPortal stops this server too.
        portal = PortalStub.start(0, keys.getPath());
        url = "https://localhost:" + portal.getAddress().getPort() + "/CustSignUp.asmx/VerificationCode?email=" + EMAIL;
        // The handshake fails on the untrusted certificate, and getDataFromServer gives the same
        // "Exception" as for a stopped server.
        assertEquals("Exception", new MyHttpClient().getDataFromServer(url, context));
    }
}
