/*
 * Click handler for one station row. It passes the position captured at bind time and the holder's
 * current station to the adapter's item listener, if one is set.
 */
package app.search;

import android.view.View;

public class StationClickListener implements View.OnClickListener {
    public final TrainStationAdapter adapter;
    public final TrainStationAdapter.StationViewHolder holder;
    public final int position;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (this.adapter.listener != null) {
            // holder.station is read at click time, so it reports the station most recently bound
            // to that holder.
            this.adapter.listener.onItemClick(this.position, this.holder.station);
        }
    }

    public StationClickListener(TrainStationAdapter adapter, int position, TrainStationAdapter.StationViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }
}
