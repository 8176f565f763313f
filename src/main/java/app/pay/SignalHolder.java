package app.pay;

import androidx.lifecycle.MutableLiveData;

/**
 * 一个常用的数据传递类
 */
public class SignalHolder {
    public MutableLiveData<Integer> signal = new MutableLiveData<>();
    /**
     * The failure text that goes with signal 2; set before posting it.
     */
    public String msg;

    /**
     * The nested class creates one shared SignalHolder when Holder is first used, and every caller
     * gets that same instance.
     */
    public static class Holder {
        public static SignalHolder instance = new SignalHolder();
    }

    //发送消息
    public void postSignal(int event) {
        signal.postValue(event);
    }
}
