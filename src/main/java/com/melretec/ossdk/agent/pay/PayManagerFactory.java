/*
 * Runs the Google Play billing channel as a single shared instance. The constructor finds the
 * public key, checks Google Play services and builds payHelper with a callback object that
 * verifies purchases with the server, consumes in-app items and informs the game. pay() passes a
 * chain of guards, looks up the product, creates a server order from the returned price and title,
 * and only then starts the in-app or subscription purchase with that order id. Results reach the
 * game through the OSPayListener, which is fetched lazily and cached in payListener. initFailed,
 * setupFailed and lastPurchaseTime are the shared state that gates later pay calls.
 */
package com.melretec.ossdk.agent.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.account.ApiUrls;
import com.melretec.ossdk.agent.account.CreateOrderCallback;
import com.melretec.ossdk.agent.account.EventReporter;
import com.melretec.ossdk.agent.account.ServerApi;
import com.melretec.ossdk.agent.listener.OSCrashInfoListener;
import com.melretec.ossdk.agent.listener.OSPayListener;
import com.melretec.ossdk.agent.model.OSOrderParam;
import com.melretec.ossdk.agent.model.PayResult;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.CommonUtil;
import com.melretec.ossdk.agent.util.Config;
import com.melretec.ossdk.agent.util.DialogUtil;
import com.melretec.ossdk.agent.util.LanguageUtil;
import com.melretec.ossdk.agent.util.ParamSigner;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.ToastUtil;
import com.melretec.ossdk.agent.widget.WarnDialog;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.pay.IabHelper;
import com.google.pay.IabHelper$3;
import com.google.pay.OrderParam;
import com.google.pay.Purchase;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;

/**
 * Google支付的单例实现
 */
public final class PayManagerFactory extends GooglePayManager {

    /**
     * INSTANCE is built when this holder class is first initialized, which is the first get()
     * call; JVM class initialization makes that creation happen once, even across threads.
     */
    public final static class SingletonHolder {
	private final static PayManagerFactory INSTANCE = new PayManagerFactory();

	public static PayManagerFactory get() {
	    return INSTANCE;
	}
    }

    /**
     * Captured once at construction; every toast, dialog and purchase launch below uses this
     * activity.
     */
    Activity activity;

    /**
     * Set only when no public key was found; pay() then refuses with a config message before any
     * other check.
     */
    private boolean initFailed = false;
    private int initRetries = 0;

    com.google.pay.a payHelper;
    OSPayListener payListener;
    /**
     * Set by the setup callback a(); isEnabled() returns its inverse, so pay() stops with the
     * init-failed toast.
     */
    boolean setupFailed = false;

