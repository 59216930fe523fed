package com.renvifen.core.util.dispatch;

import android.content.Intent;
import android.net.Uri;

import java.util.Map;

public class RedirectLink extends LinkAction {

    public RedirectLink(Map<String, String> params) {
        super(params);
    }

    @Override
    public Intent toIntent() {
        // Both "target" and "url" denote the redirect url; "target" takes precedence.
        String url = params.get("target");

        if (url == null) {
            url = params.get("url");
        }

        // Without either parameter there is nothing to open, so the link falls back to home.
        if (url == null) {
            return super.toIntent();
        }

        url = Uri.decode(url);

        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
