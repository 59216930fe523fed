/*
 * Lets the signed-in player edit account settings (name, email, password and picture) and reach
 * bonus rolls and blocked users on a preference screen. onCreate loads the API settings if they
 * are missing, inflates the preferences, attaches the change and click listeners, registers a
 * local receiver for completed purchases, then requests the account and shows the cached avatar. A
 * picked picture comes back through onActivityResult. decodeBitmap decodes it, downsampling when
 * memory is short, and the result is written to a temporary JPEG and uploaded. Network calls share
 * one progress dialog: showLoading shows it, while hideLoading, showError and onPause take it
 * down.
 */
package com.renvifen.generic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.renvifen.analytics.AvatarResources;
import com.renvifen.analytics.RequestHelper;
import com.renvifen.dice.R;
import com.renvifen.dice.api.ApiClient;
import com.renvifen.dice.api.ApiConfig;
import com.renvifen.dice.api.ApiRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class PreferencesActivity extends PreferenceActivity {
    EditTextPreference emailPreference;

    EditTextPreference namePreference;

    private EditTextPreference passwordPreference;

    Preference bonusRollsPreference;

    private Preference picturePreference;
    private Preference blockedUsersPreference;

    /**
     * One dialog instance is created in onCreate and reused. showLoading and hideLoading only show
     * and hide it, and onPause also dismisses it.
     */
    private ProgressDialog progressDialog;

    SmartImageView avatarView;

    SessionStore session;

    private RequestHelper requestHelper = new RequestHelper();

    BroadcastReceiver purchaseReceiver;

    /**
     * Byte ceiling read once in onCreate. decodeBitmap compares its estimate of the decoded size
     * plus the current native heap use against this value.
     */
    private long memoryLimit;

    com.loopj.android.a.f avatarResponseHandler = new AvatarResponseHandler(this);

    private com.loopj.android.a.f passwordResponseHandler = new PasswordResponseHandler(this);

    LocalBroadcastManager localBroadcastManager;

    private Preference.OnPreferenceChangeListener nameChangeListener = new NameChangeListener(this);

    private Preference.OnPreferenceChangeListener emailChangeListener = new EmailChangeListener(this);

    private Preference.OnPreferenceChangeListener passwordChangeListener = new PasswordChangeListener(this);

    private Preference.OnPreferenceClickListener bonusRollsClickListener = new BonusRollsClickListener(this);
    private Preference.OnPreferenceClickListener blockedUsersClickListener =new  BlockedUsersClickListener(this);

    private Preference.OnPreferenceClickListener pictureClickListener = new PictureClickListener(this);

    /**
     * Expects a JSON body shaped like {"Error":{"Message":"..."}} and toasts that message. A null
     * body, invalid JSON or a missing key all fall through to the generic connection message. The
     * loading dialog is hidden first.
     */
    private void showError(String message) {
        hideLoading();
        String error;
        try {
			if (message != null) {
				JSONObject json = new JSONObject(message);
				JSONObject errorJson = json.getJSONObject("Error");
				error = errorJson.getString("Message");
			} else {
				// Throwing here sends the null case into the same fallback as a parse failure.
				throw new Exception();
			}
        } catch (Exception e) {
        	error = "A connection error occurred. Check your internet connection and try again.";
        }

        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are loaded from the raw resource only while ApiConfig.settings is null. A read
        // failure is only logged, and the screen carries on.
        if (ApiConfig.settings == null) {
    		InputStream in = getResources().openRawResource(R.raw.settings);
        	try {
    			ApiConfig.load(in);
    		} catch (IOException e) {
    			Log.e("com.renvifen.generic.PreferencesActivity", "Failed to get properties!");
    		}
        }
         // The package name is filled in only if nothing has set it yet.
         if (ApiConfig.packageName == null)
         {
 			ApiConfig.packageName = this.getPackageName();
         }
        this.progressDialog = new ProgressDialog(this);

        // The preferences must be inflated before the findPreference lookups below, which are cast
        // and used without null checks.
        addPreferencesFromResource(R.xml.preferences);

        session = new SessionStore(this);

        this.namePreference = (EditTextPreference) findPreference("Name");
        this.emailPreference = (EditTextPreference) findPreference("Email");
        this.passwordPreference = (EditTextPreference) findPreference("Password");

        this.namePreference.setOnPreferenceChangeListener(nameChangeListener);
        this.emailPreference.setOnPreferenceChangeListener(emailChangeListener);
        this.passwordPreference.setOnPreferenceChangeListener(passwordChangeListener);
        // Without a stored email, the email field stays visible but cannot be edited.
        if (session.getEmail() == null) {
            this.emailPreference.setEnabled(false);
        }

        // The test-mode toggle is removed in every environment other than "test". Comparing from
        // the literal also covers a null environment.
        if (!"test".equals(ApiConfig.environment)) {
            PreferenceCategory gameSettings = (PreferenceCategory) findPreference("gamesettings");
            gameSettings.removePreference(findPreference("testMode"));
        }

        this.bonusRollsPreference = findPreference("bonusRolls");
        this.bonusRollsPreference.setSummary(getString(R.string.prefs_bonus_roll_description,
                session.getBonusRolls()));
        this.bonusRollsPreference.setOnPreferenceClickListener(bonusRollsClickListener);

        this.picturePreference = findPreference("picture");
        this.picturePreference.setOnPreferenceClickListener(pictureClickListener);
        this.blockedUsersPreference=findPreference("blockedUsers");
        this.blockedUsersPreference.setOnPreferenceClickListener(blockedUsersClickListener);
        localBroadcastManager = LocalBroadcastManager
                .getInstance(PreferencesActivity.this);

        // Listens for the app-local purchase-complete broadcast. The receiver is given this
        // activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvifen.dice.api.PURCHASE_COMPLETE");
        purchaseReceiver = new PurchaseReceiver(this);
        localBroadcastManager.registerReceiver(purchaseReceiver, filter);
        memoryLimit = AvatarResources.memoryLimit();
        // The account is requested from the server, while loadAvatar shows the avatar URL already
        // stored in the session.
        fetchAccount();
        loadAvatar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideLoading();
        if(progressDialog!= null){
        	progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the session avatar each time the screen returns, so a changed URL appears
        // without recreating the activity.
        loadAvatar();
    }

    final void loadAvatar() {
        // The view is looked up on each call and may be null. The image is set only when both the
        // view and a stored URL exist, with unknown_user as the fallback drawable.
        avatarView = (SmartImageView) findViewById(R.id.userAvatar);

        if (session.getAvatarUrl() != null && avatarView != null) {
            avatarView.setImageUrl(session.getAvatarUrl(), R.drawable.unknown_user);
        }
    }

    final void fetchAccount() {
        // The session user id must be a numeric string. A null or non-numeric id throws
        // NumberFormatException here.
        long id = Long.parseLong(session.getUserId());

		ApiRequest command = ApiRequest.accountRequest(PreferencesActivity.this, id);
		ApiClient.execute(PreferencesActivity.this, command,
				new FetchAccountCallback(this));
    }

    final void updatePassword(String password) {
        Bundle params = new Bundle();
        params.putString("Password", password);

		ApiRequest command = ApiRequest.passwordRequest(PreferencesActivity.this, password);
		// The dialog is shown before the request goes out. The same response handler field serves
		// every password change.
		showLoading();
		ApiClient.execute(PreferencesActivity.this, command, passwordResponseHandler);
    }

    final void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The alert cannot be cancelled, so it closes only through its Ok button.
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton("Ok", new OkClickListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 marks a picture pick, and a cancelled pick is passed over. On success
        // the image is decoded, re-encoded as a JPEG at quality 100 into a temp file and uploaded.
        // The upload callback also receives the decoded bitmap.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            Uri uri = data.getData();

            try {
                Bitmap image = decodeBitmap(uri);

                if (image == null) {
                    Toast.makeText(this, "Invalid picture! Choose another one.", Toast.LENGTH_SHORT).show();
                } else {
                    File file = File.createTempFile("wb_", ".jpg");
                    FileOutputStream out = new FileOutputStream(file);

                    image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();

					ApiRequest command = ApiRequest.pictureRequest(PreferencesActivity.this, file);
					showLoading();
					Toast.makeText(this, "Uploading picture...", Toast.LENGTH_SHORT).show();
					ApiClient.execute(PreferencesActivity.this, command,
							new PictureUploadCallback(this, image));
                }
            } catch (FileNotFoundException e) {
                // Content that cannot be opened is reported as an invalid picture. Other IO
                // failures are only logged, with no toast.
                Toast.makeText(this, "Invalid picture! Choose another one.", Toast.LENGTH_SHORT).show();
				Log.d("com.renvifen.generic.PreferencesActivity", "not found", e);
            } catch (IOException e) {
				Log.e("com.renvifen.generic.PreferencesActivity", "io exception", e);
            }
        }
    }

    final void showLoading() {
        progressDialog.setMessage("Loading");
        progressDialog.show();
    }

    final void hideLoading() {
        // hide keeps the dialog for reuse; dismissal happens in onPause.
        progressDialog.hide();
    }

    /**
     * Reads the image twice: first a bounds-only pass to learn its size, then the real decode.
     * Returns null when the bounds pass yields no width or height. Throws IOException when the
     * content cannot be opened.
     */
    public Bitmap decodeBitmap(Uri uri) throws IOException {
        InputStream in = null;
        in = getContentResolver().openInputStream(uri);

        // Decode image size
        BitmapFactory.Options fullOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, no pixels are allocated and only outWidth and outHeight are
        // filled. The first pass consumes the stream, so it is closed here and reopened for the
        // second pass.
        fullOptions.inJustDecodeBounds = true;
        fullOptions.inDither = true;
        fullOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(in, null, fullOptions);
        in.close();
        if (fullOptions.outWidth == -1 || fullOptions.outHeight == -1) {
            return null;
        }

        // The estimate uses 3 bytes per pixel: a 4000x3000 image gives 4000*3000*24/8 = 36,000,000
        // bytes. When this, plus the native heap already in use, plus 2 MiB of headroom reaches
        // memoryLimit, the downsampled path is taken.
        long requirement = fullOptions.outHeight * fullOptions.outWidth * 24 / 8;
        long allocation = Debug.getNativeHeapAllocatedSize();
        Bitmap b;
        if (requirement + allocation + 2 * 1024 * 1024 >= memoryLimit) {
			Log.w("com.renvifen.generic.PreferencesActivity", "Not decoding full bitmap; insufficient memory: Have " + allocation + "/"
					+ memoryLimit);

            double dimension;
            if (fullOptions.outHeight > fullOptions.outWidth) {
                dimension = fullOptions.outHeight;
            } else {
                dimension = fullOptions.outWidth;
            }
            // Aims for about 512 pixels on the longest side. For example 4000/512 = 7.8125, which
            // computeSampleSize turns into 4, so the image decodes at 1000x750. An image whose
            // longest side is at most 512 keeps a ratio of 1.
            dimension = 512 < dimension ? dimension / 512 : 1;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = computeSampleSize(dimension);
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            in = getContentResolver().openInputStream(uri);
            b = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } else {
            // Decode it normally
            in = getContentResolver().openInputStream(uri);

            // The full-size path uses purgeable, input-shareable options and the default pixel
            // config.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inInputShareable = true;
            options.inPurgeable = true;

            b = BitmapFactory.decodeStream(in, null, options);
            in.close();
        }

        return b;
    }

    /**
     * Rounds the ratio down, then down again to a power of two: 7.8 becomes 7 and then 4, and 2.0
     * stays 2. A ratio under 1 floors to 0, whose highest one bit is 0, so the result is raised to
     * 1.
     */
    private static int computeSampleSize(double ratio) {
        int sampleSize = Integer.highestOneBit((int) Math.floor(ratio));
        if (sampleSize == 0) {
            sampleSize = 1;
        }
        return sampleSize;
    }
}
