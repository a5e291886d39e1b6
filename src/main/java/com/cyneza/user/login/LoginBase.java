/*
 * Shared base for the recovery and device-check screens. It wires buttons to the activity's own
 * click handler, switches an input's background between two drawables as focus enters and leaves,
 * and reads an input's text by id through ViewTools.
 */
package com.cyneza.user.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.tools.ViewTools;

public class LoginBase extends MyActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public Button setBListener(int id) {
        return ViewTools.setButtonListener(this, id, this);
    }

    /**
     * The background only changes on a focus change, so the field keeps its layout drawable until
     * it first gains or loses focus.
     */
    public void setFListener(final EditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editText.setBackgroundResource(R.drawable.coffee_round_white_kuang);
                } else {
                    editText.setBackgroundResource(R.drawable.grey_round_white_kuang);
                }
            }
        });
    }


    public String getInputText(int resourceId) {
        return ViewTools.getStringFromEdittext(this, resourceId);
    }

}
