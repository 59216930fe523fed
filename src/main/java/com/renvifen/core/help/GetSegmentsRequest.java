/*
 * Fetches the segments list over HTTP GET, parses the UTF-8 JSON array with Gson, and picks this
 * device's spend bucket from it. Parsing happens in parseNetworkResponse. deliverResponse then
 * searches the parsed entries and hands the bucket, or -1, to the delegate.
 */
package com.renvifen.core.help;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.cydero.analytics.Analytics;

import timber.log.Timber;

public class GetSegmentsRequest extends Request<UserDeviceSegmentSet[]> {

    private DiceHelpshiftDelegate delegate;

    public GetSegmentsRequest(String url, Response.ErrorListener listener, DiceHelpshiftDelegate delegate){
        super(Method.GET, url, listener);
        this.delegate = delegate;
    }

    @Override
    protected Response<UserDeviceSegmentSet[]> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, "UTF-8");

            Gson gson = new Gson();
            UserDeviceSegmentSet[] responseDto = gson.fromJson(json, UserDeviceSegmentSet[].class);
            // An empty Cache.Entry is attached instead of one built from the response headers.
            return Response.success(responseDto, new Cache.Entry());
        } catch (Exception e) {
            // convert all exceptions (especially Json exception) to ParseException
            Timber.w("Failed to parse segments response, so authoritative spend buckets won't be reported to Helpshift", e);
            // Any failure, including malformed JSON or a bad encoding, becomes a ParseError, so
            // deliverResponse is not called.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(UserDeviceSegmentSet[] userDeviceSegmentSetResponse) {
        // The bucket stays -1 when the response is null, when no entry matches this device, or
        // when the matching entry sets no flag.
        int bucket = -1;
        if (userDeviceSegmentSetResponse != null) {
            String deviceToken = Analytics.getInstance().getDeviceToken();
            for (int i = 0; i < userDeviceSegmentSetResponse.length; i++) {
                UserDeviceSegmentSet currSeg = userDeviceSegmentSetResponse[i];
                String respDeviceTok = currSeg.getDeviceToken();
                // An entry for this device that lacks a cydero segment set is skipped, and the
                // search goes on.
                if (respDeviceTok != null && respDeviceTok.equals(deviceToken)) {
                    if (currSeg.getSegments() != null && currSeg.getSegments().getCydero() != null) {
                        CyderoStandardSegmentSet segResponse = currSeg.getSegments().getCydero();
                        // Use the first bucket that is set
                        if (segResponse.isC0()) {
                            bucket = 0;
                        } else if (segResponse.isC1()) {
                            bucket = 1;
                        } else if (segResponse.isC2()) {
                            bucket = 2;
                        } else if (segResponse.isC3()) {
                            bucket = 3;
                        } else if (segResponse.isC4()) {
                            bucket = 4;
                        } else if (segResponse.isC5()) {
                            bucket = 5;
                        }
                        // Only the first entry that matches the device and has a cydero set is
                        // used.
                        break;
                    }
                }
            }
        }
        // Call Helpshift delegate
        delegate.setSpendBucket(bucket);
    }
}
