/*
 * Forwards app analytics events to the GDT action SDK (GDTAction and ActionUtils). Each helper
 * takes a JSONObject, reads typed fields by fixed keys and passes them to one SDK call. trackEvent
 * picks the helper from the action type, or logs a custom action by name. Failures inside each
 * helper are caught and routed to sendErrorCallback or sendJSONErrorCallback, which log through
 * AdsLog and report a code to the shared static callback if one is set. The callback is global
 * state, so setXdaDsCallback must run before init for init failures to reach it; nothing here
 * checks that init ran before events are sent.
 */
package com.xd.ads.subpkg.thirdlog;

import android.content.Context;
import android.text.TextUtils;

import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.xd.ads.subpkg.XDADsCallback;
import com.xd.ads.subpkg.common.AdsLog;
import com.xd.ads.subpkg.constant.XDADsActionType;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class GDTSdkHelper {

    /**
     * Single callback shared by every static method; while it is null, errors are only written to
     * the log.
     */
    private static XDADsCallback xdaDsCallback = null;

    /**
     * Returns the SDK click ID, or "" after reporting an OTHER_ERROR when the SDK call throws, so
     * callers cannot tell a failure from an empty ID.
     */
    public static String getClickId(Context context) {
        String url;
        try {
            url = GDTAction.getClickID(context);
        } catch (Throwable e) {
            sendErrorCallback("getClickId", e);
            url = "";
        }
        return url;
    }

    public static XDADsCallback getXdaDsCallback() {
        return xdaDsCallback;
    }

    /**
     * Empty or null IDs are rejected before the SDK is touched, and false is returned with an
     * OTHER_ERROR report.
     */
    public static boolean init(Context context, String userActionSetID, String appSecretKey) {
        if (TextUtils.isEmpty(userActionSetID) || TextUtils.isEmpty(appSecretKey)) {
            sendErrorCallback("GDT init error, userActionSetID or appSecretKey is invalid, please check!");
            return false;
        }
        boolean isInitOK = false;
        // Runs in the order init, start, then a START_APP action; isInitOK becomes true only if
        // all three finish without throwing, so a failure at any step returns false.
        try {
            GDTAction.init(context, userActionSetID, appSecretKey);
            GDTAction.start();
            GDTAction.logAction("START_APP");
            isInitOK = true;
        } catch (Throwable e) {
            sendErrorCallback("init", e);
        }
        return isInitOK;
    }

    /**
     * Sends actionType as the action name with extInfo as its payload; any throwable is reported
     * as OTHER_ERROR, so callers never see an exception.
     */
    public static void onCustomEvent(String actionType, JSONObject extInfo) {
        try {
            GDTAction.logAction(actionType, extInfo);
        } catch (Throwable e) {
            sendErrorCallback("onCustomEvent", e);
        }
    }

    /**
     * Missing or mistyped keys (JSONException), or a null params object (NullPointerException),
     * are reported as PARAMS_ERROR; any other throwable from the SDK is reported as OTHER_ERROR.
     * The other event helpers below use the same split.
     */
    public static void onEventAccessPaymentChannel(JSONObject params) {
        try {
            ActionUtils.onAddPaymentChannel(
                    params.getString("paymentChannel"),
                    params.getBoolean("isSuccess")
            );
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventAccessPaymentChannel", e);
        } catch (Throwable e) {
            sendErrorCallback("onEventAccessPaymentChannel", e);
        }
    }

    /**
     * Requires contentType, contentName, contentID, contentNum and isSuccess; if any one is
     * missing, the whole event is dropped with a PARAMS_ERROR.
     */
    public static void onEventAddCart(JSONObject params) {
        try {
            ActionUtils.onAddToCart(
                    "" + params.getString("contentType"),
                    "" + params.getString("contentName"),
                    "" + params.getString("contentID"),
                    params.getInt("contentNum"),
                    params.getBoolean("isSuccess")
            );
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventAddCart", e);
        } catch (Throwable e) {
            sendErrorCallback("onEventAddCart", e);
        }
    }

    /**
     * Needs all eight keys, including virtualCurrency and currency even when isVirtualCurrency is
     * false, or the event is not sent.
     */
    public static void onEventCheckout(JSONObject params) {
        try {
            ActionUtils.onCheckout(
                    "" + params.getString("contentType"),
                    "" + params.getString("contentName"),
                    "" + params.getString("contentID"),
                    params.getInt("contentNum"),
                    params.getBoolean("isVirtualCurrency"),
                    "" + params.getString("virtualCurrency"),
                    "" + params.getString("currency"),
                    params.getBoolean("isSuccess")
            );
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventCheckout", e);
        } catch (Throwable e) {
            sendErrorCallback("onEventCheckout", e);
        }
    }

    public static void onEventLogin(JSONObject params) {
        try {
            String loginType = params.getString("method");
            boolean result = params.getBoolean("isSuccess");
            // Runs after both keys are read, so a missing isSuccess is reported as a parse error
            // before an empty method is checked. The message names 'loginType', but the key read
            // is "method".
            if (TextUtils.isEmpty(loginType)) {
                sendJSONErrorCallback("onEventLogin params 'loginType' key's value can't be null or empty String, please check!");
                return;
            }
            ActionUtils.onLogin(loginType, result);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventLogin", e);
        } catch (Throwable e) {
            sendErrorCallback("onEventLogin", e);
        }
    }

    public static void onEventPurchase(JSONObject params) {
        try {
            // Every key read here is mandatory; the amount is the only field with two possible
            // sources.
            String contentType = params.getString("contentType"),
                    contentName = params.getString("contentName"),
                    contentID = params.getString("contentID");
            int contentNum = params.getInt("contentNum");
            String paymentType = params.getString("paymentChannel"),
                    currencyUnit = params.getString("currency");
            boolean result = params.getBoolean("isSuccess");

            // Amount passed to the SDK in fen (hundredths of the currency unit).
            double amount;
            // amountFen is used unscaled when present; otherwise currencyAmount is scaled by 100
            // through BigDecimal to avoid floating error, e.g. currencyAmount 6 gives 600.0.
            if (params.has("amountFen")) {
                amount = params.getDouble("amountFen");
            } else {
                int currencyAmount = params.getInt("currencyAmount");
                amount = BigDecimal.valueOf(currencyAmount)
                        .movePointRight(2).doubleValue();
            }
            // Only negative amounts are rejected here, so an amount of zero is still sent.
            if (amount < 0) {
                sendErrorCallback("onEventPurchase params 'amountFen' key's value must be greater than 0.");
                return;
            }
            // The cast truncates fractional fen (12.7 becomes 12), and Java clamps doubles above
            // Integer.MAX_VALUE to that value.
            ActionUtils.onPurchase(contentType, contentName, contentID, contentNum, paymentType, currencyUnit, (int) amount, result);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventPurchase", e);
        } catch (Throwable e) {
            sendErrorCallback("onEventPurchase", e);
        }
    }

    public static void onEventQuest(JSONObject params) {
        try {
            // questName and questType are read in that order but passed to onQuestFinish as type,
            // then name.
            String questID = params.getString("questID"),
                    paramName = params.getString("questName"),
                    paramType = params.getString("questType");
            int stepNum = params.getInt("questNo");
            boolean result = params.getBoolean("isSuccess");

            // desc is read inline, so a missing desc key also aborts the event with a
            // PARAMS_ERROR.
            ActionUtils.onQuestFinish(questID, paramType, paramName, stepNum, params.getString("desc"), result);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventQuest", e);
        } catch (Throwable e) {
            sendErrorCallback("onEventQuest", e);
        }
    }

    public static void onEventRegister(JSONObject params) {
        try {
            String method = params.getString("method");
            boolean isSuccess = params.getBoolean("isSuccess");
            // Both keys are read before this check, so an empty method is reported only when
            // isSuccess parsed.
            if (TextUtils.isEmpty(method)) {
                sendJSONErrorCallback("onEventRegister params 'method' key's value can't be null or empty String, please check!");
                return;
            }
            ActionUtils.onRegister(method, isSuccess);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventRegister", e);
        } catch (Throwable e) {
            sendErrorCallback("onEventRegister", e);
        }
    }

    public static void onEventUpdateLevel(JSONObject params) {
        try {
            int level = params.getInt("level");
            // Levels of zero or below are reported as PARAMS_ERROR and never reach the SDK.
            if (level > 0) {
                ActionUtils.onUpdateLevel(level);
            } else {
                sendJSONErrorCallback("onEventUpdateLevel params 'level' key's value must be greater than 0.");
            }
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventUpdateLevel", e);
        } catch (Throwable e) {
            sendErrorCallback("onEventUpdateLevel", e);
        }
    }

    public static void onEventViewContent(JSONObject params) {
        try {
            ActionUtils.onViewContent(
                    params.getString("contentType"),
                    params.getString("contentName"),
                    params.getString("contentID")
            );
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventViewContent", e);
        } catch (Throwable e) {
            sendErrorCallback("onEventViewContent", e);
        }
    }

    /**
     * Validation failures outside JSON parsing; the message is logged and passed to the callback
     * unchanged under OTHER_ERROR.
     */
    private static void sendErrorCallback(String errorMessage) {
        AdsLog.e(errorMessage);
        if (xdaDsCallback != null) {
            xdaDsCallback.onError(XDADsCallback.ErrorCode.OTHER_ERROR.getCode(), errorMessage);
        }
    }

    /**
     * The log line carries the method name, but the callback receives only the exception message,
     * which may be null.
     */
    private static void sendJSONErrorCallback(String method, Exception e) {
        AdsLog.e("GDT method: " + method + " parse params error: " + e.getMessage());
        if (xdaDsCallback != null) {
            xdaDsCallback.onError(XDADsCallback.ErrorCode.PARAMS_ERROR.getCode(), e.getMessage());
        }
    }

    /**
     * Validation failures of parameter values that parsed but are unusable, reported under
     * PARAMS_ERROR with the given message.
     */
    private static void sendJSONErrorCallback(String errorMessage) {
        AdsLog.e(errorMessage);
        if (xdaDsCallback != null) {
            xdaDsCallback.onError(XDADsCallback.ErrorCode.PARAMS_ERROR.getCode(), errorMessage);
        }
    }

    /**
     * Reads userUniqueID (capital ID) from params; an empty value is reported and not forwarded.
     */
    public static void setUserUniqueId(JSONObject params) {
        try {
            String userUniqueId = params.getString("userUniqueID");
            if (TextUtils.isEmpty(userUniqueId)) {
                sendJSONErrorCallback("setUserUniqueId userUniqueId can't be null or empty, please check!");
                return;
            }
            GDTAction.setUserUniqueId(userUniqueId);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("setUserUniqueId", e);
        } catch (Throwable e) {
            sendErrorCallback("setUserUniqueId", e);
        }
    }

    /**
     * Replaces any earlier callback; passing null turns off callback reporting for every method.
     */
    public static void setXdaDsCallback(XDADsCallback xdaDsCallback) {
        GDTSdkHelper.xdaDsCallback = xdaDsCallback;
    }

    /**
     * Compares enum constants by identity. Types with a structured SDK method go to the matching
     * helper, the listed custom types are logged under a fixed action name, and any other type is
     * logged under actionType.getType(). A null actionType falls through to that last branch, and
     * the getType() call there is outside any catch.
     */
    public static void trackEvent(XDADsActionType actionType, JSONObject params) {
        if (actionType == XDADsActionType.INITIATE_CHECKOUT) {
            onEventCheckout(params);
        } else if (actionType == XDADsActionType.REGISTER) {
            onEventRegister(params);
        } else if (actionType == XDADsActionType.VIEW_CONTENT) {
            onEventViewContent(params);
        } else if (actionType == XDADsActionType.PURCHASE) {
            onEventPurchase(params);
        } else if (actionType == XDADsActionType.LOGIN) {
            onEventLogin(params);
        } else if (actionType == XDADsActionType.QUEST) {
            onEventQuest(params);
        } else if (actionType == XDADsActionType.ADD_TO_CART) {
            onEventAddCart(params);
        } else if (actionType == XDADsActionType.ACCESS_PAYMENT_CHANNEL) {
            onEventAccessPaymentChannel(params);
        } else if (actionType == XDADsActionType.USER_UNIQUE_ID) {
            setUserUniqueId(params);
        } else if (actionType == XDADsActionType.UPDATE_LEVEL) {
            onEventUpdateLevel(params);
        } else if (actionType == XDADsActionType.RATE) {
            try {
                // The fixed string is the action name sent to the SDK, and the params object is
                // sent unchanged as its extra info.
                onCustomEvent("RATE", params);
            } catch (Throwable e) {
                sendErrorCallback("onCustomEvent RATE", e);
            }
        } else if (actionType == XDADsActionType.START_APP) {
            try {
                onCustomEvent("START_APP", params);
            } catch (Throwable e) {
                sendErrorCallback("onCustomEvent START_APP", e);
            }
        } else if (actionType == XDADsActionType.PAGE_VIEW) {
            try {
                onCustomEvent("PAGE_VIEW", params);
            } catch (Throwable e) {
                sendErrorCallback("onCustomEvent PAGE_VIEW", e);
            }
        } else if (actionType == XDADsActionType.APPLY) {
            try {
                onCustomEvent("APPLY", params);
            } catch (Throwable e) {
                sendErrorCallback("onCustomEvent APPLY", e);
            }
        } else if (actionType == XDADsActionType.SHARE) {
            try {
                onCustomEvent("SHARE", params);
            } catch (Throwable e) {
                sendErrorCallback("onCustomEvent SHARE", e);
            }
        } else if (actionType == XDADsActionType.SEARCH) {
            try {
                onCustomEvent("SEARCH", params);
            } catch (Throwable e) {
                sendErrorCallback("onCustomEvent SEARCH", e);
            }
        } else if (actionType == XDADsActionType.CONSULT) {
            try {
                onCustomEvent("CONSULT", params);
            } catch (Throwable e) {
                sendErrorCallback("onCustomEvent CONSULT", e);
            }
        } else if (actionType == XDADsActionType.NAVIGATE) {
            try {
                onCustomEvent("NAVIGATE", params);
            } catch (Throwable e) {
                sendErrorCallback("onCustomEvent NAVIGATE", e);
            }
        } else if (actionType == XDADsActionType.DOWNLOAD_APP) {
            try {
                onCustomEvent("DOWNLOAD_APP", params);
            } catch (Throwable e) {
                sendErrorCallback("onCustomEvent DOWNLOAD_APP", e);
            }
        } else if (actionType == XDADsActionType.CLAIM_OFFER) {
            try {
                onCustomEvent("CLAIM_OFFER", params);
            } catch (Throwable e) {
                sendErrorCallback("onCustomEvent CLAIM_OFFER", e);
            }
        } else if (actionType == XDADsActionType.RESERVATION) {
            try {
                onCustomEvent("RESERVATION", params);
            } catch (Throwable e) {
                sendErrorCallback("onCustomEvent RESERVATION", e);
            }
        } else if (actionType == XDADsActionType.COMPLETE_ORDER) {
            try {
                onCustomEvent("COMPLETE_ORDER", params);
            } catch (Throwable e) {
                sendErrorCallback("onCustomEvent COMPLETE_ORDER", e);
            }
        } else if (actionType == XDADsActionType.ADD_TO_WISHLIST) {
            try {
                onCustomEvent("ADD_TO_WISHLIST", params);
            } catch (Throwable e) {
                sendErrorCallback("onCustomEvent ADD_TO_WISHLIST", e);
            }
        } else if (actionType == XDADsActionType.PRODUCT_RECOMMEND) {
            try {
                onCustomEvent("PRODUCT_RECOMMEND", params);
            } catch (Throwable e) {
                sendErrorCallback("onCustomEvent PRODUCT_RECOMMEND", e);
            }
        }
        else {
            // Fallback for types without a branch: the enum's own type string becomes the action
            // name.
            onCustomEvent(actionType.getType(), params);
        }
    }

    /**
     * Catch-all reporter for non-JSON throwables; the function name is kept in the log only, and
     * the callback gets the OTHER_ERROR code.
     */
    private static void sendErrorCallback(String funcName, Throwable e) {
        AdsLog.e("GDT " + funcName + " error: " + e.getMessage());
        if (xdaDsCallback != null) {
            xdaDsCallback.onError(XDADsCallback.ErrorCode.OTHER_ERROR.getCode(), e.getMessage());
        }
    }
}
