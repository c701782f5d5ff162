/*
 * Checks three account flows, each through its own UI code: the protocol web page's title, the
 * permission scope list built for one-key sign-in, and closing the sign-in confirm dialog. Each
 * test drives the real screen or helper under Robolectric. It then asserts on what the player
 * would see or on the login result handed back.
 */
package com.xd.sdk.account;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.xd.example.AccountJobs;
import com.xd.example.ExampleRunner;
import com.xd.example.Host;
import com.xd.sdk.account.utils.PermissionScopeConfig;
import com.xd.sdk.account.utils.TapOneKeySignInHelper;
import com.xd.sdk.account.v2.domain.auth.taptap.AliPhoneAuthFeature;
import com.xd.sdk.account.v2.domain.auth.taptap.AuthContext;
import com.xd.sdk.taptap.wrapper.LoginResult;
import com.xd.third.logincn.R;
import com.xd.third.logincn.ui.CustomProtocolWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account area's mended slips, each through the code it was in. */
@RunWith(ExampleRunner.class)
public class AccountSlipsTest {

    @Test
    public void protocolPageShowsThePagesTitleAndKeepsTheGivenNameForAnEmptyOne() {
        // The page loads a terms URL from Host.server(), and "name" is the title to fall back on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomProtocolWebActivity.class)
                .putExtra("url", Host.server().baseUrl() + "/agreements/DF/terms").putExtra("name", "Terms");
        Activity activity = Robolectric.buildActivity(CustomProtocolWebActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.containerWebView);
        TextView title = activity.findViewById(R.id.tv_title);
        // An empty page title keeps the given name, while a real title replaces it.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "");
        assertEquals("Terms", title.getText().toString());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Terms of Service");
        assertEquals("Terms of Service", title.getText().toString());
    }

    @Test
    public void publicProfileScopeIsShownButCannotBeUnticked() {
        // The configs come back in the order the scopes were given, so index 0 is public_profile.
        List<PermissionScopeConfig> configs = TapOneKeySignInHelper.getPermissionScopeConfigList(new String[]{"public_profile", "phone", "basic_info"});
        // public_profile is not enabled, so it cannot be unticked, yet it still shows its
        // description; basic_info shows no description.
        assertFalse(configs.get(0).isEnable());
        assertTrue(configs.get(0).isSupportShowDescription());
        assertTrue(configs.get(1).isEnable());
        assertFalse(configs.get(2).isSupportShowDescription());
    }

    @Test
    public void closingTheConfirmDialogAfterNoOneKeyTokenCancelsTheTapTapLogin() {
        Activity activity = AccountJobs.start();
        List<LoginResult> results = new ArrayList<>();
        new AliPhoneAuthFeature().execute(new AuthContext(activity, new String[]{"public_profile"}, results::add));
        // Looks up the dialog by fragment tag and waits up to five seconds for the feature to show
        // it.
        Host.waitFor(() -> AccountJobs.dialog(activity, "TapTapSignInConfirmDialogFragment") != null, 5_000);
        AccountJobs.dialog(activity, "TapTapSignInConfirmDialogFragment").getView()
                .findViewById(com.xd.sdk.account.R.id.iv_close).performClick();
        // Tapping close ends the login with exactly one result, a Cancel.
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof LoginResult.Cancel);
    }
}
