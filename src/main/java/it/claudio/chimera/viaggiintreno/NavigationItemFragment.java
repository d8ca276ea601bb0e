/*
 * Shows the train stops whose time window contains the current time, filtered by a stored day type
 * and country that two spinners let the user change. onCreate loads both choices before
 * onCreateView so the spinners can start on them. onCreateView then builds the list and calls
 * refreshList, which reads schedule records through TrainScheduleStore and refills the list the
 * adapter displays. A spinner change saves the new choice, asks the host activity to reload its
 * preferences, and refreshes again. Item clicks are forwarded to the host activity, which must
 * implement OnListFragmentInteractionListener.
 */
package it.claudio.chimera.viaggiintreno;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.search.TrainStationAdapter;
import app.search.TrainScheduleStore;
import app.search.TrainStop;

import it.claudio.chimera.viaggiintrenofast.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

public class NavigationItemFragment extends Fragment implements TrainStationAdapter.OnItemClickListener {

    /**
     * Set in onAttach and cleared in onDetach; onItemClick dereferences it without a check.
     */
    public OnListFragmentInteractionListener listener;

    /**
     * refreshList clears and refills this same list object, then notifies the adapter it was
     * handed to.
     */
    public ArrayList<TrainStop> items = new ArrayList<>();
    /**
     * Holds "1" or "2" once a spinner sets it; otherwise it holds whatever the store returned.
     */
    public String path;
    public String country;

    public TrainStationAdapter adapter;

    /**
     * Needs adapter, which onCreateView creates only when now_list is a RecyclerView, because the
     * method ends by notifying it.
     */
    public void refreshList() {
        Vector<TrainStop> foundItems = new Vector<>();
        path = TrainScheduleStore.loadDayType(getContext());
        country = TrainScheduleStore.loadCountry(getContext());
        TrainScheduleStore tts = new TrainScheduleStore(getContext());
        tts.setCountry(country);
        String pathToSearch = path;
        // setta l'ora
        GregorianCalendar now = new GregorianCalendar();
        int time_int_hour = now.get(Calendar.HOUR_OF_DAY);
        int time_int_minute = now.get(Calendar.MINUTE);
        String time_string_hour = (time_int_hour >= 10 ? "" : "0") + time_int_hour;
        // Builds a zero-padded HHMM string: at 9:05 the hour gives "09" and the minute prefix
        // "090", so timeToSearch is "0905"; at 9:30 it is "0930".
        String time_string_minute = time_int_minute >= 10 ? time_string_hour : time_string_hour + "0";
        String timeToSearch = time_string_minute + time_int_minute;
        TrainStop trainStop;
        // intento prima col findfirstfile
        boolean opened = tts.openFile(tts.storagePath);
        if (!opened) {
            Iterator<String> iterator = tts.searchPaths.iterator();
            while (!opened && iterator.hasNext()) {
                opened = tts.openFile(iterator.next());
            }
        }
        // the first line is only logged when one of the files could be opened
        if (opened)
            tts.logFirstLine(tts.reader);
        // Reads records one at a time until parseRecord returns null.
        while ((trainStop = TrainScheduleStore.parseRecord(tts.reader)) != null) {
            // Plain string comparison works only because both sides are four-digit HHMM strings,
            // and the window is half-open: with start "0900" and stop "1000", "0905" matches but
            // "1000" does not.
            if (!trainStop.hasError() && trainStop.hasDayType(pathToSearch) &&
                    trainStop.startTime.compareTo(timeToSearch) <= 0 &&
                    trainStop.stopTime.compareTo(timeToSearch) > 0 &&
                    trainStop.hasStopType(tts.country))
            {
                foundItems.add(trainStop);
            }
        }
        // The readers are closed before the UI list is touched.
        tts.closeReaders();
        items.clear();
        items.addAll(foundItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NavigationItemFragment() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public ArrayList<TrainStop> getItems() {
        return items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigationitem_list, container, false);

        Spinner country_container = view.findViewById(R.id.s_country);
        // The spinners start at the stored choices, so their first selection stores nothing new.
        country_container.setSelection("1".equals(country) ? 0 : 1);
        country_container.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This is the inverse of the mapping above: position 0 stores "1" and any other
                // position stores "2".
                country = position == 0 ? "1" : "2";
                TrainScheduleStore.saveCountry(getContext(), country);
                // The host reads the choice back, so its next save does not restore the old one.
                ((MainActivity) getActivity()).loadPreferences();
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        Spinner path_container = view.findViewById(R.id.s_path);
        path_container.setSelection("1".equals(path) ? 0 : 1);
        path_container.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                path = position == 0 ? "1" : "2";
                TrainScheduleStore.saveDayType(getContext(), path);
                ((MainActivity) getActivity()).loadPreferences();
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Set the adapter
        View now_list = view.findViewById(R.id.now_list);
        if (now_list instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) now_list;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Passing this routes row clicks to onItemClick.
            adapter = new TrainStationAdapter(items, true, this);
            recyclerView.setAdapter(adapter);
            // Runs the first fill only after the adapter exists.
            refreshList();
        }
        return view;
    }

    @Override
    public void onItemClick(int position, TrainStop item) {
        // Hands the clicked stop to the host activity.
        listener.onItemClick(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity that does not implement the interface makes attach fail with a
        // RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            listener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here so the spinners in onCreateView start on the stored values.
        path = TrainScheduleStore.loadDayType(getContext());
        country = TrainScheduleStore.loadCountry(getContext());
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onItemClick(TrainStop item);
    }
}
