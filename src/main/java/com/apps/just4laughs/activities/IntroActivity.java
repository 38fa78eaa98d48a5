/*
 * Intro screen that stores itself in a static handle and in MyAppContext, and offers a language
 * choice through a popup menu. Picking an item saves "en" or "hi" to prefs, pushes that locale
 * into the resources and re-inflates the layout. showPopup uses reflection on PopupMenu to force
 * item icons, and falls back to a plain popup if that fails. A Retrofit helper posts mcc, mnc and
 * calling_code to the app-init endpoint and reads only the status field.
 */
package com.apps.just4laughs.activities;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.apps.just4laughs.R;
import com.apps.just4laughs.utils.ApiClient;
import com.apps.just4laughs.utils.ApiInterface;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntroActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {


	private DebugLogManager logManager;
	private String TAG = "IntroActivity::";
	/**
	 * Name of PopupMenu's internal helper field and of the helper method that showPopup reaches by
	 * reflection.
	 */
	private static String POPUP_CONSTANT = "mPopup";
	private static String POPUP_FORCE_SHOW_ICON = "setForceShowIcon";
	/**
	 * Static handle set in onCreate and returned by getInstance; cleared when that instance is
	 * destroyed.
	 */
	private static IntroActivity instance;

	private void setInstance(IntroActivity instance) {
		IntroActivity.instance = instance;
	}

	/**
	 * Returns null before any onCreate and after the registered instance is destroyed.
	 */
	public static IntroActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		logManager = DebugLogManager.getInstance();
		MyAppContext.setInstance("IntroActivity",this);
		setInstance(IntroActivity.this);
		this.uiInitialize();

	}
	/**
	 * Same locale steps as in ContactUsActivity; setContentView must come after
	 * updateConfiguration so the new language is used for the re-inflated views.
	 */
	private void updateLanguage()
	{
		Resources res = getResources();
		String languageCode = AppHelper.getInstance().getAppLanguageCode();
		DebugLogManager.getInstance().logsForDebugging(TAG, "langCode::"+languageCode);
		Locale locale = new Locale(languageCode);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
		setContentView(R.layout.activity_intro);
		this.uiInitialize();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the handle only if it still points here, so destroying an older instance after a
		// newer one registered keeps the newer handle.
		if (instance == this) {
			setInstance(null);
		}

	}


	private void callAppFlow()
	{
		// The mcc and mnc come from the helper and calling_code from prefs.
		JsonObject appFlowRequest = new JsonObject();

		appFlowRequest.addProperty("mcc", AppHelper.getInstance().getPrimaryMcc() );
		appFlowRequest.addProperty("mnc", AppHelper.getInstance().getPrimaryMnc() );
		appFlowRequest.addProperty("calling_code", AppSharedPrefs.getInstance().getCountryCode() );

		hitAppFlowApi(appFlowRequest);
	}

	private void hitAppFlowApi(JsonObject jsonObject)
	{

		ApiInterface apiService =
				ApiClient.getClient().create(ApiInterface.class);

		Call<JsonObject> appFlowCall = apiService.appInit(jsonObject);

		logManager.logsForDebugging(TAG, "appFlowApi: - Request " + jsonObject.toString());
		appFlowCall.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
			{

				logManager.logsForDebugging(TAG, "appFlowApi: - Response Code"+response.code());

				JsonObject jsonObject = response.body();
				if(response !=null && jsonObject !=null)
				{
					logManager.logsForDebugging(TAG, "appFlowApi: - Response "+response.body().toString());

					String status = "";

					// Defaults to "", so a body without status takes the non-success branch.
					if(jsonObject.has("status"))
						status = jsonObject.get("status").getAsString();


					if(status.equalsIgnoreCase("success"))
					{

					}
					else
					{

					}
				}

			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t)
			{

			}
		});
	}

	private void uiInitialize()
	{

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate( R.menu.lang_option_menu, menu );
		return true;
	}

	@Override
	public boolean onMenuItemClick(final MenuItem menuItem) {


		// Any title equal to "english", ignoring case, stores "en"; every other title stores "hi",
		// so "English" gives "en" and "Hindi" gives "hi".
		AppSharedPrefs.getInstance().setlanguage(menuItem.getTitle().toString().equalsIgnoreCase("english") ? "en" : "hi");
		updateLanguage();

		// Returning false leaves the event open to other handlers.
		return false;
	}

	/**
	 * Not a framework override; it anchors the popup on the view whose id equals the menu item's
	 * id.
	 */
	public boolean onMenuItemSelect(MenuItem item)
	{
		showPopup(findViewById(item.getItemId()));
		return true;
	}

	public void showPopup(View v) {
		final PopupMenu popup = new PopupMenu(this, v);
		// Any reflection failure is caught and printed, and the popup is still shown, just without
		// forced icons.
		try {
			// Force the popup to show item icons through its internal helper.
			Field[] popupFields = popup.getClass().getDeclaredFields();
			for (Field popupField : popupFields) {
				if (POPUP_CONSTANT.equals(popupField.getName())) {
					popupField.setAccessible(true);
					Object menuPopupHelper = popupField.get(popup);
					Class<?> classPopupHelper = Class.forName(menuPopupHelper
							.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod(
							POPUP_FORCE_SHOW_ICON, boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
					// Stops after the first field with the matching name.
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Inflates language_menu, which is separate from lang_option_menu used for the options
		// menu.
		popup.getMenuInflater().inflate(R.menu.language_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(this);
		popup.show();
	}

}
