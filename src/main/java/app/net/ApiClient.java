/*
 * One shared ApiClient lives in Holder.instance. refetchUserInfo passes whatever phone UserSession
 * holds at the moment of the call to RequestManager.fetch.
 */
package app.net;

import app.http.request.RequestCallback;
import app.http.request.RequestManager;
import app.user.UserSession;

/**
 * The user-info refetch: asks the server again for the logged-in user's info (getAuthInfo), as
 * after a payment that moved the membership end; the answer goes to the callback.
 */
public class ApiClient {

    public static class Holder {
        public static ApiClient instance = new ApiClient();
    }

    public void refetchUserInfo(RequestManager requests, RequestCallback callback) {
        requests.fetch(UserSession.InstanceHolder.instance.phone, callback);
    }
}
