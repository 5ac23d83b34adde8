/*
 * Lists recovered recordings as read-only rows in a RecyclerView, each showing the call type, the
 * name (or "Unknown"), a generic profile icon, the time of day and a fixed "n/a" duration. Tapping
 * a row opens RTMusicPlayerActivity with only the file path. A date header appears above the first
 * row and above any row whose day differs from the row before it. That grouping therefore depends
 * on the list being ordered by date.
 */
package com.daldevo.realtimecallrecorder.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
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

public class RecoveredRecordingListAdapter extends RecyclerView.Adapter<RecoveredRecordingListAdapter.ViewHolder> {

    /**
     * The caller's list is kept without a copy; the adapter only reads it.
     */
    private List<RecordedItem> mValues;
    private Context mContext;
    private int mBackground;
    private final TypedValue mTypedValue = new TypedValue();

    public RecordedItem getValueAt(int position) {
        return mValues.get(position);
    }

    public RecoveredRecordingListAdapter(Context context,List<RecordedItem> items){
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
        mValues = items;
        mContext=context;
    }

    @Override
    public RecoveredRecordingListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_recorvered_recording_item, parent, false);
        view.setBackgroundResource(mBackground);

        return new RecoveredRecordingListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecoveredRecordingListAdapter.ViewHolder holder, int position) {
        final RecordedItem mBoundItem = mValues.get(position);
        holder.mTextView.setText(mBoundItem.getCallType());
        // Only an exactly empty name is replaced with "Unknown"; any other value is shown as it
        // is.
        holder.mTextViewName.setText("".equals(mBoundItem.getName()) ? "Unknown" : mBoundItem.getName());
        holder.mImageView.setImageResource(R.drawable.ic_img_profile);
        // Only the time of day goes on the row, because the date is carried by the group header.
        holder.mTextViewTime.setText(TimeUtilsStatic.FormatLongDateToTimeOnly(Long.parseLong(mBoundItem.getFileDate())));


        holder.mTextViewDuration.setText("n/a");
        holder.mCallType.setImageResource("OUTGOING".equals(mBoundItem.getCallType()) ? R.drawable.ic_outgoing_call : R.drawable.ic_incoming_call);
        // Only "file_name" is passed; no encryption status or phone number is sent to the player.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                Intent intent = new Intent(context, RTMusicPlayerActivity.class);
                intent.putExtra("file_name", mBoundItem.getPath());
                context.startActivity(intent);

            }
        });

        // For example, if the rows recorded at 10:00 and 15:00 share a day, the 15:00 row hides
        // its header, and the next row from a different day shows its date again. Rows from
        // interleaved days would repeat headers.
        if (position > 0) {
            //determines if the previous item is on the same day for display purposes
            RecordedItem previousItem = mValues.get(position - 1);

            String previousDate = TimeUtilsStatic.FormatLongDateOnly(Long.parseLong(previousItem.getFileDate()));
            String currentDate = TimeUtilsStatic.FormatLongDateOnly(Long.parseLong(mBoundItem.getFileDate()));

            if (currentDate.equals(previousDate)) {
                // Both visibility states are set explicitly because holders are recycled, and a
                // holder may still carry GONE from an earlier row.
                holder.mTextViewHeader.setVisibility(View.GONE);

            } else {
                holder.mTextViewHeader.setText(TimeUtilsStatic.FormatLongDateOnly(Long.parseLong(mBoundItem.getFileDate())));
                holder.mTextViewHeader.setVisibility(View.VISIBLE);
            }

        }
        else
        {

            // The first row has no previous row to compare against, so it always shows the header.
            holder.mTextViewHeader.setText(TimeUtilsStatic.FormatLongDateOnly(Long.parseLong(mBoundItem.getFileDate())));
            holder.mTextViewHeader.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds the row's views, looked up once at inflation so binding does not repeat the
     * findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final CardView cv;
        public final ImageView mImageView;
        public final TextView mTextView;
        public final TextView mTextViewName;
        public final TextView mTextViewHeader;
        public final TextView mTextViewDuration;
        public final TextView mTextViewTime;
        public final ImageView mCallType;
        public ViewHolder(View view) {
            super(view);
            mView = view;

            cv = (CardView) view.findViewById(R.id.cv);

            mImageView = (ImageView) view.findViewById(R.id.imgDeviceType);
            mTextViewName = (TextView) view.findViewById(R.id.txtName);
            mTextView = (TextView) view.findViewById(R.id.txtType);
            mTextViewDuration = (TextView) view.findViewById(R.id.txtDuration);
            mTextViewTime = (TextView) view.findViewById(R.id.txtTime);
            mTextViewHeader = (TextView) view.findViewById(R.id.txtHeader);
            mCallType = (ImageView) view.findViewById(R.id.imgCallType);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTextView.getText();
        }
    }

}
