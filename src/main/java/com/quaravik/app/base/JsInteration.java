/*
 * Exposes methods that JavaScript in a WebView page calls to drive native screens. Most entry
 * points parse a JSON string argument, answer a missing or empty required field with a short
 * toast, and then post their work to the host activity's UI thread. That work is one of three
 * kinds: starting an activity with extras, sending an in-package broadcast on one shared action
 * (mostly told apart by an "index" extra), or sharing a link through the WeChat SDK. Every call
 * shares the host activity and the session token given at construction. The token goes only to
 * URLs whose scheme and host match the fixed base URL, except on the goods detail path, which
 * builds its own URL. The WeChat API handle is created by the first share and reused after that.
 */
package com.quaravik.app.base;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.quaravik.app.activity.ConfirmOrderActivity;
import com.quaravik.app.activity.FirstPageActivity;
import com.quaravik.app.activity.OrderDetailsActivity;
import com.quaravik.app.activity.PayOrderActivity;
import com.quaravik.app.activity.SearchActivity;
import com.quaravik.app.activity.WebFinishConfirmActivity;
import com.quaravik.app.activity.WebViewActivity;
import com.quaravik.app.payUtil.weixinpay.PayConstant;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.Constants;
import com.quaravik.app.util.KbLog;
import com.quaravik.app.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class JsInteration {
    /**
     * Stays null until the first share call creates it, then both share methods reuse the same
     * handle.
     */
    private IWXAPI wxApi;
    /**
     * Host activity, used as the context for starting screens, sending broadcasts, posting UI work
     * and being finished.
     */
    private Activity mAct;
    /**
     * Session token given at construction; it reaches web pages only through tokenFor or
     * goodsdetail.
     */
    private String token;

    /**
     * Base URL for scoping the token and building goods detail links; it is null only until the
     * constructor assigns it, so every method sees it set.
     */
    private String NV_BASE_URL_TEST = null;

    public JsInteration(Activity act, String token) {
        this.mAct = act;
        this.token = token;
        NV_BASE_URL_TEST = "https://api.shop.example/";

    }

    /**
     * Wraps the link in a webpage message and sends it through the SDK. The type argument picks
     * the scene: the two share methods pass the chat-session and timeline constants. Every request
     * from here carries the same fixed transaction tag.
     */
    private void shareWX(IWXAPI wxApi, int type, String title, String url, String des) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = des;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "send_url";
        req.message = msg;
        req.scene = type;
        wxApi.sendReq(req);
    }

    /**
     * @description 从详情中心传过来的信息组成web端的相关信息
     */
    private String goodsDetailUrl(String goodsId, String activity_id, String token) {
        // A null or empty activity id becomes "0" so the query always carries a value. For
        // example, goodsId "12" with activity_id "" yields
        // goods?goods_id=12&activity_id=0&token=... after the host prefix.
        if (TextUtils.isEmpty(activity_id)) {
            activity_id = "0";
        }
        String goodurl;
        // Keeps the part of the base URL before "/bteg/api/". When the base has no such segment,
        // split returns the whole base as its only element, and that element is used unchanged.
        String[] hostUrlArray = NV_BASE_URL_TEST.split("/bteg/api/");
        goodurl = String.format("%s/h5/vue/index.html#/goods?goods_id=%s&activity_id=%s&token=%s", hostUrlArray[0]
                , goodsId, activity_id, token);
        return goodurl;
    }

    /**
     * Hands out the session token only to URLs on the same scheme and host as the base URL,
     * compared case-insensitively. Any other URL gets null, including a relative one whose parsed
     * host is null, or one on the same host but under a different scheme.
     */
    private String tokenFor(String url) {
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(NV_BASE_URL_TEST);
        String host = base.getHost();
        // The base host is checked for null first because equalsIgnoreCase is called on it; a null
        // target host simply makes the comparison false.
        if (host != null && host.equalsIgnoreCase(target.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())) {
            return token;
        }
        return null;
    }

    /**
     * Returns null instead of throwing when the text is not valid JSON, after printing the stack
     * trace. Every caller in this class treats null as a parameter error and shows a toast.
     */
    protected JSONObject getJSONObject(String data) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    //添加商品
    @JavascriptInterface
    public void addGoods(String data) {
        KbLog.d("添加商品" + data);
        JSONObject jsonObject = getJSONObject(data);
        if (jsonObject == null) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        // optString returns "" for a missing key, so one isEmpty check catches both a missing id
        // and a blank one.
        final String goodsId = jsonObject.optString("goodsId");
        if (TextUtils.isEmpty(goodsId)) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        // The broadcast carries only goodsId and no index extra, unlike the cart broadcasts
        // further down that use the same action.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("goodsId", goodsId);
                intent.setAction("com.quaravik.app.web_broadcast_action");
                // Limits delivery to receivers inside this app's own package.
                intent.setPackage("com.quaravik.app");
                mAct.sendBroadcast(intent);
            }
        });

    }

    //支付订单
    @JavascriptInterface
    public void payOrder(String data) {
        KbLog.d("支付订单" + data);
        JSONObject jsonObject = getJSONObject(data);
        if (jsonObject == null) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final String orderId = jsonObject.optString("orderId");
        if (TextUtils.isEmpty(orderId)) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        // optInt yields 0 when type is missing or not numeric, and that value is passed on
        // unchecked.
        final int type = jsonObject.optInt("type");

        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mAct, PayOrderActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("orderID", orderId);
                intent.putExtra("backToPreAct", true);
                // The result of PayOrderActivity comes back to mAct's onActivityResult.
                mAct.startActivityForResult(intent,Constants.PayResult);
            }
        });
    }


    //优惠券
    @JavascriptInterface
    public void toCoupon() {
        // Only logs; no screen is opened and nothing is sent.
        KbLog.d("优惠券");

    }

    //订单详情
    @JavascriptInterface
    public void orderDetail(String data) {
        KbLog.d("订单详情" + data);
        JSONObject jsonObject = getJSONObject(data);
        if (jsonObject == null) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final String orderId = jsonObject.optString("orderId");
        if (TextUtils.isEmpty(orderId)) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mAct, OrderDetailsActivity.class);
                intent.putExtra("orderId", orderId);
                mAct.startActivity(intent);
            }
        });

    }

    //结算订单
    @JavascriptInterface
    public void settlementOrder(String data) {
        KbLog.d("添加订单" + data);
        JSONObject jsonObject = getJSONObject(data);
        if (jsonObject == null) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        // The ids arrive as one string and are forwarded as-is under the "ids" extra; their format
        // is not checked here.
        final String goodsIds = jsonObject.optString("goodsIds");
        if (TextUtils.isEmpty(goodsIds)) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mAct, ConfirmOrderActivity.class);
                intent.putExtra("ids", goodsIds);
                mAct.startActivity(intent);
            }
        });

    }

    //分享到微信朋友
    @JavascriptInterface
    public void shareToWxFri(String data) {
        KbLog.d("分享到微信" + data);
        JSONObject jsonObject = getJSONObject(data);
        if (jsonObject == null) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        // All three fields are required. The first empty one ends the call with a toast, so
        // nothing is shared.
        final String title = jsonObject.optString("title");
        if (TextUtils.isEmpty(title)) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final String url = jsonObject.optString("url");
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final String des = jsonObject.optString("des");
        if (TextUtils.isEmpty(des)) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        // Lazy creation is shared with shareToWxLine; whichever share runs first builds the handle
        // with this activity and the app id.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(mAct, PayConstant.WENXIN_APPID);
        }
        // Chat-session scene. Unlike most methods here, this sends straight from the calling
        // thread instead of posting to the UI thread.
        shareWX(wxApi, SendMessageToWX.Req.WXSceneSession, title, url, des);

    }

    //分享到微信朋友圈
    @JavascriptInterface
    public void shareToWxLine(String data) {
        KbLog.d("分享到微信" + data);
        JSONObject jsonObject = getJSONObject(data);
        if (jsonObject == null) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final String title = jsonObject.optString("title");
        if (TextUtils.isEmpty(title)) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final String url = jsonObject.optString("url");
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final String des = jsonObject.optString("des");
        if (TextUtils.isEmpty(des)) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(mAct, PayConstant.WENXIN_APPID);
        }
        // Same flow as shareToWxFri, differing only in the timeline scene.
        shareWX(wxApi, SendMessageToWX.Req.WXSceneTimeline, title, url, des);

    }

    //去首页
    @JavascriptInterface
    public void toMainPage() {
        KbLog.d("去首页");
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the first page with no index extra, while toShopCardPage passes 2 and
                // toIndexPage passes a value chosen by the page.
                Intent in = new Intent(mAct, FirstPageActivity.class);
                mAct.startActivity(in);
            }
        });

    }

    //去购物车
    @JavascriptInterface
    public void toShopCardPage() {
        KbLog.d("去购物车");
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent in = new Intent(mAct, FirstPageActivity.class);
                in.putExtra("index", 2);
                mAct.startActivity(in);
            }
        });

    }

    //关闭webview
    @JavascriptInterface
    public void closeWebView() {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Finishing the host activity closes the screen whose page made this call.
                mAct.finish();
            }
        });

    }

    //商品详情
    @JavascriptInterface
    public void goodsdetail(String data) {
        JSONObject jsonObject = getJSONObject(data);
        if (jsonObject == null) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final String goodsId = jsonObject.optString("goodsId");
        if (TextUtils.isEmpty(goodsId)) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final String actId = jsonObject.optString("actId");
        // actId is required here, so the fallback to "0" in goodsDetailUrl never applies on this
        // path.
        if (TextUtils.isEmpty(actId)) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mAct, WebViewActivity.class);
                // The URL is built on the UI thread and embeds the token directly, and the token
                // extra is always set. Unlike the open-page methods, this path does not go through
                // tokenFor.
                String url = goodsDetailUrl(goodsId, actId, token);
                intent.putExtra("url", url);
                intent.putExtra("token", token);
                mAct.startActivity(intent);
            }
        });
    }

    //打开一个网页界面
    @JavascriptInterface
    public void openwebpage(String data) {
        JSONObject jsonObject = getJSONObject(data);
        if (jsonObject == null) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final String url = jsonObject.optString("url");
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Exact suffix match: ".../goodslistpopular" gives true, but
                // ".../goodslistpopular?x=1" gives false.
                boolean isPopular = url.endsWith("/goodslistpopular");
                Intent intent = new Intent(mAct, WebViewActivity.class);
                intent.putExtra("url", url);
                // tokenFor puts null here when the URL is not on the base scheme and host.
                intent.putExtra("token", tokenFor(url));
                intent.putExtra("isPopular", isPopular);
                mAct.startActivity(intent);
            }
        });

    }

    //打开一个网页界面
    @JavascriptInterface
    public void presentwebpage(String data) {
        JSONObject jsonObject = getJSONObject(data);
        if (jsonObject == null) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final String url = jsonObject.optString("url");
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same as openwebpage, but without the isPopular flag.
                Intent intent = new Intent(mAct, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("token", tokenFor(url));
                mAct.startActivity(intent);
            }
        });

    }

    /**
     * 打开搜索界面
     */
    @JavascriptInterface
    public void opensearchpage() {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(mAct, SearchActivity.class);
                mAct.startActivity(intent);
            }
        });

    }

    /**
     * 跳转到首页的指定页签
     */
    @JavascriptInterface
    public void toIndexPage(String data) {
        JSONObject jsonObject = getJSONObject(data);
        if (jsonObject == null) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        // A missing or non-numeric index falls back to 0 through optInt, and there is no check on
        // it.
        final int index = jsonObject.optInt("index");

        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent in = new Intent(mAct, FirstPageActivity.class);
                in.putExtra("index", index);
                mAct.startActivity(in);
            }
        });
    }

    /**
     * Forwards a named event as a broadcast with index 1. An empty or missing event name is
     * dropped silently, without the toast other methods show.
     */
    @JavascriptInterface
    public void event(String data) {
        JSONObject jsonObject = getJSONObject(data);
        if (jsonObject == null) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final String event = jsonObject.optString("event");
        if (!TextUtils.isEmpty(event)) {
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("index", 1);
                    intent.putExtra("event", event);
                    intent.setAction("com.quaravik.app.web_broadcast_action");
                    intent.setPackage("com.quaravik.app");
                    mAct.sendBroadcast(intent);
                }
            });
        }
    }

    /**
     * 打开一个页面，无导航栏
     */
    @JavascriptInterface
    public void openwebpagenonai(String data) {
        JSONObject jsonObject = getJSONObject(data);
        if (jsonObject == null) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final String url = jsonObject.optString("url");
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mAct, WebViewActivity.class);
                intent.putExtra("url", url);
                // The token is scoped by tokenFor exactly as in openwebpage.
                intent.putExtra("token", tokenFor(url));
                // 导航栏是否显示
                intent.putExtra("show", false);
                mAct.startActivity(intent);
            }
        });

    }

    /**
     * The search value is optional: when it is empty or missing, the extra is left out and search
     * opens with no prefill.
     */
    @JavascriptInterface
    public void opensearchvalue(String data) {
        KbLog.e(data);
        JSONObject jsonObject = getJSONObject(data);
        if (jsonObject == null) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final String value = jsonObject.optString("value");
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(mAct, SearchActivity.class);
                if (!TextUtils.isEmpty(value)) {
                    intent.putExtra("value", value);
                }
                mAct.startActivity(intent);
            }
        });

    }

    /**
     * 复制value到剪切板
     */
    @JavascriptInterface
    public void copyValue(String data) {
        KbLog.e(data);
        JSONObject jsonObject = getJSONObject(data);
        if (jsonObject == null) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final String value = jsonObject.optString("value");
        if (TextUtils.isEmpty(value)) {
            ToastUtil.showShortText("参数错误");
            return;
        }

        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the plain-text setText of android.content.ClipboardManager; the
                // confirmation toast is shown only after the copy.
                ClipboardManager cm = (ClipboardManager) mAct.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(value);
                ToastUtil.showShortText("已复制到剪切板");
            }
        });
    }

    /**
     * 登出
     */
    @JavascriptInterface
    public void logout(String data) {
        KbLog.e(data);
        // The data argument is only logged. The intent is built here on the bridge thread, then
        // sent with index 3 on the UI thread before finish, so the broadcast goes out before the
        // host activity closes.
        final Intent intent = new Intent();
        intent.putExtra("index", 3);
        intent.setAction("com.quaravik.app.web_broadcast_action");
        intent.setPackage("com.quaravik.app");
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAct.sendBroadcast(intent);
                mAct.finish();
            }
        });

    }

    /**
     * 检测并更新app
     */
    @JavascriptInterface
    public void updateapp(String data) {
        KbLog.e(data);
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a FirstPageActivity host can run the update check. From any other host, the
                // user gets a toast instead.
                if (mAct instanceof FirstPageActivity) {
                    FirstPageActivity activity = (FirstPageActivity) mAct;
                    activity.checkUpdate();
                } else {
                    ToastUtil.showShortText("您的App版本过低，请去'我的'页面，检查更新！");
                }
            }
        });
    }

    //刷新上一个网页界面
    @JavascriptInterface
    public void refreshPrePage() {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sets a shared static flag; nothing in this class reads it or clears it.
                Constants.needRefreshWebViewData = true;
            }
        });
    }

    /**
     * web调用 参数
     * 1、type：商品类型
     * 2、id：商品id
     * 3、num：商品数量
     */
    @JavascriptInterface
    public void addGoodsToCart(String data) {
        KbLog.e(data);
        JSONObject jsonObject = getJSONObject(data);
        if (jsonObject == null) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        // optInt gives 0 for a missing or non-numeric value, so 0 counts as missing and a real
        // type or id of 0 is refused. num is not checked, so a missing num goes out as 0.
        final int type = jsonObject.optInt("type");
        if (type == 0) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final int id = jsonObject.optInt("id");
        if (id == 0) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final int num = jsonObject.optInt("num");
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("id", id);
                intent.putExtra("type", type);
                intent.putExtra("num", num);
                // index 2 marks this as an add; decreaseGoodsToCart uses 4 and modifyGoodsToCart
                // uses 5 on the same action.
                intent.putExtra("index", 2);
                intent.setAction("com.quaravik.app.web_broadcast_action");
                intent.setPackage("com.quaravik.app");
                mAct.sendBroadcast(intent);
            }
        });
    }

    /**
     * web调用 参数
     * 1、type：商品类型
     * 2、id：商品id
     * 3、num：商品数量
     */
    @JavascriptInterface
    public void decreaseGoodsToCart(String data) {
        KbLog.e(data);
        JSONObject jsonObject = getJSONObject(data);
        if (jsonObject == null) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        // Same validation as addGoodsToCart: type and id must be non-zero, while num is forwarded
        // unchecked.
        final int type = jsonObject.optInt("type");
        if (type == 0) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final int id = jsonObject.optInt("id");
        if (id == 0) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final int num = jsonObject.optInt("num");
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("id", id);
                intent.putExtra("type", type);
                intent.putExtra("num", num);
                // index 4 is what tells this decrease apart from the add and modify broadcasts.
                intent.putExtra("index", 4);
                intent.setAction("com.quaravik.app.web_broadcast_action");
                intent.setPackage("com.quaravik.app");
                mAct.sendBroadcast(intent);
            }
        });
    }

    /**
     * web调用 参数
     * 1、type：商品类型
     * 2、id：商品id
     * 3、num：商品数量
     */
    @JavascriptInterface
    public void modifyGoodsToCart(String data) {
        KbLog.e(data);
        JSONObject jsonObject = getJSONObject(data);
        if (jsonObject == null) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        // Same validation and extras as the add and decrease methods; only the index differs.
        final int type = jsonObject.optInt("type");
        if (type == 0) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final int id = jsonObject.optInt("id");
        if (id == 0) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final int num = jsonObject.optInt("num");
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("id", id);
                intent.putExtra("type", type);
                intent.putExtra("num", num);
                // index 5 marks a modify.
                intent.putExtra("index", 5);
                intent.setAction("com.quaravik.app.web_broadcast_action");
                intent.setPackage("com.quaravik.app");
                mAct.sendBroadcast(intent);
            }
        });
    }

    /**
     * Delegates on the UI thread to AppUtils.toNotiPage, with the host activity as context.
     */
    @JavascriptInterface
    public void toOpenNotifyPage() {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.toNotiPage(mAct);
            }
        });
    }

    //打开一个确认网页界面
    @JavascriptInterface
    public void openconfirmwebpage(String data) {
        JSONObject jsonObject = getJSONObject(data);
        if (jsonObject == null) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final String url = jsonObject.optString("url");
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same flow as presentwebpage, but opens WebFinishConfirmActivity, with the token
                // scoped by tokenFor.
                Intent intent = new Intent(mAct, WebFinishConfirmActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("token", tokenFor(url));
                mAct.startActivity(intent);
            }
        });
    }

    /**
     * web调用
     * 参数 brandid：当前要展示的品牌id
     */
    @JavascriptInterface
    public void categorybrand(String data) {
        JSONObject jsonObject = getJSONObject(data);
        if (jsonObject == null) {
            ToastUtil.showShortText("参数错误");
            return;
        }
        final String brandid = jsonObject.optString("brandid");
        if (TextUtils.isEmpty(brandid)) {
            ToastUtil.showShortText("参数错误");
            return;
        }

        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The brand id is stored in a shared static before the activity starts, so it is
                // already set when the first page is opened at index 1.
                Constants.brandId = brandid;
                Intent in = new Intent(mAct, FirstPageActivity.class);
                in.putExtra("index", 1);
                mAct.startActivity(in);
            }
        });
    }
}
