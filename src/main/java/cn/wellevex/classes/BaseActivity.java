/*
 * Base Activity that routes toast and waiting-dialog requests through a Handler, so any thread can
 * call them and the UI work runs on the handler's thread. Message code 0 shows a toast, 2 shows
 * the single WaitDialog or changes its text, and 3 dismisses and clears it.
 */
package cn.wellevex.classes;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class BaseActivity extends Activity {
    private String tag = "BaseActivity";
    /**
     * Not set here. Subclasses must assign it before posting messages, or the toast and dialog are
     * built with a null context.
     */
    public Context mContext;
    public WaitDialog dialog;

    /**
     * A Handler built with no Looper argument binds to the thread that creates the activity,
     * normally the main thread, so the cases below run there.
     */
    Handler handlerMain = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what){
                    case 0:
                        ToastUtils.makeText(mContext,(String)msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // A dialog that is still showing is reused and only its text changes. A
                        // dismissed one is dropped so a fresh WaitDialog is created below.
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.updateText((String)msg.obj);
                                break;
                            }
                            else {
                                dialog = null;
                            }
                        }
                        if (dialog == null) {
                            dialog = new WaitDialog(mContext, (String)msg.obj);
                            dialog.show();
                        }
                        break;
                    case 3:
                        // When no dialog exists, code 3 does nothing.
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            dialog = null;
                        }
                        break;
                }
            }
            catch (Exception ex){
                Logs.addLog(tag, ex);
            }
        }
    };

    public void MessageBox(String data) {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = data;
        handlerMain.sendMessage(msg);
    }

    public void showProgressDialog(Context mContext, String content) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = content;
        handlerMain.sendMessage(msg);
    }

    public void dismissProgressDialog() {
        Message msg = new Message();
        msg.what = 3;
        handlerMain.sendMessage(msg);
    }
}