    private PayManagerFactory() {
	activity = FoyoOSSDK.getInstance().getActivity();
	// While INSTANCE is still being initialized, get() returns null, so the first construction
	// passes. Any later construction, such as one made by reflection, finds the instance and
	// throws.
	if (SingletonHolder.get() != null) {
	    throw new IllegalArgumentException(activity.getString(ResourceLib.getStringId("fyos_no_support_reflection")));
	}

	// Key lookup order: a value already in Config.googlePublicKey wins, then the value stored through
	// AccountUtil, then the local "os_google_pay_key" config entry.
	if (TextUtils.isEmpty(Config.googlePublicKey)) {
		String googlePayKey = AccountUtil.getGooglePayKey();
		if (TextUtils.isEmpty(googlePayKey)) {
	    String googlePayKey2 = CommonUtil.getMetaData(activity, "os_google_pay_key");
	    if (!TextUtils.isEmpty(googlePayKey2)) {
		Config.googlePublicKey = googlePayKey2;
		Log.e("OSSDK", "游戏配置了本地google支付key");
	    } else {
		Log.e("OSSDK", "游戏没有配置本地google支付key");
	    }
		} else {
			Config.googlePublicKey = googlePayKey;
			Log.e("OSSDK", "游戏获取到了sp中保存的google支付key");
		}
    }

	// If no source gave a key, status 4 is reported and payHelper stays null, so the later calls
	// that check payHelper do nothing.
	if (TextUtils.isEmpty(Config.googlePublicKey)) {
	    if (Config.debugEnabled) {
	    }
	    FoyoOSSDK.getInstance().initStatusCallback(4, "google publickey is empty!please check config");
	    initFailed = true;
	    return;
	}

	Activity activity2 = activity;
	// isGooglePlayServicesAvailable returns 0 only when services are usable. Otherwise status 6 is
	// reported, the error dialog shows and payHelper is never built; pay() then shows the warn
	// dialog on its own check.
	if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity2) != 0) {
	    FoyoOSSDK.getInstance().initStatusCallback(6, "not support google service");
	    showGooglePlayError(dialogTypeError);
	    return;
	}

	final String str = Config.googlePublicKey;
	payHelper = new com.google.pay.a(activity, str, new com.google.pay.b() {

	    // Marks setup as failed, which disables every later pay() through isEnabled().
	    public final void a() {
		setupFailed = true;
	    }

	    // With setup failed, this reports init status 2. Otherwise codes 10011, 1 and 10 report
	    // statistic "111" and show the auth-failed toast. Every path ends with an empty status
	    // notification.
	    public final void a(int i) {
		if (setupFailed) {
		    FoyoOSSDK.getInstance().initStatusCallback(2, "please check your Google service");
		} else if (i == 10011 || i == 1 || i == 10) {
		    EventReporter.getInstance().reportStatistic("111", null, 0);
		    ToastUtil.showCustomToast(activity.getString(ResourceLib.getStringId("fyos_indentity_auth_failed")));
		}
		notifyStatus("");
	    }

	    // Server verification comes first. On success an in-app order is consumed, while any other
	    // order is reported to the listener as a subscription success with empty goods and order
	    // ids.
	    public final void a(final OrderParam orderParam) {
		ServerApi.getInstance().requestGooglePayVerify(activity, orderParam, new ServerApi.SuccessCallback() {

		    @Override
		    public final void onSuccess() {
			if (orderParam.isInapp()) {
			    consumePurchase(orderParam.currBuyType, orderParam.purchaseData, orderParam.dataSignature);
			    return;
			}
			if (payListener == null) {
			    payListener = FoyoOSSDK.getInstance().getPayListener();
			}
			if (payListener != null) {
			    if (orderParam == null) {
				Log.e("OSSDK", "pay callback success osOrderParam is null");
				payListener.onSuccess(null);
				return;
			    }
			    PayResult payResult = new PayResult();
			    payResult.goodsId = "";
			    payResult.platformOrderId = "";
			    payResult.message = "pay sub success";
			    payListener.onSuccess(payResult);
			}
		    }
		});
		// This runs right after the verification request is queued, without waiting for its
		// result. When the order's string form is non-empty and lacks "GPA.", a markdown JSON
		// crash report goes to the crash listener and statistic "112" is reported.
		if (!orderParam.toString().contains("GPA.")) {
		    String str2 = "{\"msgtype\":\"markdown\",\"markdown\":{\"title\":\"Crash\",\"text\":\"" + orderParam.toString() + "\"},\"at\":{\"atMobiles\":[\"\"],\"isAtAll\":false}}";
		    if (!orderParam.toString().isEmpty()) {
			OSCrashInfoListener crashInfoListener = FoyoOSSDK.getInstance().getCrashInfoListener();
			if (crashInfoListener != null) {
			    crashInfoListener.crashInfo(str2, orderParam.toString());
			}
			ServerApi.getInstance();
			EventReporter.getInstance().reportStatistic("112", null, 0);
		    }
		}
	    }

	    // The goods id comes from the purchase SKU and platformOrderId from its developer payload.
	    // A null purchase still calls onSuccess, with null.
	    public final void a(Purchase purchase) {
		if (payListener == null) {
		    payListener = FoyoOSSDK.getInstance().getPayListener();
		}
		if (payListener != null) {
		    if (purchase == null) {
			Log.e("OSSDK", "pay callback success osOrderParam is null");
			payListener.onSuccess(null);
			return;
		    }
		    PayResult payResult = new PayResult();
		    payResult.goodsId = purchase.getSku();
		    payResult.platformOrderId = purchase.getDeveloperPayload();
		    payResult.message = "pay inapp success";
		    payListener.onSuccess(payResult);
		}
	    }

	    // Rebuilds an OrderParam from the purchase for verification. Unlike a(OrderParam), it
	    // consumes after success whatever the item type is, and it calls no pay listener.
	    public final void b(final Purchase purchase) {
		OrderParam orderParam = new OrderParam();
		orderParam.currBuyType = purchase.getItemType();
		orderParam.dataSignature = purchase.getSignature();
		orderParam.purchaseData = purchase.getOriginalJson();
		ServerApi.getInstance().requestGooglePayVerify(activity, orderParam, new ServerApi.SuccessCallback() {

		    @Override
		    public final void onSuccess() {
			consumePurchase(purchase.getItemType(), purchase.getOriginalJson(), purchase.getSignature());
		    }
		});
	    }

	    // Forwards a cancel to the game's pay listener after the superclass handling.
	    public final void b() {
		super.b();
		if (payListener == null) {
		    payListener = FoyoOSSDK.getInstance().getPayListener();
		}
		if (payListener != null) {
		    payListener.onCancel();
		}
	    }

	    // Makes the same payHelper.b() call as queryInventory().
	    public final void c() {
		super.c();
		if (payHelper != null) {
		    payHelper.b();
		}
	    }

	    public final void a(int i, String str) {
		super.a(i, str);
	    }
	});
    }

    /**
     * Availability codes 7 and 8 only get the network-error toast. Any other code is passed to
     * WarnDialog.create, so the dialog can show the specific Play services status.
     */
    private void showGooglePlayError(int dialogType) {
	int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
	if (availability == 7 || availability == 8) {
	    ToastUtil.showCustomToast(activity.getString(ResourceLib.getStringId("fyos_net_error")));
	    return;
	}
	WarnDialog warnDialog = null;
	// dialogType must be dialogTypeError or dialogTypeWarn.
	if (dialogType == dialogTypeError) {
	    warnDialog = WarnDialog.create(activity, dialogTypeError, availability);
	} else if (dialogType == dialogTypeWarn) {
	    warnDialog = WarnDialog.create(activity, dialogTypeWarn, availability);
	}
	warnDialog.show();
    }

    /**
     * Reflects only the setup callback. It stays true when initFailed is set or Play services were
     * missing, so pay() checks those cases separately.
     */
    @Override
    public final boolean isEnabled() {
	return !setupFailed;
    }

    /**
     * Returns false, leaving the result to the caller, when payHelper is missing or payHelper.a()
     * is false.
     */
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
	if (payHelper != null && payHelper.a()) {
	    return payHelper.e.a(requestCode, resultCode, data);
	}
	return false;
    }

    /**
     * Exceptions are printed and swallowed, so a manual refresh never throws to the game.
     */
    public final void queryInventory() {
	Log.e("OSSDK", "Manual call handQueryInventoryAsync");
	try {
	    if (payHelper != null) {
		payHelper.b();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Unregisters the helper's receiver, then calls helper.e.a() and nulls helper.e. Any exception
     * is printed and not rethrown.
     */
    public final void release() {
	try {
	    if (payHelper != null && payHelper.a()) {
		com.google.pay.a helper = payHelper;
		if (helper.d != null) {
		    helper.a.unregisterReceiver(helper.d);
		}
		Log.e(helper.c, "Destroying helper.");
		if (helper.e != null) {
		    helper.e.a();
		    helper.e = null;
		}
	    }
	} catch (Exception e2) {
	    e2.printStackTrace();
	}
    }

    @Override
    public final void pay(final OSOrderParam osOrderParam) {
	// The guards run in a fixed order: key config, logged-in user, Play services, repeat-tap
	// window. Only after all of them does the loading dialog appear.
	if (initFailed) {
	    notifyStatus("google pay param is empty,please check local or server config!");
	} else if (!AccountUtil.hasCurrentUser()) {
	    notifyStatus("please login first !");
	} else {
	    Activity activity2 = activity;
	    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity2) != 0) {
		showGooglePlayError(dialogTypeWarn);
	    } else if (System.currentTimeMillis() - lastPurchaseTime <= 2000) {
		ToastUtil.showCustomToast(activity.getString(ResourceLib.getStringId("fyos_repurchase")));
		lastPurchaseTime = System.currentTimeMillis();
	    } else {
		lastPurchaseTime = System.currentTimeMillis();
		Config.loginType = 0x35;
		final Dialog createLoadingDialog = DialogUtil.createLoadingDialog(activity, activity.getString(ResourceLib.getStringId("fyos_perchaseing")));
		DialogUtil.showDialog(createLoadingDialog);
		// The loading dialog is already showing here, so this branch has to dismiss it itself.
		if (!isEnabled()) {
		    String string = activity.getString(ResourceLib.getStringId("fyos_google_init_failed"));
		    ToastUtil.showCustomToast(string);
		    DialogUtil.dismissDialog(createLoadingDialog);
		    notifyStatus(string);
		    return;
		}
		final String goodsId = osOrderParam.getGoodsId();
		final int payType = osOrderParam.getPayType();
		// The failure callbacks dismiss the loading dialog at once. On the success path it stays
		// up until the server order callback answers.
		com.google.pay.c skuListener = new com.google.pay.c() {
		    public final void a() {
			notifyStatus("product id  is No exist");
			ToastUtil.showCustomToast(activity.getString(ResourceLib.getStringId("fyos_product_id_no_exist")));
			DialogUtil.dismissDialog(createLoadingDialog);
		    }

		    public final void a(int i, String str) {
			DialogUtil.dismissDialog(createLoadingDialog);
			// Codes 6 and 10 also report statistic "111" and show the auth-failed toast before the
			// status is forwarded.
			if (i == 6 || i == 10) {
			    EventReporter.getInstance().reportStatistic("111", null, 0);
			    ToastUtil.showCustomToast(activity.getString(ResourceLib.getStringId("fyos_indentity_auth_failed")));
			}
			notifyStatus(str);
		    }

		    // Only the product matching the requested goods id goes on; any other is logged. Price
		    // example: priceMicros 4990000 divided by 1000000 gives 4.99, stored as "4.99".
		    public final void a(long priceMicros, String currency, String title, String productId) {
			if (productId.equals(osOrderParam.getGoodsId())) {
			    osOrderParam.setTppUnit(currency);
			    BigDecimal price = new BigDecimal(priceMicros).divide(new BigDecimal(1000000));
			    osOrderParam.setGoodsPrice(String.valueOf(price.doubleValue()));
			    osOrderParam.setGoodsName(title);
			    final ServerApi.OrderCallback orderCallback = new ServerApi.OrderCallback() {
				public final void onError(String str) {
				    DialogUtil.dismissDialog(createLoadingDialog);
				    notifyStatus(str);
				}

				// isEnabled() is checked again because the order arrives asynchronously and setup
				// may have failed since. The server orderId is passed as the last launch argument.
				public final void onSuccess(final String orderId, String sku) {
				    DialogUtil.dismissDialog(createLoadingDialog);
				    osOrderParam.setOsOrderId(orderId);
				    if (isEnabled()) {
					// payType 1 launches with item type "inapp"; any other value launches "subs".
					if (payType == 1) {
					    Activity payActivity = activity;
					    if (isEnabled() && payHelper != null && payHelper.a()) {
						try {
						    com.google.pay.a helper = payHelper;
						    Log.e("payload", "GpGoods:".concat(String.valueOf(orderId)));
						    try {
							IabHelper iabHelper = helper.e;
							IabHelper.c purchaseListener = helper.j;
							iabHelper.p = "inapp";
							iabHelper.a(payActivity, sku, "inapp", purchaseListener, orderId);
						    } catch (IabHelper.IabAsyncInProgressException e) {
							// A launch already in progress is reported to helper.b as 10009, and
							// an IllegalStateException as 10011.
							if (helper.b != null) {
							    helper.b.a(10009);
							}
						    } catch (IllegalStateException e) {
							if (helper.b != null) {
							    helper.b.a(10011);
							}
						    }
						} catch (Exception e2) {
						    Log.e("OSSDK", "googlePay : " + e2.toString());
						}
					    } else {
						notifyStatus("invoke buyGoods error");
					    }
					} else {
					    Activity payActivity = activity;
					    if (isEnabled() && payHelper != null && payHelper.a()) {
						try {
						    com.google.pay.a helper = payHelper;
						    Log.e("OSSDK", "subsGoods:".concat(String.valueOf(orderId)));
						    try {
							IabHelper iabHelper = helper.e;
							IabHelper.c purchaseListener = helper.j;
							iabHelper.p = "subs";
							iabHelper.a(payActivity, sku, "subs", purchaseListener, orderId);
						    } catch (Exception e3) {
							if (helper.b != null) {
							    helper.b.a(10008);
							}
						    }
						} catch (Exception e4) {
						    Log.e("OSSDK", "googlePay : " + e4.toString());
						    notifyStatus("invoke subGoods Exception");
						}
					    } else {
						notifyStatus("invoke subGoods error");
					    }
					}
				    } else {
					notifyStatus("in createOrder method ,invoke byGoods init error");
				    }
				}
			    };
			    // Builds and queues the signed order request. The goods name, price and unit come
			    // from the product details just stored on osOrderParam.
			    ServerApi serverApi = ServerApi.getInstance();
			    UserInfo lastUser = AccountUtil.getLastUser();
			    if (lastUser != null) {
				final String userId = lastUser.getUserId();
				final String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
				final Context context = activity;
				final OSOrderParam orderParam = osOrderParam;
				String transformUrl = serverApi.transformUrl(ApiUrls.UrlPaths.getOrderUrl());
				StringRequest stringRequest = new StringRequest(transformUrl, RequestMethod.POST);
				// TreeMap keeps the keys sorted, so ParamSigner.sign sees the parameters in
				// alphabetical key order.
				final TreeMap treeMap = new TreeMap();
				treeMap.put("userid", userId);
				treeMap.put("goods_id", orderParam.getGoodsId());
				treeMap.put("goods_name", orderParam.getGoodsName());
				treeMap.put("goods_price", orderParam.getGoodsPrice());
				treeMap.put("bundle_id", context.getPackageName());
				treeMap.put("tpp_id", "102");
				treeMap.put("cp_oid", orderParam.getCpOrderId());
				treeMap.put("tpp_unit", orderParam.getTppUnit());
				treeMap.put("gid", Config.gameId);
				treeMap.put("sid", orderParam.getsId());
				treeMap.put("roleid", orderParam.getRoleId());
				treeMap.put("rolename", orderParam.getRoleName());
				treeMap.put("ext", orderParam.getExt());
				treeMap.put("tm", timestamp);
				treeMap.put("language", LanguageUtil.getLanguageCode());
				treeMap.put("ver", "v1");
				// The signature covers the map before it is added, and "sign" itself is not part
				// of the signed map.
				stringRequest.add("sign", ParamSigner.sign(treeMap, "SIGN_KEY_PLACEHOLDER"));
				stringRequest.add(treeMap);
				serverApi.addRequest(32, stringRequest, new CreateOrderCallback(serverApi, orderCallback));
				return;
			    }
			    // With no last user, onError dismisses the loading dialog and reports "login
			    // status err".
			    orderCallback.onError("login status err");
			    return;
			}
			Log.e("OSSDK", " The order found is not the order transferred by the game payment ");
		    }
		};
		try {
		    // skuListener is stored in helper.f before the lookup. payType 1 passes goodsId only
		    // in the in-app list; otherwise it is passed only in the subscription list.
		    if (payHelper != null && payHelper.a()) {
			com.google.pay.a helper = payHelper;
			List<String> inappSkus = new ArrayList<>();
			inappSkus.add(goodsId);
			List<String> subsSkus = new ArrayList<>();
			subsSkus.add(goodsId);
			helper.f = skuListener;
			try {
			    if (payType == 1) {
				helper.e.a(true, inappSkus, null, helper.g);
				return;
			    }
			    helper.e.a(true, null, subsSkus, helper.g);
			} catch (IabHelper.IabAsyncInProgressException e) {
			    // Both failures are forwarded as text to helper.g's a(String) when helper.g is
			    // set.
			    if (helper.g != null) {
				helper.g.a(e.toString());
			    }
			    e.printStackTrace();
			} catch (IllegalStateException e) {
			    e.printStackTrace();
			    if (helper.g != null) {
				helper.g.a(e.toString());
			    }
			}
		    } else {
			DialogUtil.dismissDialog(createLoadingDialog);
			notifyStatus("google pay is not init");
		    }
		} catch (Exception e2) {
		    // Any other exception ends as a status string with the exception text appended.
		    notifyStatus("\u8d2d\u4e70\u7684\u672a\u77e5\u9519\u8bef" + e2.toString());
		}
	    }
	}
    }

    /**
     * The general status and error channel to the game. It is silently skipped when the SDK has no
     * pay listener registered.
     */
    final void notifyStatus(String str) {
	if (payListener == null) {
	    payListener = FoyoOSSDK.getInstance().getPayListener();
	}
	if (payListener != null) {
	    payListener.onGpStatus(str);
	}
    }

    // 服务端校验通过后消耗内购商品
    private void consumePurchase(String itemType, String purchaseJson, String signature) {
	// Does nothing unless payHelper exists and payHelper.a() is true. The Purchase is rebuilt from
	// the verified JSON and signature.
	if (payHelper != null && payHelper.a()) {
	    com.google.pay.a helper = payHelper;
	    Purchase purchase = null;
	    try {
		purchase = new Purchase(itemType, purchaseJson, signature);
	    } catch (JSONException jsonException) {
		jsonException.printStackTrace();
	    }
	    try {
		IabHelper iabHelper = helper.e;
		IabHelper.a consumeListener = helper.i;
		iabHelper.b();
		iabHelper.a("consume");
		List<Purchase> purchases = new ArrayList<>();
		purchases.add(purchase);
		// new Handler() binds to the calling thread's Looper, so this method must run on a thread
		// that has one.
		Handler handler = new Handler();
		iabHelper.b("consume");
		// The consume work runs on a new thread over the one-element purchase list, with
		// consumeListener and the handler.
		new Thread(new IabHelper$3(iabHelper, purchases, consumeListener, handler)).start();
	    } catch (IabHelper.IabAsyncInProgressException e) {
		if (helper.b != null) {
		    helper.b.a(10009);
		}
	    }
	}
    }
    /**
     * Passed to WarnDialog.create by showGooglePlayError. The constructor uses the error type and
     * pay() uses the warn type.
     */
    private final int dialogTypeError = 100;
    private final int dialogTypeWarn = 200;
     /**
      * Time of the last pay attempt that got past the earlier guards. It drives the 2000 ms
      * repeat-tap window in pay().
      */
     private long lastPurchaseTime = 0;
}
