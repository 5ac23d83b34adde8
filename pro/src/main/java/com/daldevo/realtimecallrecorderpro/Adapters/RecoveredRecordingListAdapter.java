/*
 * Lists recording files from the recording folder as cards in a RecyclerView, each showing contact
 * name, photo, call direction and file time, with actions to play, delete or share the file. The
 * list passed to the constructor is kept as mValues and read on every bind. Deleting a file clears
 * that same list, refills it by rescanning the folder with getRecordedPathFromFileSystem, which
 * skips paths the database already holds, and then redraws every row. callaudioFilter decides
 * which file names the scan sees.
 */
package com.daldevo.realtimecallrecorderpro.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevo.realtimecallrecorderpro.Activities.RTMusicPlayerActivity;
import com.daldevo.realtimecallrecorderpro.Core.RTRecDB;
import com.daldevo.realtimecallrecorderpro.Model.RecordedItem;
import com.daldevo.realtimecallrecorderpro.R;
import com.daldevo.realtimecallrecorderpro.Utility.TimeUtilsStatic;
import com.daldevo.realtimecallrecorderpro.Utility.util;
import com.daldevo.realtimecallrecorderpro.Widgets.PostListButton;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class RecoveredRecordingListAdapter extends RecyclerView.Adapter<RecoveredRecordingListAdapter.ViewHolder> {
    /**
     * Resource id of the theme's selectableItemBackground, resolved once in the constructor and
     * set as each new row's background so rows show touch feedback.
     */
    private int mBackground;
    private final TypedValue mTypedValue = new TypedValue();
    /**
     * This is the caller's list object, not a copy, so the clear and addAll in the delete handler
     * change the caller's list too.
     */
    private List<RecordedItem> mValues;
    private Context mContext;
    private SharedPreferences prefs;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final CardView cv;
        public final ImageView mImageView;
        public final TextView mTextViewName;
        public final TextView mTextView;
        public final ImageView mCallType;
        public final ImageView mBtnLike;
        public final TextView mTextViewHeader;
        public final TextView mTextViewDuration;
        private final PostListButton btnView;
        private final PostListButton btnTrash;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            cv = (CardView) view.findViewById(R.id.cv);
            mImageView = (ImageView) view.findViewById(R.id.imgDeviceType);
            mTextViewName = (TextView) view.findViewById(R.id.txtName);
            mTextView = (TextView) view.findViewById(R.id.txtType);
            mTextViewDuration = (TextView) view.findViewById(R.id.txtDuration);
            mTextViewHeader = (TextView) view.findViewById(R.id.txtHeader);
            mCallType = (ImageView) view.findViewById(R.id.imgCallType);
            mBtnLike = (ImageView) view.findViewById(R.id.btn_like);
            btnView = (PostListButton) view.findViewById(R.id.btn_view);
            btnTrash = (PostListButton) view.findViewById(R.id.btn_trash);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTextView.getText();
        }
    }

    public RecordedItem getValueAt(int position) {
        return mValues.get(position);
    }

    public RecoveredRecordingListAdapter(Context context, List<RecordedItem> items) {
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
        mValues = items;
        mContext = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_recorvered_recording_item, parent, false);
        view.setBackgroundResource(mBackground);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final RecordedItem mBoundItem = mValues.get(position);
        holder.mTextView.setText(mBoundItem.getPhoneNumber());
        // Only an exactly empty name shows "Unknown"; when a phone number is present, this text is
        // replaced just below by the contact lookup.
        holder.mTextViewName.setText("".equals(mBoundItem.getName()) ? "Unknown" : mBoundItem.getName());
        holder.mImageView.setImageResource(R.drawable.ic_img_profile);
        // Without a phone number the row keeps the generic ic_img_profile image and the stored
        // name.
        if (mBoundItem.getPhoneNumber() != null) {
            String name = util.getContactName(mContext, mBoundItem.getPhoneNumber());
            // An empty lookup result shows "Unsaved", so a number missing from the contacts reads
            // "Unsaved" rather than "Unknown".
            holder.mTextViewName.setText(name.length() == 0 ? "Unsaved" : name);
            // Contact photos load only while ContactPhotoValue is on (default true); otherwise, or
            // when no photo comes back, a fixed profile icon is shown.
            if (prefs.getBoolean("ContactPhotoValue", true)) {
                Bitmap bitmap = util.openPhoto(mContext, mBoundItem.getPhoneNumber());
                if (bitmap != null) {
                    holder.mImageView.setImageBitmap(bitmap);
                } else
                    holder.mImageView.setImageResource(R.drawable.me_icon_my_profile);
            } else
                holder.mImageView.setImageResource(R.drawable.me_icon_my_profile);
        }

        // Any call type other than exactly "OUTGOING", including null, is drawn as incoming, both
        // here and in mCallType below.
        holder.mBtnLike.setImageResource("OUTGOING".equals(mBoundItem.getCallType()) ? R.drawable.out_call_small : R.drawable.in_call_small);
        // getFileDate must hold decimal epoch milliseconds, as the scan stores them from
        // lastModified; any other text makes parseLong throw while binding.
        holder.mTextViewDuration.setText(TimeUtilsStatic.FormatLongDateToTimeOnly(Long.parseLong(mBoundItem.getFileDate())));
        holder.mTextViewHeader.setText(TimeUtilsStatic.FormatLongDateOnly(Long.parseLong(mBoundItem.getFileDate())) + " @ " + TimeUtilsStatic.FormatLongDateToTimeOnly(Long.parseLong(mBoundItem.getFileDate())));
        holder.mCallType.setImageResource("OUTGOING".equals(mBoundItem.getCallType()) ? R.drawable.ic_outgoing_call : R.drawable.ic_incoming_call);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                Intent intent = new Intent(context, RTMusicPlayerActivity.class);

                // The extra keys are literal strings, so any code reading them must use the same
                // spelling, including "phonenummber".
                intent.putExtra("file_name", mBoundItem.getPath());
                intent.putExtra("phonenummber", mBoundItem.getPhoneNumber());
                intent.putExtra("status", "1");
                context.startActivity(intent);
            }
        });

        holder.btnTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is rebuilt only when the delete reports success; on failure the rows
                // stay as they are.
                if (util.DeleteFileFromSDCard(new File(mBoundItem.getPath()))) {
                    mValues.clear();
                    // A full rescan replaces the whole list instead of removing one entry, so
                    // files added or removed since it was built also show up, and files whose
                    // paths are in the database drop out.
                    ArrayList<RecordedItem> refreshedValues = getRecordedPathFromFileSystem();
                    if (refreshedValues != null)
                        mValues.addAll(refreshedValues);
                    // Every row is rebound, since positions can all shift after the rescan.
                    notifyDataSetChanged();
                }

            }
        });
        holder.btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mBoundItem.getPath())));
                sendIntent.setType("audio/*");
                mContext.startActivity(Intent.createChooser(sendIntent, "Share:"));
            }
        });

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
     * Scans the folder in "RecordingPathValue", which defaults to /RTCallRecorder/ on external
     * storage. If the database returns a list, files whose path is already in it are skipped.
     * Otherwise every matching file is taken, with parts[1] used as the name and no phone number
     * set. The file name is split on "_" and must give exactly three parts. For example,
     * "In_5551234_a.amr" gives "In", "5551234" and "a.amr": the call counts as incoming and
     * the number is 5551234. Any exception, such as listFiles returning null for a missing folder, ends the
     * scan and returns the items gathered so far.
     */
    private ArrayList<RecordedItem> getRecordedPathFromFileSystem() {
        final String MEDIA_PATH = prefs.getString("RecordingPathValue", Environment.getExternalStorageDirectory().getAbsolutePath() + "/RTCallRecorder/");
        // Items gathered before an exception are still returned, so a failure gives a partial or
        // empty list, never null.
        ArrayList<RecordedItem> items = new ArrayList<>();
        try {
            File home = new File(MEDIA_PATH);
            RTRecDB db = new RTRecDB(mContext);
            ArrayList<String> itemList_db = db.RetrieveAllRecordingPaths(mContext);
            // A null database list switches to the second branch, which names items from the file
            // name and sets no phone number.
            if (itemList_db != null) {
                if (home.listFiles(new callaudioFilter()).length > 0) {
                    for (File file : home.listFiles(new callaudioFilter())) {
                        // Matching compares exact path strings, so a database entry must equal the
                        // folder path, a separator and the file name character for character.
                        if (!itemList_db.contains(file.getPath())) {
                            RecordedItem item = new RecordedItem();
                            String[] parts = file.getName().split("_");
                            // split counts every underscore and drops trailing empty strings, so
                            // "In_555_12_a.amr" gives four parts and "In_555_" gives two; both are
                            // skipped.
                            if (parts.length == 3) {
                                item.setName("Unknown");
                                item.setPhoneNumber(parts[1]);
                                // lastModified gives epoch milliseconds, the form onBindViewHolder
                                // parses back with parseLong.
                                item.setFileDate(String.valueOf(file.lastModified()));
                                // The direction check is case-sensitive: "Out" or "in" gives
                                // OUTGOING, and only a first part ending in "In" gives INCOMING.
                                item.setCallType(parts[0].endsWith("In") ? "INCOMING" : "OUTGOING");
                                item.setPath(file.getPath());
                                items.add(item);
                            }
                        }
                    }
                }
            } else {
                if (home.listFiles(new callaudioFilter()).length > 0) {
                    for (File file : home.listFiles(new callaudioFilter())) {
                        RecordedItem item = new RecordedItem();
                        String[] parts = file.getName().split("_");
                        if (parts.length == 3) {
                            // Here parts[1] becomes the display name, and the phone number is not
                            // set.
                            item.setName(parts[1]);
                            item.setFileDate(String.valueOf(file.lastModified()));
                            item.setCallType(parts[0].endsWith("In") ? "INCOMING" : "OUTGOING");
                            item.setPath(file.getPath());
                            items.add(item);

                        }
                    }
                }
            }

        } catch (Exception e) {
            // IGNORE
        }
        return items;
    }

    /**
     * Accepts only files with a supported audio extension
     */
    class callaudioFilter implements FilenameFilter {
        /**
         * Matching is case-sensitive on the end of the name, so "call.WAV" or "call.Mp4" is not
         * listed.
         */
        public boolean accept(File dir, String name) {
            return (name.endsWith(".3gp") || name.endsWith(".mp4") || name.endsWith(".amr") || name.endsWith(".wav"));
        }
    }
}
