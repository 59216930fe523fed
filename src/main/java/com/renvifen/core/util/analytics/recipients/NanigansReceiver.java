/*
 * Reports two one-time milestones to an HTTP tracking endpoint: the first app open as an install,
 * and tutorial completion. log does nothing unless the track_nanigans boolean resource is true. It
 * then matches the event and checks both an in-memory flag and LimitedEvent.isFirst before
 * sending. trackNanigansEvent validates its arguments and, for install and visit types, reads an
 * attribution id from a content provider on the caller's thread. It then builds a query-string URL
 * and issues the GET on a new thread, logging the response. NanigansEventParameter pairs a name
 * with one or more values for that query string.
 */
package com.renvifen.core.util.analytics.recipients;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.GameContext;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class NanigansReceiver implements AnalyticsReceiver {
    private static final String TAG = NanigansReceiver.class.getCanonicalName();
    /**
     * Per-receiver guards. Each is checked before LimitedEvent.isFirst, so isFirst is consulted
     * only while its flag is false.
     */
    private boolean hadOpen = false;
    private boolean hadTutorial = false;

    @Override
    public void log(AnalyticsEvent event, String identifier, Params params) {
        // When the resource is false, no preferences are read and nothing is sent.
        if (!Application.getContext().getResources().getBoolean(R.bool.track_nanigans)) return;
        // The user id as decimal text; an id of 0 still passes the uid check because "0" is not
        // blank.
        String userId = "" + new Preferences().getUserId();

        // The && chain short-circuits, so LimitedEvent.isFirst runs only for APP_open while
        // hadOpen is false.
        if (event == Analytics.APP_open && !this.hadOpen && LimitedEvent.isFirst("nanigans_app_open")) {
            this.trackNanigansEvent(userId, "install", "main");
            // The flag is set even when trackNanigansEvent returned early on validation or
            // attribution failure, so this receiver does not retry the send.
            this.hadOpen = true;
        }
        else if (event == Analytics.HELP_tutorial_finish && !this.hadTutorial && LimitedEvent.isFirst("nanigans_tutorial_finish")) {
            this.trackNanigansEvent(userId, "user", "tutorial");
            this.hadTutorial = true;
        }
    }

    @Override
    public void onActivityStart(BaseActivity activity) { }

    @Override
    public void onActivityStop(BaseActivity activity) { }

    @Override
    public void onActivityDestroy(BaseActivity activity) { }

    @Override
    public void onActivityCreate(BaseActivity activity) { }

    private void trackNanigansEvent(String uid, String type, String name) {
        // The cast passes a null array rather than an empty varargs array; run() treats null as
        // zero extra parameters.
        this.trackNanigansEvent(uid, type, name, (NanigansEventParameter[]) null);
    }
    /**
     * Validation and the attribution lookup run on the caller's thread. Each failure is logged and
     * the event is dropped. Only the HTTP request runs on a background thread.
     */
    private void trackNanigansEvent(String uid, String type, String name, final NanigansEventParameter... params) {
        //validation
        if (uid == null || uid.trim().length() == 0) {
            GameContext.getInstance().log().e(TAG, "TRACK EVENT ERROR: uid required");
            return;
        }
        if (type == null || type.trim().length() == 0) {
            GameContext.getInstance().log().e(TAG, "TRACK EVENT ERROR: type required");
            return;
        }
        if (name == null || name.trim().length() == 0) {
            GameContext.getInstance().log().e(TAG, "TRACK EVENT ERROR: name required");
            return;
        }

        //resolve attribution id, if applicable
        String resolveAttributionId = null;
        // The type is matched case-insensitively. For install or visit, an unreadable attribution
        // id drops the whole event. Other types are sent without fb_attr_id.
        if (type.equalsIgnoreCase("install") || type.equalsIgnoreCase("visit")) {
            Cursor c = null;
            try {
                ContentResolver contentResolver = Application.getContext().getContentResolver();
                Uri uri = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
                String attributionIdColumnName = "aid";
                // Asks for the single aid column. A null cursor or an empty result counts as not
                // found.
                c = contentResolver.query(uri, new String[] { attributionIdColumnName }, null, null, null);
                if (c != null && c.moveToFirst()) {
                    resolveAttributionId = c.getString(c.getColumnIndex(attributionIdColumnName));
                    if (resolveAttributionId == null || resolveAttributionId.trim().length() == 0) {
                        GameContext.getInstance().log().e(TAG, "TRACK EVENT : attribution is null/empty?!");
                        return;
                    }
                } else {
                    GameContext.getInstance().log().e(TAG, "TRACK EVENT ERROR: attribution id could not be found?!");
                    return;
                }
            } catch (Exception e) {
                GameContext.getInstance().log().e(TAG, "Error getting FB attribution id!", e);
                return;
            } finally {
                // The early returns above pass through this finally, so the cursor is closed on
                // every path.
                if (c != null) {
                    c.close();
                }
            }
        }

        //immutable final variable(s)
        final String attributionId = resolveAttributionId;

        //make async call
        Thread thread = new Thread(new Runnable() {
            // The list capacity is the caller's params plus up to six built-in entries: type,
            // fb_app_id, fb_attr_id, user_id, name and unique.
            public void run() {
                //construct parameter list
                List<NanigansEventParameter> paramList = new ArrayList<NanigansEventParameter>((params == null ? 0 : params.length) + 6);

                //add event data parameters
                paramList.add(new NanigansEventParameter("type", type));
                paramList.add(new NanigansEventParameter("fb_app_id", Config.FACEBOOK_SERVICE_ID));
                // Present only when an attribution id was resolved, which happens only for install
                // or visit types.
                if (attributionId != null)
                    paramList.add(new NanigansEventParameter("fb_attr_id", attributionId));
                paramList.add(new NanigansEventParameter("user_id", uid));
                paramList.add(new NanigansEventParameter("name", name));

                //add given parameters
                boolean hasUnique = false;
                if (params != null) {
                    for (NanigansEventParameter currParam : params) {
                        // Entries that are null, or that lack a name or value array, are skipped
                        // and never reach the URL.
                        if (currParam == null || currParam.name == null || currParam.value == null)
                            continue; //skip if nothing is there

                        paramList.add(currParam);
                        // Once any caller parameter is named unique, hasUnique stays true and no
                        // generated one is added.
                        if (!hasUnique)
                            hasUnique = currParam.name.equals("unique"); //checks if unique is defined with the params
                    }
                }

                //add 'unique' parameter if not already provided
                if (!hasUnique) {
                    // A random UUID with its dashes removed, leaving 32 hex characters.
                    paramList.add(new NanigansEventParameter("unique", UUID.randomUUID().toString().replaceAll("-", "")));
                }

                InputStream iStream = null;
                ByteArrayOutputStream baos = null;
                try {
                    //compose parameter list url string
                    StringBuilder url = null;
                    try {
                        for (NanigansEventParameter param : paramList) {
                            // The first kept parameter creates the builder from the base address
                            // with no leading &. Later parameters are each preceded by &.
                            if (param == null || param.name == null || param.value == null) {
                                continue;
                            } else if (url == null) {
                                url = new StringBuilder("http://api.nanigans.com/mobile.php?");
                            } else {
                                url.append("&");
                            }
                            // One value gives name=value. Several values give indexed entries,
                            // e.g. name tag with values {"a","b"} becomes tag[0]=a&tag[1]=b.
                            // Values are URL-encoded as UTF-8; names are appended as is.
                            if (param.value.length == 1) {
                                //parameter with one value
                                url.append(param.name)
                                        .append("=")
                                        .append(URLEncoder.encode(param.value[0], "UTF-8"))
                                        ;
                            } else {
                                //parameter with array of values
                                for (int p = 0; p < param.value.length; p++) {
                                    if (p != 0)
                                        url.append("&");
                                    url.append(param.name)
                                            .append("[")
                                            .append(p)
                                            .append("]=")
                                            .append(URLEncoder.encode(param.value[p], "UTF-8"))
                                    ;
                                }
                            }
                        }

                        //request url
                        URL currURL = new URL(url.toString());

                        // openStream performs the GET. Any exception up to this point prints its
                        // stack trace and abandons the request.
                        iStream = currURL.openStream();
                        baos = new ByteArrayOutputStream();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    //read in the response
                    byte[] buffer = new byte[1024];
                    try {
                        int read;
                        // Copies the whole response body into memory in 1024-byte chunks so it can
                        // be logged with the request URL.
                        while ((read = iStream.read(buffer)) != -1) {
                            baos.write(buffer, 0, read);
                        }

                        //log it
                        GameContext.getInstance().log().e(TAG, "TRACK EVENT REQUEST " + url.toString() + ",RESPONSE: " + baos.toString("UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } finally {
                    // Both streams are closed on every exit, including the returns in the catch
                    // blocks, and close errors are ignored.
                    if (iStream != null) {
                        try {
                            iStream.close();
                        } catch (Exception e) {
                        }

                    }
                    if (baos != null) {
                        try {
                            baos.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        // The thread is not joined, so log returns before the request finishes and its outcome
        // never reaches the caller.
        thread.start();
    }

    /**
     * A non-static inner class. The value field is the varargs array, so one argument gives a
     * single-value parameter and several give an indexed array parameter.
     */
    private class NanigansEventParameter {
        private final String name;
        private final String[] value;

        public NanigansEventParameter(String name, String... value) {
            this.name = name;
            this.value = value;
        }
    }
}
