/*
 * Shows the help web page in a WebView, with one button opening the tutorial and another opening
 * the contact form in a dialog. onCreateView inflates the layout and binds the views that
 * onViewCreated then configures, so the framework's call order of those two matters. Which page
 * loads is decided from the hosting activity's intent: a "help.VIEW" intent carrying a
 * "help.section" extra opens that section, and anything else opens the base help URL. The contact
 * dialog watches each navigation and closes itself with a toast once the form reaches its thanks
 * page.
 */
package com.renvifen.core.modules.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.widgets.WebViewDialog;

public class HelpFragment extends BaseFragment {

    private WebView webView;
    private ImageButton tutorialButton;
    private ImageButton contactButton;
    private RelativeLayout helpParentLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.getSettings().setJavaScriptEnabled(true);
        tutorialButton.setOnClickListener(tutorialListener);
        contactButton.setOnClickListener(contactListener);
        // A null activity intent skips onNewIntent; a non-null one with no help section still ends
        // at the base URL there.
        if (getActivity().getIntent() != null)
            onNewIntent(getActivity().getIntent());
        else
            loadUrl(Config.HELP_URL);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (Intents.isTargetAction(intent, "help.VIEW")
                && intent.hasExtra("help.section")) {
            // For example, a section extra of "faq" loads Config.HELP_URL followed by
            // "?section=faq".
            loadUrl(Config.HELP_URL + "?section=" + intent.getStringExtra("help.section"));
        } else {
            loadUrl(Config.HELP_URL);
        }
    }
    
    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    private View.OnClickListener tutorialListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            Intents.Builder builder = new Intents.Builder("tutorial.VIEW");
            startActivity(builder.toIntent());
        }
    };

    private View.OnClickListener contactListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            // A new helper on every click means the form URL reflects the preferences as they are
            // when the button is pressed.
            ContactUsHelper helper = new ContactUsHelper();
            WebViewDialog dialog = WebViewDialog.newInstance(helper.getContactUsFormUrl());
            dialog.setListener(new WebViewDialog.WebViewDialogListener() {
                @Override
                public void onClose(WebViewDialog webViewDialog) {
                }

                @Override
                public boolean onNavigateUrl(WebViewDialog webViewDialog, String url) {
                    String SUCCESS_JSON_URL = "http://www.app.example/Contact/Thanks";
                    // Prefix match, so the thanks address followed by any query string or further
                    // path also counts as a successful send.
                    if (url.startsWith(SUCCESS_JSON_URL)) {
                        Toast.makeText(Application.getContext(), R.string.message_sent__we_ll_be_in_touch_, Toast.LENGTH_SHORT).show();
                        webViewDialog.dismiss();
                        return true; // Consume event
                    }
                    // Any other address is not consumed, leaving it to the dialog's own handling.
                    return false;
                }
            });
            dialog.setJavaScriptEnabled(true);
            dialog.show(getActivity().getSupportFragmentManager(), "contact_us");
            // Logged on every open of the form, whether or not a message is then sent.
            Application.getAnalytics().log(Analytics.HELP_contact_us);
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.help_fragment, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        tutorialButton = (ImageButton) view.findViewById(R.id.tutorialButton);
        contactButton = (ImageButton) view.findViewById(R.id.contactButton);
        helpParentLayout = (RelativeLayout) view.findViewById(R.id.helpParentLayout);
        return view;
    }
}
