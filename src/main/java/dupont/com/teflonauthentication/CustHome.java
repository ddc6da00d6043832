package dupont.com.teflonauthentication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher and home screen. Until verification is done it hands over to CustVerify, whose guard
 * routes on to the right step. Afterwards it shows the saved details and opens CustUpdate.
 */
public class CustHome extends AppCompatActivity {
    /**
     * The email being verified. CustVerify sets it from "sp" and builds its URL with it.
     */
    static String emailAddress;
    TextView txtDetails;
    Button btnEdit;

    SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("sp",MODE_PRIVATE);
        if(!sp.getString(SharedVariables.ProcessCustVerify,SharedVariables.ProcessNotDone).equals(SharedVariables.ProcessDone)){
            Intent intent = new Intent(this, CustVerify.class);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.layout_custhome);
        txtDetails = findViewById(R.id.txtDetails);
        btnEdit = findViewById(R.id.btnEdit);

        String details = "Name : " + sp.getString(SharedVariables.CustName,"")
                + "\nCompany : " + sp.getString(SharedVariables.CustCompanyName,"")
                + "\nEmail : " + sp.getString(SharedVariables.CustEmail,"")
                + "\nMobile number : " + sp.getString(SharedVariables.CustMobileno,"")
                + "\nCustomer id : " + sp.getString(SharedVariables.CustId,"");
        txtDetails.setText(details);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CustHome.this, CustUpdate.class);
                startActivity(intent);
            }
        });
    }
}
