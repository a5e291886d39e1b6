/*
 * Cancelable AlertDialog that shows a loading message from the view_tips_loading layout. Both
 * constructors inflate the view and set the message right away, and onCreate attaches that view,
 * so setText works both before and after show.
 */
package pub;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyneza.user.R;

public class LoadingDialog extends AlertDialog {
	private String message = null;
	private View contentView;
    private TextView tips_loading_msg;
    
    public LoadingDialog(Context context) {
        super(context);
        // Default message used when no text is given.
        message = "努力加载中...";
        if (contentView == null) {
			contentView = View.inflate(context, R.layout.view_tips_loading, null);
			tips_loading_msg = (TextView) contentView.findViewById(R.id.tips_loading_msg);
			tips_loading_msg.setText(message);
        }
        this.setCancelable(true);
    }

    /**
     * Same setup as the one-argument constructor, but with caller text that may be null.
     */
    public LoadingDialog(Context context, String mes) {
        super(context);
        message = mes;
        contentView = View.inflate(context, R.layout.view_tips_loading, null);
        tips_loading_msg = (TextView) contentView.findViewById(R.id.tips_loading_msg);
        tips_loading_msg.setText(message);
        this.setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view inflated in the constructor becomes the content here, when the dialog is first
        // created.
        setContentView(contentView);
    }
    
    /**
     * Updates the stored message and the visible text together. This is safe before show, because
     * the view already exists.
     */
    public void setText(String msg) {
    	message = msg;
        tips_loading_msg.setText(message);
	}
    
    public void setText(int msgId) {
    	// Resolves a string resource through the dialog's context, then delegates to
    	// setText(String).
    	setText(getContext().getResources().getString(msgId));
	}


}
