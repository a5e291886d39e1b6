/*
 * Shorthand for finding a view by id in an Activity or parent View and setting its text,
 * visibility, background or click listener. The listener methods share setListener, which returns
 * the found view so callers can keep it, cast to Button or, through asTextView, to TextView when
 * possible. Every method expects the id to exist: a missing id makes findViewById return null and
 * the call fails, and a view of the wrong type makes the casts throw.
 */
package com.tools;

import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 控件操作的简写：按 id 在 Activity 或父 View 中找控件
 */
public class ViewTools {

    public static void setStringToTextView(Activity activity, int id, CharSequence text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String getStringFromTextView(Activity activity, int id) {
        // Returns the text untrimmed; only the EditText reader trims.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String getStringFromEdittext(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString().trim();
    }

    public static void setStringToEditText(Activity activity, int id, String text) {
        EditText editText = (EditText) activity.findViewById(id);
        editText.setText(text);
        // The cursor moves to the end of the new text; for null text no selection is set.
        if (text != null) {
            editText.setSelection(editText.getText().length());
        }
    }

    public static void setStringToButton(Activity activity, int id, String text) {
        ((Button) activity.findViewById(id)).setText(text);
    }

    public static void setGone(Activity activity, int id) {
        activity.findViewById(id).setVisibility(View.GONE);
    }

    public static void setGone(View parent, int id) {
        parent.findViewById(id).setVisibility(View.GONE);
    }

    public static void setVisible(Activity activity, int id) {
        activity.findViewById(id).setVisibility(View.VISIBLE);
    }

    public static void setInvisible(Activity activity, int id) {
        activity.findViewById(id).setVisibility(View.INVISIBLE);
    }

    public static boolean isShow(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public static Button setButtonListener(Activity activity, int id, View.OnClickListener listener) {
        // The listener is set first, so the cast fails only afterwards if the view is not a
        // Button.
        return (Button) setListener(activity.findViewById(id), listener);
    }

    public static Button setButtonListener(View parent, int id, View.OnClickListener listener) {
        return (Button) setListener(parent.findViewById(id), listener);
    }

    /**
     * 设置点击事件；控件不是 TextView 时返回 null
     */
    public static TextView setTextViewListener(Activity activity, int id, View.OnClickListener listener) {
        // The listener is set even when null is returned for a view that is not a TextView.
        return asTextView(setListener(activity.findViewById(id), listener));
    }

    public static TextView setTextViewListener(View parent, int id, View.OnClickListener listener) {
        return asTextView(setListener(parent.findViewById(id), listener));
    }

    public static void setImageViewListener(Activity activity, int id, View.OnClickListener listener) {
        setListener(activity.findViewById(id), listener);
    }

    public static void setRelativeLayoutListener(Activity activity, int id, View.OnClickListener listener) {
        setListener(activity.findViewById(id), listener);
    }

    public static void setImageViewBackround(Activity activity, int viewId, int drawableRes) {
        activity.findViewById(viewId).setBackgroundResource(drawableRes);
    }

    /**
     * 在 WebView 内打开网页
     */
    public static void setWebView(WebView webView, String url) {
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are turned on so that pages driven by script work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Every link that is followed keeps loading in this WebView instead of leaving it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }

    private static View setListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
        return view;
    }

    private static TextView asTextView(View view) {
        // Returns null instead of throwing when the view is not a TextView.
        return view instanceof TextView ? (TextView) view : null;
    }
}
