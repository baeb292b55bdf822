/*
 * Backend replacement: part of the stand-in for the app's server (recharge products and orders),
 * state in memory. Written from the client's calls (shared/survey/net.md §2 G #111–#113;
 * RechargeActivity, UserCenterViewModel, ActionParser's pay callback), not from any server source.
 * BILLING: orders are made but never marked paid, so no recharge adds coins.
 */
package stubs.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Recharge (net.md #111–#113):
 * - voiceapp/pay/get_product_list: RechargeDetailInfo {right_title, gold_balance, action (the
 *   exchange page), list[{product_id, cash, gold, desc}]}.
 * - voiceapp/pay/alipay_app/create_order and voiceapp/pay/weixin_app/create_order {product_id}:
 *   a new order {sn, request_params}: for Alipay the order string the Alipay SDK takes, for WeChat
 *   the WechatPayOrder fields {appid, partnerid, prepayid, package, noncestr, timestamp, sign}. Both
 *   are signed with this server's own key (HMAC-SHA256); no payment provider is reached.
 * Every order stays unpaid: nothing here, and no call, marks one paid.
 */
public final class PayApi {
    public static final int RET_NO_SUCH_PRODUCT = 1701;
    public static final String CHANNEL_ALIPAY = "alipay";
    public static final String CHANNEL_WECHAT = "wechat";
    static final String APP_ID = "wx0000000000000000";
    static final String MERCHANT_ID = "1900000000";

    /** product_id, cash (yuan), coins */
    static final Object[][] PRODUCTS = {
            {"coin_60", 6.0, 60}, {"coin_300", 30.0, 300}, {"coin_980", 98.0, 980},
            {"coin_1980", 198.0, 1980}, {"coin_5180", 518.0, 5180},
    };

    public static final class Order {
        public final String sn;
        public final String pfid;
        public final String productId;
        public final String channel;
        public final double cash;
        public final int gold;
        public final long createdAt = System.currentTimeMillis();

        Order(String sn, String pfid, String productId, String channel, double cash, int gold) {
            this.sn = sn;
            this.pfid = pfid;
            this.productId = productId;
            this.channel = channel;
            this.cash = cash;
            this.gold = gold;
        }

        /** Always false: billing never completes here. */
        public boolean isPaid() {
            return false;
        }
    }

    private final BackendServer backend;
    private final String signKey = UserStore.randomHex(32);
    private final AtomicLong nextSn = new AtomicLong(1);
    private final List<Order> orders = new ArrayList<>();

    PayApi(BackendServer backend) {
        this.backend = backend;
        HttpApi http = backend.http();
        http.route("GET", "voiceapp/pay/get_product_list", true, this::productList);
        http.route("POST", "voiceapp/pay/alipay_app/create_order", true, request -> createOrder(request, CHANNEL_ALIPAY));
        http.route("POST", "voiceapp/pay/weixin_app/create_order", true, request -> createOrder(request, CHANNEL_WECHAT));
    }

    /** The user's orders, oldest first. */
    public synchronized List<Order> ordersOf(String pfid) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders) {
            if (order.pfid.equals(pfid)) {
                list.add(order);
            }
        }
        return list;
    }

    private Object productList(HttpApi.Request request) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] product : PRODUCTS) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("product_id", product[0]);
            item.put("cash", product[1]);
            item.put("gold", product[2]);
            item.put("desc", product[2] + " coins");
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("right_title", "Exchange");
        data.put("gold_balance", request.user.goldBalance());
        data.put("action", ApiParams.webAction(backend.httpUrl() + "/h5/exchange/index.html"));
        data.put("list", list);
        return data;
    }

    private Object createOrder(HttpApi.Request request, String channel) throws HttpApi.ApiException {
        String productId = request.required("product_id");
        Object[] product = null;
        for (Object[] candidate : PRODUCTS) {
            if (candidate[0].equals(productId)) {
                product = candidate;
            }
        }
        if (product == null) {
            throw new HttpApi.ApiException(RET_NO_SUCH_PRODUCT, "no such product");
        }
        Order order;
        synchronized (this) {
            String sn = String.format("%s%08d", channel.equals(CHANNEL_ALIPAY) ? "A" : "W", nextSn.getAndIncrement());
            order = new Order(sn, request.user.pfid, productId, channel, (Double) product[1], (Integer) product[2]);
            orders.add(order);
        }
        BackendServer.log("order " + order.sn + " (" + channel + ", " + productId + ") by " + order.pfid + ": unpaid");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sn", order.sn);
        data.put("request_params", channel.equals(CHANNEL_ALIPAY) ? alipayOrderString(order) : wechatOrder(order));
        return data;
    }

    /** The order string as the Alipay app SDK takes it: sorted fields, each value URL-encoded, then sign. */
    private String alipayOrderString(Order order) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("app_id", "2021000000000000");
        fields.put("biz_content", "{\"out_trade_no\":\"" + order.sn + "\",\"total_amount\":\""
                + String.format(Locale.ROOT, "%.2f", order.cash) + "\",\"subject\":\"" + order.gold + " coins\"}");
        fields.put("charset", "utf-8");
        fields.put("method", "alipay.trade.app.pay");
        fields.put("sign_type", "HMAC-SHA256");
        fields.put("timestamp", ApiParams.time(order.createdAt));
        fields.put("version", "1.0");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                    .append(urlEncode(field.getValue()));
        }
        return text + "&sign=" + urlEncode(sign(text.toString()));
    }

    private static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> wechatOrder(Order order) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("appid", APP_ID);
        params.put("noncestr", UserStore.randomHex(16));
        params.put("package", "Sign=WXPay");
        params.put("partnerid", MERCHANT_ID);
        params.put("prepayid", "wx" + order.sn);
        params.put("timestamp", String.valueOf(order.createdAt / 1000));
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            signed.append(signed.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        params.put("sign", sign(signed.toString()));
        return params;
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return UserStore.hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }
}
