/*
 * Edits one profile field, picked by the "title" string in the launching intent's bundle. The
 * title sets the heading and the hint, and initData maps it to a request key. The completion
 * button sends the typed text under that key through PersonConnect. The reply arrives in success
 * or fail. On a true "code", success stores the nickname locally when that field was edited,
 * reports RESULT_OK and closes the screen. onCreate must read title before initModule and initData
 * run, since both compare against it.
 */
package com.cyneza.user.person;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.tools.UsualTools;
import com.tools.ViewTools;

import connect.PersonConnect;

import org.json.JSONException;
import org.json.JSONObject;

import pub.MHttpUtils;
import pub.PrefUtils;

public class ImfEditActivity extends MyActivity implements MHttpUtils.HttpCallback{

    private EditText editText;
    /**
     * title comes from the intent, key is set once by initData, and value is re-read from the edit
     * box on every click.
     */
    private String title,key, value;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imf_edit);

        // If the bundle holds no "title", title is null and the equals calls in initModule throw a
        // NullPointerException.
        Bundle b = UsualTools.getIntentBundle(this);
        title=b.getString("title");
        initModule();
        initData();
    }

    public void initModule() {
        setBackBtn();
        setRightButton("完成");
        setMyTitle(title);

        editText= (EditText) findViewById(R.id.content_edit);
        // Only the nickname field shows the 1–10 character range, and the range appears in the
        // hint text alone.
        if(title.equals("昵称")){
            editText.setHint("请输入"+title + " (长度：1-10个字)");
        }else{
            editText.setHint("请输入"+title);
        }

    }

    /**
     * Maps each of six known titles to a server field name. Any other title leaves key null.
     */
    public void initData(){
            if(title.equals("昵称")){
                key= "nickname";
            }else if(title.equals("签名")){
                key="signature";
            }else if(title.equals("行业")){
                key="industry";
            }else if(title.equals("职位")){
                key="position";
            }else if(title.equals("店名")){
                key="store";
            }else if(title.equals("地址")){
                key="address";
            }
    }

    @Override
    public void onClick(View v) {
        // value is read before the view id is checked, so it is also read for clicks other than
        // the completion button.
        value= ViewTools.getStringFromEdittext(this, R.id.content_edit);
        switch (v.getId()) {
            // Each title check stops an empty value with a toast, and its break leaves the switch
            // so no request is sent.
            case R.id.title_right_btn:
                //非空验证
                if (title.equals("昵称")&&value.equals(""))
                {
                    UsualTools.showShortToast(ImfEditActivity.this, "昵称不能为空");
                    break;
                }
                if (title.equals("签名")&&value.equals(""))
                {
                    UsualTools.showShortToast(ImfEditActivity.this, "签名不能为空");
                    break;
                }
                if (title.equals("行业")&&value.equals(""))
                {
                    UsualTools.showShortToast(ImfEditActivity.this, "行业不能为空");
                    break;
                }
                if (title.equals("职位")&&value.equals(""))
                {
                    UsualTools.showShortToast(ImfEditActivity.this, "职位不能为空");
                    break;
                }
                if (title.equals("店名")&&value.equals(""))
                {
                    UsualTools.showShortToast(ImfEditActivity.this, "店名不能为空");
                    break;
                }
                if (title.equals("地址")&&value.equals(""))
                {
                    UsualTools.showShortToast(ImfEditActivity.this, "地址不能为空");
                    break;
                }

                // No break follows, so after the request starts, control falls into default and
                // super.onClick also runs for this button.
                PersonConnect.personImfEdit(this,key,value,this);
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void success(int requestCode, String result) {
    try {
        // A reply without a boolean "code" raises JSONException and shows only the data-error
        // toast.
        JSONObject object=new JSONObject(result);
        showMsg(object);
        boolean code=object.getBoolean("code");
        if(code){
            //更改了昵称，更新sp中的昵称
            if(title.equals("昵称")){
                // Re-reads the edit box instead of using value, so the stored nickname is whatever
                // the box holds when the reply arrives.
                PrefUtils.setString(ImfEditActivity.this, "nickname", ViewTools.getStringFromEdittext(this, R.id.content_edit));
            }
            // The caller gets RESULT_OK only on a true code. A false code leaves the screen open
            // after showMsg.
            setResult(RESULT_OK);
            finish();
        }
    } catch (JSONException e) {
        UsualTools.showDataErrorToast(getApplicationContext());
    }
    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        UsualTools.showNetErrorToast(this);
    }
}
