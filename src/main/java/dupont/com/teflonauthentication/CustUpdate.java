/*
 * Lets an already registered customer edit the name, company, email and mobile number kept in the
 * private "sp" preferences, reusing the sign-up layout under a different header. onCreate prefills
 * the four fields from the saved values and wires the button, and Enter on the company field, to
 * Execute. Execute validates the fields and sends them in the same sign-up request as the first
 * registration, passing the URL to GetMessage through the static parenturl. When the server
 * replies "1", the edited values overwrite the saved ones and CustHome opens; otherwise a message
 * is shown and nothing is saved. No Process flag is read or changed here.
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

public class CustUpdate extends AppCompatActivity {

    /**
     * A static hand-off between Execute and GetMessage, separate from CustSignUp's fields of the
     * same names and shared by every CustUpdate instance.
     */
    static String parenturl , message;
     EditText edtEmailAddress,edtCompanyname,edtCustName,edtMobileNo;
    Button btnOkay;

    SharedPreferences sp;
    SharedPreferences.Editor editor;
    ProgressBar pgBar;
    TextView lblHeaderInfo;

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_custsignup);

        edtEmailAddress = findViewById(R.id.edtEmailAddress);
        edtCompanyname = findViewById(R.id.edtOrganizationName);
        edtCustName = findViewById(R.id.edtCustName);
        edtMobileNo = findViewById(R.id.edtMobileNo);
        lblHeaderInfo = findViewById(R.id.lblHeaderInfo);
        // Retitles the shared sign-up layout so the same screen reads as an edit form.
        lblHeaderInfo.setText("Edit your details : ");
        pgBar = findViewById(R.id.pgBar);
        pgBar.setVisibility(View.GONE);

        btnOkay = findViewById(R.id.btnOkay);

        sp = getSharedPreferences("sp",MODE_PRIVATE);

        // Each field defaults to empty when no value has been saved yet.
        edtEmailAddress.setText(sp.getString(SharedVariables.CustEmail,""));
        edtCompanyname.setText(sp.getString(SharedVariables.CustCompanyName,""));
        edtCustName.setText(sp.getString(SharedVariables.CustName,""));
        edtMobileNo.setText(sp.getString(SharedVariables.CustMobileno,""));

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
                    // Enter on the email field moves focus to the company field and consumes the
                    // key.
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
                    // Enter on the company field submits the form, the same as the button.
                    Execute();
                    return true;
                }

                return false;
            }
        });
        edtCompanyname.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action is consumed and does nothing else.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Returns false for null; otherwise the untrimmed text must fully match Android's
     * EMAIL_ADDRESS pattern, so an empty field fails.
     */
    public final static boolean isValidEmail(String target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
    /**
     * Validates name, company and email in that order and stops at the first failure; a name or
     * company made only of spaces counts as empty.
     */
    public  void Execute(){
        if(edtCustName.getText().toString().trim().equals("")){
            Toast.makeText(CustUpdate.this, "Please enter your name", Toast.LENGTH_SHORT).show();
        }else{
            if(edtCompanyname.getText().toString().trim().equals("")){
                Toast.makeText(CustUpdate.this, "Please enter your company name", Toast.LENGTH_SHORT).show();
            }else{
                if(isValidEmail(edtEmailAddress.getText().toString())){
                    try{
                        String mobileNo = edtMobileNo.getText().toString();
                        String name =  Uri.encode(edtCustName.getText().toString());
                        // A blank mobile number is sent empty; otherwise the number is sent
                        // untrimmed.
                        if(mobileNo.trim().equals("")){
                            mobileNo = "";
                        }
                        // Every value is URL-encoded, e.g. "Acme Ltd" is sent as "Acme%20Ltd" and
                        // "&" as %26.
                        parenturl = SharedVariables.ipAddress + "CustSignUp.asmx/CustSignUps?email=" + Uri.encode(edtEmailAddress.getText().toString()) + "&companyname=" + Uri.encode(edtCompanyname.getText().toString()) + "&name=" + name + "&mobileno=" + Uri.encode(mobileNo)+ "&SysType=Android" ;
                        // The URL above targets the same CustSignUps endpoint with the same
                        // parameters as CustSignUp, so a change to one request should be mirrored
                        // in the other.
                        Log.e("ParentURL", parenturl);
                        new GetMessage().execute("");
                    }catch (Exception ex){
                        Toast.makeText(CustUpdate.this, "Please check your Connection settings", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(CustUpdate.this, "Please enter a valid Email Address", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private class GetMessage extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pgBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A thrown exception leaves the connection text in message, which is neither "1"
                // nor empty, so it is shown as the toast.
                message = new MyHttpClient().getDataFromServer(parenturl, getApplicationContext());
            }catch (Exception e){
                message = "Please check your Connection settings";
            }
            return "";
        }
        @Override
        protected void onPostExecute(String result) {
            parenturl = "";
            pgBar.setVisibility(View.GONE);
            // Only an exact "1" saves the edits. The values are read from the fields at this
            // point, so any text changed while the request ran is what gets stored.
            if(message.equals("1")){

                // Each field is written and committed on its own, so four separate synchronous
                // writes happen in this order.
                editor = sp.edit();
                editor.putString(SharedVariables.CustEmail,edtEmailAddress.getText().toString());
                editor.commit();
                editor = sp.edit();
                editor.putString(SharedVariables.CustCompanyName,edtCompanyname.getText().toString());
                editor.commit();
                editor = sp.edit();
                editor.putString(SharedVariables.CustName,edtCustName.getText().toString());
                editor.commit();
                editor = sp.edit();
                editor.putString(SharedVariables.CustMobileno,edtMobileNo.getText().toString());
                editor.commit();

                // Returns to CustHome and finishes this screen, so Back does not reopen the form.
                Intent intent = new Intent(CustUpdate.this,CustHome.class);
                startActivity(intent);
                finish();
            }else{
                // An empty reply gets the shared network message. Any other reply, including "0",
                // is shown verbatim, and the saved details stay as they were.
                if(message.trim().equals("")){
                    Toast.makeText(CustUpdate.this,SharedVariables.NetworkMessage,Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(CustUpdate.this,message,Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
