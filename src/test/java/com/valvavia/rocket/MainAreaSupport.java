/*
 * Gives the main-area tests shared setup and reading helpers. prefs and agreedBefore put the app
 * in its after-consent state. loginBefore logs a number in through the app's own signed requests,
 * then writes the session and the prefs keys the screens read. click and idle run the main looper,
 * and visibleTexts draws the window once before walking the view tree. Tests call the setup
 * helpers before they start the activity under test.
 */
package com.valvavia.rocket;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.http.request.MobileLoginRequest;
import app.http.request.RequestSigner;
import app.http.request.SendLoginCodeRequest;
import app.user.UserPrefs;
import app.user.UserSession;

import com.valvavia.rocket.Control.AskDialog;

import io.reactivex.Observable;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import testsupport.StandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the main area's tests: a start after consent, a login made the way the app makes it, and the texts a
 * screen shows.
 */
final class MainAreaSupport {
    private MainAreaSupport() {
    }

    /**
     * Every helper shares this one SharedPreferences, held by the UserPrefs singleton.
     */
    static SharedPreferences prefs() {
        return UserPrefs.InstanceHolder.instance.prefs;
    }

    /** A start after the consent and the welcome pages were done. */
    static void agreedBefore() {
        // commit writes synchronously, so both keys are in place before initAfterPolicy runs.
        prefs().edit().putBoolean("privality_policy", true).putBoolean("first_start", false).commit();
        RocketApp.initAfterPolicy();
    }

    /**
     * Logs mobile in at the stand-in through the app's own requests, then sets the session and stores what
     * LoginActivity sets and stores, so the screens (and the next MainActivity) start logged in. Returns the server's
     * user.
     */
    static StandInServer.User loginBefore(String mobile) {
        RequestSigner signer = new RequestSigner();
        // blockingFirst waits for the request's first result, so the server has issued the code
        // before lastLoginCode reads it.
        Observable.create(new SendLoginCodeRequest(signer, mobile)).blockingFirst();
        String code = StandIn.server().lastLoginCode(mobile);
        String uid;
        try {
            // The login answer is JSON whose "data" field holds the user id; a malformed answer is
            // rethrown unchecked, so callers need not declare JSONException.
            uid = new JSONObject(Observable.create(new MobileLoginRequest(signer, code, mobile)).blockingFirst()).getString("data");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        UserSession.InstanceHolder.instance.logIn(mobile, code, uid);
        // These keys and values mirror what a real login leaves behind, so a later MainActivity
        // start reads a logged-in user.
        prefs().edit().putString("user_phone", mobile).putString("user_id", uid).putString("user_authcode", code).commit();
        return StandIn.server().user(uid);
    }

    /** Whether dialog (a screen's askDialog) shows text. */
    static boolean messageIs(AskDialog dialog, String text) {
        // A dismissed dialog keeps its old content, so isShowing is checked first.
        return dialog.isShowing() && text.equals(dialog.content);
    }

    /** A tap on view, and what it posts to the main looper. */
    static void click(View view) {
        view.performClick();
        // idle runs everything already due on the main looper, including work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle(long ms) {
        // idleFor also moves the looper's clock forward, so delayed posts that fall due within ms
        // run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The texts of the text views shown on screen under root, in layout order. Robolectric draws no frames, so one is
     * drawn after a second has passed: smooth scrolls (the ViewPager's) end there as on a device.
     */
    static List<String> visibleTexts(View root) {
        idle(1000);
        View window = root.getRootView();
        // A window not yet laid out has zero size, and createBitmap needs a positive width and
        // height, so drawing is skipped in that case.
        if (window.getWidth() > 0 && window.getHeight() > 0) {
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        // The short idle runs whatever the draw itself posted.
        idle(10);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view, or one with no on-screen area, is dropped together with its whole
        // subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty text falls back to the hint, so a blank input field still reports its
            // placeholder; a null or empty hint adds nothing.
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            // Children are visited after their parent and in child order, which gives the layout
            // order the result promises.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
