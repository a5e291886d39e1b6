/*
 * Draws a five-star rating row into a LinearLayout. addStar cannot size the stars until the layout
 * has been measured. It therefore registers a one-shot global layout listener that builds the row,
 * records the ImageViews in the caller's list and then reports through an AddSuccessListener.
 */
package pub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyneza.user.R;
import com.tools.PictureUtil;

import java.util.ArrayList;

public class StarManager {
    private AddSuccessListener addSuccessListener ;

    /**
     * @param context
     * @param layout
     * @param num     hint 应该在num无效时将num值改为0
     * @param addSuccessListener
     */
    public void addStar(final Context context, final LinearLayout layout, final int num , final ArrayList<ImageView> list, final AddSuccessListener addSuccessListener,final boolean isBig) {
        ViewTreeObserver vto = layout.getViewTreeObserver();

        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            Bitmap star_true, star_empty;

            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                // Clears any earlier children first. Each star is then made a square as tall as
                // the layout.
                layout.removeAllViews();
                int height = layout.getHeight();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, height);
                if (isBig) {
                    star_true = PictureUtil.readBitMap(context, R.drawable.star_full_big);
                    star_empty = PictureUtil.readBitMap(context, R.drawable.star_empty_big);
                } else {
                    star_true = PictureUtil.readBitMap(context, R.drawable.star_full);
                    star_empty = PictureUtil.readBitMap(context, R.drawable.star_empty);
                }
                // Counts above 5 are clamped: num 3 gives 3 full and 2 empty stars, while num 7
                // gives 5 full stars and no empty ones.
                int number = num;
                if (number > 5) {
                    Log.i("MM", "add star number is big than 5");
                    number = 5;
                }
                for (int i = 0; i < number; i++) {
                    ImageView imageView = new ImageView(context);
                    imageView.setLayoutParams(params);
                    imageView.setImageBitmap(star_true);
                    layout.addView(imageView);
                    // The list is appended to and never cleared, so reusing one list across calls
                    // keeps the earlier ImageViews in it.
                    list.add(imageView);
                }
                for (int i = 0; i < 5 - number; i++) {
                    ImageView imageView = new ImageView(context);
                    imageView.setLayoutParams(params);
                    imageView.setImageBitmap(star_empty);
                    layout.addView(imageView);
                    list.add(imageView);
                }
                // The listener passed to addStar wins. The one set through setAddSuccessListener
                // is used only when that argument is null.
                if (addSuccessListener != null) addSuccessListener.addSuccess();
                else if (StarManager.this.addSuccessListener != null) StarManager.this.addSuccessListener.addSuccess();
                // Removing itself makes the build run once per addStar call. This method needs API
                // level 16, which is why the lint check is suppressed.
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
        vto.addOnGlobalLayoutListener(globalLayoutListener);
    }


    public void setAddSuccessListener(AddSuccessListener listener) {
        addSuccessListener = listener;
    }


    public interface AddSuccessListener {
        void addSuccess();
    }
}
