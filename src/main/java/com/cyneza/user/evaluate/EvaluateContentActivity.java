/*
 * Lets the user build an evaluation text from seven preset phrases plus typed text, and returns it
 * to the calling screen. Each row toggles its phrase in list and flips its checkbox image. The
 * post button joins the phrases and text and returns them as the "mEvaluate" extra with RESULT_OK,
 * then finishes. Unlike the complaint screen, an empty result is still returned.
 */
package com.cyneza.user.evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.tools.ViewTools;

import java.util.ArrayList;

/**
 * 输入评价内容
 *
 */
public class EvaluateContentActivity extends MyActivity {
    /**
     * Selected phrase texts in tap order; the toggle in onSelect keeps them unique.
     */
    private ArrayList<String> list = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_content);
        initModule();
    }

    public void initModule() {
        setBackBtn();
        setMyTitle("评价司机");
        setRListener(R.id.evaluate_layout1);
        setRListener(R.id.evaluate_layout2);
        setRListener(R.id.evaluate_layout3);
        setRListener(R.id.evaluate_layout4);
        setRListener(R.id.evaluate_layout5);
        setRListener(R.id.evaluate_layout6);
        setRListener(R.id.evaluate_layout7);

        ViewTools.setButtonListener(this, R.id.post_btn, this);
    }

    private void setRListener(int id) {
        ViewTools.setRelativeLayoutListener(this, id, this);
    }

    /**
     * The first tap adds the phrase and checks its image; the next tap removes it and unchecks it.
     */
    private void onSelect(int strId, int imgId) {
        String evaluate = getResources().getString(strId);
        if (list.contains(evaluate)) {
            list.remove(evaluate);
            ViewTools.setImageViewBackround(this, imgId, R.drawable.select);
        } else {
            list.add(evaluate);
            ViewTools.setImageViewBackround(this, imgId, R.drawable.select_true);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.post_btn:
                // Strips the brackets from ArrayList.toString, so phrases a and b become "a, b",
                // and no selection gives "".
                String phrases = list.toString().replace("[", "").replace("]", "");
                String content = ViewTools.getStringFromEdittext(this, R.id.mark_edit);
                // Phrases and text are joined with a full-width comma only when both are present.
                // For example, "a, b" and "good" give "a, b，good".
                if (!content.equals("")&&!phrases.equals("")) {
                    phrases = phrases + "，";
                }
                String evaluation = phrases + content;
                showPrintMsg(evaluation);
                Intent intent = new Intent();
                intent.putExtra("mEvaluate", evaluation);
                // The result is set before finish so the caller's onActivityResult receives the
                // joined text.
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.evaluate_layout1:
                onSelect(R.string.evaluate1, R.id.eva_cb1);
                break;
            case R.id.evaluate_layout2:
                onSelect(R.string.evaluate2, R.id.eva_cb2);
                break;
            case R.id.evaluate_layout3:
                onSelect(R.string.evaluate3, R.id.eva_cb3);
                break;
            case R.id.evaluate_layout4:
                onSelect(R.string.evaluate4, R.id.eva_cb4);
                break;
            case R.id.evaluate_layout5:
                onSelect(R.string.evaluate5, R.id.eva_cb5);
                break;
            case R.id.evaluate_layout6:
                onSelect(R.string.evaluate6, R.id.eva_cb6);
                break;
            case R.id.evaluate_layout7:
                onSelect(R.string.evaluate7, R.id.eva_cb7);
                break;

            default:
                break;
        }
        super.onClick(v);
    }

}
