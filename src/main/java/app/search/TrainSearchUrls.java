/*
 * Builds the page URLs and POST bodies for train and station lookups, and fetches autocomplete
 * suggestions for a stop's name. The static serviceType picks between two families of pages, and
 * the static country, when TrainStop.isCountryUk reports true, swaps in a different set of pages
 * for train and station lookups. fetchSuggestions sends a Volley GET through the shared request
 * queue and turns each response line into a StringPair of shown name and a key built from a lookup
 * page URL, a kind tag and an id. Results reach the SuggestionListener only on a successful
 * response; errors are only logged.
 */
package app.search;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.apache.http.util.EncodingUtils;

import network.request.queue.shared.RequestQueueProvider;

public class TrainSearchUrls {

    public static String getTag() {
        return TrainSearchUrls.class.getSimpleName();
    }

    public interface SuggestionListener {
        void onSuggestionsLoaded(TrainStop stop, ArrayList<StringPair> suggestions);
    }

    public enum ServiceType {
        TYPE_1 (1),
        TYPE_2 (2);

        /**
         * The number passed to each constant isn't stored; only which constant is chosen matters.
         */
        ServiceType(int newType) {
        }
    }

    /**
     * Mutable static settings shared by every caller; the URL builders read them each time they
     * are called.
     */
    public static ServiceType serviceType = ServiceType.TYPE_1;
    public static String country = "";

    public static void setServiceType(boolean oneOrTwo) {
        // true selects TYPE_1 and false selects TYPE_2.
        serviceType = oneOrTwo ? ServiceType.TYPE_1 : ServiceType.TYPE_2;
    }

