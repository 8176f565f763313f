/*
 * Runs one-shot HTTP requests off the main thread and hands each outcome back on the Android main
 * thread through a RequestCallback. Each request method wraps the callback in a RequestContext and
 * passes a request object, built around the shared RequestSigner, to Observable.create. It then
 * subscribes on the io scheduler and observes on the main thread. When compositeEnabled is true
 * the resulting Disposable is kept in disposables, so dispose() can cancel every pending request
 * at once; otherwise subscriptions are not tracked here.
 */
package app.http.request;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RequestManager {
    /**
     * Shared by every request this manager starts; each request object is given this same
     * instance.
     */
    public RequestSigner httpHelper = new RequestSigner();
    /**
     * Read on every request to decide whether its Disposable is tracked; the constructor sets it
     * from a primitive boolean, and it is unboxed at each check.
     */
    public Boolean compositeEnabled = Boolean.TRUE;
    /**
     * Holds the Disposable of each tracked request until dispose() clears it.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    // 内部类，用于包装回调和扩展数据
    public class RequestContext {
        /**
         * Either field may be null; the request methods below all pass null extras, so deliver
         * receives null as its second argument for them.
         */
        public RequestCallback callback = null;
        public Map<String, Object> extras = null;

        public RequestContext(RequestCallback callback, Map<String, Object> extras) {
            this.callback = callback;
            this.extras = extras;
        }

        /**
         * Runs on the main thread because of observeOn; the emitted value is cast to String and
         * forwarded with extras, and a null callback silently drops the result.
         */
        public Consumer<String> successObserver = new Consumer() {
            @Override
            public void accept(Object t) {
                String data = (String) t;
                if (callback != null) {
                    callback.deliver(data, extras);
                }
            }
        };

        /**
         * Errors go through the same deliver call as successes and carry only the Throwable's
         * message, so the callback cannot tell a failure from a success by which method was
         * called.
         */
        public Consumer<Throwable> errorObserver = new Consumer() {
            @Override
            public void accept(Object t) {
                Throwable data = (Throwable) t;
                if (callback != null) {
                    callback.deliver(data.getMessage(), extras);
                }
            }
        };

    }

    public void get(String url, RequestCallback callback) {
        RequestContext requestContext;
        requestContext = new RequestContext(callback, null);
        // Subscribing starts the request at once: subscribeOn(Schedulers.io()) moves the network
        // work to a background thread, and observeOn(mainThread()) runs both observers on the UI
        // thread.
        Disposable disposable = Observable.create(new GameListRequest(httpHelper, url)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(requestContext.successObserver,  requestContext.errorObserver);
        if (compositeEnabled) {
            // When compositeEnabled is false nothing here keeps a handle to this request, so it
            // runs to completion and cannot be cancelled through dispose().
            disposables.add(disposable);
        }
    }

    public void postJson(String url, String data, RequestCallback callback) {
        RequestContext requestContext;
        requestContext = new RequestContext(callback, null);
        Disposable disposable = Observable.create(new GameModelRequest(httpHelper, url, data)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(requestContext.successObserver,  requestContext.errorObserver);
        if (compositeEnabled) {
            disposables.add(disposable);
        }
    }

    public void postWithRetry(String url, String data, long delay, int maxTimes, RequestCallback callback) {
        RequestContext requestContext;
        requestContext = new RequestContext(callback, null);
        // The body comes before url here and is followed by delay and maxTimes, an order that
        // differs from this method's own parameters.
        Disposable disposable = Observable.create(new OrderRequest(httpHelper, data, delay, url, maxTimes)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(requestContext.successObserver,  requestContext.errorObserver);
        if (compositeEnabled) {
            disposables.add(disposable);
        }
    }

    public void postForm(String url, String data, RequestCallback callback) {
        RequestContext requestContext;
        requestContext = new RequestContext(callback, null);
        // data is passed before url here, unlike in postJson where url comes first.
        Disposable disposable = Observable.create(new UserGameListRequest(httpHelper, data, url)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(requestContext.successObserver,  requestContext.errorObserver);
        if (compositeEnabled) {
            disposables.add(disposable);
        }
    }

    public void fetch(String url, RequestCallback callback) {
        RequestContext requestContext;
        requestContext = new RequestContext(callback, null);
        Disposable disposable = Observable.create(new AuthInfoRequest(httpHelper, url)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(requestContext.successObserver,  requestContext.errorObserver);
        if (compositeEnabled) {
            disposables.add(disposable);
        }
    }

    // 取出并释放已添加的全部请求，容器本身仍可继续使用
    public void dispose() {
        CompositeDisposable composite = disposables;
        // Once the composite itself has been disposed, the method returns without doing anything.
        if (!composite.isDisposed()) {
            synchronized (composite) {
                // isDisposed() is checked again inside the lock because another thread may set it between
                // the two reads.
                if (composite.isDisposed()) {
                    return;
                }
            }
            composite.clear();
        }
    }

    /**
     * Passing false means no request from this manager is ever added to disposables.
     */
    public RequestManager(boolean compositeEnabled) {
        this.compositeEnabled = compositeEnabled;
    }
}
