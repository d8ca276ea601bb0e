/*
 * Shows the preferred stops for one country and day type in a list that can be reordered by drag,
 * trimmed by swipe and edited through PreferredItemDialog. Lists are cached in itemsByKey under
 * joinWithDot(country, dayType), and items is the one list the adapter shows, refilled by
 * loadItems from the cache or, on first use of a key, from the store. Each spinner change stores a
 * copy of items under the old key before switching and reloading, so edits survive a switch.
 * saveItems gathers the lists for all four country and day-type pairs and writes them back through
 * the store.
 */
package app.search;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Hashtable;

import it.claudio.chimera.viaggiintrenofast.R;

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the {@link OnPreferredItemListListener}
 * interface.
 */
public class PreferredItemListFragment extends Fragment implements TrainStationAdapter.OnItemClickListener, PreferredItemDialog.OnPreferredItemInteractionListener {

    public interface OnPreferredItemListListener {
    }

    public String dayType = "";
    public String country = "";
    public TrainScheduleStore store;
    public TrainStationAdapter adapter;
    public Dialog dialog = null;
    public TrainStop selectedItem = null;

    public boolean changed = false;
    public Hashtable<String,ArrayList<TrainStop>> itemsByKey = new Hashtable<>();
    public ArrayList<TrainStop> items = new ArrayList<>();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PreferredItemListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the cached lists, the current key and the changed flag
        // across configuration changes, so unsaved edits aren't lost on rotation.
        setRetainInstance(true);

        dayType = TrainScheduleStore.loadDayType(getContext());
        country = TrainScheduleStore.loadCountry(getContext());
        store = new TrainScheduleStore(getContext());
        store.loadFromStorage();

