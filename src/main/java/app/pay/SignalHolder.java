package app.pay;

import a.c.a.a.a_2;
import a.j.l;

import androidx.lifecycle.LiveData;

/**
 * 一个常用的数据传递类
 */
public class SignalHolder {
    public l<Integer> signal = new l<>();

    /**
     * The nested class creates one shared SignalHolder when Holder is first used, and every caller
     * gets that same instance.
     */
    public static class Holder {
        public static SignalHolder instance = new SignalHolder();
    }

    //发送消息
    public void postSignal(int event) {
        LiveData<Integer> liveData = signal;
        Integer value = event;
        boolean postTask;
        // 只有之前没有待投递的值时才需要向主线程提交任务
        synchronized (liveData.a_4) {
            postTask = liveData.e == LiveData.j;
            liveData.e = value;
        }
        if (postTask) {
            Runnable runnable = liveData.i;
            a_2.c().a.b(runnable);
        }
    }
}
