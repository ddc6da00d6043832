/*
 * Checks the one-time code that the server sent to the customer's email. onCreate loads the saved
 * email into the static CustHome.emailAddress, then uses the ProcessCustEmail and
 * ProcessCustSignUp flags to send the user back to any earlier step that is not done. The button
 * and the Enter key both build the same verification URL in the static parenturl and start
 * GetMessage. The reply, stored in the static message, decides between retrying here, restarting
 * through StartSignUp, or saving the id and opening CustHome. StartSignUp is also reached from the
 * go-back dialog.
 */
package dupont.com.teflonauthentication;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import dupont.com.teflonauthentication.httptasks.MyHttpClient;

/**
 * Third step of the flow. The user enters the OTP sent to the stored email. A reply other than "0",
 * "DONE" or an empty one is saved as CustId and opens CustHome.
 */
public class CustVerify extends AppCompatActivity {
    EditText edtotp;
    Button btnOkay , btnGoback ;
    TextView txtHeading;
    /**
     * A static hand-off: the click handlers write parenturl, GetMessage fills message, and
     * onPostExecute reads message and clears parenturl; both are shared by every instance of this
     * activity.
     */
    static String parenturl , message;

    SharedPreferences sp;
    SharedPreferences.Editor editor;
    ProgressBar pgBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_custverifycode);
        edtotp = findViewById(R.id.edtotp);
        txtHeading = findViewById(R.id.txtHeading);
        btnOkay = findViewById(R.id.btnOkay);
        btnGoback = findViewById(R.id.btnGoback);
        pgBar = findViewById(R.id.pgBar);
        pgBar.setVisibility(View.GONE);

        sp = getSharedPreferences("sp",MODE_PRIVATE);
        String ProcessCustEmail = sp.getString(SharedVariables.ProcessCustEmail,SharedVariables.ProcessNotDone);
        String ProcessCustSignUp = sp.getString(SharedVariables.ProcessCustSignUp,SharedVariables.ProcessNotDone);
        // Sets CustHome's static email before routing, so it holds "NA" when no email was saved;
        // the heading and the verification request both use it.
        CustHome.emailAddress = sp.getString(SharedVariables.CustEmail,"NA");
        // Only the exact ProcessNotDone value sends the user back. Both earlier flags are
        // rewritten as not done and CustEmail opens.
        if(ProcessCustEmail.equals(SharedVariables.ProcessNotDone)){
            editor = sp.edit();
            editor.putString(SharedVariables.ProcessCustEmail,SharedVariables.ProcessNotDone);
            editor.putString(SharedVariables.ProcessCustSignUp,SharedVariables.ProcessNotDone);
            editor.commit();

            Intent intent = new Intent(this, CustEmail.class);
            startActivity(intent);
            finish();
        }else{
            // If the email step is done but sign-up is not, the user goes to CustSignUp; if both
            // are done, the user stays and the heading shows where the code was sent. The
            // listeners below are set up in every case because finish() does not end onCreate.
            if(ProcessCustSignUp.equals(SharedVariables.ProcessNotDone)){
                editor = sp.edit();
                editor.putString(SharedVariables.ProcessCustSignUp,SharedVariables.ProcessNotDone);
                editor.commit();
                Intent intent = new Intent(this, CustSignUp.class);
                startActivity(intent);
                finish();
            }else {
                txtHeading.setText("Please enter OTP code sent to " + CustHome.emailAddress);
            }
        }
        btnGoback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder;
                // On Lollipop and later the dialog uses the Material alert theme; earlier versions
                // use the default theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(CustVerify.this, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(CustVerify.this);
                }
                builder.setTitle("Re-Enter Email Address.")
                        .setMessage("Are you sure you want to Re-Enter your Email Address?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming resets the flags and leaves this screen, while
                                // declining only closes the dialog.
                                StartSignUp();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing.
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email and OTP are URL-encoded, and an empty field is still sent. The Enter
                // key handler below builds the same URL, so keep the two in step.
                parenturl = SharedVariables.ipAddress + "CustSignUp.asmx/VerificationCode?email=" + Uri.encode(CustHome.emailAddress) + "&optcode="+ Uri.encode(edtotp.getText().toString())+ "&SysType=Android";
                new GetMessage().execute("");
            }
        });
        edtotp.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    parenturl = SharedVariables.ipAddress + "CustSignUp.asmx/VerificationCode?email=" + Uri.encode(CustHome.emailAddress) + "&optcode="+ Uri.encode(edtotp.getText().toString())+ "&SysType=Android";
                    new GetMessage().execute("");
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Resets the email, sign-up and verify flags to not done and opens CustSignUp. Because the
     * email flag is now not done, CustSignUp's onCreate forwards straight on to CustEmail, so the
     * user starts again at the email step. Exceptions are swallowed, so if anything fails the user
     * simply stays on this screen.
     */
    public void StartSignUp(){
        try{
            editor = sp.edit();
            editor.putString(SharedVariables.ProcessCustEmail,SharedVariables.ProcessNotDone);
            editor.putString(SharedVariables.ProcessCustSignUp,SharedVariables.ProcessNotDone);
            editor.putString(SharedVariables.ProcessCustVerify,SharedVariables.ProcessNotDone);
            editor.commit();
            Intent intent = new Intent(this, CustSignUp.class);
            startActivity(intent);
            finish();
        }catch (Exception ex){}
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
                String temp = new MyHttpClient().getDataFromServer(parenturl, getApplicationContext());
                // The string "Exception" from MyHttpClient is mapped to "0", so it is handled as a
                // network failure rather than stored as a customer id.
                if(temp.equals("Exception")){
                    message = "0";
                }else{
                    message = temp;
                }
            }catch (Exception e){
                e.printStackTrace();
                // A thrown exception also becomes "0", which is the retry case in onPostExecute.
                message = "0";
            }
            return "";
        }
        @Override
        protected void onPostExecute(String result) {
            Log.e("Verifiy Message",message);
            // Cleared so the next tap rebuilds the URL from the current field value.
            parenturl = "";
            pgBar.setVisibility(View.GONE);
            // "0" is a network failure, and the flags are set so the user stays here to retry.
            // An empty reply is handled as "0". "DONE" means a wrong OTP and restarts the flow. Any
            // other reply falls to the success branch.
            if(message.equals("0") || message.equals("DONE") || message.trim().equals("")){
                if(message.trim().equals("") || message.equals("0")){
                    Toast.makeText(CustVerify.this,SharedVariables.NetworkMessage,Toast.LENGTH_LONG).show();
                    editor = sp.edit();
                    editor.putString(SharedVariables.ProcessCustEmail,SharedVariables.ProcessDone);
                    editor.putString(SharedVariables.ProcessCustSignUp,SharedVariables.ProcessDone);
                    editor.putString(SharedVariables.ProcessCustVerify,SharedVariables.ProcessNotDone);
                    editor.commit();
                }else{
                    Toast.makeText(CustVerify.this,"Wrong OTP, Please enter your Email and Company name",Toast.LENGTH_LONG).show();
                    StartSignUp();
                }
            }else{
                // Any other reply, for example "A17", is stored as CustId, and all three flags
                // become done, so a later launch of this screen shows the code prompt instead of
                // redirecting.
                editor = sp.edit();
                editor.putString(SharedVariables.CustId,message);
                editor.putString(SharedVariables.ProcessCustEmail,SharedVariables.ProcessDone);
                editor.putString(SharedVariables.ProcessCustSignUp,SharedVariables.ProcessDone);
                editor.putString(SharedVariables.ProcessCustVerify,SharedVariables.ProcessDone);
                editor.commit();

                // CustHome opens and this screen finishes, so Back does not return to code entry.
                Intent intent = new Intent(CustVerify.this,CustHome.class);
                startActivity(intent);
                finish();
            }
        }
    }
}
