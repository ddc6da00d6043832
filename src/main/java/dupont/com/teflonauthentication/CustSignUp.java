/*
 * Collects a customer's name, company, email and optional mobile number and registers them with
 * the server, as the sign-up step between the CustEmail and CustVerify screens. onCreate first
 * routes by the ProcessCustEmail and ProcessCustSignUp flags in the private "sp" preferences, then
 * wires the button and Enter keys to Execute. Execute validates the fields and writes the request
 * URL into the static parenturl, which GetMessage reads on a background thread. The reply goes
 * into the static message, which onPostExecute reads on the UI thread. A "1" reply stores the
 * details, marks both steps done and opens CustVerify; any other reply leaves the sign-up step not
 * done.
 */
package dupont.com.teflonauthentication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import dupont.com.teflonauthentication.httptasks.MyHttpClient;

import java.io.InputStream;
import java.io.PrintStream;

public class CustSignUp extends AppCompatActivity {
    /**
     * These hand the request URL from Execute to GetMessage and the server reply from
     * doInBackground to onPostExecute; being static, they are shared by every instance of this
     * activity.
     */
    static String parenturl , message;
     EditText edtEmailAddress,edtCompanyname,edtCustName,edtMobileNo;
    Button btnOkay;

    SharedPreferences sp;
    SharedPreferences.Editor editor;
    ProgressBar pgBar;
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_custsignup);
        edtEmailAddress = findViewById(R.id.edtEmailAddress);
        edtCompanyname = findViewById(R.id.edtOrganizationName);
        edtCustName = findViewById(R.id.edtCustName);
        edtMobileNo = findViewById(R.id.edtMobileNo);
        pgBar = findViewById(R.id.pgBar);
        pgBar.setVisibility(View.GONE);

        btnOkay = findViewById(R.id.btnOkay);

        // Missing flags default to ProcessNotDone, so a first launch with no saved state is sent
        // to CustEmail.
        sp = getSharedPreferences("sp",MODE_PRIVATE);
        // If the email step is not done, the user goes to CustEmail; if the email and sign-up
        // steps are both done, the user goes to CustVerify; if only the email step is done, the
        // user stays here. finish() does not end onCreate, so the lines below still run in every
        // case.
        if(!sp.getString(SharedVariables.ProcessCustEmail,SharedVariables.ProcessNotDone).equals(SharedVariables.ProcessDone)){
            Intent intent = new Intent(this, CustEmail.class);
            startActivity(intent);
            finish();
        }else {
            if(sp.getString(SharedVariables.ProcessCustEmail,SharedVariables.ProcessNotDone).equals(SharedVariables.ProcessDone)
                    &&sp.getString(SharedVariables.ProcessCustSignUp,SharedVariables.ProcessNotDone).equals(SharedVariables.ProcessDone)){
                Intent intent = new Intent(this, CustVerify.class);
                startActivity(intent);
                finish();
            }
        }
        // Prefills the address saved by the email step, or leaves the field empty if none was
        // saved.
        edtEmailAddress.setText(sp.getString(SharedVariables.CustEmail,""));
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Execute();
            }
        });
        edtEmailAddress.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Enter on the email field moves focus to the company field, and returning
                    // true consumes the key so no line break is typed; the matching key-up is not
                    // ACTION_DOWN and returns false.
                    edtCompanyname.clearFocus();
                    edtCompanyname.requestFocus();
                    return true;
                }
                return false;
            }
        });
        edtCompanyname.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Toast.makeText(CustSignUp.this,"Companyname DOwn Enter",Toast.LENGTH_SHORT).show();
                    // Enter on the company field submits the form just like the button.
                    Execute();
                    return true;
                }

                return false;
            }
        });
        edtCompanyname.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action is consumed here without submitting, so only Enter or
                // the button call Execute.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Toast.makeText(CustSignUp.this,"Companyname Done",Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Returns false for null; otherwise the whole string must match Android's EMAIL_ADDRESS
     * pattern, so an empty field fails, and so does an address with a trailing space because the
     * field is not trimmed before the check.
     */
    public final static boolean isValidEmail(String target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
    /**
     * Checks name, then company, then email, and shows only the first failing message; name and
     * company count as empty when they hold only spaces. On success it builds the request and
     * starts a new GetMessage each time.
     */
    public  void Execute(){
        if(edtCustName.getText().toString().trim().equals("")){
            Toast.makeText(CustSignUp.this, "Please enter your name", Toast.LENGTH_SHORT).show();
        }else{
            if(edtCompanyname.getText().toString().trim().equals("")){
                Toast.makeText(CustSignUp.this, "Please enter your company name", Toast.LENGTH_SHORT).show();
            }else{
                if(isValidEmail(edtEmailAddress.getText().toString())){
                    try{
                        String mobileNo = edtMobileNo.getText().toString();
                        // Every value is URL-encoded, e.g. "Jo Ann" is sent as "Jo%20Ann" and
                        // "Smith & Sons" as "Smith%20%26%20Sons".
                        String name =  Uri.encode(edtCustName.getText().toString());
                        // A blank mobile number is sent as an empty value; a non-blank one is sent
                        // as typed, without trimming.
                        if(mobileNo.trim().equals("")){
                            mobileNo = "";
                        }

                        // The sign-up is an HTTP GET on the service at SharedVariables.ipAddress,
                        // with every field carried in the query string.
                        parenturl = SharedVariables.ipAddress + "CustSignUp.asmx/CustSignUps?email=" + Uri.encode(edtEmailAddress.getText().toString()) + "&companyname=" + Uri.encode(edtCompanyname.getText().toString()) + "&name=" + name + "&mobileno=" + Uri.encode(mobileNo)+ "&SysType=Android";
                        Log.e("ParentURL", parenturl);
                        new GetMessage().execute("");
                    }catch (Exception ex){
                        Toast.makeText(CustSignUp.this, "Please check your Connection settings", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(CustSignUp.this, "Please enter a valid Email Address", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    private void copyInputStreamToOutputStream(InputStream in,PrintStream out) {

    }
    private class GetMessage extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar stays visible for the whole request and is hidden again in
            // onPostExecute.
            pgBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Runs off the UI thread and only stores the reply in the static message; the
                // task's own return value is not used.
                message = new MyHttpClient().getDataFromServer(parenturl, getApplicationContext());
            }catch (Exception e){
                // A thrown exception becomes this text, which fails both the "1" check and the
                // empty-or-"0" check below and so is shown to the user unchanged.
                message = "Please check your Connection settings";
            }
            return "";
        }
        @Override
        protected void onPostExecute(String result) {
            // Clears the URL so a stale request is not reused.
            parenturl = "";
            pgBar.setVisibility(View.GONE);
            // Only an exact "1" counts as success; a reply of " 1" with a space falls to the error
            // branch.
            if(message.equals("1")){

                editor = sp.edit();
                editor.putString(SharedVariables.CustEmail,edtEmailAddress.getText().toString());
                editor.putString(SharedVariables.CustCompanyName,edtCompanyname.getText().toString());
                editor.putString(SharedVariables.CustName,edtCustName.getText().toString());
                editor.putString(SharedVariables.CustMobileno,edtMobileNo.getText().toString());
                // Marking both steps done is what lets CustVerify keep this user instead of
                // sending them back to an earlier screen.
                editor.putString(SharedVariables.ProcessCustEmail,SharedVariables.ProcessDone);
                editor.putString(SharedVariables.ProcessCustSignUp,SharedVariables.ProcessDone);
                editor.commit();

                Intent intent = new Intent(CustSignUp.this,CustVerify.class);
                startActivity(intent);
                finish();
            }else{
                // An empty or "0" reply, after trimming, gives a generic error, and any other text
                // from the server or the catch block is shown unchanged. In both cases the email
                // step stays done and sign-up stays not done, so reopening the app lands on this
                // screen again.
                if(message.trim().equals("") || message.trim().equals("0")){
                    Toast.makeText(CustSignUp.this,"Internal error. Please try again later.",Toast.LENGTH_SHORT).show();
                    editor = sp.edit();
                    editor.putString(SharedVariables.ProcessCustEmail,SharedVariables.ProcessDone);
                    editor.putString(SharedVariables.ProcessCustSignUp,SharedVariables.ProcessNotDone);
                    editor.commit();
                }else{
                    Toast.makeText(CustSignUp.this,message,Toast.LENGTH_LONG).show();
                    editor = sp.edit();
                    editor.putString(SharedVariables.ProcessCustEmail,SharedVariables.ProcessDone);
                    editor.putString(SharedVariables.ProcessCustSignUp,SharedVariables.ProcessNotDone);
                    editor.commit();
                }
            }
        }
    }
}
