/*
 * Bottom-sheet dialog for choosing a passenger count from one to four. showDialog inflates the
 * choices and shows the dialog, and onClick writes the chosen label into the bound TextView and
 * then tells the optional listener. Cancel restores a placeholder label and does not notify the
 * listener. showDialog has to run before any click, because onClick dismisses the dialog field
 * that showDialog creates.
 */
package pub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyneza.user.R;

/** * 乘车人数选择器
 */

public class ChooseCountDialog implements View.OnClickListener {

	private CountOnClickListener countOnClickListener;
	private Dialog dialog;
	private TextView countText;

	/**
	 * Cast to Activity in showDialog to read the display height, so a non-Activity context fails
	 * there.
	 */
	private Context activity;
	
	public ChooseCountDialog(Context activity,TextView countText) {
		this.countText = countText;
		this.activity = activity;
	}

	public Dialog showDialog() {
		View countLayout = View.inflate(activity, R.layout.choose_count, null);

		countLayout.findViewById(R.id.ll_one).setOnClickListener(this);
		countLayout.findViewById(R.id.ll_two).setOnClickListener(this);
		countLayout.findViewById(R.id.ll_three).setOnClickListener(this);
		countLayout.findViewById(R.id.ll_four).setOnClickListener(this);
		countLayout.findViewById(R.id.rl_cancel).setOnClickListener(this);//取消
		// A new Dialog is created on every call, and the field holds the latest one for onClick to
		// dismiss.
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(countLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The vertical offset is the full display height, which pushes the window to the bottom
		// edge of the screen, and the width is set to fill the screen.
		wl.y = ((Activity) activity).getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// Applies the edited attributes to the window before it is shown.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
	
	public void setCountOnClickListener(CountOnClickListener countOnClickListener) {
		this.countOnClickListener = countOnClickListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel restores the placeholder text and skips the listener.
		case R.id.rl_cancel:
			countText.setText("乘车人数");
			dialog.dismiss();
			break;
		case R.id.ll_one:
			countText.setText("1人");
			dialog.dismiss();
			// The label is written and the dialog closed before the listener runs. The listener
			// receives the same string, for example "2人".
			if (countOnClickListener != null) {
				countOnClickListener.onCountClick("1人");
			}
			break;
		case R.id.ll_two:
			countText.setText("2人");
			dialog.dismiss();
			if (countOnClickListener != null) {
				countOnClickListener.onCountClick("2人");
			}
			break;
		case R.id.ll_three:
			countText.setText("3人");
			dialog.dismiss();
			if (countOnClickListener != null) {
				countOnClickListener.onCountClick("3人");
			}
			break;
		case R.id.ll_four:
			countText.setText("4人");
			dialog.dismiss();
			if (countOnClickListener != null) {
				countOnClickListener.onCountClick("4人");
			}
			break;
		default:
			break;
		}
	}

	public interface CountOnClickListener {
		public void onCountClick(String count);
	}
	
}
