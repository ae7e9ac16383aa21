/*
 * Shows the login screen, where a phone number is checked against a fixed pattern. An accepted
 * number is kept in StaticClass.flag and saved under the "flag" setting, then MainActivity opens
 * and this screen closes. Tapping the policy text opens a web page in the browser instead.
 */
package cn.wellevex.tideglobal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.StaticClass;

import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity
{
    String tag="LoginActivity";
    TextView txt_policy;
    EditText edt_tel;
    Button btn_tel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The click handlers below read mContext. StaticClass.mContext is pointed at this activity
        // as well.
        mContext=this;
        StaticClass.mContext=this;

        try
        {
            txt_policy=(TextView)findViewById(R.id.txt_policy);
            txt_policy.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    StaticClass.openWebbrowser(mContext,"http://policy.example/policy.aspx?product=%E5%85%A8%E7%90%83%E6%BD%AE%E6%B1%90%E8%A1%A8");
                }
            });

            edt_tel=(EditText)findViewById(R.id.edt_tel);

            btn_tel=(Button)findViewById(R.id.btn_tel);
            btn_tel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        String str=edt_tel.getText().toString();
                        // Pattern.matches needs the whole input to match: exactly 11 digits with a
                        // leading 1. "13812345678" passes, while "1381234567" (ten digits) or any
                        // text with spaces fails. On failure a message is shown and the user stays
                        // here.
                        String regExp = "1[0-9][0-9]\\d{8}";
                        Pattern.compile(regExp);
                        if(!Pattern.matches(regExp,str)){
                            MessageBox("请输入正确的手机号");
                            return;
                        }

                        // The number is kept both in memory and in the persisted setting before
                        // moving on.
                        StaticClass.flag=str;
                        StaticClass.stHelper.PutSetting("flag",StaticClass.flag);

                        Intent intent=new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                        // finish() closes this activity so it is not left below MainActivity.
                        finish();

                    }
                    catch (Exception ex)
                    {
                        Logs.addLog(tag,ex);
                    }

                }
            });

        }
        catch (Exception ex)
        {
            // Setup errors are only logged, so a failed lookup leaves the screen without
            // listeners.
            Logs.addLog(tag,ex);
        }

    }
}