        // The store has to be loaded first, because loadItems falls back to store.findSchedules
        // for any key not yet cached.
        loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preferred_item_list, container, false);

        Spinner scountry = (Spinner) view.findViewById(R.id.s_country);

        scountry.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Saves a copy of the shown list under the key for the old country before the
                // country changes; a copy is needed because loadItems clears items, which would
                // also empty a list stored by reference.
                String key = TrainScheduleStore.joinWithDot(country, dayType);
                itemsByKey.put(key, new ArrayList<>(items));

                // Spinner position 0 maps to "1" and every other position to "2".
                country = (i == 0 ? "1" : "2");

                loadItems();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Spinner spdt = (Spinner) view.findViewById(R.id.s_path);

        spdt.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                String key = TrainScheduleStore.joinWithDot(country, dayType);
                itemsByKey.put(key, new ArrayList<>(items));

                dayType = (i == 0 ? "1" : "2");

                loadItems();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Set the adapter
        View listView = view.findViewById(R.id.preferred_list);
        // If the layout's list isn't a RecyclerView, adapter stays null and loadItems skips the
        // refresh.
        if (listView instanceof RecyclerView) {
            Context context = listView.getContext();
            RecyclerView recyclerView = (RecyclerView) listView;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            // The adapter is given items itself, so the clear and addAll in loadItems change what
            // it shows once it is notified.
            adapter = new TrainStationAdapter(items, false, this);
            touchHelper.attachToRecyclerView(recyclerView);

            recyclerView.setAdapter(adapter);

            loadItems();
        }

        return view;
    }

    public final void loadItems() {

        // On the first visit to a key the store's list is cached; items then holds the same
        // elements in its own list, so drags, swipes and adds reach the cache only through the
        // copies made on a spinner change and in saveItems.
        String key = TrainScheduleStore.joinWithDot(country, dayType);
        ArrayList<TrainStop> stops = itemsByKey.get(key);

        if (stops == null) {
            stops = store.findSchedules(country, dayType);
            itemsByKey.put(key, stops);
        }

        items.clear();
        items.addAll(stops);

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    // drag directions up and down (3), swipe direction left (4)
    public ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(3, 4) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder fromViewHolder, RecyclerView.ViewHolder toViewHolder) {

            // Moves by remove then insert. Example: with [A, B, C], dragging position 0 to 2
            // removes A to give [B, C], then inserts at 2 to give [B, C, A].
            int fromPos = fromViewHolder.getAdapterPosition();
            int toPos = toViewHolder.getAdapterPosition();

            TrainStop item = items.get(fromPos);
            items.remove(item);
            items.add(toPos, item);

            changed = true;
            adapter.notifyItemMoved(fromPos, toPos);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // A swiped stop leaves the list as an unsaved change, as delete all does.
            int position = viewHolder.getAdapterPosition();
            items.remove(position);
            changed = true;
            adapter.notifyItemRemoved(position);
        }

    });

    public final void showDialog(TrainStop item)
    {
        selectedItem = item;

        // selectedItem records which stop is being edited, or null for a new one; onFinished uses
        // it to choose between updating in place and appending. A new stop takes the current
        // dayType.
        dialog = (item == null ? new PreferredItemDialog(getContext(), dayType, this) : new PreferredItemDialog(getContext(), item, this));
        dialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPreferredItemListListener) {
            OnPreferredItemListListener listener = (OnPreferredItemListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPreferredItemListListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(int position, TrainStop item) {
        showDialog(item);
    }

    public void onCancel() {
        dialog.dismiss();
        dialog = null;
    }

    public void onFinished(TrainStop newItem) {

        if (selectedItem != null) {

            // Compares every edited field; equals is called on selectedItem's strings, so they
            // must be non-null. Only when something differs is the stop overwritten and the list
            // marked changed, so confirming without edits leaves nothing to save.
            boolean isChanged = !(selectedItem.stopType.equals(newItem.stopType)
                    && selectedItem.dayType.equals(newItem.dayType)
                    && selectedItem.kind.equals(newItem.kind)
                    && selectedItem.name.equals(newItem.name)
                    && selectedItem.startTime.equals(newItem.startTime)
                    && selectedItem.stopTime.equals(newItem.stopTime)
                    && selectedItem.errorResId == newItem.errorResId);

            if (isChanged) {
                // copyFrom overwrites the stop object held in items, so the list needs only a
                // refresh.
                selectedItem.copyFrom(newItem);
                changed = true;
                adapter.notifyDataSetChanged();
            }
        } else {
            changed = true;
            // A new stop belongs to the country of the list it is added to.
            newItem.stopType = country;
            items.add(newItem);
            adapter.notifyDataSetChanged();
        }

        dialog.dismiss();
        dialog = null;
    }

    /**
     * Returns 0 on success and when nothing changed; otherwise returns the store's nonzero result,
     * which is also used as the string resource for the toast.
     */
    public int saveItems() {

        int result = 0;
        if (changed) {

            itemsByKey.put(TrainScheduleStore.joinWithDot(country, dayType), new ArrayList<TrainStop>(items));

            ArrayList<TrainStop> allItems = new ArrayList<>();
            // The loop's country shadows the field, so all four pairs ("1","1"), ("1","2"),
            // ("2","1"), ("2","2") are visited whichever is shown; pairs never opened fall back to
            // the store, so their stops are kept.
            for (String country : new String[]{"1", "2"}) {

                for (String dt : new String[]{"1", "2"}) {

                    String key = TrainScheduleStore.joinWithDot(country, dt);
                    ArrayList<TrainStop> stops = itemsByKey.get(key);

                    if (stops == null)
                        stops = store.findSchedules(country, dt);

                    allItems.addAll(stops);
                }
            }

            store.schedules = allItems;
            result = store.saveFile();
            // On failure changed stays true, so a later save tries again.
            if (result != 0)
                showToast(result);
            else {
                changed = false;
                showToast(R.string.save_completed);
            }
        } else
            showToast(R.string.nothing_to_save);

        return result;
    }

    public final void showToast(int resId) {
        String text = this.getResources().getString(resId);

        Toast.makeText(this.getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
