/*
 * Builds a small loading dialog entirely in code: a centred vertical layout with 24dp padding,
 * holding an indeterminate ProgressBar and a text line below it that setLoadingText fills.
 */
package ShapeLoading;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转动的图形和下方的提示文字
 */
public class ShapeLoadingDialog extends Dialog {
    private final TextView mLoadingText;

    public ShapeLoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 24dp to pixels, for example 24 × 2.0 density = 48 px.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        mLoadingText = new TextView(context);
        mLoadingText.setGravity(Gravity.CENTER);
        layout.addView(mLoadingText);
        setContentView(layout);
    }

    public void setLoadingText(CharSequence text) {
        mLoadingText.setText(text);
    }
}
