/*
 * The membership purchase screen loads a product list into a two-column grid, shows the user's ID,
 * avatar and expiry, and pays for the chosen product. The pay button opens PayDialog, and its
 * listener sends an Alipay or WeChat order through orderRequest to the matching callback. An
 * Alipay order runs PayOrderTask off the main thread and reports through a PayResultContext. A
 * WeChat result arrives later as a SignalHolder signal. One shared loadingDialog is shown before
 * each request and hidden by whichever callback or signal ends it. onCreate must run first,
 * because it creates every dialog, helper and request manager that the callbacks use.
 */
package com.valvavia.rocket;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import app.adapter.ProductAdapter;
import app.common.AppHelpers;
import app.http.request.RequestSigner;
import app.http.request.ProductListRequest;
import app.http.request.RequestCallback;
import app.http.request.RequestManager;
import app.model.MessageEvent;
import app.pay.SignalHolder;
import app.pay.WeChatPay;
import app.pay2.PayOrderTask;
import app.pay2.PayResultContext;
import app.pay2.PayResultHandler;
import app.user.UserSession;
import app.widget.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.valvavia.rocket.Control.AskDialog;
import com.valvavia.rocket.Control.PayDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class PayActivity extends AppCompatActivity
        implements ProductAdapter.OnProductSelectedListener ,
                LoadingDialog.LoadingDialogListener{


    /**
     * ButterKnife.bind in onCreate fills these six views through PayActivity_ViewBinding, so they
     * stay null until that call.
     */
    @BindView(R.id.user_phone)
    public TextView mUserPhoneView;

    @BindView(R.id.user_id)
    public TextView mUserIdView;

    @BindView(R.id.outof_date)
    public TextView mOutofDateView;

    @BindView(R.id.user_icon)
    public ImageView mUserIconView;

    @BindView(R.id.pay_fee)
    public TextView mPayFeeView;

    @BindView(R.id.producet_list)
    public RecyclerView mRecyclerView;

    /**
     * Created in onCreate; OnClick reads its selectedIndex to pick the product to pay for.
     */
    public ProductAdapter productAdapter =null;
    /**
     * The adapter holds this same list instance, so clearing and refilling it in
     * productInfoCallback and then calling notifyDataSetChanged redraws the grid.
     */
    public List<ProductAdapter.Product> productList = new ArrayList<>();

    /**
     * Created in onCreate and used for both the product list and order requests; onDestroy
     * disposes it.
     */
    public RequestManager orderRequest;
    public AskDialog askDialog =  null;

    /**
     * Checked on every pay click to see whether WeChat is installed, and asked to start a WeChat
     * payment once an order arrives.
     */
    public WeChatPay wechatPayHelper;

    /**
     * Built on the first pay click and reused after that, keeping the same listener.
     */
    public PayDialog payDialog;


    /**
     * Taken when the instance is built and sent in both the enter and leave analytics events; a
     * start of 1000 and an end of 61000 report a duration of 60000.
     */
    public long startTime = System.currentTimeMillis();

    @OnClick
    public void OnClick(){
        if(payDialog == null)
        {
            payDialog = new PayDialog(this);
            payDialog.payListener = payDialogListener;
        }

        int index = productAdapter.selectedIndex;
        // With no valid selection, such as -1, or 4 in a four-item list, no dialog opens.
        if (index < 0 || index >= productList.size())
        {
            return;
        }

        payDialog.priceInfo = productList.get(index);
        // The dialog can only be closed by its own buttons, so a stray tap cannot drop the product
        // it shows.
        payDialog.setCancelable(false);
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.wechatEnabled = wechatPayHelper.api.isWXAppInstalled();
        payDialog.show();
    }

    /**
     * PayDialog runs the order for the way the user picked through the activity of this listener.
     */
    public static abstract class PayActivityPayListener implements PayDialog.OnPayListener {
        /**
         * The activity this listener was built with; the anonymous subclass below calls that
         * instance's callbacks.
         */
        public final PayActivity activity;

        public PayActivityPayListener(PayActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * payway 0 requests an Alipay order and 1 a WeChat order. Both show the loading dialog after
     * sending, and the order callback or a later pay result hides it. Payway 2 and any other value
     * do nothing and show no loader.
     */
    public PayDialog.OnPayListener payDialogListener = new PayActivityPayListener(this) {
        @Override
        public void onPay(int payway,ProductAdapter.Product priceInfo) {
            switch (payway)
            {
                case 0:
                {
                    AlipayReq req = new AlipayReq();
                    req.productId = priceInfo.id;

                    // Both order requests pass "2000", the session phone and the product id, and
                    // the fourth argument repeats the payway (0 or 1) next to the callback that
                    // parses the reply.
                    orderRequest.postWithRetry("2000", UserSession.InstanceHolder.instance.phone, req.productId, 0, aliPayOrderCallback);
                    loadingDialog.setTitle("获取订单信息，请稍后...");
                    loadingDialog.show();

                }
                    break;
                case 2:
                    break;
                case 1:
                    WechatPayReq req = new WechatPayReq();
                    req.productId = priceInfo.id;

                    orderRequest.postWithRetry("2000", UserSession.InstanceHolder.instance.phone, req.productId, 1, wechatPayOrderCallback);
                    loadingDialog.setTitle("获取订单信息，请稍后...");
                    loadingDialog.show();
                    break;
            }
        }

    };

    /**
     * Shared by the product-list load and both pay flows. It is built with this activity as its
     * listener, so its timeout arrives in onTimeout.
     */
    public LoadingDialog loadingDialog;

    /**
     * onPause and onResume toggle paused. While paused, showMessageDialog keeps only the latest
     * message in pendingMessage, so earlier ones are overwritten.
     */
    public boolean paused = false;
    public String pendingMessage = null;


    /**
     * Dismisses only a dialog that is showing, so the several callbacks and signals that end a
     * request can each call this without checking.
     */
    public static void hideLoadingDialog(PayActivity activity)
    {
        if (activity.loadingDialog.isShowing())
        {
            activity.loadingDialog.dismiss();
        }
    }

    @Override
    public void onTimeout()
    {
        if (loadingDialog.message!= null && loadingDialog.message.contains("支付"))
        {
            showMessageDialog("支付超时");
        }

    }


    /**
     * Expects {result, message, data:[{product:{id, bizId, productName, priceInfo, priceOld}}]}
     * and shows a toast for an empty list, a false result or a parse exception.
     */
    public RequestCallback productInfoCallback = new RequestCallback(){
        @Override
        public void deliver(String rawData, Map<String, Object> reqInfo) {
            Log.i("kcc","onGetProductInfo->"+rawData);
            hideLoadingDialog(PayActivity.this);



            // The list is cleared before parsing, so a failed reply leaves no stale products.
            // Items parsed before an exception are kept.
            productList.clear();
            try {
                JSONObject jsonObj = new JSONObject(rawData);
                boolean result = jsonObj.getBoolean("result");

                // Every reply must carry "message": get throws when it is missing, and that throw
                // lands in the catch branch.
                String message = (String)jsonObj.get("message");

                if (result) {
                    JSONArray infosObj = jsonObj.getJSONArray("data");
                    if (infosObj!=null && infosObj.length()>0 )
                    {

                        for (int i = 0; i < infosObj.length(); i++) {
                            JSONObject itemObj = infosObj.getJSONObject(i);
                            if (itemObj!=null) {
                                JSONObject obj = itemObj.getJSONObject("product");
                                if (obj != null) {
                                    ProductAdapter.Product product = new ProductAdapter.Product();
                                    product.id = obj.getLong("id");
                                    // The bizId value is discarded, but getLong still throws when
                                    // it is missing or not a number, which ends the parse there.
                                    obj.getLong("bizId");
                                    product.name = obj.getString("productName");
                                    product.price = obj.getString("priceInfo");
                                    product.originalPrice = obj.getString("priceOld");
                                    productList.add(product);
                                }
                            }
                        }
                    }
                    else {
                        Toast.makeText(PayActivity.this,
                                String.format("获取商品列表为空，暂不支持购买"), Toast.LENGTH_SHORT).show();

                    }



                }
                else
                {
                    Toast.makeText(PayActivity.this,
                            String.format("获取商品列表信息失败[%s],请稍后重试",message), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                Toast.makeText(PayActivity.this,
                        String.format("获取商品列表信息异常[%s],请稍后重试",ex.getMessage()), Toast.LENGTH_SHORT).show();

            }

            // Runs on every path, including after an exception, so the grid always matches
            // productList.
            productAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Expects result and message, plus data holding url, orderId and payOrderId. All three fields
     * must be present or the catch branch reports an error. The loader stays up until the
     * context's success or informPayState hides it.
     */
    public RequestCallback aliPayOrderCallback = new RequestCallback() {
        @Override
        public void deliver(String rawData, Map<String, Object> reqInfo) {
            Log.i("kcc","onAliPayGetOrder->"+rawData);

            try {
                JSONObject jsonObj = new JSONObject(rawData);

                boolean result = jsonObj.getBoolean("result");
                String message = (String)jsonObj.get("message");

                if (result) {
                    // data is read as text and then parsed into its own JSONObject.
                    String data = jsonObj.getString("data");
                    JSONObject orderObj = new JSONObject(data);

                    String url = orderObj.getString("url");

                    String orderId = orderObj.getString("orderId");
                    String payOrderId = orderObj.getString("payOrderId");

                    PayResultContext context = new PayCallback.AlipayResultContext(new PayCallback(PayActivity.this)) {
                        @Override
                        public void success(AliPayReturnInfo info) {
                            // info.timeout becomes the session's timeoutMillis, the value
                            // OnUserInfoChanged formats into the expiry view.
                            UserSession.InstanceHolder.instance.timeoutMillis = info.timeout;
                            hideLoadingDialog(PayActivity.this);
                            showMessageDialog(String.format("恭喜您,支付宝支付成功[原因码:%s]!",
                                    info.reason));

                            PayActivity.this.finish();
                        }

                        @Override
                        public void confirm(AliPayReturnInfo info) {
                            PayActivity.this.finish();
                        }

                        @Override
                        public void informPayState(AliPayReturnInfo info) {
                            Log.i("PayResultHandler","支付宝支付取消/失败:" +info.reason);
                            hideLoadingDialog(PayActivity.this);
                            showMessageDialog("支付失败:"+info.reason);
                        }

                        @Override
                        public void finish() {
                            PayActivity.this.finish();
                        }
                    };

                    // The task runs on the io scheduler, and its result is observed on the main
                    // thread, so the context methods can touch dialogs and views.
                    Observable.create(new PayOrderTask(PayActivity.this, url))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new PayResultHandler(context));

                }
                else //支付失败
                {
                    // The server refused the order, so its message is shown as the failure reason.
                    hideLoadingDialog(PayActivity.this);
                    showMessageDialog("支付失败:"+message);
                }


            } catch (Exception ex) {
                // Any malformed reply or missing field ends here with the exception message.
                hideLoadingDialog(PayActivity.this);
                showMessageDialog("支付异常:"+ex.getMessage());
                ex.printStackTrace();
            }
        }
    };



    /**
     * Hands the parsed order to wechatPayHelper.pay. A non-null return is treated as failure text
     * and shown at once. On null the loader stays up until the SignalHolder signal observed in
     * onCreate hides it.
     */
    public RequestCallback wechatPayOrderCallback  = new RequestCallback() {
        @Override
        public void deliver(String rawData, Map<String, Object> reqInfo) {
            Log.i("kcc","onWechartPayGetOrder->"+rawData);

            try {
                JSONObject jsonObj = new JSONObject(rawData);

                boolean result = jsonObj.getBoolean("result");
                String message = (String)jsonObj.get("message");

                if (result) {
                    String data = jsonObj.getString("data");
                    JSONObject orderObj = new JSONObject(data);

                    String sync = wechatPayHelper.pay(orderObj);
                    if (sync != null)
                    {
                        hideLoadingDialog(PayActivity.this);
                        showMessageDialog("支付失败:"+sync);
                    }

                }
                else //支付失败
                {
                    hideLoadingDialog(PayActivity.this);
                    showMessageDialog("支付失败:"+message);
                }


            } catch (Exception ex) {
                hideLoadingDialog(PayActivity.this);
                showMessageDialog("支付异常:"+ex.getMessage());
                ex.printStackTrace();
            }
        }
    };


    /**
     * Reuses the single askDialog and restyles it on every call. The stored panelBackground and
     * separatorColor cover views not yet built, and the null-checked views are updated directly
     * when they exist.
     */
    public void showMessageDialog(String message)
    {
        // A message arriving while paused is saved for onResume rather than shown on a paused
        // screen.
        if (paused)
        {
            pendingMessage = message;
            return;
        }
        pendingMessage = null;

        askDialog.setTitle("");
        askDialog.setContent(message,Color.rgb(0xFF,0xFF,0xFF));
        askDialog.panelBackground = R.drawable.shape_dialog_ask;
        View contentPannel = askDialog.mContentPannel;
        if (contentPannel != null)
        {
            contentPannel.setBackgroundResource(R.drawable.shape_dialog_ask);
        }
        askDialog.separatorColor = R.color.dark_sep;
        View seplineView = askDialog.mSeplineView;
        if (seplineView != null)
        {
            seplineView.setBackgroundResource(R.color.dark_sep);
        }
        askDialog.setNegativeVisible(false);
        askDialog.setCanceledOnTouchOutside(false);
        askDialog.setCancelable(false);
        askDialog.setPositiveButton("确定", Color.rgb(0x53, 0x76, 0xf7));
        // Both listeners are set to null on each show, so the buttons carry no action from this
        // activity.
        askDialog.positiveListener = null;
        askDialog.negativeListener = null;
        askDialog.show();
    }

    public RequestCallback userInfoCallback  = new RequestCallback() {
        @Override
        public void deliver(String rawData, Map<String, Object> reqInfo) {
            Log.i("kcc","onGetUserInfo->"+rawData);

            // Passes the raw reply to AppHelpers.readAuthInfo, with null as its second argument.
            AppHelpers.readAuthInfo(rawData, null);

        }
    };



    /**
     * Sticky, so the last posted MessageEvent is delivered during register in onCreate, on the
     * main thread. An empty message shows the default icon; otherwise Glide loads it
     * circle-cropped, with the default icon as placeholder and error image. The expiry text is
     * refreshed only when this event arrives.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void OnUserInfoChanged(MessageEvent event) {
        if (TextUtils.isEmpty(event.message)) {
            mUserIconView.setBackgroundResource(R.drawable.user_default);
        } else {
            RequestBuilder<Drawable> iconRequest = Glide.with(this).load(event.message);
            RequestOptions requestOptions = RequestOptions
                    .bitmapTransform(new CircleCrop()).placeholder(R.drawable.user_default)
                    .error(R.drawable.user_default);
            iconRequest.apply(requestOptions);
            iconRequest.into(mUserIconView);
        }

        if (!UserSession.InstanceHolder.instance.isTimedOut()) {
            // Formats to minute precision in the device's default time zone.
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            String outofdate = timeFormat.format(new Date(UserSession.InstanceHolder.instance.timeoutMillis));
            mOutofDateView.setText(outofdate);

        } else {
            mOutofDateView.setText("尚未开通会员");
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        ButterKnife.bind(this);

        // Registered after bind because sticky events are delivered inside register, and both
        // OnUserInfoChanged handlers write into bound views.
        EventBus.getDefault().register(this);

        // Enter-page analytics event with end_time 0; onDestroy sends the matching leave event.
        // Any exception is swallowed so tracking cannot stop the screen from opening.
        try {
            JSONObject eventJson = new JSONObject();
            eventJson.put("uid", UserSession.InstanceHolder.instance.phone);
            eventJson.put("start_time", startTime);
            eventJson.put("end_time", 0);
            eventJson.put("start_error", "购买会员");
            AppHelpers.reportPayEvent("clickPageVip", eventJson);
        }catch (Exception e)
        {

        }

        GridLayoutManager manager = new GridLayoutManager(this, 2);




        // This activity is the listener, so the dialog's timeout comes back to onTimeout.
        loadingDialog = new LoadingDialog(this,"",this);
        askDialog = new AskDialog(this);
        wechatPayHelper = new WeChatPay(this);

        mRecyclerView.setLayoutManager(manager);
        // The adapter gets productList itself and this activity as its selection listener.
        productAdapter = new ProductAdapter(this,productList,this);
        mRecyclerView.setAdapter(productAdapter);


        orderRequest = new RequestManager(true);

        loadingDialog.setTitle("正在获取商品列表，请稍后...");
        loadingDialog.show();

        // Request the product list of channel "2000"; the subscription is kept for disposal when tracking is on
        RequestManager.RequestContext handler = orderRequest.new RequestContext(productInfoCallback, null);
        RequestSigner httpUtils = orderRequest.httpHelper;
        // The request runs on io and delivers on the main thread, so productInfoCallback can show
        // toasts and touch the adapter.
        Disposable disposable = Observable.create(new ProductListRequest(httpUtils, "2000"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler.successObserver, handler.errorObserver);
        if (orderRequest.compositeEnabled)
        {
            orderRequest.disposables.add(disposable);
        }



        // Tied to this activity as lifecycle owner. Signal 0 and unknown values do nothing. Signal
        // 1 only hides the loader, and signal 2 also shows SignalHolder's msg as the failure
        // reason.
        SignalHolder.Holder.instance.signal.observe(this,new Observer<Integer>() {
            @Override public void onChanged(Integer reason) {

                switch (reason)
                {
                    case 0:{
                        break;
                    }
                    case 1:{
                        hideLoadingDialog(PayActivity.this);
                        break;
                    }
                    case 2:{
                        hideLoadingDialog(PayActivity.this);
                        String reason2 = SignalHolder.Holder.instance.msg;

                        showMessageDialog("支付失败:"+reason2);

                        break;
                    }
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        JSONObject eventJson;

        orderRequest.dispose();

        try {
            long endTime =  System.currentTimeMillis();
            eventJson = new JSONObject();
            eventJson.put("uid", UserSession.InstanceHolder.instance.phone);
            eventJson.put("start_time", startTime);
            eventJson.put("end_time", endTime);
            eventJson.put("duration", endTime-startTime);
            eventJson.put("start_error", "离开会员");
            AppHelpers.reportPayEvent("clickOutVip", eventJson);
        }catch (Exception e)
        {

        }

    }

    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void OnUserInfoChanged(UserSession info)
    {
        mUserPhoneView.setText(info.userId);
        String[] parts = info.phone.split("_");
        if (parts.length>1) {
            mUserIdView.setText(String.format("(ID:%s)", parts[1]));
        }
        else
        {
            mUserIdView.setText(String.format("(ID:%s)", parts[0]));

        }
    }


    @Override
    public void onProductSelected(int pos) {
        ProductAdapter.Product product = productList.get(pos);
        if (product != null)
        {
            mPayFeeView.setText("￥ " + product.price);
        }
        else {
            mPayFeeView.setText("￥ --");
        }
    }

    /**
     * The Alipay order's side of the screen: the activity the result handler reports to.
     */
    public static class PayCallback {
        public final PayActivity activity;

        public PayCallback(PayActivity activity) {
            this.activity = activity;
        }

        /**
         * The context PayResultHandler gets for an Alipay result: the pay callback it reports
         * through.
         */
        public static abstract class AlipayResultContext implements PayResultContext {
            public final PayCallback payCallback;

            public AlipayResultContext(PayCallback payCallback) {
                this.payCallback = payCallback;
            }
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Set after super.onPause, so showMessageDialog defers any message that arrives from now
        // on.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared before the replay, because while paused is still true showMessageDialog would
        // only store the message again.
        paused = false;

        if (!TextUtils.isEmpty(pendingMessage))
        {
            showMessageDialog(pendingMessage);
        }

    }
}
