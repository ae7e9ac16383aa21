package cn.wellevex.classes;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * A dialog that shows one line of text while work goes on.
 */
public class WaitDialog extends Dialog {
    TextView txt_content;

    public WaitDialog(Context context, String content) {
        super(context);
        setCancelable(false);
        txt_content = new TextView(context);
        txt_content.setPadding(40, 40, 40, 40);
        txt_content.setText(content);
        setContentView(txt_content);
    }

    public void updateText(String content) {
        txt_content.setText(content);
    }
}
