/*
 * Runs a contact form with an e-mail field and a message field, and sends them to the server. The
 * submit button stays dimmed and does nothing until both fields hold text. Tapping it checks the
 * connection, the e-mail format and the message, then posts a JSON body through Retrofit and shows
 * the server's answer in a dialog. The locale is applied before the layout is inflated, and the
 * view wiring follows from that step. A progress dialog is shown before the request and dismissed
 * in both callbacks and in onDestroy.
 */
package com.apps.just4laughs.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.apps.just4laughs.R;
import com.apps.just4laughs.utils.ApiClient;
import com.apps.just4laughs.utils.ApiInterface;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.apps.just4laughs.utils.ProgressDialogCustom;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactUsActivity extends Activity implements View.OnClickListener {
	private Button button_submit;
	private EditText et_emailId,et_message;
	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	/**
	 * Compiled in onClick just before validate runs; validate reads it, so the order in onClick
	 * matters.
	 */
	private Pattern pattern;
	private Matcher matcher;
	private TextView tv_emailId_count,tv_message_count;
	private String TAG = "ContactUsActivity::";
	private Toolbar uiToolbar;
	private TextView uitv_toolbartitle;
	private ImageView uiToolbarBack;
	private ProgressDialogCustom progressDialogCustom;
	private DebugLogManager logManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// updateLanguage also inflates the layout and runs initGUI, so no view field is set until
		// this returns.
		updateLanguage();

	}
	/**
	 * The locale must be pushed into the resources before setContentView, because strings in the
	 * layout are resolved from the configuration current at inflation time.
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
		setContentView(R.layout.activity_contactus);
		initGUI();
	}
	/**
	 * Must run after setContentView, since every lookup here reads the inflated layout.
	 */
	private void initGUI()
	{

		logManager = DebugLogManager.getInstance();
		uiToolbar= (Toolbar) findViewById(R.id.contactusToolbar);
		uitv_toolbartitle = (TextView) uiToolbar.findViewById(R.id.toolbarTitle);
		uiToolbarBack = (ImageView)uiToolbar.findViewById(R.id.toolbarBackImg);
		progressDialogCustom = new ProgressDialogCustom(this);
		MyAppContext.setInstance("ContactUsActivity",this);
		button_submit = (Button)findViewById(R.id.btn_submit);
		et_emailId = (EditText)findViewById(R.id.et_email_id);
		et_message = (EditText)findViewById(R.id.et_message);
		tv_message_count = (TextView)findViewById(R.id.text_message_count);
		// Hard caps of 50 characters for the e-mail and 500 for the message; the 500 matches the
		// "/ 500" counter text.
		et_emailId.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
		et_message.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
		initCountUpdators();
		setClickListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set in onStart, so the title is reapplied each time the activity becomes visible again.
		uitv_toolbartitle.setText(getString(R.string.contact_us));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the progress dialog if a request is still pending when the activity goes, so the
		// dialog does not outlive its window.
		this.dismiss();
	}

	private void setClickListeners() {

		uiToolbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * The button starts dimmed with no click listener, so taps do nothing. The watchers below
	 * re-check both fields after every edit and toggle alpha and listener together.
	 */
	private void initCountUpdators()
	{

		button_submit.setAlpha(0.3f);
		button_submit.setOnClickListener(null);

		et_emailId.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
				// Enter in the e-mail field moves focus to the message field.
				if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					et_message.requestFocus();
					return true;
				}
				// Returning false lets other editor actions, such as an IME action with a null
				// event, fall through to the default handling.
				return false;
			}
		});





		this.et_emailId.addTextChangedListener(new TextWatcher()
		{



			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				    // The same both-fields-non-empty rule appears in both callbacks of both
				    // watchers; changing it means editing all four places.
				    if(!et_emailId.getText().toString().isEmpty() && !et_message.getText().toString().isEmpty())
					{
						button_submit.setAlpha(1f);
						button_submit.setOnClickListener(ContactUsActivity.this);
					}
					else
					{
						button_submit.setAlpha(0.3f);
						button_submit.setOnClickListener(null);

					}

			}



			@Override
			public void afterTextChanged(Editable s) {
				if(!et_emailId.getText().toString().isEmpty() && !et_message.getText().toString().isEmpty())
				{
					button_submit.setAlpha(1f);
					button_submit.setOnClickListener(ContactUsActivity.this);
				}
				else
				{
					button_submit.setAlpha(0.3f);
					button_submit.setOnClickListener(null);

				}

			}
		});

		this.et_message.addTextChangedListener(new TextWatcher()
		{



			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Uses the new text length, so typing a 12-character message shows "12 / 500".
				final String countText = ""+s.length()+" / 500";
				tv_message_count.setText(countText);

				if(!et_emailId.getText().toString().isEmpty() && !et_message.getText().toString().isEmpty())
				{
					button_submit.setAlpha(1f);
					button_submit.setOnClickListener(ContactUsActivity.this);
				}
				else
				{
					button_submit.setAlpha(0.3f);
					button_submit.setOnClickListener(null);

				}

			}



			@Override
			public void afterTextChanged(Editable s) {
				if(!et_emailId.getText().toString().isEmpty() && !et_message.getText().toString().isEmpty())
				{
					button_submit.setAlpha(1f);
					button_submit.setOnClickListener(ContactUsActivity.this);
				}
				else
				{
					button_submit.setAlpha(0.3f);
					button_submit.setOnClickListener(null);

				}

			}
		});



	}


	@Override
	public void onClick(View v) {

		// Only reachable while the button is enabled, since the listener is removed whenever
		// either field is empty.
		if ( v.getId() == R.id.btn_submit ) {

			if( AppHelper.getInstance().isInternetOn())
			{
				pattern = Pattern.compile(EMAIL_PATTERN);

				Boolean email_status;

				// An empty e-mail and a regex mismatch both end in the same invalid_email_id
				// toast.
				if(et_emailId.getText().toString()!=null && !(et_emailId.getText().toString()).contentEquals(""))
				{

					email_status = validate(et_emailId.getText().toString());

					if(email_status)
					{
						// A message failure uses an alert dialog rather than a toast.
						if(et_message.getText().toString()!=null && !(et_message.getText().toString()).contentEquals(""))
						{
							this.callContactUsApi();
						}
						else
						{
							AppHelper.getInstance().showAlertDialog(this, getResources().getString(R.string.invalid_message) );
						}

					}
					else
					{
						Toast.makeText(this,getResources().getString(R.string.invalid_email_id),Toast.LENGTH_SHORT).show();
					}

				}
				else
				{
					Toast.makeText(this,getResources().getString(R.string.invalid_email_id),Toast.LENGTH_SHORT).show();
				}	 

			}
			else
			{
				Toast.makeText(this,getResources().getString(R.string.no_internet_connection),Toast.LENGTH_SHORT).show();
			}

		}

	}	


	/**
	 * Validate an e-mail address with the e-mail pattern
	 * 
	 * @param emailid
	 *            e-mail address for validation
	 * @return true valid e-mail address, false invalid e-mail address
	 */
	public boolean validate(final String emailid) {

		// matches() needs the whole string to fit the pattern, so a valid address followed by
		// extra text is rejected.
		matcher = pattern.matcher(emailid);
		return matcher.matches();

	}

	/**
	 * Called before each request; the dialog is only shown once initGUI has created it.
	 */
	public void showProgressDialog()
	{
		if(progressDialogCustom != null)
		{
			logManager.logsForDebugging(TAG,"showProgressDialog()");
			progressDialogCustom.show();
		}
	}
	public void dismiss()
	{
		if(progressDialogCustom != null)
		{
			progressDialogCustom.dismiss();
		}
	}



	/**
	 * The msisdn from prefs goes through the Base64 helper, while the e-mail and query are sent as
	 * typed; userId and calling_code also come from prefs.
	 */
	private void callContactUsApi()
	{
		this.showProgressDialog();

		JsonObject contactUsjsonObject = new JsonObject();

		String msisdn = AppSharedPrefs.getInstance().getUserMsisdn();

		contactUsjsonObject.addProperty("msisdn", AppHelper.getInstance().convertStringtoBase64(msisdn));
		contactUsjsonObject.addProperty("email", this.et_emailId.getText().toString());
		contactUsjsonObject.addProperty("query", this.et_message.getText().toString());
		contactUsjsonObject.addProperty("userId", AppSharedPrefs.getInstance().getUserId());
		contactUsjsonObject.addProperty("calling_code", AppSharedPrefs.getInstance().getCountryCode());

		hitContactUsApi(contactUsjsonObject);

	}

	private void hitContactUsApi(JsonObject jsonObject)
	{
		ApiInterface apiService =
				ApiClient.getClient().create(ApiInterface.class);

		Call<JsonObject> contactUsCall = apiService.contactUs(jsonObject);

		logManager.logsForDebugging(TAG, "contactUsApi: - Request " + jsonObject.toString());
		// The request runs asynchronously; Retrofit on Android delivers both callbacks on the main
		// thread, so they can touch views and dialogs.
		contactUsCall.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
			{
				// Dismissed first so the spinner goes away whichever branch follows.
				dismiss();
				if(response != null)
				{
					logManager.logsForDebugging(TAG, "contactUsApi: - Response Code"+response.code());

					JsonObject jsonObject = response.body();
					if(response !=null && jsonObject !=null)
					{
						logManager.logsForDebugging(TAG, "contactUsApi: - Response "+response.body().toString());

						// Both default to "", so a body without status falls through to the reason
						// or generic-error branches.
						String responseStatus = "";
						String reason = "";

						if(jsonObject.has("status"))
							responseStatus = jsonObject.get("status").getAsString();

						if(responseStatus.equalsIgnoreCase("success"))
						{
							// A success body without a message shows nothing; the progress dialog
							// is already gone and the form stays open.
							if(jsonObject.has("message"))
							{
								String message = jsonObject.get("message").getAsString();
								if(message!=null)
								{
									// This dialog variant finishes the activity, so a successful
									// submit closes the form.
									AppHelper.getInstance().showAlertDialogWithFinishActivity(ContactUsActivity.this, message);
								}
							}

						}
						else if(responseStatus.equalsIgnoreCase("remove"))
						{
							AppHelper.getInstance().showRemoveDeviceDialog(getString(R.string.device_remove),ContactUsActivity.this);

						}
						else if(jsonObject.has("reason"))
						{
							reason = jsonObject.get("reason").getAsString();

							// A reason that is present but empty shows no dialog at all.
							if(reason!=null && !reason.isEmpty())
							{
								AppHelper.getInstance().showAlertDialog(ContactUsActivity.this, reason);
							}
						}
						else
						{
							AppHelper.getInstance().showAlertDialog(ContactUsActivity.this, getString(R.string.contact_us_error) );
						}

					}
					else
					{
						// Reached when the body is null, which Retrofit returns for non-2xx
						// responses, so an HTTP 500 shows contact_us_error.
						AppHelper.getInstance().showAlertDialog(ContactUsActivity.this, getString(R.string.contact_us_error) );
					}

				}



			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t)
			{
				dismiss();
				// Transport failures such as no connection or a timeout get the generic error
				// text.
				AppHelper.getInstance().showAlertDialog(ContactUsActivity.this, getString(R.string.error_generic) );

			}
		});
	}

	/**
	 * A touch the child views do not consume hides both cursors and the soft keyboard; returning
	 * true marks the event handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		et_emailId.setCursorVisible(false);
		et_message.setCursorVisible(false);
		AppHelper.getInstance().hideSoftKeyboard(ContactUsActivity.this);

		return true;

	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
