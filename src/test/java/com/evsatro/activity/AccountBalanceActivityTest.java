/*
 * Exercises the courier's money screens against the test server. openBalance reaches the balance
 * screen through the mine centre. firstRecord and classOf start whichever record list a recorded
 * intent names, then read its first row. The tests cover several paths: a withdrawal that must
 * lower the server balance and appear in both record lists, amount checks, the binding-link dialog
 * and its clipboard copy, receipt-setting checks, and payroll, receipt and deposit values kept by
 * the server. The last test checks the network-error toast when the server is stopped.
 */
package com.evsatro.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountBalanceActivityTest extends AppTest {

    /** The list screen opened by the intent, once its records are in. */
    private JSONObject firstRecord(Intent intent) {
        // The activity class is read from the intent's component, so one helper serves every
        // record list; the wait makes row 0 exist before it is cast to the JSONObject the adapter
        // holds.
        RecordListActivity list = start(classOf(intent), intent);
        ListView view = list.findViewById(R.id.list_view);
        waitFor(() -> view.getAdapter().getCount() > 0);
        return (JSONObject) view.getAdapter().getItem(0);
    }

    @SuppressWarnings("unchecked")
    private static Class<RecordListActivity> classOf(Intent intent) {
        try {
            // Unchecked cast: the named class is taken to extend RecordListActivity; a name that
            // cannot be loaded fails the test as an AssertionError instead of a checked exception.
            return (Class<RecordListActivity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private AccountBalanceActivity openBalance() {
        loginAs(TEL);
        MineCenterActivity mine = start(MineCenterActivity.class);
        mine.findViewById(R.id.tv_account_balance).performClick();
        Intent intent = nextStarted();
        // The click is checked to target AccountBalanceActivity before that intent is used to
        // start it.
        assertEquals(AccountBalanceActivity.class.getName(), intent.getComponent().getClassName());
        AccountBalanceActivity balance = start(AccountBalanceActivity.class, intent);
        // answered() runs before the screen is handed back, because callers go on to read fields
        // filled from the server's answer.
        answered();
        return balance;
    }

    @Test
    public void courierWithdrawsAndSeesItInTheRecords() {
        AccountBalanceActivity balance = openBalance();
        // The seeded courier starts at 100.00, so the withdrawal of 30 below must leave 70.00 on
        // the server.
        assertEquals("100.00", text(balance, R.id.tv_balance));
        assertEquals("未绑定", text(balance, R.id.tv_setting_status));
        balance.findViewById(R.id.btn_withdraw).performClick();
        Intent intent = nextStarted();
        // withdraw_type "1" is the case where the button starts the apply screen; a later test
        // sets withdraw_type 2 on the server and gets a dialog instead.
        assertEquals("1", intent.getStringExtra("withdraw_type"));
        ApplyWithdrawActivity apply = start(ApplyWithdrawActivity.class, intent);
        // The available-balance label is filled after the screen's own request, so the test waits
        // for it before typing an amount.
        waitFor(() -> text(apply, R.id.tv_balance).equals("可提现余额：100.00元"));
        ((EditText) apply.findViewById(R.id.et_money)).setText("30");
        apply.findViewById(R.id.btn_submit).performClick();
        waitForToast("提现申请已提交");
        // Checked on the server's courier record, not on the screen: 100.00 minus 30 gives 70.00.
        assertEquals("70.00", server.courierByTel(TEL).getString("balance"));

        balance.findViewById(R.id.ll_withdraw_history).performClick();
        JSONObject withdrawal = firstRecord(nextStarted());
        assertEquals("-30.00", withdrawal.getString("money"));
        assertEquals("审核中", withdrawal.getString("status_desc"));
        balance.findViewById(R.id.ll_funds_details).performClick();
        // The funds list must reach three rows; the withdrawal may be any of them, so every row is
        // matched by title and amount instead of by position.
        RecordListActivity funds = start(classOf(nextStarted()));
        ListView rows = funds.findViewById(R.id.list_view);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        boolean found = false;
        for (int i = 0; i < 3; i++) {
            JSONObject row = (JSONObject) rows.getAdapter().getItem(i);
            // The |= keeps found true once any row matches; later rows are still read but cannot
            // reset it.
            found |= "提现".equals(row.getString("title")) && "-30.00".equals(row.getString("money"));
        }
        assertTrue(found);
    }

    @Test
    public void withdrawalNeedsAnAmountWithinTheBalance() {
        loginAs(TEL);
        ApplyWithdrawActivity apply = start(ApplyWithdrawActivity.class);
        // With no amount typed, submitting is refused with the enter-an-amount toast.
        apply.findViewById(R.id.btn_submit).performClick();
        waitForToast("请输入提现金额");
        ((EditText) apply.findViewById(R.id.et_money)).setText("100.01");
        apply.findViewById(R.id.btn_submit).performClick();
        waitForToast("提现金额不能大于可提现余额");
        // Neither refusal may touch the server balance.
        assertEquals("100.00", server.courierByTel(TEL).getString("balance"));
    }

    @Test
    public void unboundAutoPayoutShowsTheBindingLinkAndCopiesIt() {
        // withdraw_type 2 is set on the server record before the balance screen loads, so the
        // withdraw button opens a dialog holding the binding link instead of starting the apply
        // screen.
        server.courierByTel(TEL).put("withdraw_type", "2");
        AccountBalanceActivity balance = openBalance();
        balance.findViewById(R.id.btn_withdraw).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("http://127.0.0.1:18765/web/#/BindLogin"));
        // The dialog's positive button copies the link; the clipboard is read back from the
        // application's service and must hold exactly that text.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("复制成功");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1:18765/web/#/BindLogin", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void receiptSettingNeedsNameAndCodeAndLinksTheSavingHelp() {
        // courier_withdraw_type 2 on the server decides which QR-code type label the setting
        // screen shows.
        server.courierByTel(TEL).put("courier_withdraw_type", "2");
        AccountBalanceActivity balance = openBalance();
        balance.findViewById(R.id.ll_receipt_setting).performClick();
        Intent intent = nextStarted();
        assertEquals(WithdrawSettingActivity.class.getName(), intent.getComponent().getClassName());
        WithdrawSettingActivity setting = start(WithdrawSettingActivity.class, intent);
        assertEquals("支付宝收款码", text(setting, R.id.tv_qr_type));
        ((EditText) setting.findViewById(R.id.et_account_name)).setText("张三");
        // Only the payee name is filled and no code image is uploaded, so saving is refused with
        // the toast that asks for both.
        setting.findViewById(R.id.btn_save).performClick();
        waitForToast("请填写收款人姓名并上传收款码");
        // The how-to-save link opens the help screen, whose title is checked.
        setting.findViewById(R.id.tv_how_to_save).performClick();
        SaveQRCodeActivity help = start(SaveQRCodeActivity.class, nextStarted());
        assertEquals("支付宝下载收款二维码", text(help, R.id.tv_title));
    }

    @Test
    public void receiptsSalaryAndDepositShowWhatTheServerKeeps() {
        loginAs(TEL);
        MineCenterActivity mine = start(MineCenterActivity.class);
        mine.findViewById(R.id.tv_payroll_record).performClick();
        // The first payroll row's title comes from the data the server keeps.
        assertEquals("11月薪资结算", firstRecord(nextStarted()).getString("title"));

        mine.findViewById(R.id.tv_receipt_payment).performClick();
        Intent receipts = nextStarted();
        JSONObject receipt = firstRecord(receipts);
        assertEquals("订单#9代收货款（样例餐厅）", receipt.getString("title"));
        assertEquals("30.00", receipt.getString("money"));
        // The receipts intent is used again to start a ReceiptPaymentActivity only to click its
        // action, which must start LineMoneyActivity.
        start(ReceiptPaymentActivity.class, receipts).findViewById(R.id.tv_action).performClick();
        assertEquals(LineMoneyActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Moving the courier to team 2 with no deposit paid makes the deposit screen show 200.00
        // required, 0.00 paid and the unpaid status.
        server.courierByTel(TEL).put("team_id", "2");
        server.courierByTel(TEL).put("deposit_paid", 0);
        mine.findViewById(R.id.tv_deposit).performClick();
        DepositActivity deposit = start(DepositActivity.class, nextStarted());
        waitFor(() -> text(deposit, R.id.tv_money).equals("200.00"));
        assertEquals("0.00", text(deposit, R.id.tv_paid_money));
        assertEquals("未缴纳", text(deposit, R.id.tv_status));
    }

    @Test
    public void collectionsThatCannotBeFetchedAreReported() {
        loginAs(TEL);
        // From here on every request the app makes has no server to answer it.
        server.stop();
        start(LineMoneyActivity.class);
        waitFor(() -> {
            // Advancing the main looper 100 ms at a time inside the condition lets the delayed
            // first load run and fail, so the network-error toast can appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the first load waits 500 ms
            return ShadowToast.showedToast("网络异常");
        });
    }
}
