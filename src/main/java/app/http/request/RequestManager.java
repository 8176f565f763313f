package app.http.request;

import java.util.Map;

/**
 * Starts each request on a background source. When compositeEnabled is set, it keeps every
 * subscription in disposables so dispose() can release it.
 */
public class RequestManager {
    public RequestSigner httpHelper = new RequestSigner();
    /**
     * Boxed, but the constructor always sets it from a primitive boolean, so unboxing it in the
     * checks below cannot hit null.
     */
    public Boolean compositeEnabled = Boolean.TRUE;
    public d.a.h.a_2 disposables = new d.a.h.a_2();

    // 内部类，用于包装回调和扩展数据
    public class RequestContext {
        /**
         * RequestContext is a non-static inner class, so each context keeps a reference to its
         * RequestManager.
         */
        public RequestCallback callback = null;
        public Map<String, Object> extras = null;

        public RequestContext(RequestCallback callback, Map<String, Object> extras) {
            this.callback = callback;
            this.extras = extras;
        }

        public d.a.j.b_2<String> successObserver = new d.a.j.b_2() {
            @Override
            public void a(Object t) {
                String data = (String) t;
                if (callback != null) {
                    callback.deliver(data, extras);
                }
            }
        };

        /**
         * Errors reach the same deliver() as successes, carrying getMessage(). For failures built
         * by RequestTask that message is the JSON error text, so callers tell success from failure
         * by content.
         */
        public d.a.j.b_2<Throwable> errorObserver = new d.a.j.b_2() {
            @Override
            public void a(Object t) {
                Throwable data = (Throwable) t;
                if (callback != null) {
                    callback.deliver(data.getMessage(), extras);
                }
            }
        };

    }

    public void get(String url, RequestCallback callback) {
        RequestContext requestContext;
        // extras is always null in these entry points.
        requestContext = new RequestContext(callback, null);
        d.a.h.b_2 disposable = d.a.b_2.a(new GameListRequest(httpHelper, url)).h(d.a.l.a_2.b).c(d.a.g.a.a_2.a()).d(requestContext.successObserver,  requestContext.errorObserver);
        // With compositeEnabled false the subscription is not kept, so dispose() cannot release
        // it.
        if (compositeEnabled) {
            disposables.e(disposable);
        }
    }

    public void postJson(String url, String data, RequestCallback callback) {
        RequestContext requestContext;
        requestContext = new RequestContext(callback, null);
        d.a.h.b_2 disposable = d.a.b_2.a(new GameModelRequest(httpHelper, url, data)).h(d.a.l.a_2.b).c(d.a.g.a.a_2.a()).d(requestContext.successObserver,  requestContext.errorObserver);
        if (compositeEnabled) {
            disposables.e(disposable);
        }
    }

    public void postWithRetry(String url, String data, long delay, int maxTimes, RequestCallback callback) {
        RequestContext requestContext;
        requestContext = new RequestContext(callback, null);
        d.a.h.b_2 disposable = d.a.b_2.a(new OrderRequest(httpHelper, data, delay, url, maxTimes)).h(d.a.l.a_2.b).c(d.a.g.a.a_2.a()).d(requestContext.successObserver,  requestContext.errorObserver);
        if (compositeEnabled) {
            disposables.e(disposable);
        }
    }

    public void postForm(String url, String data, RequestCallback callback) {
        RequestContext requestContext;
        requestContext = new RequestContext(callback, null);
        d.a.h.b_2 disposable = d.a.b_2.a(new UserGameListRequest(httpHelper, data, url)).h(d.a.l.a_2.b).c(d.a.g.a.a_2.a()).d(requestContext.successObserver,  requestContext.errorObserver);
        if (compositeEnabled) {
            disposables.e(disposable);
        }
    }

    public void fetch(String url, RequestCallback callback) {
        RequestContext requestContext;
        requestContext = new RequestContext(callback, null);
        d.a.h.b_2 disposable = d.a.b_2.a(new AuthInfoRequest(httpHelper, url)).h(d.a.l.a_2.b).c(d.a.g.a.a_2.a()).d(requestContext.successObserver,  requestContext.errorObserver);
        if (compositeEnabled) {
            disposables.e(disposable);
        }
    }

    // 取出并释放已添加的全部请求，容器本身仍可继续使用
    public void dispose() {
        d.a.h.a_2 composite = disposables;
        if (!composite.c_4) {
            d.a.k.h.b_2<d.a.h.b_2> resources;
            synchronized (composite) {
                // c_4 is checked again inside the lock because another thread may set it between
                // the two reads.
                if (composite.c_4) {
                    return;
                }
                // b is taken and nulled under the composite's monitor, and f runs after the lock
                // is released, so nothing f triggers runs while the monitor is held.
                resources = composite.b;
                composite.b = null;
            }
            composite.f(resources);
        }
    }

    public RequestManager(boolean compositeEnabled) {
        this.compositeEnabled = compositeEnabled;
    }
}