    public static void fetchSuggestions(Context context, final TrainStop stop, final SuggestionListener listener) {
        try {
            RequestQueue queue = RequestQueueProvider.getRequestQueue(context);
            String url, query;
            if (stop.isTrain()) {
                // The lower-cased name is URL-encoded as UTF-8 and put into the path in place of
                // the placeholder.
                query = URLEncoder.encode(stop.name.toLowerCase(), "UTF-8");
                url = "http://www.viaggiatreno.it/viaggiatrenomobile/resteasy/viaggiatreno/cercaNumeroTrenoTrenoAutocomplete/tttt";
                url = url.replaceAll("tttt", query);
            } else {
                String name = stop.name;

                query = URLEncoder.encode(stop.name.toLowerCase(), "UTF-8");
                url = "http://www.viaggiatreno.it/viaggiatrenomobile/resteasy/viaggiatreno/autocompletaStazione/ssss?q=SSSS";

                // The path gets the raw name with spaces as %20, and the q parameter gets the
                // encoded lower-case name. Example: "Roma Termini" gives the path segment
                // "Roma%20Termini" and q=roma+termini.
                url = url.replaceAll("ssss", name.replaceAll(" ", "%20")).replaceAll("SSSS", query);
            }

            Log.d(getTag(), "Request is: " + url);

            StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseText) {

                        ArrayList<StringPair> pairs = new ArrayList<>();
                        String[] lines = responseText.split("\n");
                        if (stop.isTrain()) {

                            for (String line : lines) {
                                if (line.length() > 0) {
                                    // Train lines split at the first " - ": the text before it
                                    // becomes the shown name and the text after it follows "N," in
                                    // the key. Example: "123 - ABC" gives name "123" and key
                                    // getTrainUrl() + "?N,ABC". Lines without the separator are
                                    // skipped.
                                    int pos = line.indexOf(" - ");
                                    if (pos != -1) {
                                        String name, kind, key;

                                        name = line.substring(0, pos);
                                        kind = "N,";
                                        key = TrainSearchUrls.getTrainUrl() + "?" + kind + line.substring(pos + 3);
                                        pairs.add(new StringPair(name, key));
                                    }
                                }
                            }

                        } else {

                            String kind = "S,";
                            for (String line : lines) {
                                if (line.length() > 0) {
                                    // Station lines must split on "|" into exactly two fields,
                                    // shown name and code, or they are skipped; the key is
                                    // getStationUrl() + "?S," + code.
                                    String[] fields = line.split("\\|");
                                    if (fields.length == 2) {
                                        String name = fields[0];
                                        String key = TrainSearchUrls.getStationUrl() + "?" + kind + fields[1];
                                        pairs.add(new StringPair(name, key));
                                    }
                                }
                            }
                        }

                        // Called with the list even when it is empty; on a network error the
                        // listener is never called.
                        listener.onSuggestionsLoaded(stop, pairs);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(getTag(), "Request error: ", error);
                    }
                });

            queue.add(request);

        } catch (UnsupportedEncodingException ex) {
            Log.e(getTag(), "Encoding error: ", ex);
        }
    }


    public static boolean isTrainUrl(String url) {
        // A null url gives false; otherwise the result is true when the url starts with either of
        // the two prefixes.
        return ((url != null) && (url.startsWith("http://www.viaggiatreno.it/vt_pax_internet/mobile/numero") ||
                (url.startsWith("http://www.viaggiatreno.it/viaggiatrenomobile/pages/cercaTreno/cercaTreno.jsp"))));
    }

    public static String getTrainUrl() {
        // When TrainStop.isCountryUk(country) is true, the same page is returned for both
        // service types.
        if (TrainStop.isCountryUk(country))
            return "http://m.nationalrail.co.uk/pj/ld?arr=true";

        return serviceType == ServiceType.TYPE_1
                ? "http://mobile.viaggiatreno.it/vt_pax_internet/mobile/numero"
                : "http://www.viaggiatreno.it/viaggiatrenomobile/pages/cercaTreno/cercaTreno.jsp";
    }

    public static String getStationUrl() {
        if (TrainStop.isCountryUk(country))
            return "http://m.nationalrail.co.uk/pj/ld?dep=true";

        return serviceType == ServiceType.TYPE_1
                ? "http://mobile.viaggiatreno.it/vt_pax_internet/mobile/stazione"
                : "http://www.viaggiatreno.it/viaggiatrenomobile/pages/cercaTreno/cercaTreno.jsp";
    }

    /**
     * Returns the generic train page for a null stop or for a train without a station name, the
     * generic station page for a station without one, and null for a stop that is neither.
     */
    public static String getUrl(TrainStop stop) {

        if (stop == null)
            return getTrainUrl();

        else if (stop.isTrain()) {
            if (stop.hasStationName()) {
                if (TrainStop.isCountryUk(country))
                    return "http://m.nationalrail.co.uk/pj/ld?arr=true";

                // With TYPE_1 a fixed page is returned; with TYPE_2 the train's getTrack() and
                // info go into the treno and origine parameters.
                if (serviceType == ServiceType.TYPE_1)
                    return "http://www.viaggiatreno.it/vt_pax_internet/mobile/numero";
                else {
                    String url = "http://www.viaggiatreno.it/viaggiatrenomobile/pages/cercaTreno/cercaTreno.jsp" +
                            "?treno=TTTT&origine=OOOO";

                    // info and getTrack() must be non-null here, since replaceAll needs a
                    // replacement string.
                    return url.replaceAll("TTTT", stop.getTrack()).replaceAll("OOOO", stop.info);
                }
            } else
                return getTrainUrl();

        } else if (stop.isStation()) {
            if (stop.hasStationName()) {
                if (TrainStop.isCountryUk(country))
                    return "http://m.nationalrail.co.uk/pj/ld?dep=true";

                if (serviceType == ServiceType.TYPE_1)
                    return "http://www.viaggiatreno.it/vt_pax_internet/mobile/stazione";
                else {
                    String url = "http://www.viaggiatreno.it/viaggiatrenomobile/pages/cercaTreno/cercaTreno.jsp" +
                            "?cod=CCCC&nome=NNNN";

                    // Here getTrack() fills nome and info fills cod.
                    return url.replaceAll("NNNN", stop.getTrack()).replaceAll("CCCC", stop.info);
                }
            } else
                return getStationUrl();
        }

        return null;
    }

    /**
     * Branches on the stop's own stopType, not on the static country: "1" builds a body with
     * lang=IT, and any other value builds the departOrArrive body. Returns null when the stop has
     * no station name or is neither train nor station. stopType must be non-null.
     */
    public static byte[] getPostData(TrainStop stop) {
        String text;

        if (stop.stopType.equals("1")) {
            if (stop.isTrain()) {

                if (!stop.hasStationName())
                    return null;

                // Example: a train named "123" gives "numeroTreno=123&tipoRicerca=numero&lang=IT".
                text = "numeroTreno=" + stop.name + "&tipoRicerca=numero&lang=IT";
            } else if (stop.isStation()) {

                if (!stop.hasStationName())
                    return null;

                // With non-empty info the body is "codiceStazione=<info>&stazione=<name>&lang=IT";
                // otherwise it is just "stazione=<name>&lang=IT".
                text = ((stop.info != null && stop.info.length() > 0)
                        ? "codiceStazione=" + stop.info + "&stazione=" : "stazione=") + stop.name + "&lang=IT";
            } else
                return null;
        } else {
            if (stop.isStation()) {

                if (!stop.hasStationName())
                    return null;

                // Stations are searched as DEPART and trains as ARRIVE, each with the stop name as
                // the depart search term and an empty limit term.
                text = "departOrArrive=DEPART&departStation.searchTerm=" +
                        stop.name + "&limitStation.searchTerm=";
            } else if (stop.isTrain()) {

                if (!stop.hasStationName())
                    return null;

                text = "departOrArrive=ARRIVE&departStation.searchTerm=" +
                        stop.name + "&limitStation.searchTerm=";
            } else
                return null;
        }

        return EncodingUtils.getBytes(text, "UTF-8");
    }
}
