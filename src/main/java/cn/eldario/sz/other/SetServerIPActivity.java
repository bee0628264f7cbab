/*
 * Screen for viewing and editing the business server and IM server addresses and ports kept in the
 * inherited sharedp store. initView wires the four inputs, the save and clear buttons, and a
 * KeywordsFlow filled with preset keywords. dealLogicAfterInitView then shows the stored
 * configuration. Tapping a preset fills all four inputs. Save checks the inputs and writes them to
 * sharedp, and clear resets the stored values. Both then refresh the summary and call
 * CommonUtil.setServerAddr after sharedp has been written.
 */
package cn.eldario.sz.other;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.widget.KeywordsFlow;

import java.util.Random;

public class SetServerIPActivity extends BaseActivity {


    private TextView tv_current_server;
    private EditText et_server_port;
    private EditText et_server;
    private EditText et_server_im;
    private EditText et_server_im_port;
    private KeywordsFlow keywordsFlow;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_server_init);
    }

    @Override
    public void dealLogicBeforeInitView() {

    }

    @Override
    public void initView() {
        findViewById(R.id.tv_common_back).setOnClickListener(this);
        setTitle("服务器配置");
        tv_current_server = (TextView) findViewById(R.id.tv_current_server);
        et_server = (EditText) findViewById(R.id.et_server);
        et_server_port = (EditText) findViewById(R.id.et_server_port);
        et_server_im = (EditText) findViewById(R.id.et_server_im);
        et_server_im_port = (EditText) findViewById(R.id.et_server_im_port);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(this);

        // keywords is an instance field initialised with the object, so it already holds the
        // presets here even though it is declared further down.
        keywordsFlow = (KeywordsFlow) findViewById(R.id.keywordsflow);
        keywordsFlow.setDuration(800l);
        keywordsFlow.setOnItemClickListener(this);
        feedKeywordsFlow(keywordsFlow, keywords);
        keywordsFlow.go2Show(1);

    }

    @Override
    public void dealLogicAfterInitView() {
        initShow();
    }

    private void initShow() {
        String serverAddress = sharedp.getServerAddress();
        String serverAddressPort = sharedp.getServerAddressPort();
        String imAddress = sharedp.getIMAddress();
        int imAddressPort = sharedp.getIMAddressPort();
        // The IM port is an int, so after a clear the summary shows it as -1, while the cleared
        // business values show as empty text.
        String s = "当前服务器配置: \r\n\t业务服务器地址和端口\r\n\t" + serverAddress + ":" + serverAddressPort + "\r\n\tIM服务器地址和端口:\r\n\t" + imAddress + ":" + imAddressPort;
        tv_current_server.setText("" + s);
    }

    @Override
    public void onClickEvent(View view) {
        // Buttons are TextViews too, so save and clear clicks also come through this branch with
        // their label text. Any text matching no preset leaves the inputs unchanged, and the id
        // switch below still runs for the same view.
        if (view instanceof TextView) {
            String keyword = ((TextView) view).getText().toString();

            // Presets "99" and "159" both use business port 80 and IM port 5222 and differ only in
            // hosts. The third preset uses ports 7721 and 7722.
            if ("99".equals(keyword)) {
                et_server_port.setText("80");
                et_server_im_port.setText("5222");
                et_server.setText("203.0.113.99");
                et_server_im.setText("203.0.113.100");
            } else if ("159".equals(keyword)) {
                et_server_port.setText("80");
                et_server_im_port.setText("5222");
                et_server.setText("ss1.business.example");
                et_server_im.setText("203.0.113.231");
            } else if ("haier".equals(keyword)) {
                et_server_port.setText("7721");
                et_server_im_port.setText("7722");
                et_server.setText("203.0.113.40");
                et_server_im.setText("im.partner.example");
            }

        }


        switch (view.getId()) {
            case R.id.tv_common_back:
                finish();
                break;
            case R.id.btn_save:
                String server = et_server.getText().toString().trim();
                String server_port = et_server_port.getText().toString().trim();
                String im_server = et_server_im.getText().toString().trim();
                String im_server_port = et_server_im_port.getText().toString().trim();
                // All four trimmed inputs must be non-empty; otherwise nothing is written.
                if (!StringUtil.isNullOrEmpty(server) &&
                        !StringUtil.isNullOrEmpty(server_port) &&
                        !StringUtil.isNullOrEmpty(im_server) &&
                        !StringUtil.isNullOrEmpty(im_server_port)) {
                    int im_port;
                    try {
                        // Only the number format is checked: for example "5222" becomes 5222,
                        // while "52a2" shows the format toast. The break then leaves the switch
                        // before any sharedp write, so the stored settings stay unchanged.
                        im_port = Integer.parseInt(im_server_port);
                    } catch (NumberFormatException e) {
                        showToastHandle("IM服务器端口格式不正确");
                        break;
                    }
                    sharedp.setServerAddress(server);
                    sharedp.setServerAddressPort(server_port);
                    sharedp.setIMAddress(im_server);
                    sharedp.setIMAddressPort(im_port);
                    showToastHandle("保存成功");
                    initShow();
                    // 重新设置服务器
                    CommonUtil.setServerAddr();
                } else {
                    showToastHandle("请确认所有信息都都已经填写");
                }
                break;
            // Clears without confirmation, storing empty strings and -1 as the IM port. The
            // summary and server setup are then refreshed from those values.
            case R.id.btn_clear:
                sharedp.setServerAddress("");
                sharedp.setServerAddressPort("");
                sharedp.setIMAddress("");
                sharedp.setIMAddressPort(-1);
                initShow();
                CommonUtil.setServerAddr();
                showToastHandle("清除成功");
                break;

        }
    }


    public String[] keywords = new String[]{"159", "99", "haier"};

    /**
     * 重新添加一组关键字
     */
    private static void feedKeywordsFlow(KeywordsFlow keywordsFlow, String[] arr) {
        Random random = new Random();
        for (int i = 0; i < 8; i++) {
            int ran = random.nextInt(arr.length);
            if (i < arr.length) {
                ran = i;
            }
            String tmp = arr[ran];
            keywordsFlow.feedKeyword(tmp);
        }
    }

}
