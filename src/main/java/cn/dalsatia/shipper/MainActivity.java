/*
 * Capacitor bridge activity that, each time it is created, shows a consent dialog for the user
 * agreement and privacy policy unless a stored flag records earlier agreement. Agreeing saves the
 * flag; declining finishes the activity.
 */
package cn.dalsatia.shipper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 首次启动弹窗征得用户对《用户协议》《隐私政策》的同意，不同意则退出应用。
        showPrivacyDialogIfNeeded();
    }

    private void showPrivacyDialogIfNeeded() {
        // The "agreed" boolean in the private "zxt_privacy" preferences file is the only record of
        // consent, so clearing app data brings the dialog back.
        SharedPreferences sp = getSharedPreferences("zxt_privacy", MODE_PRIVATE);
        if (sp.getBoolean("agreed", false)) return;

        TextView content = new TextView(this);
        content.setText(Html.fromHtml(
            "欢迎使用专线通！在你使用本应用前，请仔细阅读"
            + "<a href=\"https://shipper-portal.example/agreement\">《用户协议》</a>与"
            + "<a href=\"https://shipper-portal.example/privacy\">《隐私政策》</a>，重点内容如下：<br><br>"
            + "1. 为提供货源发布、运费支付、订单跟踪、回单管理等服务，我们会根据你的实际使用情况收集相应个人信息，"
            + "收集范围与用途详见《隐私政策》；<br>"
            + "2. 我们会依法保护你的个人信息，未经你的同意不会向无关第三方共享；<br>"
            + "3. 你可以随时在系统设置中关闭权限，或通过“我的”页面申请注销账号。<br><br>"
            + "点击“同意”即表示你已阅读并同意上述全部协议内容。",
            Html.FROM_HTML_MODE_LEGACY
        ));
        // Without a link movement method the anchor tags render as links but taps on them do
        // nothing.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setTextSize(14.5f);
        content.setTextColor(0xFF2C3542);
        // Converts 22 dp to pixels: at density 3 this gives 66 px side padding and 33 px top
        // padding.
        int pad = (int) (22 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad / 2, pad, 0);

        // With cancelable off, back presses and outside taps cannot dismiss the dialog, so one of
        // the two buttons must be chosen.
        new AlertDialog.Builder(this)
            .setTitle("用户协议与隐私政策")
            .setView(content)
            .setCancelable(false)
            .setPositiveButton("同意并继续", (dialog, which) ->
                sp.edit().putBoolean("agreed", true).apply())
            .setNegativeButton("不同意并退出", (dialog, which) -> finish())
            .show();
    }
}
