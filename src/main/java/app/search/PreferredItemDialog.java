/*
 * Edits one TrainStop in a dialog, working either on a new TrainStop built from an existing stop
 * or on a blank one given a day type. init has to run in the constructor, before onCreate, because
 * onCreate reads item and isNew to fill the fields and to pick the title and button text. Tapping
 * the icon flips the stop's kind. The add button writes the fields back into the working stop,
 * validates it, and either shows the error or passes the stop to the listener; the add and cancel
 * buttons both cast the listener to PreferredItemListFragment.
 */
package app.search;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import it.claudio.chimera.viaggiintrenofast.R;

public class PreferredItemDialog extends Dialog {

    public interface OnPreferredItemInteractionListener {
    }

    public ImageView iconView;
    public EditText nameEdit;
    public EditText startTimeEdit;
    public EditText stopTimeEdit;

    public boolean isNew;
    public TrainStop item;
    public OnPreferredItemInteractionListener listener;

    public PreferredItemDialog(Context context, TrainStop item, OnPreferredItemInteractionListener listener) {
        super(context, R.style.ItemDialog);

        init(item, listener);
    }

    public PreferredItemDialog(Context context, String dayType, OnPreferredItemInteractionListener listener) {
        super(context, R.style.ItemDialog);

        init(null, listener);

        // This works only because init(null, ...) has just created a blank TrainStop, so item is
        // not null at this point; setting dayType before init would hit a null item.
        item.dayType = dayType;
    }

    public final void init(TrainStop item, OnPreferredItemInteractionListener listener) {
        // A null listener fails here, at construction, rather than later when a button is pressed.
        if (listener == null)
            throw new RuntimeException(" OnPreferredItemInteractionListener is null");

        // With a given stop, edits go to a new TrainStop built from it, so assignments made in
        // this dialog land on that object and not on the caller's until onFinished copies them
        // over.
        isNew = (item == null);
        if (isNew)
            this.item = new TrainStop();
        else
            this.item = new TrainStop(item);

        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_preferred_item);
        setTitle(getContext().getResources().getString(isNew ? R.string.add : R.string.modify));

        iconView = (ImageView) findViewById(R.id.trainOrStationImageView);
        nameEdit = (EditText) findViewById(R.id.TrainOrStationEditText);
        startTimeEdit = (EditText) findViewById(R.id.startTimeEditText);
        stopTimeEdit = (EditText) findViewById(R.id.stopTimeEditText);

        Button addButton = (Button) findViewById(R.id.addImageButton);
        Button cancelButton = (Button) findViewById(R.id.cancImageButton);

        iconView.setImageResource(item.getIconResId());
        nameEdit.setText(item.name);
        nameEdit.setHint(item.getTitleResId());
        startTimeEdit.setText(item.formatTime(item.startTime));
        stopTimeEdit.setText(item.formatTime(item.stopTime));

        if (isNew)
            addButton.setText(R.string.add);
        else
            addButton.setText(R.string.modify);

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the two kinds: a stop for which isTrain() is true becomes "S"
                // and any other becomes "N"; the icon and hint are then refreshed to match.
                item.kind = item.isTrain() ? "S" : "N";
                iconView.setImageResource(item.getIconResId());
                nameEdit.setHint(item.getTitleResId());
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                item.name = nameEdit.getText().toString();
                item.setStartTime(startTimeEdit.getText().toString());
                item.setStopTime(stopTimeEdit.getText().toString());
                item.validate();

                // On error the dialog stays open with its input so the user can correct it;
                // errorResId names the message string to show.
                if (item.hasError()) {
                    int errorResId = item.errorResId;
                    String text = getContext().getResources().getString(errorResId);

                    Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                } else {
                    ((PreferredItemListFragment) listener).onFinished(item);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PreferredItemListFragment) listener).onCancel();
            }
        });
    }
}
