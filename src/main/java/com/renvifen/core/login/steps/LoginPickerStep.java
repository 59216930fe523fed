/*
 * Shows a full-screen login picker dialog over the parent flow's activity and reports the step's
 * success when the picker or an optional automatic login succeeds. Cancelling the dialog finishes
 * the activity, reports failure and completes the parent flow. With auto-login on, a separate
 * nested flow runs alongside the dialog; its success dismisses the dialog, and its failure starts
 * the picker's own login flow.
 */
package com.renvifen.core.login.steps;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.renvifen.core.login.LoginView;
import com.renvifen.core.login.flow.DecisionPoint;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.login.flow.LoginStep;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.dice.free.R;

public class LoginPickerStep extends LoginStep
{
	public static String TAG = LoginPickerStep.class.getCanonicalName();
	
	/**
	 * When true, the nested automatic-login flow is started right after the dialog is shown.
	 */
	private boolean withAutoLogin;
	
	public LoginPickerStep(LoginFlow parent, boolean withAutoLogin)
	{
		super(parent);
		this.withAutoLogin = withAutoLogin;
	}
	
	@Override
	public void execute(final Bundle params, StandardEvents.Registration flowEvent)
	{
		final Activity activity = mLoginFlow.getActivity();
		
		final LoginView picker = (LoginView)LayoutInflater.from(activity).inflate(R.layout.login_view, null);
		picker.setParentFlow(mLoginFlow);
		
		final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog_Bare_Full);
		// Finishing the activity comes first, then failure is reported, and then the parent flow
		// is told it is complete.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				activity.finish();
				onFailure(params);
				mLoginFlow.onComplete();
			}
		});
		dialog.setContentView(picker);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		picker.setStepListener(new LoginStepListener()
		{
			@Override
			public void onSuccess()
			{
				// The IllegalArgumentException from dismiss is swallowed so that success is still
				// reported.
				try {
					dialog.dismiss();
				} catch (IllegalArgumentException e) {}
				LoginPickerStep.this.onSuccess();
			}
		});
		dialog.setCancelable(true);
		try
		{
			dialog.show();
		}
		catch (WindowManager.BadTokenException e)
		{
			// the activity's window is no longer valid; the dialog is simply not shown
			if(!withAutoLogin){
				onFailure(params);
			}
		}

		if(withAutoLogin){
			LoginFlow autoLoginFlow = new LoginFlow(activity)
				{
					@Override
					protected void onFlowSuccess(Bundle params)
					{
						try {
							dialog.dismiss();
						} catch (IllegalArgumentException e) {}
						LoginPickerStep.this.onSuccess();
					}
					
					@Override
					protected void onFlowFailure(Bundle params)
					{
						// The dialog stays open, so the user can log in through the picker
						// instead.
						super.onFlowFailure(params);
						picker.startGoogleLoginFlow();
					}
				};
			autoLoginFlow.addDecisionPoint(new DecisionPoint.Builder()
				.withSuccessStep(new AutologinLoginStep(autoLoginFlow))
				.build());
			// The nested flow shares the parent's analytics event, so its events are recorded
			// under the same registration.
			autoLoginFlow.setAnalyticsEvent(mLoginFlow.getAnalyticsEvent());
			
			autoLoginFlow.start();
		}
	}
}
