/*
 * Tests PayActivity against the StandInServer: the product list and fee, Alipay through PayTask,
 * WeChat through its SDK and result activity, Alipay status messages, and paying while logged out.
 * open starts the activity and waits until three products have loaded and the loading dialog has
 * closed. payDialog taps pay and then a pay way in the PayDialog. Orders are read from the
 * server's list, which fills outside the main looper, so waitOrder and waitOrderAfter spin on that
 * list. Outcomes are checked on the activity's askDialog through messageIs.
 */
package com.valvavia.rocket;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.user.UserSession;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.valvavia.rocket.Control.PayDialog;
import com.valvavia.rocket.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import testsupport.AppState;
import testsupport.Loopers;
import testsupport.StandIn;

import static com.valvavia.rocket.MainAreaSupport.click;
import static com.valvavia.rocket.MainAreaSupport.messageIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay screen (issue 7) as UserFragment and SpeedingActivity's 1003 offer open it, against the
 * stand-in server: products, Alipay (stand-in PayTask), WeChat (the real SDK), not logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static final String MOBILE = "13900000007";
    @Rule
    public final AppState state = new AppState();
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private PayActivity activity;

    @Before
    public void setUp() {
        server = StandIn.server();
    }

    private void open() {
        activity = AppState.start(PayActivity.class, new Intent(app, PayActivity.class));
        // The wait ends only when the three products are in and the loading dialog is gone.
        assertTrue(Loopers.idleUntil(() -> activity.productList.size() == 3 && !activity.loadingDialog.isShowing(), 5000));
    }

    private static View row(RecyclerView list, int index) {
        // RecyclerView makes children only after measure and layout, so the list is laid out at
        // 1080 by 1920 first; getChildAt then counts laid-out rows, which match positions while
        // the first rows fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(index);
    }

    /** Opens the pay dialog for the selected product and picks the pay way of that row. */
    private PayDialog payDialog(int wayRow) {
        click(activity.findViewById(R.id.pay_btn));
        PayDialog dialog = activity.payDialog;
        assertTrue(dialog.isShowing());
        // Pay ways are rows of the dialog's own list: 0 picks the first way and 1 the second.
        click(row(dialog.mRecycleView, wayRow).findViewById(R.id.pay_item));
        return dialog;
    }

    private StandInServer.Order waitOrder() {
        long end = System.currentTimeMillis() + 5000;
        // Busy-waits up to 5 s with Thread.yield without running the main looper; if no order
        // arrives, get(0) throws and the test fails.
        while (server.orders().isEmpty() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        return server.orders().get(0);
    }

    @Test
    public void productsShowAndPickingOneShowsItsFee() {
        MainAreaSupport.loginBefore(MOBILE);
        open();
        // the dismissed loading dialog keeps no timer thread
        assertTrue(activity.loadingDialog.scheduler.isShutdown());
        View first = row(activity.mRecyclerView, 0);
        assertEquals("月卡", ((TextView) first.findViewById(R.id.produce_name)).getText().toString());
        assertEquals("30元", ((TextView) first.findViewById(R.id.produce_price)).getText().toString());
        assertEquals("原价:  45元", ((TextView) first.findViewById(R.id.produce_old_price)).getText().toString());
        // Row 0 starts out selected, so the fee shows its 30.
        assertEquals("￥ 30", activity.mPayFeeView.getText().toString());

        click(row(activity.mRecyclerView, 2).findViewById(R.id.produce_item));
        // Tapping row 2 selects index 2 and switches the fee to that product's 298.
        assertEquals(2, activity.productAdapter.selectedIndex);
        assertEquals("￥ 298", activity.mPayFeeView.getText().toString());
        assertEquals("(ID:10001)", activity.mUserIdView.getText().toString());
    }

    @Test
    public void alipayCancelledSaysSoAndPaidRefetchesTheMembership() {
        String uid = MainAreaSupport.loginBefore(MOBILE).uid;
        open();
        click(row(activity.mRecyclerView, 1).findViewById(R.id.produce_item));
        PayDialog dialog = payDialog(0);
        // Without a WeChat package installed only one way is listed; the WeChat test sees two.
        assertEquals(1, dialog.payItems.size());
        click(dialog.findViewById(R.id.pay_btn));
        // Before answerWith is called, the first payment ends in the cancel message.
        assertTrue(Loopers.idleUntil(() -> messageIs(activity.askDialog, "用户取消付款"), 5000));
        StandInServer.Order order = server.orders().get(0);
        // The order records pay type 22, the logged-in uid and product id "2", the second row
        // picked above.
        assertEquals(22, order.payType);
        assertEquals(uid, order.uid);
        assertEquals("2", order.product.get("id").getAsString());

        // The next payment gets status 9000 from PayTask.
        PayTask.answerWith("9000");
        activity.askDialog.dismiss();
        click(activity.findViewById(R.id.pay_btn));
        // performClick runs without idling, so nothing posted to the main looper runs until the
        // wait below.
        dialog.findViewById(R.id.pay_btn).performClick();
        // The main looper stays paused: the order is on the server before the app reads its
        // answer, so paying it here stands for Alipay telling the server.
        assertTrue(server.payOrder(waitOrderAfter(order).orderId));
        long paidUntil = server.user(uid).paidUntil;
        // After the paid order, the session's timeout must equal the server's paidUntil for this
        // user.
        assertTrue(Loopers.idleUntil(() -> UserSession.InstanceHolder.instance.timeoutMillis == paidUntil, 5000));
        assertTrue(messageIs(activity.askDialog, "支付成功"));
        // The expiry view must have left its no-membership text.
        assertTrue(!activity.mOutofDateView.getText().toString().equals("尚未开通会员"));
    }

    private StandInServer.Order waitOrderAfter(StandInServer.Order before) {
        long end = System.currentTimeMillis() + 5000;
        // Waits for a second order, the one the repeated payment makes, then takes the newest.
        while (server.orders().size() < 2 && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        StandInServer.Order order = server.orders().get(server.orders().size() - 1);
        // An identity check: the newest order must not be the cancelled one.
        assertTrue(order != before);
        return order;
    }

    @Test
    public void wechatOrderWithoutWechatSaysSoAndAResultReachesTheScreen() throws Exception {
        String uid = MainAreaSupport.loginBefore(MOBILE).uid;
        // A device with WeChat: the dialog lists it; WeChat is then removed before paying.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The SDK's own signature field is read by reflection, so the installed package carries
        // the signature the SDK checks for.
        java.lang.reflect.Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        wechat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wechat);
        open();
        PayDialog dialog = payDialog(1);
        // With WeChat installed the dialog lists two ways, and way 1 is picked.
        assertEquals(2, dialog.payItems.size());
        // Removing the package after the pick makes the SDK find no WeChat when paying.
        shadowOf(app.getPackageManager()).removePackage("com.tencent.mm");
        click(dialog.findViewById(R.id.pay_btn));
        assertTrue(Loopers.idleUntil(() -> messageIs(activity.askDialog, "支付失败:请安装微信App"), 5000));
        StandInServer.Order order = waitOrder();
        // The order still reaches the server, with pay type 21.
        assertEquals(21, order.payType);
        assertEquals(uid, order.uid);

        // WeChat hands its pay result to WXPayEntryActivity, as it does on a device.
        activity.askDialog.dismiss();
        // The cancel code is packed into a Bundle in the form the SDK reads back.
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle result = new Bundle();
        resp.toBundle(result);
        String content = "weixin://pay";
        // The extras copy the shape of a WeChat callback; the checksum comes from the SDK over the
        // same content, SDK version and package, so the entry activity accepts the intent.
        Intent fromWechat = new Intent(app, WXPayEntryActivity.class).putExtras(result)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", 5)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x28000000)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, "com.tencent.mm"));
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWechat).create().get();
        // The entry activity is already finishing after onCreate, having passed the result on.
        assertTrue(entry.isFinishing());
        // The cancel must reach the pay screen's dialog as a pay-failed message.
        assertTrue(Loopers.idleUntil(() -> messageIs(activity.askDialog, "支付失败:用户取消付款"), 5000));
    }

    @Test
    public void alipayResultStatusesGiveTheirMessages() {
        MainAreaSupport.loginBefore(MOBILE);
        open();
        // The context's callbacks do nothing, so only messages the handler itself shows reach
        // askDialog.
        PayActivity.PayCallback.AlipayResultContext context = new PayActivity.PayCallback.AlipayResultContext(
                new PayActivity.PayCallback(activity)) {
            public void success(AliPayReturnInfo info) {
            }

            public void confirm(AliPayReturnInfo info) {
            }

            public void informPayState(AliPayReturnInfo info) {
            }

            public void finish() {
            }
        };
        // Each pair is a resultStatus and the message it must show: 8000 and 6004 share one, the
        // unknown 7777 gets the same message as 5000, and a map without the key gives the generic
        // error.
        String[][] cases = {{"8000", "支付正在处理中,请稍后查询商户订单状态"}, {"6004", "支付正在处理中,请稍后查询商户订单状态"},
                {"4000", "订单支付失败"}, {"5000", "重复请求"}, {"6002", "网络连接出错"}, {"7777", "重复请求"}, {null, "支付宝支付错误"}};
        for (String[] c : cases) {
            java.util.Map<String, String> result = new java.util.HashMap<>();
            // A null status is left out of the map rather than stored as null.
            if (c[0] != null) {
                result.put("resultStatus", c[0]);
            }
            new app.pay2.PayResultHandler(context).accept(result);
            // The expected message doubles as the assertion text, so a failure names its case.
            assertTrue(c[1], messageIs(activity.askDialog, c[1]));
            // Dismissing between cases keeps messageIs from matching the dialog left by an earlier
            // case.
            activity.askDialog.dismiss();
        }
    }

    @Test
    public void notLoggedInTheServerRefusesAndNoOrderIsMade() {
        // There is no loginBefore here, so the session holds no login.
        open();
        payDialog(0);
        click(activity.payDialog.findViewById(R.id.pay_btn));
        assertTrue(Loopers.idleUntil(() -> messageIs(activity.askDialog, "支付失败:登录信息过期，请重新登录"), 5000));
        // The server refused the request, so its order list stays empty.
        assertTrue(server.orders().isEmpty());
    }
}
