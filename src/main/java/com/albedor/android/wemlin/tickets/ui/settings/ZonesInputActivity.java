/*
 * Lets the user enter zones as a comma-separated list with autocomplete, and returns them to the
 * caller joined by semicolons. The suggestions start as "1" to "1000". On each resume they are
 * replaced by the sorted, distinct zones of the station list, which are computed in the
 * background. The same zoneNumbers array is used for validation, so an entry is accepted only if
 * it matches a current suggestion exactly. The field is pre-filled from the stored AboZoneSet.
 * Save, the Done or Enter key, and back press all go through finishWithZones; back press skips the
 * error message.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import org.apache.commons.lang.ArrayUtils;

import com.google.common.util.concurrent.FutureCallback;
import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.girders.core.network.http.exception.HttpGeneralException;
import com.albedor.android.girders.core.view.ViewUtils;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.abo.AboZoneSet;
import com.albedor.android.wemlin.tickets.stations.StationListService;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.ui.base.HomeUpActivity;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class ZonesInputActivity extends HomeUpActivity implements View.OnClickListener {
    private MultiAutoCompleteTextView zoneInput;
    private StationListService aboData;
    
    /**
     * Serves as both the autocomplete source and the list of valid zones.
     */
    private String[] zoneNumbers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zones_input);

        zoneInput = (MultiAutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);

        // If the service cannot be obtained, aboData stays null and the error is only logged.
        try {
            aboData = TicketsApplication.getInstance2().getStationListService();
        } catch (HttpGeneralException e) {
            Log.e("ZonesInputActivity", "", e);
        }

        // default suggestions: zone numbers 1 to 1000
        zoneNumbers = new String[1000];
        for (int i = 0; i < 1000; i++) {
            // Entry i holds i + 1 as text, so index 0 is "1" and index 999 is "1000".
            zoneNumbers[i] = String.valueOf(i + 1);
        }

        setupZoneAdapter();

        // CommaTokenizer completes each comma-separated part on its own and adds ", " after a
        // chosen suggestion.
        zoneInput.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        zoneInput.setDropDownBackgroundResource(R.color.section_background);

        AboZoneSet abo = TicketsApplication.getInstance2().getAboZoneStorage().load();
        if (abo != null) {
            // Zones "10" and "11" give "10, 11, ", and the cursor moves to the end so typing adds
            // a new zone.
            String zoneString = "";
            for (String zone : abo.zoneSet.zones) {
                zoneString = zoneString + zone + ", ";
            }
            zoneInput.setText(zoneString);
            zoneInput.setSelection(zoneString.length());
        }

        zoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Either a hardware Enter key or the keyboard's Done action submits. Returning
                // false lets the default editor handling run as well.
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    finishWithZones(true);
                }

                return false;
            }
        });

        ViewUtils.setupInput(zoneInput);
    }

    /**
     * A new adapter is built each time because an ArrayAdapter keeps the array it was given, and
     * zoneNumbers may since have been replaced.
     */
    private void setupZoneAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                zoneNumbers);

        zoneInput.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadZonenumbers();
    }

    private void loadZonenumbers() {
        Callable<String[]> callable = new Callable<String[]>() {
            @Override
            public String[] call() throws Exception {
                // The HashSet removes duplicate zones across stations. The sort is by string, so
                // "10" comes before "9".
                List<StationInfo> stations = aboData.stations;
                Set<String> zoneSet = new HashSet<String>();
                for (StationInfo station : stations) {
                    zoneSet.add(station.zone);
                }

                String[] zones = zoneSet.toArray(new String[zoneSet.size()]);
                Arrays.sort(zones);
                return zones;
            }
        };
        BackgroundExecutor.getInstance().submit(callable).addCallback(new FutureCallback<String[]>() {
            @Override
            public void onSuccess(String[] result) {
                // Swapping the array changes both the suggestions and the validation set.
                zoneNumbers = result;
                setupZoneAdapter();
            }

            @Override
            public void onFailure(Throwable th) {
                Log.e("ZonesInputActivity", "", th);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back press saves valid input without a message. Invalid input is dropped silently, and
        // the super call then leaves the screen.
        finishWithZones(false);

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.zoneInputSaveButton) {
            finishWithZones(true);
        }
    }

    private void finishWithZones(boolean showErrorMessageOnInvalidInput) {
        String input = zoneInput.getText().toString().trim();
        // Only one trailing comma is removed. "10, 11, " trims to "10, 11," then to "10, 11",
        // splits to "10" and " 11", and is trimmed to "10" and "11".
        if (input.endsWith(",")) {
            input = input.substring(0, input.length() - 1);
        }

        String[] zones = input.split(",");
        List<String> trimmedZones = new ArrayList<String>(zones.length);
        for (String zone : zones) {
            trimmedZones.add(zone.trim());
        }

        zones = trimmedZones.toArray(new String[trimmedZones.size()]);

        if (zones.length == 0) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }

        // The result is set only when every zone is valid. Otherwise the screen stays open, with a
        // message only when asked for one.
        if (allZonesValid(zones)) {
            Intent data = new Intent();
            data.putExtra("ZoneSetString", joinZones(zones));
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (showErrorMessageOnInvalidInput) {
            MessageUtils.showMessage(this, null,
                    getString(R.string.invalid_abo_zones) + " " + invalidZonesText(zones));
        }
    }

    private boolean allZonesValid(String[] zones) {
        boolean valid = true;
        for (String zone : zones) {
            // Matching is exact string equality against zoneNumbers, so "010" does not match "10".
            if (!ArrayUtils.contains(zoneNumbers, zone)) {
                valid = false;
                break;
            }
        }

        return valid;
    }

    /**
     * Lists only the invalid zones, separated by commas. For "10", "x" and "y", with 10 valid, the
     * result is "x, y".
     */
    private String invalidZonesText(String[] zones) {
        StringBuilder result = new StringBuilder();
        int invalidZonesCounter = 0;
        for (int i = 0; i < zones.length; i++) {
            String zone = zones[i];

            if (!ArrayUtils.contains(zoneNumbers, zone)) {
                if (invalidZonesCounter > 0) {
                    result.append(", ");
                }

                result.append(zone);
                invalidZonesCounter++;
            }
        }

        return result.toString();
    }

    /**
     * Joins the zones with ";" and no spaces, so "10" and "11" become "10;11".
     */
    private static String joinZones(String[] zones) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < zones.length; i++) {
            String zone = zones[i];
            if (i > 0) {
                result.append(";");
            }

            result.append(zone);
        }

        return result.toString();
    }

}
