/*
 * Lets the user type a QR code's content by hand, sorts it into a URL, an in-app action or an
 * unrecognised code, and returns it to the caller through setResult with the text under "data".
 * Tapping return instead finishes with RESULT_CANCELED and no data.
 */
package com.bravano.vvportal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseActivity;
import com.bravano.vvportal.helper.QRCodeHelper;
import com.bravano.vvportal.util.UITool;

/**
 * 扫码页：取得二维码内容后按 BookHouseActivity 的约定返回
 * RES_CODE_QR_ACTION 应用内二维码（激活、推广等），RES_CODE_QR_URL 网址，RES_CODE_QR_ERROR 无法识别；内容放在 "data"
 * 本机没有相机时，二维码内容由用户输入
 */
public class QRCodeActivity extends VVPBaseActivity {

    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);

        etContent = findViewById(R.id.et_qr_content);
        findViewById(R.id.btn_qr_return).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.btn_qr_confirm).setOnClickListener(v -> {
            // Repeated taps inside the quickClick window are dropped, so the result is not
            // delivered twice.
            if (UITool.quickClick()) return;
            onScanResult(etContent.getText().toString().trim());
        });
    }

    private void onScanResult(String result) {
        // Input that is empty after trimming shows an error on the field and keeps the page open.
        if (TextUtils.isEmpty(result)) {
            etContent.setError(getString(R.string.main_qr_empty));
            return;
        }

        Intent data = new Intent();
        data.putExtra("data", result);

        int resultCode;
        if ((result.startsWith("http://") || result.startsWith("https://")) && !QRCodeHelper.isScanCanvasser(result)) {
            resultCode = BookHouseActivity.RES_CODE_QR_URL;
        } else if (result.contains("//")) {
            resultCode = BookHouseActivity.RES_CODE_QR_ACTION;
        } else {
            resultCode = BookHouseActivity.RES_CODE_QR_ERROR;
        }

        // The keyboard is hidden before finishing so it does not stay over the caller's page.
        UITool.hideInput(this);
        setResult(resultCode, data);
        finish();
    }
}
