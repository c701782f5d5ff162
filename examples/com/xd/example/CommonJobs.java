package com.xd.example;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xd.sdk.common.R;
import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.common.net.HostManager;
import com.xd.sdk.common.net.config.ApiEndpoint;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.standin.CommonRoutes;
import com.xd.standin.StandInServer;

import java.util.function.BooleanSupplier;

/**
 * SDK init (XDGCommon.initSDK) on the game's Activity with the XDConfig asset, every host pointed
 * at the stand-in server. The words of the input choose what the player does and where they are:
 * agree (default: tick every option, then Accept), acceptUnticked (Accept with a required option
 * left unticked, then "Agree to all" in the tips), decline (Decline, then Back in the tips: the
 * tips' other button, "Exit game", ends the process); noAgreementUI (the game turned the dialog
 * off); noClientId (the config file is one without a clientId: the ads config asset);
 * KR / US / DF the country of the player's address (US when none). -Dargs='agree KR'
 */
public final class CommonJobs {

    static final String AGREEMENT_TAG = "AgreementNativeDialogFragment";
    static final String DISAGREE_TIPS_TAG = "AgreementDisagreeTipsDialogFragment";
    static final String UNCHECK_TIPS_TAG = "UncheckAgreementTipsDialogFragment";

    private CommonJobs() {
    }

    public static void initSDK(String args) {
        String input = " " + args + " ";
        StandInServer server = pointHostsAtStandIn();
        for (String country : new String[]{"KR", "US", "DF"}) {
            if (input.contains(" " + country + " ")) CommonRoutes.loopbackCountryCode = country;
        }
        if (input.contains(" noAgreementUI ")) EnvHelper.setAgreementUIEnable(false);
        if (input.contains(" noClientId ")) EnvHelper.updateConfigFileName("adConfig");

        Activity activity = Host.activity(Activity.class);
        XDGCommon.initSDK(activity, InitParams.newBuilder().setLanguage(2).setChannelName("example").build(),
                (success, message) -> Host.result("initSDK", success, message));
        waitFor(() -> Host.last("initSDK") != null || dialog(activity, AGREEMENT_TAG) != null);
        if (Host.last("initSDK") != null) {
            printRequests(server);
            return;
        }

        DialogFragment agreement = dialog(activity, AGREEMENT_TAG);
        Host.print("agreement dialog: " + texts(agreement.getView()));
        if (input.contains(" decline ")) {
            click(agreement.getView(), "Decline");
            waitFor(() -> dialog(activity, DISAGREE_TIPS_TAG) != null);
            Host.print("disagree tips dialog: " + texts(dialog(activity, DISAGREE_TIPS_TAG).getView()));
            click(dialog(activity, DISAGREE_TIPS_TAG).getView(), "Back");
            waitFor(() -> dialog(activity, DISAGREE_TIPS_TAG) == null);
            Host.print("back at the agreement: " + (dialog(activity, AGREEMENT_TAG) != null) + "; init result: " + Host.last("initSDK"));
        } else if (input.contains(" acceptUnticked ")) {
            click(agreement.getView(), "Accept");
            waitFor(() -> dialog(activity, UNCHECK_TIPS_TAG) != null || Host.last("initSDK") != null);
            DialogFragment tips = dialog(activity, UNCHECK_TIPS_TAG);
            if (tips != null) {
                Host.print("unticked-option tips dialog: " + texts(tips.getView()));
                click(tips.getView(), "Agree to all");
            }
            waitFor(() -> Host.last("initSDK") != null);
        } else {
            tickAllOptions(agreement.getView());
            click(agreement.getView(), "Accept");
            waitFor(() -> Host.last("initSDK") != null);
        }
        Host.print("agreement dialog showing: " + (dialog(activity, AGREEMENT_TAG) != null) + "; initialized: " + XDGCommon.isInitialized());
        // Outside CN, an initialized SDK then looks up the IP region.
        if (XDGCommon.isInitialized()) waitFor(() -> server.lastRequest("/api/v1/ip/area") != null);
        printRequests(server);
    }

    /** Points every host of ApiEndpoint, CN and global, at the stand-in server. */
    static StandInServer pointHostsAtStandIn() {
        StandInServer server = Host.server();
        for (ApiEndpoint endpoint : ApiEndpoint.values()) {
            // Api keeps one client per base URL: the IP and DB hosts' plain clients get this
            // machine's other name, so that the gateway's client, which adds the common query and
            // the signature, is never one of theirs.
            String target = endpoint == ApiEndpoint.ALI_CLOUD ? server.baseUrl() + "/logstores/sdk6-prod/track"
                    : endpoint == ApiEndpoint.IP || endpoint == ApiEndpoint.DB ? server.baseUrl().replace("127.0.0.1", "localhost")
                    : server.baseUrl();
            HostManager.addReplacedHostPair(endpoint.getCn(), target);
            HostManager.addReplacedHostPair(endpoint.getGlobal(), target);
        }
        return server;
    }

    static boolean waitFor(BooleanSupplier condition) {
        return Host.waitFor(condition, 10_000);
    }

    static DialogFragment dialog(Activity activity, String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        return fragment instanceof DialogFragment && fragment.isAdded() && fragment.getView() != null ? (DialogFragment) fragment : null;
    }

    /** Ticks each unticked option row of the agreement dialog, as a player taps them. */
    static void tickAllOptions(View agreementView) {
        ViewGroup options = agreementView.findViewById(R.id.ll_options_container);
        for (int i = 0; i < options.getChildCount(); i++) {
            View row = options.getChildAt(i);
            CheckBox box = row.findViewById(R.id.cb_options);
            if (!box.isChecked()) row.performClick();
        }
    }

    /** Clicks the visible view whose text is the given one. */
    static boolean click(View root, String text) {
        View view = find(root, text);
        if (view == null) return false;
        view.performClick();
        return true;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.getVisibility() == View.VISIBLE) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(sb.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
        }
    }

    private static void printRequests(StandInServer server) {
        for (StandInServer.Request request : server.requests()) {
            Host.print("server got " + request.method + " " + request.path);
        }
    }
}
