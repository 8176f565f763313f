package com.valvavia.rocket;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import testsupport.AppState;
import testsupport.Loopers;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user tab: logged out it offers the login; logged in it shows phone, id and membership end, its rows, and logout. */
@RunWith(RobolectricTestRunner.class)
public class UserTabTest {
    @Rule
    public final AppState state = new AppState();

    static UserFragment userTab(MainActivity main) {
        main.mTabGameUser.performClick();
        MainAreaSupport.idle(50);
        return (UserFragment) main.fragments.get(2);
    }

    static String opened(Activity from, View row) {
        row.performClick();
        MainAreaSupport.idle(50);
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void loggedOutShowsTheLoginEntry() {
        MainActivity main = MainScreenTest.startMain();
        UserFragment user = userTab(main);
        assertEquals(View.VISIBLE, user.mUnLoginInfoPannel.getVisibility());
        assertEquals(View.INVISIBLE, user.mLoginInfoPannel.getVisibility());
        assertEquals(View.VISIBLE, user.mNromalBtnPannelView.getVisibility());
        assertNull("pay needs a login", opened(main, user.mNromalBtnPannelView));
        assertEquals(LoginActivity.class.getName(), opened(main, user.getView().findViewById(R.id.user_pannel)));
    }

    @Test
    public void loggedInShowsPhoneIdAndMembershipEndAndItsRowsOpenTheirScreens() throws Exception {
        String uid = MainAreaSupport.loginBefore("13800000002").uid;
        long end = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        StandIn.server().setPaidUntil(uid, end);
        MainActivity main = MainScreenTest.startMain();
        UserFragment user = userTab(main);
        assertTrue(Loopers.idleUntil(() -> user.mVipBtnPannelView.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.VISIBLE, user.mLoginInfoPannel.getVisibility());
        assertEquals("13800000002", user.mUserPhone.getText().toString());
        assertEquals("ID:" + uid.substring(uid.indexOf('_') + 1), user.mUserId.getText().toString());
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(end));
        assertEquals(date + "\n到期", user.mVipDateTextView.getText().toString());
        assertEquals(View.INVISIBLE, user.mNromalBtnPannelView.getVisibility());

        assertEquals(PayActivity.class.getName(), opened(main, user.mVipBtnPannelView));
        assertNull("logged in: the user panel stays", opened(main, user.getView().findViewById(R.id.user_pannel)));
        assertEquals(WechartCodeActivity.class.getName(), opened(main, user.mArrowItemGfWechar));
        assertEquals(HelpQActivity.class.getName(), opened(main, user.mArrowItemHelp));
        assertEquals(SettingActivity.class.getName(), opened(main, user.mArrowItemSetting));

        // Settings -> 退出登录: the tab shows no membership any more
        AppState.start(SettingActivity.class, null).mLogoutBtn.performClick();
        MainAreaSupport.idle(50);
        assertEquals(View.VISIBLE, user.mUnLoginInfoPannel.getVisibility());
        assertEquals(View.INVISIBLE, user.mVipBtnPannelView.getVisibility());
        assertEquals(View.VISIBLE, user.mNromalBtnPannelView.getVisibility());
    }
}
