/*
 * Shows the ad log from AdLog.getLog() in a list and narrows it with four drop-downs: system
 * layer, ad network, ad type and event type. Each drop-down stores its choice in one of four
 * filter fields and then reruns the list adapter's filter. The filter predicate reads all four
 * fields at the moment it runs. A null field leaves that attribute unfiltered, so an entry is
 * shown only when it matches every field that is set. The adapter must exist before the spinners
 * are wired, because their listeners call it.
 */
package com.cydero.ads.logging;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cydero.adapper.adapters.ModelDrivenListAdapter;
import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.cydero.adapper.interfaces.FilterFunction;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.cydero.ads.logging.views.LogEntryView;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.LogEntry;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogActivity extends Activity {

    private ListView listView;

    /**
     * The four filter criteria below are set only by the spinner listeners and read by the
     * adapter's predicate. A null value means that attribute is not filtered, which is also the
     * state before any selection.
     */
    private SystemLayer layer;
    AdNetwork adNetwork;
    AdType adType;
    private EventType eventType;

    /**
     * This is the adapter over the log entries. Spinner listeners call its filter after changing a
     * field, and onResume asks it to redraw.
     */
    ModelDrivenListAdapter<LogEntry, LogEntryView> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        listView = (ListView) findViewById(R.id.listView);
        // Both methods name the same single layout, so every log entry is drawn with
        // view_ad_log_entry and the list has one view type.
        ModelDrivenPopulatableProvider<LogEntry, LogEntryView> provider = new ModelDrivenPopulatableProvider<LogEntry, LogEntryView>() {
            @Override
            protected List<Integer> defineLayouts() {
                return Collections.singletonList(R.layout.view_ad_log_entry);
            }

            @Override
            public int getLayout(LogEntry model) {
                return R.layout.view_ad_log_entry;
            }
        };
        adapter = new ModelDrivenListAdapter<LogEntry, LogEntryView>(this, AdLog.getLog(), provider);
        // The CharSequence argument is never read. Each set field is compared to the entry's value
        // with ==, which works because they are enum constants. Example: with adNetwork set to one
        // network and the other three null, only entries from that network pass.
        adapter.setFilterFunction(new FilterFunction<LogEntry>() {
            @Override
            public boolean filter(LogEntry model, CharSequence filter) {
                return (adNetwork == null || model.getNetwork() == adNetwork)
                        && (adType == null || model.getAdType() == adType)
                        && (eventType == null || model.getEventType() == eventType)
                        && (layer == null || model.getLayer() == layer);
            }
        });
        listView.setAdapter(adapter);
        // The spinners are set up after the adapter is assigned, since every listener calls
        // adapter.getFilter().
        setUpLayerSpinner();
        setUpNetworkSpinner();
        setUpAdTypeSpinner();
        setUpEventTypeSpinner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This redraws the rows whenever the activity comes back to the foreground, so the list
        // shows the adapter's current data rather than what was there at creation.
        adapter.notifyDataSetChanged();
    }


    /**
     * Fills spinner1 with a null placeholder followed by every SystemLayer constant in declaration
     * order. Each selection is mapped back into the layer field, and then the log list is
     * refiltered.
     */
    private void setUpLayerSpinner() {

        Spinner spinner1 = (Spinner) findViewById(R.id.spinner1);

        ModelDrivenViewProvider<SystemLayer, TextView> spinner1Provider = new ModelDrivenViewProviderImpl<SystemLayer, TextView>() {
            @Override
            protected List<Integer> defineLayouts() {
                return Collections.singletonList(android.R.layout.simple_list_item_1);
            }

            @Override
            public int getLayout(SystemLayer model) {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            protected TextView typedRecycle(LayoutInflater inflater, TextView view, ViewGroup parent, SystemLayer systemLayer) {
                view = super.typedRecycle(inflater, view, parent, systemLayer);

                // The text size is set to 12 dip on every bind, so recycled rows get it too.
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                if (systemLayer == null) { // null entry means no filter
                    view.setText("[Layer]");
                } else {
                    view.setText(systemLayer.toString());
                }

                return view;
            }
        };

        // Index 0 holds null, so list position p holds SystemLayer.values()[p - 1]. The listener
        // depends on this offset.
        List<SystemLayer> layers = new ArrayList<SystemLayer>();
        layers.add(null);
        Collections.addAll(layers, SystemLayer.values());

        spinner1.setAdapter(new ModelDrivenListAdapter<SystemLayer, TextView>(this, layers, spinner1Provider));
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder and clears the filter exactly as "nothing
                // selected" does. Example: position 3 sets layer to values()[2], the third
                // constant.
                if (position < 1) {
                    onNothingSelected(parent);
                } else {
                    layer = SystemLayer.values()[position - 1];
                    // The predicate ignores the text, so any string works here; the call is what
                    // applies the changed field to the list.
                    adapter.getFilter().filter("ignore");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clearing the field before refiltering shows entries from every layer again,
                // still limited by the other three fields.
                layer = null;
                adapter.getFilter().filter("ignore");
            }
        });
    }

    /**
     * Follows the layer spinner's pattern for spinner3 and adType: a null placeholder at position
     * 0, then AdType.values(), with position p mapping to values()[p - 1].
     */
    private void setUpAdTypeSpinner() {

        Spinner spinner3 = (Spinner) findViewById(R.id.spinner3);

        ModelDrivenViewProvider<AdType, TextView> spinner3Provider = new ModelDrivenViewProviderImpl<AdType, TextView>() {
            @Override
            protected List<Integer> defineLayouts() {
                return Collections.singletonList(android.R.layout.simple_list_item_1);
            }

            @Override
            public int getLayout(AdType model) {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            protected TextView typedRecycle(LayoutInflater inflater, TextView view, ViewGroup parent, AdType adType) {
                view = super.typedRecycle(inflater, view, parent, adType);

                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                if(adType == null) { // null entry means no filter
                    view.setText("[Ad Type]");
                } else {
                    view.setText(adType.toString());
                }

                return view;
            }
        };

        List<AdType> adTypes = new ArrayList<AdType>();
        adTypes.add(null);
        Collections.addAll(adTypes, AdType.values());

        spinner3.setAdapter(new ModelDrivenListAdapter<AdType, TextView>(this, adTypes, spinner3Provider));
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position < 1) {
                    onNothingSelected(parent);
                } else {
                    // The minus one skips the null placeholder; position 1 is the first AdType
                    // constant.
                    adType = AdType.values()[position-1];
                    adapter.getFilter().filter("ignore");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                adType = null;
                adapter.getFilter().filter("ignore");
            }
        });
    }

    /**
     * Follows the layer spinner's pattern for spinner2 and adNetwork: a null placeholder at
     * position 0, then AdNetwork.values(), with position p mapping to values()[p - 1].
     */
    private void setUpNetworkSpinner() {

        Spinner spinner2 = (Spinner) findViewById(R.id.spinner2);

        ModelDrivenViewProvider<AdNetwork, TextView> spinner1Provider = new ModelDrivenViewProviderImpl<AdNetwork, TextView>() {
            @Override
            protected List<Integer> defineLayouts() {
                return Collections.singletonList(android.R.layout.simple_list_item_1);
            }

            @Override
            public int getLayout(AdNetwork model) {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            protected TextView typedRecycle(LayoutInflater inflater, TextView view, ViewGroup parent, AdNetwork adNetwork) {
                view = super.typedRecycle(inflater, view, parent, adNetwork);

                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                if(adNetwork == null) { // null entry means no filter
                    view.setText("[Ad Network]");
                } else {
                    view.setText(adNetwork.toString());
                }

                return view;
            }
        };

        List<AdNetwork> adNetworks = new ArrayList<AdNetwork>();
        adNetworks.add(null);
        Collections.addAll(adNetworks, AdNetwork.values());

        spinner2.setAdapter(new ModelDrivenListAdapter<AdNetwork, TextView>(this, adNetworks, spinner1Provider));
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position < 1) {
                    onNothingSelected(parent);
                } else {
                    // The field is set before filter() is called, because the predicate reads it
                    // when the filter runs.
                    adNetwork = AdNetwork.values()[position - 1];
                    adapter.getFilter().filter("ignore");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                adNetwork = null;
                adapter.getFilter().filter("ignore");
            }
        });
    }

    /**
     * Follows the layer spinner's pattern for spinner4 and eventType. The null test is written the
     * other way round but gives the same labels.
     */
    private void setUpEventTypeSpinner() {

        Spinner spinner4 = (Spinner) findViewById(R.id.spinner4);

        ModelDrivenViewProvider<EventType, TextView> spinner4Provider = new ModelDrivenViewProviderImpl<EventType, TextView>() {
            @Override
            protected List<Integer> defineLayouts() {
                return Collections.singletonList(android.R.layout.simple_list_item_1);
            }

            @Override
            public int getLayout(EventType model) {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            protected TextView typedRecycle(LayoutInflater inflater, TextView view, ViewGroup parent, EventType eventType) {
                view = super.typedRecycle(inflater, view, parent, eventType);

                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                // Non-null rows show the constant's toString(), and the null row shows the
                // placeholder label.
                if(eventType != null) {
                    view.setText(eventType.toString());
                } else {
                    view.setText("[Event Type]");
                }

                return view;
            }
        };

        List<EventType> eventTypes = new ArrayList<EventType>();
        eventTypes.add(null);
        Collections.addAll(eventTypes, EventType.values());

        spinner4.setAdapter(new ModelDrivenListAdapter<EventType, TextView>(this, eventTypes, spinner4Provider));
        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position < 1) {
                    onNothingSelected(parent);
                } else {
                    // Position p maps to EventType.values()[p - 1] because of the leading null
                    // entry.
                    eventType = EventType.values()[position - 1];
                    adapter.getFilter().filter("ignore");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                eventType = null;
                // Refiltering after clearing the field brings back entries of every event type.
                adapter.getFilter().filter("ignore");
            }
        });
    }

}
