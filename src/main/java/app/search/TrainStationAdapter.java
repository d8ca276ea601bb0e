/*
 * Binds a list of TrainStop items to RecyclerView rows using one of two row layouts, and reports
 * row clicks through OnItemClickListener. Each bind fills the icon and name and, where the layout
 * has them, the start and stop times. It then installs a new StationClickListener that holds the
 * row position and holder.
 */
package app.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.claudio.chimera.viaggiintrenofast.R;

import java.util.List;

public class TrainStationAdapter extends RecyclerView.Adapter {
    public final List<TrainStop> items;
    /**
     * May be null; StationClickListener checks it before each call.
     */
    public final OnItemClickListener listener;
    /**
     * true picks the navigation item layout and false the preferred item layout. Either layout may
     * lack the time views.
     */
    public final boolean useNavigationLayout;

    public interface OnItemClickListener {
        void onItemClick(int index, TrainStop trainStop);
    }

    public TrainStationAdapter(List<TrainStop> list, boolean navigationLayout, OnItemClickListener onItemClickListener) {
        this.items = list;
        this.listener = onItemClickListener;
        this.useNavigationLayout = navigationLayout;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder creates only StationViewHolder instances.
        StationViewHolder stationViewHolder = (StationViewHolder) holder;
        // StationClickListener reports this station when the row is clicked.
        stationViewHolder.station = this.items.get(i);
        stationViewHolder.icon.setImageResource(this.items.get(i).getIconResId());
        stationViewHolder.nameText.setText(this.items.get(i).name);
        // The time views are optional: if the layout lacks tvStartTime or tvStopTime, the field is
        // null and that time is skipped.
        if (stationViewHolder.startTimeText != null) {
            stationViewHolder.startTimeText.setText(this.items.get(i).getStartTimeFormatted());
        }
        if (stationViewHolder.stopTimeText != null) {
            stationViewHolder.stopTimeText.setText(this.items.get(i).getStopTimeFormatted());
        }
        // A new listener on each bind, so the position it holds belongs to the item just bound.
        stationViewHolder.itemView.setOnClickListener(new StationClickListener(this, i, stationViewHolder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type argument is ignored; only useNavigationLayout decides the layout.
        return new StationViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(this.useNavigationLayout ? R.layout.fragment_navigationitem : R.layout.fragment_preferred_item, viewGroup, false));
    }

    public class StationViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        /**
         * Holds the same view the base class receives, kept in a field of its own.
         */
        public final View itemView;
        public final TextView nameText;
        public TrainStop station;
        public final TextView startTimeText;
        public final TextView stopTimeText;

        /**
         * Debug text: the base description, the quoted name, then each time view that exists.
         */
        @Override
        public String toString() {
            String str;
            String str2;
            StringBuilder sb = new StringBuilder();
            sb.append(super.toString());
            sb.append(" '");
            sb.append(this.nameText.getText());
            sb.append(" '");
            if (this.startTimeText != null) {
                str = " '" + this.startTimeText.getText() + " '";
            } else {
                str = "";
            }
            sb.append(str);
            if (this.stopTimeText != null) {
                str2 = " '" + this.stopTimeText.getText() + "'";
            } else {
                str2 = "";
            }
            sb.append(str2);
            return sb.toString();
        }

        public StationViewHolder(View view) {
            super(view);
            this.itemView = view;
            // findViewById returns null for any id the inflated layout lacks, which is what makes
            // the time fields optional.
            this.icon = (ImageView) view.findViewById(R.id.ivTrainStation);
            this.nameText = (TextView) view.findViewById(R.id.tvTrainStation);
            this.startTimeText = (TextView) view.findViewById(R.id.tvStartTime);
            this.stopTimeText = (TextView) view.findViewById(R.id.tvStopTime);
        }
    }

}
