/*
 * Holds app-wide values in public static fields: the server base URL, yes/no flags, customer field
 * keys, process-state labels, contact addresses and a network error message. It also has one
 * helper that turns HTML text into a Spanned on any Android version. The fields are not final, so
 * any code can reassign them, and the change is seen by every reader.
 */
package dupont.com.teflonauthentication;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class SharedVariables {

    public static String ipAddress = "https://portal.example/";
    public static String strYes = "YES";
    public static String strNo = "NO";

    public static String CustId = "Id";
    public static String CustName = "Name";
    public static String CustEmail = "Email";
    public static String CustPassword = "Password";
    public static String CustMobileno = "MobileNo";
    public static String CustCompanyName = "Company";
    public static String CustisActive = "isActive";

    public static String ProcessCustSignUp = "ProcessCustUp";
    public static String ProcessCustEmail = "ProcessCustEmail";
    public static String ProcessCustVerify = "ProcessCustVerify";
    public static String ProcessDone = "ProcessDone";
    public static String ProcessNotDone = "ProcessNotDone";
    public static String strPrimaryEmail = "primary.contact@mail.example";
    public static String strSecondaryEmail = "secondary.contact@mail.example";

    public static String NetworkMessage = "Unable to connect with server. Please check your connection settings.";

    /**
     * On API 24 (N) and later the flag form is called; older versions only have the one-argument
     * form, which is deprecated from N onward.
     */
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
            // we are using this flag to give a consistent behaviour
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }
}
