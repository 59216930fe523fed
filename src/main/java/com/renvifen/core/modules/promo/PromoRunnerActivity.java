package com.renvifen.core.modules.promo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Preferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This is an internal activity for interfacing with PromoController
 */
public class PromoRunnerActivity extends BaseActivity implements PromoController.DebugLogListener {

    private final static String TAG = PromoRunnerActivity.class.getCanonicalName();

    /**
     * The visible text of these buttons and of clr is what gets sent to
     * PromoController.Debug.modifyDate. Editing a label in the layout changes the request.
     */
    private Button dy;
    private Button dm;
    private Button dd;
    private Button dh;

    private Button iy;
    private Button im;
    private Button ih;

    private Button clr;
    private Button onCreate;
    private Button onResume;
    private Button onTurnEnd;

    private Button isAppEntry;
    private Button isTurnEnd;

    private Button invite;

    private Button removePromos;
    private Button removeCached;
    private Button removeEvents;
    private Button removeEverything;

    private Spinner testPromo;

    private Button about;
    private EditText promoNumber;
    private Button showPromo;

    private Button clearLog;
    private TextView logText;

    private Button dumpPromos;
    /**
     * Bound to R.id.id and shares the date listener with the buttons above.
     */
    private Button id_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without stored credentials this opens login and finishes before any view is bound.
        // Finishing inside onCreate skips onStart, so the activity never registers as a log
        // listener with null views.
        if (!Preferences.haveCredentials()) {
            Intents.Builder loginIntent = new Intents.Builder("login.VIEW");
            startActivity(loginIntent.toIntent());
            finish();
        } else {
            setContentView(R.layout.promo_runner_activity);

            dy = (Button) findViewById(R.id.dy);
            dm = (Button) findViewById(R.id.dm);
            dd = (Button) findViewById(R.id.dd);
            dh = (Button) findViewById(R.id.dh);
            iy = (Button) findViewById(R.id.iy);
            im = (Button) findViewById(R.id.im);
            id_2 = (Button) findViewById(R.id.id);
            ih = (Button) findViewById(R.id.ih);
            clr = (Button) findViewById(R.id.clr);
            onCreate = (Button) findViewById(R.id.onCreate);
            onResume = (Button) findViewById(R.id.onResume);
            onTurnEnd = (Button) findViewById(R.id.onTurnEnd);
            isAppEntry = (Button) findViewById(R.id.isAppEntry);
            isTurnEnd = (Button) findViewById(R.id.isTurnEnd);
            invite = (Button) findViewById(R.id.invite);
            removePromos = (Button) findViewById(R.id.removePromos);
            removeCached = (Button) findViewById(R.id.removeCached);
            removeEvents = (Button) findViewById(R.id.removeEvents);
            removeEverything = (Button) findViewById(R.id.removeEverything);
            testPromo = (Spinner) findViewById(R.id.testPromo);
            promoNumber = (EditText) findViewById(R.id.promoNumber);
            about = (Button) findViewById(R.id.about);
            showPromo = (Button) findViewById(R.id.showPromo);
            clearLog = (Button) findViewById(R.id.clearLog);
            dumpPromos = (Button) findViewById(R.id.dumpPromos);
            logText = (TextView) findViewById(R.id.logText);

            // the button label tells PromoController how to shift the date
            View.OnClickListener dateMungeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button label is passed through unchanged.
                    PromoController.Debug.modifyDate(((Button) v).getText().toString());
                }
            };

            dy.setOnClickListener(dateMungeListener);
            dm.setOnClickListener(dateMungeListener);
            dd.setOnClickListener(dateMungeListener);
            dh.setOnClickListener(dateMungeListener);
            iy.setOnClickListener(dateMungeListener);
            im.setOnClickListener(dateMungeListener);
            id_2.setOnClickListener(dateMungeListener);
            ih.setOnClickListener(dateMungeListener);
            clr.setOnClickListener(dateMungeListener);


            onCreate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromoController.onCreate();
                }
            });
            onResume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // true is the includeAppEntry argument.
                    PromoController.onResume(PromoRunnerActivity.this, true /*includeAppEntry*/);
                }
            });
            onTurnEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromoController.onTurnEnd(PromoRunnerActivity.this);
                }
            });
            isAppEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPromoLog(String.format("AppEntry promo available: %b", PromoController.isAppEntry()));
                }
            });
            isTurnEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPromoLog(String.format("Turn End promo available: %b", PromoController.isTurnEnd()));
                }
            });

            invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the invite screen with no extras, unlike the promo action, which
                    // supplies all of them.
                    Intent intent = new Intents.Builder("incentivizedMultiInvite.VIEW").toIntent();
                    startActivity(intent);
                    overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
                }
            });

            removePromos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromoController.Debug.promoClear();
                }
            });
            removeCached.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromoController.Debug.cacheClear();
                }
            });
            removeEvents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromoController.Debug.eventClear();
                }
            });
            removeEverything.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromoController.Debug.allClear();
                }
            });

            // Must run after testPromo is bound.
            loadTestPromos();

            about.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Integer.parseInt(promoNumber.getText().toString());
                    } catch (Exception e) {
                    }

                    // Position 0 is the "choose:" placeholder added by loadTestPromos, so only a
                    // higher position means a real test file was picked.
                    if (testPromo.getSelectedItemPosition() > 0) {
                        PromoController.Debug.about(testPromo.getSelectedItem().toString());
                    } else {
                        onPromoLog("nothing to show");
                    }
                }
            });
            showPromo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stays -1 when the field is empty or not a number, because parse errors are
                    // swallowed.
                    int promoId = -1;
                    try {
                        promoId = Integer.parseInt(promoNumber.getText().toString());
                    } catch (Exception e) {
                    }

                    // A selected test file takes precedence over a typed promo number.
                    if (testPromo.getSelectedItemPosition() > 0) {
                        PromoController.Debug.forceInbox(testPromo.getSelectedItem().toString());
                    } else {
                        PromoController.Debug.forcePromo(promoId);
                    }

                    // Both inputs are reset after every show, so each press needs a fresh choice.
                    testPromo.setSelection(0);
                    promoNumber.setText("");
                }
            });
            clearLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logText.setText("");
                }
            });
            dumpPromos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromoController.Debug.dump();
                }
            });
            // Lets the TextView scroll its own text, which the auto-scroll in onPromoLog relies
            // on.
            logText.setMovementMethod(new ScrollingMovementMethod());
        }
    }

    /**
     * Fills the spinner from the files in testassets/promo, dropping README, sorting the names and
     * putting a placeholder first. If listing fails, the spinner is left without an adapter.
     */
    private void loadTestPromos() {

        String[] promos;
        try {
            promos = getAssets().list("testassets/promo");
        } catch (IOException e) {
            return;
        }

        // Copied into an ArrayList because the list from Arrays.asList is fixed-size, so the
        // remove and add below would throw UnsupportedOperationException.
        List<String> promosList = new ArrayList<String>(Arrays.asList(promos));
        // Removes only an exact "README" entry and does nothing when it is absent.
        promosList.remove("README");
        Collections.sort(promosList);

        promosList.add(0, "choose:");
        testPromo.setPrompt("Choose");
        testPromo.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, promosList));

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Receives log callbacks only while started. This pairs with unobserve in onStop so that
        // stopped instances are not called.
        PromoController.observe(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PromoController.unobserve(this);
    }

    /*
     * implement PromoController.DebugLogListener
     */

    @Override
    public void onPromoLog(String text) {
        logText.append(text + "\n");

        Layout layout = logText.getLayout();
        // The layout is null before the first layout pass; scrolling is skipped until then.
        if (layout != null) {
            // Distance from the bottom of the last line to the bottom of the visible area. E.g.
            // last line bottom 900, scrollY 100, height 600 gives a scroll of 200 down. It only
            // ever scrolls down.
            int scrollDelta = layout.getLineBottom(logText.getLineCount() - 1)
                    - logText.getScrollY() - logText.getHeight();
            if (scrollDelta > 0) {
                logText.scrollBy(0, scrollDelta);
            }
        }
    }
}
