/*
 * Binds each RecordedItem of a list supplied by the caller to one row, and on a tap opens
 * RTMusicPlayerActivity with the item's path, number and encryption status under the keys that
 * activity reads. The list is held by reference, so whoever owns it must call the adapter's notify
 * methods after changing it.
 */
package com.daldevo.realtimecallrecorder.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevo.realtimecallrecorder.Activities.RTMusicPlayerActivity;
import com.daldevo.realtimecallrecorder.Model.RecordedItem;
import com.daldevo.realtimecallrecorder.R;
import com.daldevo.realtimecallrecorder.Utility.TimeUtilsStatic;

import java.util.List;

/**
 * The latest recordings on the home card: name or number, date and time, duration. A tap plays
 * the recording.
 */
public class LatestRecordingListAdapter extends RecyclerView.Adapter<LatestRecordingListAdapter.ViewHolder> {

    private List<RecordedItem> mValues;
    private Context mContext;

    /**
     * Looks up the row's views once per inflated layout, so binding needs no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTextViewName;
        public final TextView mTextViewHeader;
        public final TextView mTextViewDuration;
        public final ImageView mCallType;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTextViewName = (TextView) view.findViewById(R.id.txtName);
            mTextViewHeader = (TextView) view.findViewById(R.id.txtHeader);
            mTextViewDuration = (TextView) view.findViewById(R.id.txtDuration);
            mCallType = (ImageView) view.findViewById(R.id.imgCallType);
        }
    }

    public LatestRecordingListAdapter(Context context, List<RecordedItem> items) {
        mContext = context;
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_latest_recording_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final RecordedItem mBoundItem = mValues.get(position);
        String name = mBoundItem.getName();
        // A null or empty contact name falls back to the phone number.
        holder.mTextViewName.setText(name == null || name.length() == 0 ? mBoundItem.getPhoneNumber() : name);
        // FileDate holds epoch milliseconds as text, so one parsed long gives both the date part
        // and the time part of the header; a non-numeric value throws here.
        long date = Long.parseLong(mBoundItem.getFileDate());
        holder.mTextViewHeader.setText(TimeUtilsStatic.FormatLongDateOnly(date) + " @ " + TimeUtilsStatic.FormatLongDateToTimeOnly(date));
        // Duration is in whole seconds, and intValue needs it to be non-null, which the model's
        // default of 0 covers.
        holder.mTextViewDuration.setText(TimeUtilsStatic.ConvertSecondsToDurationTimeFormat(mBoundItem.getDuration().intValue()));
        // Only the exact string OUTGOING gets the outgoing icon; INCOMING, null or any other value
        // shows the incoming one.
        holder.mCallType.setImageResource("OUTGOING".equals(mBoundItem.getCallType()) ? R.drawable.ic_outgoing_call : R.drawable.ic_incoming_call);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RTMusicPlayerActivity.class);
                // The stored Context need not be an Activity, and starting an activity from a
                // non-Activity context requires NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // These three keys must stay identical to the ones RTMusicPlayerActivity reads, or
                // the player gets null extras and a status of 0.
                intent.putExtra("file_name", mBoundItem.getPath());
                intent.putExtra("phonenummber", mBoundItem.getPhoneNumber());
                intent.putExtra("status", mBoundItem.getEncryptionStatusStatus());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }
}
