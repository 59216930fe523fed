/*
 * Turns a parsed step record into a concrete promo step and supplies shared helpers for steps
 * whose content is a downloaded archive. build maps the record's integer display type through
 * DisplayType to a subclass, creates it reflectively, copies the common fields and then calls the
 * subclass's init hook. Content steps download contentUrl once into the app cache, under a name
 * derived from the URL's MD5 digest, and later reopen that same file as a ZipFile; clearing
 * deletes it. When a step finishes, it reports through stepCompleteHandler, which forwards to
 * PromoController unless replaced.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.util.Log;

import com.renvifen.core.Application;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.util.analytics.datasource.RenviFenAnalyticsController;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.zip.ZipFile;

public abstract class PromoStep {
    /**
     * Each constant binds the integer sent in a step record to the subclass built for it and to a
     * name string kept as given.
     */
    public static enum DisplayType {
        MODAL(0, PromoStepModal.class, "WBPromoStepTypeModal"),
        ALERT(1, PromoStepAlert.class, "WBPromoStepTypeAlert"),
        NEWS_BANNER(2, PromoStepNewsBanner.class, "WBPromoStepTypeNewsBanner"),
        APP_MODAL(3, PromoStepNativeModal.class, "WBPromoStepTypeNativeModal");

        private int value;
        private Class<? extends PromoStep> clazz;
        private String iosName;

        /**
         * Throws ExceptionPromo when a constant has no class bound, so build never calls
         * newInstance on null.
         */
        public Class<? extends PromoStep> getClazz() throws ExceptionPromo {
            if (clazz == null) {
                throw new ExceptionPromo("Can't instantiate a DisplayType of " + name());
            }
            return clazz;
        }

        DisplayType(int v, Class<? extends PromoStep> clazz, String iosName) {
            value = v;
            this.clazz = clazz;
            this.iosName = iosName;
        }

        /**
         * Linear search over the constants. For example, 1 yields ALERT, while an unknown value
         * such as 7 throws ExceptionPromo rather than returning null.
         */
        public static DisplayType fromValue(int value) throws ExceptionPromo {
            for (DisplayType d : DisplayType.values()) {
                if (d.value == value) {
                    return d;
                }
            }
            throw new ExceptionPromo(String.format("Invalid DisplayType value %d", value));
        }

        public String getIosName() {
            return iosName;
        }
    }

    private static final String TAG = PromoStep.class.getCanonicalName();

    protected String name;
    protected Map<String, String> modalText;
    protected String soundFileName;
    protected int displayType;
    protected String contentUrl;
    protected String contentImageUrl;

    /**
     * The default handler forwards both completion forms straight to PromoController's static
     * methods; setStepCompleteHandler can swap it, and subclasses call through this field.
     */
    protected PromoStepCompleteHandler stepCompleteHandler = new PromoStepCompleteHandler() {
        @Override
        public void stepComplete(Activity activity) {
            PromoController.stepComplete(activity);
        }

        @Override
        public void stepComplete(Activity activity, String responseKey) {
            PromoController.stepComplete(activity, responseKey);
        }
    };

    /**
     * The chosen subclass needs an accessible no-argument constructor, since newInstance is used;
     * reflective failures reach the caller as IllegalAccessException or InstantiationException.
     * Example: a record with displayType 3 yields a PromoStepNativeModal.
     */
    public static PromoStep build(PromoMessage pm, V3PromoStepDto dto) throws ExceptionPromo, IllegalAccessException, InstantiationException {
        DisplayType dt = DisplayType.fromValue(dto.displayType);
        PromoStep ps = dt.getClazz().newInstance();
        // This happens for all PromoSteps
        ps.contentImageUrl = dto.contentImageUrl;
        ps.contentUrl = dto.contentUrl;
        ps.displayType = dto.displayType;
        ps.modalText = dto.modalText;
        ps.name = dto.name;
        ps.soundFileName = dto.soundFileName;

        // init runs after the shared fields are set, so overrides can already read name,
        // contentUrl and the rest.
        ps.init(pm, dto);

        return ps;
    }

    /**
     * Hook for subclass-specific fields from the record; the base version does nothing.
     */
    protected void init(PromoMessage pm, V3PromoStepDto dto) throws ExceptionPromo {
    }

    public abstract void verify() throws ExceptionPromo;

    /**
     * The base version does nothing; steps that cache content override load and clear.
     */
    public void load() throws ExceptionPromo {
    }

    public void clear() throws ExceptionPromo {
    }

    /**
     * Cache-or-download: when the cache file is missing or unreadable, it streams contentUrl into
     * it; otherwise it only logs that the file exists.
     */
    protected void loadContentUrl() throws ExceptionPromo {
        if (contentUrl == null) {
            throw new ExceptionPromo("ContentUrl cannot be null");
        }

        InputStream input = null;
        OutputStream output = null;
        // The cache file depends only on contentUrl, so a readable file from an earlier run is
        // reused without asking the server again.
        File file = getContentUrlFile();
        byte[] data = new byte[1024];
        int i;
        int length = 0;
        if (!file.exists() || !file.canRead()) {
            try {
                if (contentUrl.startsWith("test://")) {
                    input = Application.getContext().getAssets().open(String.format("%s/%s", "testassets/promo", contentUrl.substring("test://".length())));
                } else {
                    URL url = new URL(contentUrl);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    input = new BufferedInputStream(url.openStream());
                }
                output = new FileOutputStream(file);
                // Copies in 1024-byte chunks and counts bytes only for the log line.
                while ((i = input.read(data)) != -1) {
                    output.write(data, 0, i);
                    length += i;
                }
                PromoController.log(String.format("%s: %d bytes", contentUrl, length));
                output.flush();
                output.close();
                input.close();

            } catch (MalformedURLException mue) {
                throw new ExceptionPromo("malformed URL: " + contentUrl);
            } catch (IOException ioe) {
                closeQuietly(output);
                closeQuietly(input);
                // output is non-null only once FileOutputStream has created the file, so a partial
                // download is removed and the next load starts again from scratch.
                if (output != null) {
                    file.delete();
                }
                RenviFenAnalyticsController.getInstance().log(new AdEvent("promo", AdEvent.Stage.SHOW, "promo/failure/cache_io_error", TAG));
                final String err = "IOException caching "+contentUrl+": "+ioe.getLocalizedMessage();
                Log.e(TAG, err);
                throw new ExceptionPromo(err);
            }
        } else {
            PromoController.log(String.format("%s: exists", contentUrl));
        }
    }

    /**
     * Tolerates null and swallows the close failure, so the original IOException is the one
     * reported.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Does nothing when contentUrl is null or nothing was cached.
     */
    protected void clearContentUrl() throws ExceptionPromo {
        if (contentUrl != null) {
            File file = getContentUrlFile();
            if (file.exists()) {
                file.delete();
            }
        }
    }

    protected void verifyContentUrl() throws ExceptionPromo {
    }

    /**
     * Names the cache file "wb_promo_" followed by the 32 lowercase hex digits of the MD5 of
     * contentUrl and then ".zip"; contentUrl must be non-null.
     */
    private File getContentUrlFile() {
        File cacheDir = Application.getContext().getCacheDir();
        File file = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.update(contentUrl.getBytes());
            byte[] byteData = md.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps exactly two with a
                // leading zero. For example, byte 0x0A gives 266, then "10a", then "0a".
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }

            String filename = "wb_promo_" + sb.toString() + ".zip";
            file = new File(cacheDir, filename);

        } catch (NoSuchAlgorithmException nsae) {
            // nothing to be done
            nsae.printStackTrace();
        }
        return file;
    }

    /**
     * Fails with ExceptionPromo when the cached file is missing or is not a readable zip; the
     * caller owns the returned ZipFile and must close it.
     */
    protected ZipFile getContentUrlZipFile() throws ExceptionPromo {
        try {
            ZipFile zipFile = new ZipFile(getContentUrlFile());
            return zipFile;

        } catch (IOException ioe) {
            throw new ExceptionPromo(ioe.getLocalizedMessage());
        }
    }

    /**
     * Shows the step on the given activity; implementations report completion through
     * stepCompleteHandler.
     */
    public abstract void run(PromoMessage promoMessage, Activity context) throws ExceptionPromo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, String> getModalText() {
        return modalText;
    }

    public void setModalText(Map<String, String> modalText) {
        this.modalText = modalText;
    }

    public void setStepCompleteHandler(PromoStepCompleteHandler stepCompleteHandler) {
        this.stepCompleteHandler = stepCompleteHandler;
    }
}
