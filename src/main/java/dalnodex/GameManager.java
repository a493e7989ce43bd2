/*
 * Holds the engine's process-wide state behind a static instance that the constructor sets, and
 * wraps the Android calls the game needs. Nearly every method reaches resources, services, assets
 * or preferences through the activity field, so that field must be set before those methods are
 * called. Bitmaps and live sound players are kept in name-keyed maps that later loads and releases
 * consult. Billing state (billingHelper, amazonStore, restoring) is shared by setupBilling,
 * onBillingSetup, restorePurchases and purchaseItem. Products that are restored or bought end in
 * giveProduct, which clears adsEnabled and saves it. HTTP posts run in a background task that
 * answers through ResultCallback objects.
 */
package dalnodex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.store.billing.util.BillingHelper;
import com.store.billing.util.Inventory;
import com.store.billing.util.Purchase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * The engine's application singleton: the activity, screen, colours, bitmaps, sounds, settings,
 * HTTP posts, keyboard, progress bars, billing, interstitial ads and analytics. The game extends it
 * and overrides the hooks it needs.
 */
public class GameManager
{
	/**
	 * The game server's address; a run points it at another server with -Dlawless.server.
	 */
	public static String serverAddress = System.getProperty("lawless.server", "http://www.score-service.example");
	/**
	 * The only product getProductIds lists. Owning it is recorded only as adsEnabled being false,
	 * so isUnlocked and giveProduct both key on this id.
	 */
	public static final String REMOVE_ADS = "lawlessremoveads";
	
	/**
	 * Each constructor call overwrites this, so the last GameManager or subclass built is the one
	 * getInstance returns. It is null until then.
	 */
	public static GameManager instance;
	
	/**
	 * Must be assigned before any method that reads resources, services, assets or settings.
	 */
	public Activity activity;
	public boolean tablet;
	public int apiLevel;
	public boolean soundOn;
	public boolean adsEnabled;
	/**
	 * A raw map. onPurchaseEvent stores product prices here keyed by sku, and getPrice reads them
	 * back by the same key.
	 */
	public HashMap textStrings;
	/**
	 * Bitmaps keyed by drawable name, or by the explicit key given to loadBitmapFull. A keyed load
	 * that failed leaves null under its key.
	 */
	public HashMap bitmaps;
	/**
	 * Maps a sound name to its SoundEntry. There is at most one player per name, because playSound
	 * releases the old one before starting another.
	 */
	public HashMap sounds;
	/**
	 * Empty until setupBilling runs. It is sent as app_code when a receipt is validated and is
	 * passed to the Google purchase flow.
	 */
	public String deviceId;
	public BillingHelper billingHelper;
	public boolean amazonStore;
	public boolean purchaseEnabled;
	/**
	 * Blocks overlapping restores. restorePurchases and purchaseItem set it; clearRestoring clears
	 * it, and the Amazon restore clears it at once.
	 */
	public boolean restoring;
	public InterstitialAd interstitialAd;
	/**
	 * Set when a loaded Google interstitial is shown. Nothing in this class clears it.
	 */
	public boolean interstitialShown;
	public boolean keyboardVisible;
	
	public GameManager()
	{
		instance = this;
		apiLevel = Build.VERSION.SDK_INT;
		soundOn = true;
		adsEnabled = true;
		textStrings = new HashMap();
		bitmaps = new HashMap();
		sounds = new HashMap();
		deviceId = "";
	}
	
	public static GameManager getInstance()
	{
		return instance;
	}
	
	public Rect getScreenRect()
	{
		// Whole display in pixels with its origin at zero. A 1080 by 1920 screen gives (0, 0,
		// 1080, 1920).
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
	}
	
	public Rect getScreenSize()
	{
		return getScreenRect();
	}
	
	public int getColorValue(int colorId)
	{
		return activity.getResources().getColor(colorId);
	}
	
	public SharedPreferences getSettings()
	{
		// The engine and the game keep every setting in this one private preferences file.
		return activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}
	
	public void loadSettings()
	{
		SharedPreferences settings = getSettings();
		// Both flags default to true when nothing has been saved yet, as on a first run.
		soundOn = settings.getBoolean("soundOn", true);
		adsEnabled = settings.getBoolean("adsEnabled", true);
	}
	
	public void saveSettings()
	{
		// commit returns only after the file is written, so this call blocks its caller.
		getSettings().edit().putBoolean("soundOn", soundOn).putBoolean("adsEnabled", adsEnabled).commit();
	}
	
	public void saveSettingsInBackground()
	{
		new ResultTask(this).execute(1);
	}
	
