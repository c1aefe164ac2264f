/*
 * Builds a title-less dialog in code, with a spinner followed by a line of text in one row;
 * showMessage fills the text and then shows the dialog.
 */
package custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带转圈和提示文字的等待对话框
 */
public class ProgressDialog extends Dialog {
    private final TextView mMessageView;

    public ProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 density-independent pixels, used for the outer padding and for the gap between
        // spinner and text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        mMessageView = new TextView(context);
        mMessageView.setPadding(padding, 0, 0, 0);
        layout.addView(mMessageView);
        setContentView(layout);
    }

    /**
     * 显示对话框和提示文字
     */
    public void showMessage(String message) {
        // The text is set first, so an already showing dialog just changes its message.
        mMessageView.setText(message);
        show();
    }
}
