/*
 * Dialog in which the user types an operator billing code, which OperatorBilling then validates.
 * Pressing yes with text in the box registers this dialog as the OnSendOTP callback and calls
 * validate. onOTPValidateResult closes the dialog on success or warns about a wrong code.
 * onUpdateOTPCode fills the box with a supplied code, and any progress dialog in pdia is cancelled
 * when a result arrives or after 15 seconds.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.leanplum.Leanplum;

public class TypeOTPDialog extends Dialog implements View.OnClickListener, OperatorBilling.OnSendOTP {
    @SuppressWarnings("FieldCanBeLocal")
    private Activity activity;
    private String operator;
    private ProgressDialog pdia;
    private EditText textBox;
    private int enterCodeCount = 0;
    private OperatorBilling operatorBilling;

    public TypeOTPDialog(Activity activity, String operator, OperatorBilling operatorBilling) {
        super(activity);
        this.activity = activity;
        this.operator = operator;
        this.operatorBilling = operatorBilling;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The Idea operator gets its own layout; both layouts must contain btn_no, btn_yes and
        // dialog_text, which are looked up next.
        if (operator.equals("Idea")) {
            setContentView(R.layout.ob_otp_idea);
        } else {
            setContentView(R.layout.ob_otp);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        findViewById(R.id.btn_no).setOnClickListener(this);
        findViewById(R.id.btn_yes).setOnClickListener(this);
        textBox = (EditText) findViewById(R.id.dialog_text);

        // close a still showing progress dialog after 15 seconds
        findViewById(R.id.btn_no).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(pdia != null && pdia.isShowing() ) {
                    pdia.cancel();
                }
            }
        }, 15000);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_no:
                dismiss();
                break;

            case R.id.btn_yes:
                if (textBox.getText().toString().length() < 1){
                    Toast.makeText(getContext(),"Please enter the correct code",Toast.LENGTH_SHORT).show();
                    break;
                }
                // Analytics exceptions are swallowed so they cannot stop the validate call below.
                try{
                    Leanplum.track("payment_otp");
                }catch (Exception e){}

                // The callback is registered before validate so the result reaches
                // onOTPValidateResult.
                operatorBilling.setOnSendOTP(this);
                operatorBilling.validate(textBox.getText().toString());
                break;
        }
    }


    @Override
    public void typeOTP(boolean status) {
    }

    public void onUpdateOTPCode(String otpCode) {
        if(pdia != null && pdia.isShowing()) {
            pdia.cancel();
        }
        textBox = (EditText) findViewById(R.id.dialog_text);
            textBox.setText(otpCode);
    }

    @Override
    public void onSendOTPResult(String otpCode) {

    }

    @Override
    public void onOTPValidateResult(boolean status) {
        if(pdia != null && pdia.isShowing()) {
            pdia.cancel();
        }
        if (status) dismiss(); //hide box
        else if (!status && enterCodeCount < 5){
            Toast.makeText(activity, "Wrong code entered", Toast.LENGTH_SHORT).show();
            enterCodeCount++;
        }
    }

}