	public int getImage(String name)
	{
		// getIdentifier returns 0 when no drawable has that name. loadBitmapFull tests for that 0
		// before it decodes.
		return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
	}
	
	public Rect getImageBounds(int drawableId)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding reads just the header: no pixels are allocated and decodeResource
		// returns null. Only outWidth and outHeight are filled in.
		options.inJustDecodeBounds = true;
		options.inScaled = false;
		BitmapFactory.decodeResource(activity.getResources(), drawableId, options);
		return new Rect(0, 0, options.outWidth, options.outHeight);
	}
	
	/**
	 * A cached bitmap under that key wins; otherwise the drawable of that name, scaled to width by
	 * height when both are above zero. Null when there is neither.
	 */
	public Bitmap loadBitmap(String name, int width, int height)
	{
		return loadBitmapFull(name, width, height, true, null, false);
	}
	
	public Bitmap loadBitmapDefault(String name)
	{
		return loadBitmap(name, 0, 0);
	}
	
	public Bitmap loadBitmapWithOptions(String name, int width, int height, boolean filter, String key)
	{
		return loadBitmapFull(name, width, height, filter, key, false);
	}
	
	/**
	 * Loads a drawable, or with fromAsset an asset file, scales it (filter as in
	 * Bitmap.createScaledBitmap) and caches it under key when one is given.
	 */
	public Bitmap loadBitmapFull(String name, int width, int height, boolean filter, String key, boolean fromAsset)
	{
		Bitmap bitmap = null;
		// Only unkeyed loads read the cache, and they look up by name. A keyed load always decodes
		// again and replaces whatever sits under its key.
		if(key == null && bitmaps.containsKey(name))
			return (Bitmap)bitmaps.get(name);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Turning off density scaling keeps the file's own pixel size, so the width and height
		// arguments are the only scaling applied.
		options.inScaled = false;
		try
		{
			if(fromAsset)
			{
				InputStream input = activity.getAssets().open(name);
				bitmap = BitmapFactory.decodeStream(input, null, options);
				input.close();
			}
			else if(getImage(name) != 0)
			{
				bitmap = BitmapFactory.decodeResource(activity.getResources(), getImage(name), options);
			}
		}
		catch(Exception ex)
		{
			// A failed asset open or decode only logs. The method still goes on to cache and
			// return null.
			logMessage("no image " + name);
		}
		// Scaling needs both sizes above zero, so loadBitmap(name, 0, 0) keeps the decoded size.
		if(bitmap != null && width > 0 && height > 0)
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, filter);
		// The result is cached even when it is null.
		if(key != null)
			bitmaps.put(key, bitmap);
		return bitmap;
	}
	
	public Bitmap loadBitmapFromAsset(float scale, String name)
	{
		Bitmap bitmap = loadBitmapFull(name, 0, 0, true, null, true);
		if(bitmap == null)
			return null;
		// The integer cast truncates. At scale 0.5, a 200 by 101 image becomes 100 by 50.
		return Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scale), (int)(bitmap.getHeight() * scale), true);
	}
	
	public void clearBitmapCache()
	{
		bitmaps.clear();
	}
	
	/**
	 * Plays the raw resource of that name while sound is on; a finished sound is released.
	 */
	public void playSound(String name, boolean loop)
	{
		// The id is 0 when the raw folder has no file of that name.
		int soundId = activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
		// With sound off or no such resource, the call returns before releaseSound, so an earlier
		// player of the same name keeps running.
		if(!soundOn || soundId == 0)
			return;
		// Releases the previous player of this name before a new one replaces its map entry.
		releaseSound(name);
		MediaPlayer player = MediaPlayer.create(activity, soundId);
		// create returns null when the player cannot be prepared. By this point the old entry has
		// already been released.
		if(player == null)
			return;
		SoundEntry entry = new SoundEntry(this, player);
		player.setLooping(loop);
		player.setOnErrorListener(new MediaErrorListener(this));
		// Only one-shot sounds get a completion listener. A looping player stays in sounds until
		// releaseSound is called.
		if(!loop)
			player.setOnCompletionListener(new PlaybackCompletionListener(this, name));
		player.start();
		entry.playing = true;
		sounds.put(name, entry);
	}
	
	public void releaseSound(String name)
	{
		SoundEntry entry = (SoundEntry)sounds.remove(name);
		if(entry != null)
			entry.player.release();
	}
	
	public void pauseAllSounds()
	{
		// Pauses only the players still marked as playing and clears their mark. Nothing here
		// resumes them.
		for(Iterator it = sounds.values().iterator(); it.hasNext();)
		{
			SoundEntry entry = (SoundEntry)it.next();
			if(entry.playing)
			{
				entry.player.pause();
				entry.playing = false;
			}
		}
	}
	
	public boolean isNetworkAvailable()
	{
		NetworkInfo info = ((ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// The active network info is null when there is no network at all.
		return info != null && info.isConnected();
	}
	
	/**
	 * Posts the arguments as a form; the success callback gets the answer text on the UI thread,
	 * the error callback the exception.
	 */
	public void postRequest(String url, Map<String, String> args, ResultCallback success, ResultCallback error)
	{
		// The form is built on the calling thread. Only the request itself runs in HttpPostTask.
		HttpPost post = new HttpPost(url);
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		// The fields follow the map's iteration order, and a HashMap gives no fixed order.
		for(String key : args.keySet())
			values.add(new BasicNameValuePair(key, args.get(key)));
		try
		{
			// The entity constructor can throw on an unsupported encoding. The error callback then
			// runs at once on this thread, and no request is sent.
			post.setEntity(new UrlEncodedFormEntity(values));
		}
		catch(Exception ex)
		{
			if(error != null)
				error.onResult(ex);
			return;
		}
		HttpPostTask task = new HttpPostTask(this);
		task.successCallback = success;
		task.errorCallback = error;
		task.execute(post);
	}
	
	public String stripWhitespace(String text)
	{
		// Removes all whitespace, including inner whitespace: " a b\n" becomes "ab".
		return text.replaceAll("\\s", "");
	}
	
	public boolean isNumeric(String text)
	{
		// Allows an optional leading minus sign and then digits only. "-12" matches, while "+12",
		// "1.5" and "" do not. A matching string can still be larger than an int can hold.
		return text.matches("-?\\d+");
	}
	
	public void logMessage(String message)
	{
		Log.d("GameManager", message);
	}
	
	public void setKeyboardVisible(int tag)
	{
		// The tag is not read here.
		keyboardVisible = true;
	}
	
	public void hideKeyboard()
	{
		keyboardVisible = false;
		// With no focused view, the flag is still cleared but the input method call is skipped.
		View focus = activity.getCurrentFocus();
		if(focus != null)
			((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}
	
	public void showProgressBar(RelativeLayout layout)
	{
		// The "progress" tag makes this safe to repeat: a second call adds no second bar, and
		// hideProgressBar finds the bar by the same tag.
		if(layout.findViewWithTag("progress") != null)
			return;
		ProgressBar bar = new ProgressBar(activity);
		bar.setTag("progress");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(bar, params);
	}
	
	public void hideProgressBar(RelativeLayout layout)
	{
		View bar = layout.findViewWithTag("progress");
		if(bar != null)
			layout.removeView(bar);
	}
	
	public String getBillingKey()
	{
		return "YOUR_BILLING_KEY";
	}
	
	public List<String> getProductIds()
	{
		// This list drives price queries, restores and Amazon's item request.
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(REMOVE_ADS);
		return ids;
	}
	
	/**
	 * Google's billing helper first; PurchaseSetupListener turns to Amazon's store when its setup
	 * fails.
	 */
	public void setupBilling()
	{
		// Concatenating with "" turns a null id into the string "null".
		deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID) + "";
		billingHelper = new BillingHelper(activity, getBillingKey());
		billingHelper.startSetup(new PurchaseSetupListener(this));
	}
	
	/**
	 * Prices, and owned products given: the first resume's restore comes before billing is set up.
	 * Amazon's purchase updates follow its user id answer (PurchaseObserver).
	 */
	public void onBillingSetup()
	{
		if(amazonStore)
		{
			// Amazon's call takes a Set, so the list is copied into a HashSet.
			PurchasingManager.initiateItemDataRequest(new HashSet<String>(getProductIds()));
			PurchasingManager.initiateGetUserIdRequest();
		}
		else
			billingHelper.queryInventoryAsync(true, getProductIds(), new InventoryListener(this, true));
	}
	
	public void restorePurchases(boolean silent)
	{
		// Returns at once while a restore is running, or when there is no Google helper and the
		// Amazon store is not in use. The silent flag is not read here.
		if(restoring || (billingHelper == null && !amazonStore))
			return;
		restoring = true;
		if(amazonStore)
		{
			// Amazon's request returns without waiting for an answer, so the flag is dropped at
			// once. The Google path leaves it set until clearRestoring is called.
			PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
			restoring = false;
		}
		else
			billingHelper.queryInventoryAsync(false, null, new RestorePurchasesListener(this));
	}
	
	public void clearRestoring()
	{
		restoring = false;
	}
	
	public void purchaseItem(String sku)
	{
		if(amazonStore)
			PurchasingManager.initiatePurchaseRequest(sku);
		else if(billingHelper != null)
		{
			// Setting restoring while the purchase flow runs makes restorePurchases return without
			// starting a restore.
			restoring = true;
			billingHelper.launchPurchaseFlow(activity, sku, 10001, new PurchaseListener(this, sku), deviceId);
		}
	}
	
	public void validateReceipt(Purchase purchase)
	{
		Map<String, String> args = new HashMap<String, String>();
		// On success the purchase goes to PurchaseValidationCallback. On failure it goes to
		// PageLoadErrorCallback.
		args.put("receipt", purchase.getToken());
		args.put("sku", purchase.getSku());
		args.put("app_code", deviceId);
		postRequest(serverAddress + "/scores/validate_receipt.cfm", args, new PurchaseValidationCallback(this, purchase), new PageLoadErrorCallback(this, purchase));
	}
	
	public void handleRestoredPurchases(Inventory inventory)
	{
		for(String sku : getProductIds())
		{
			// Skips products that are already unlocked, so a restore does not run giveProduct, its
			// save or the game's panels a second time.
			if(inventory.hasPurchase(sku) && !isUnlocked(sku))
				giveProduct(sku);
		}
	}
	
	public boolean isUnlocked(String sku)
	{
		// Only REMOVE_ADS can be unlocked; any other sku gives false.
		return sku.equals(REMOVE_ADS) && !adsEnabled;
	}
	
	public void giveProduct(String sku)
	{
		if(sku.equals(REMOVE_ADS))
		{
			adsEnabled = false;
			// Saved so the purchase survives a restart. After this, canShowBanner is false and
			// showInterstitialAd does nothing.
			saveSettings();
		}
	}
	
	public void onProductNotGranted()
	{
		logMessage("product not granted");
	}
	
	public void onPurchaseFailed(String sku)
	{
		logMessage("purchase failed: " + sku);
	}
	
	public void onPurchaseEvent(ProductInfo product)
	{
		// Prices share textStrings with other text, keyed by sku.
		textStrings.put(product.sku, product.price);
	}
	
	public void onPurchasesEmpty()
	{
	}
	
	public String getPrice(String sku)
	{
		return (String)textStrings.get(sku);
	}
	
	public void setupAds()
	{
		Chartboost.sharedChartboost().onCreate(activity, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_SIGNATURE", new ChartboostListener(this));
		// The first interstitial is cached as soon as Chartboost is set up.
		cacheInterstitial();
	}
	
	public boolean canShowBanner()
	{
		return adsEnabled;
	}
	
	public void cacheInterstitial()
	{
		Chartboost.sharedChartboost().cacheInterstitial();
	}
	
	/**
	 * Chartboost's interstitial first; when it has none, Google's is loaded and shown.
	 */
	public void showInterstitialAd()
	{
		// With ads removed, nothing is shown from either network.
		if(canShowBanner())
		{
			if(Chartboost.sharedChartboost().hasCachedInterstitial())
				Chartboost.sharedChartboost().showInterstitial();
			else
				loadInterstitialAd();
		}
	}
	
	public void loadInterstitialAd()
	{
		// A fresh ad object is made each call and replaces the previous one.
		// showLoadedInterstitial shows it only once isLoaded is true.
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		interstitialAd.setAdListener(new InterstitialAdListener(this));
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}
	
	public void showLoadedInterstitial()
	{
		if(interstitialAd != null && interstitialAd.isLoaded())
		{
			interstitialAd.show();
			interstitialShown = true;
		}
	}
	
	/**
	 * An analytics event, sent through the tracker on its own thread.
	 */
	public void logEventValue(String category, String action, String label, long value)
	{
		// The hit carries the type "event" with category, action, label and value. The value is
		// sent as text, and it is 0 for logEvent.
		HashMap<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "event");
		hit.put("&ec", category);
		hit.put("&ea", action);
		hit.put("&el", label);
		hit.put("&ev", "" + value);
		com.google.b.a.a.ah.a(activity).a(hit);
	}
	
	public void logEvent(String category, String action, String label)
	{
		logEventValue(category, action, label, 0L);
	}
	
	public void trackEvent(String category, String action, String label)
	{
		// Does the same as logEvent.
		logEventValue(category, action, label, 0L);
	}
}
