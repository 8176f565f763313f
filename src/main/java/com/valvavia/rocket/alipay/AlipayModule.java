/*
 * Exposes a React Native module named "Alipay" whose pay method starts a new thread that runs the
 * Alipay SDK's PayTask.payV2 on the order string, copies each key and value of the returned map
 * into a WritableMap, and resolves the JavaScript promise with it from that thread.
 */
package com.valvavia.rocket.alipay;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.Map;

public class AlipayModule extends ReactContextBaseJavaModule {

  public AlipayModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "Alipay";
  }

  @ReactMethod
  public void pay(String orderInfo, Promise promise) {
    // The SDK call runs inside this Runnable so the bridge call returns at once and the promise
    // settles later.
    Runnable payRunnable = new Runnable() {
      @Override
      public void run() {
        PayTask alipay = new PayTask(getCurrentActivity());
        Map<String,String> originalResult = alipay.payV2(orderInfo, true);
        WritableMap resultOffer = Arguments.createMap();
        // Keys and values are copied unchanged as strings, so JavaScript sees the SDK's result
        // keys unfiltered.
        for (Map.Entry<String,String> entry : originalResult.entrySet()) {
          resultOffer.putString(entry.getKey(), entry.getValue());
        }
        promise.resolve(resultOffer);
      }
    };
    // 必须异步调用
    Thread payThread = new Thread(payRunnable);
    payThread.start();
  }

}
