package dupont.com.teflonauthentication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * First step of the customer flow. A valid email is saved, the email step is marked done and
 * sign-up is marked not done, then CustSignUp opens.
 */
public class CustEmail extends AppCompatActivity {
    EditText edtEmailAddress;
    Button btnOkay;

    SharedPreferences sp;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_custemail);
        edtEmailAddress = findViewById(R.id.edtEmailAddress);
        btnOkay = findViewById(R.id.btnOkay);

        sp = getSharedPreferences("sp",MODE_PRIVATE);
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Execute();
            }
        });
    }
    /**
     * An invalid email shows a toast and saves nothing.
     */
    public void Execute(){
        if(CustSignUp.isValidEmail(edtEmailAddress.getText().toString())){
            editor = sp.edit();
            editor.putString(SharedVariables.CustEmail,edtEmailAddress.getText().toString());
            editor.putString(SharedVariables.ProcessCustEmail,SharedVariables.ProcessDone);
            editor.putString(SharedVariables.ProcessCustSignUp,SharedVariables.ProcessNotDone);
            editor.commit();

            Intent intent = new Intent(this, CustSignUp.class);
            startActivity(intent);
            finish();
        }else{
            Toast.makeText(CustEmail.this, "Please enter a valid Email Address", Toast.LENGTH_SHORT).show();
        }
    }
}
