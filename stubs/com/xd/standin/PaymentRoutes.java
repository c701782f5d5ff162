package com.xd.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in routes for the payment area: the gateway's product, order and channel paths. The store
 * sells the products in PRODUCTS (CNY), one of them free; the stand-in takes no money, so no order
 * is ever paid.
 *
 * GET /payment/product/v1/query/game/skus?skus=a,b&region= — the known products among skus (an
 * unknown id is left out; none known gives []).
 * GET /payment/product/v2/query/game/skus?skus=a,b — the same, but an unknown id is refused
 * (40400) and no skus at all is refused (40000).
 *
 * POST /trade/v1/client/createOrder — takes the order {appRoleId, appServerId, channelType,
 * currency, outTradeNo, paymentType, productId, userId, price, subChannelCode, ...} and answers
 * {tradeNo, payUrl, pollingTime, timeExpire, paymentEnvCode}: payUrl is what the channel pays with
 * (QR content for channel 13 and for 21 with paymentType 3; Alipay's order string for 4, WeChat's
 * pay request for 3, {"tn"} for UnionPay 21). An unknown product, a price other than the
 * product's, or no userId is refused (40000). The order stays open for ORDER_MINUTES.
 *
 * GET /order/v1/web/{appId}/{tradeNo} — {orderStatus}: 1 (waiting for payment) while the order is
 * open, 4 (closed) after it expired; an unknown trade is refused (40400). Times are the real clock
 * (Instant), as the Date header is, not the test clock that System.currentTimeMillis follows here.
 *
 * POST /payment/config/v1/channel/preCheck — {url}: the page a channel needs before paying; no
 * channel here needs one, so url is null for a known product. An unknown product is refused
 * (40000).
 */
public final class PaymentRoutes {

    /** id → {name, yuan price, description}. */
    static final Map<String, String[]> PRODUCTS = new LinkedHashMap<>();

    static {
        PRODUCTS.put("com.example.gems60", new String[]{"60 Gems", "6.00", "A pouch of 60 gems"});
        PRODUCTS.put("com.example.gems300", new String[]{"300 Gems", "30.00", "A chest of 300 gems"});
        PRODUCTS.put("com.example.monthcard", new String[]{"Month Card", "30.00", "30 days of daily gems"});
        PRODUCTS.put("com.example.dailygift", new String[]{"Daily Gift", "0.00", "A free gift a day"});
    }

    static final int ORDER_MINUTES = 15;
    static final int POLLING_SECONDS = 2;

    /** tradeNo → expiry in epoch milliseconds. */
    private static final Map<String, Long> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_TRADE = new AtomicInteger(1);

    private PaymentRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/payment/product/v1/query/game/skus", req -> skus(req, false));
        s.route("GET", "/payment/product/v2/query/game/skus", req -> skus(req, true));
        s.route("POST", "/trade/v1/client/createOrder", req -> createOrder(s, req));
        s.route("GET", "/order/v1/web/*", PaymentRoutes::orderStatus);
        s.route("POST", "/payment/config/v1/channel/preCheck", PaymentRoutes::preCheck);
    }

    private static StandInServer.Response skus(StandInServer.Request req, boolean strict) {
        String skus = req.param("skus");
        if (strict && (skus == null || skus.isEmpty())) return CommonRoutes.error(400, 40000, "skus is required");
        JsonArray list = new JsonArray();
        for (String id : skus == null || skus.isEmpty() ? new String[0] : skus.split(",")) {
            String[] product = PRODUCTS.get(id);
            if (product == null) {
                if (strict) return CommonRoutes.error(400, 40400, "unknown product: " + id);
                continue;
            }
            JsonObject sku = new JsonObject();
            sku.addProperty("productSkuCode", id);
            sku.addProperty("productSkuName", product[0]);
            sku.addProperty("salePrice", product[1]);
            sku.addProperty("displayPrice", "¥" + product[1]);
            sku.addProperty("desc", product[2]);
            sku.addProperty("currency", "CNY");
            list.add(sku);
        }
        return StandInServer.Response.json(200, list);
    }

    private static StandInServer.Response createOrder(StandInServer s, StandInServer.Request req) {
        JsonObject order = req.json();
        String productId = text(order, "productId");
        String[] product = PRODUCTS.get(productId);
        if (product == null) return CommonRoutes.error(400, 40000, "unknown product: " + productId);
        String price = text(order, "price");
        if (price.isEmpty() || new BigDecimal(price).compareTo(new BigDecimal(product[1])) != 0) {
            return CommonRoutes.error(400, 40000, "price " + price + " is not the price of " + productId);
        }
        if (text(order, "userId").isEmpty()) return CommonRoutes.error(400, 40000, "userId is required");

        long now = Instant.now().toEpochMilli();
        String tradeNo = "T" + now + "-" + NEXT_TRADE.getAndIncrement();
        long expire = now + ORDER_MINUTES * 60_000L;
        ORDERS.put(tradeNo, expire);
        int channelType = order.has("channelType") ? order.get("channelType").getAsInt() : 0;
        int paymentType = order.has("paymentType") ? order.get("paymentType").getAsInt() : 0;
        String payUrl;
        if (channelType == 13 || (channelType == 21 && paymentType == 3)) {
            payUrl = s.baseUrl() + "/pay/qr/" + tradeNo + "?channel=" + text(order, "subChannelCode");
        } else if (channelType == 4) {
            payUrl = "out_trade_no=" + tradeNo + "&total_amount=" + price + "&subject=" + productId;
        } else if (channelType == 3) {
            payUrl = "appid=standin&partnerid=standin&prepayid=" + tradeNo + "&package=Sign%3DWXPay&noncestr="
                    + UUID.randomUUID().toString().replace("-", "") + "&timestamp=" + now / 1000 + "&sign=standin";
        } else if (channelType == 21) {
            payUrl = "{\"tn\":\"" + tradeNo + "\"}";
        } else {
            return CommonRoutes.error(400, 40000, "unsupported channel " + channelType);
        }
        JsonObject result = new JsonObject();
        result.addProperty("tradeNo", tradeNo);
        result.addProperty("payUrl", payUrl);
        result.addProperty("pollingTime", POLLING_SECONDS);
        result.addProperty("timeExpire", expire);
        result.addProperty("paymentEnvCode", 0);
        return StandInServer.Response.json(200, result);
    }

    private static StandInServer.Response orderStatus(StandInServer.Request req) {
        String tradeNo = req.path.substring(req.path.lastIndexOf('/') + 1);
        Long expire = ORDERS.get(tradeNo);
        if (expire == null) return CommonRoutes.error(404, 40400, "unknown trade: " + tradeNo);
        JsonObject status = new JsonObject();
        status.addProperty("orderStatus", Instant.now().toEpochMilli() < expire ? 1 : 4);
        return StandInServer.Response.json(200, status);
    }

    private static StandInServer.Response preCheck(StandInServer.Request req) {
        String productId = text(req.json(), "productSkuCode");
        if (!PRODUCTS.containsKey(productId)) return CommonRoutes.error(400, 40000, "unknown product: " + productId);
        JsonObject config = new JsonObject();
        config.add("url", null);
        return StandInServer.Response.json(200, config);
    }

    private static String text(JsonObject object, String name) {
        JsonElement e = object.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
