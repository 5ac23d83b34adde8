/*
 * Binds a list of RecordedItem rows to cards in a RecyclerView and wires each card's buttons. Each
 * bind sets the photo, a favorite star from lock value 2, encryption and cloud badges from status
 * values 1 or 2, a note badge, and a "date @ time" header. The buttons open the player, a popup
 * menu, the note editor or a share chooser. Others toggle the favorite state in RTRecDB or delete
 * the file and database row, after which mValues is reloaded from the database. The list passed to
 * the constructor is the one the adapter changes, and Position records which row last opened the
 * popup menu.
 */
package com.daldevo.realtimecallrecorder.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevo.realtimecallrecorder.Activities.EditNoteActivity;
import com.daldevo.realtimecallrecorder.Activities.RTMusicPlayerActivity;
import com.daldevo.realtimecallrecorder.Core.RTRecDB;
import com.daldevo.realtimecallrecorder.Model.RecordedItem;
import com.daldevo.realtimecallrecorder.R;
import com.daldevo.realtimecallrecorder.Utility.TimeUtilsStatic;
import com.daldevo.realtimecallrecorder.Utility.util;
import com.daldevo.realtimecallrecorder.Widgets.PostListButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordingListAdapter extends RecyclerView.Adapter<RecordingListAdapter.ViewHolder> {

    /**
     * This holds the caller's list reference without a copy. The trash handler clears and refills
     * it in place, so the caller's list changes too.
     */
    private List<RecordedItem> mValues;
    /**
     * Set only by the "more" button from the holder's current adapter position, and read back
     * through getItemPosition.
     */
    private int Position;
    private Context mContext;
    private int mBackground;
    private final TypedValue mTypedValue = new TypedValue();
    private SharedPreferences prefs;

    public int getItemPosition() {
        return Position;
    }
    public void setPosition(int position) {
        this.Position = position;
    }

    public RecordedItem getValueAt(int position) {
        return mValues.get(position);
    }

    public RecordingListAdapter(Context context,List<RecordedItem> items){
        // Resolves the theme's selectableItemBackground attribute to a drawable resource id.
        // onCreateViewHolder then applies that id to every row so rows show touch feedback.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
        mValues = items;
        mContext=context;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

    }

    @Override
    public RecordingListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_recording_item, parent, false);
        view.setBackgroundResource(mBackground);

        return new RecordingListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecordingListAdapter.ViewHolder holder, int position) {
        final RecordedItem mBoundItem = mValues.get(position);
        holder.mTextView.setText(mBoundItem.getPhoneNumber());
        holder.mTextViewName.setText(mBoundItem.getName());


        // The preference defaults to true, so contact photos appear unless the user turns them
        // off. A null bitmap, or the setting being off, falls back to the same profile icon.
        if (prefs.getBoolean("ContactPhotoValue", true)) {
            Bitmap bitmap = util.openPhoto(mContext, mBoundItem.getPhoneNumber());

            if (bitmap != null) {
                holder.mImageView.setImageBitmap(bitmap);
            }
            else {
                holder.mImageView.setImageResource(R.drawable.me_icon_my_profile);
            }
        } else {
            holder.mImageView.setImageResource(R.drawable.me_icon_my_profile);
        }

        // Lock 2 shows the active star; any other value, including 0 or 1, shows the disabled
        // star.
        holder.mBtnLike.setImageResource(mBoundItem.getLock() == 2 ? R.drawable.noticon_star_active : R.drawable.noticon_star_disabled);

        // The encryption badge shows only for status 1 or 2; every other value hides it with GONE,
        // which also clears state left by a recycled holder.
        if (mBoundItem.getEncryptionStatusStatus() == 1 || mBoundItem.getEncryptionStatusStatus() ==2 )
        {
            holder.mBtnEncrypted.setVisibility(View.VISIBLE);

        }
        else
        {
            holder.mBtnEncrypted.setVisibility(View.GONE);
        }

        if (mBoundItem.getDropboxsyncStatus() == 1 || mBoundItem.getDropboxsyncStatus() ==2)
        {
            holder.mBtnCloud.setVisibility(View.VISIBLE);

        }
        else
        {
            holder.mBtnCloud.setVisibility(View.GONE);
        }
        // The badge image is chosen apart from its visibility: status 2 uses the
        // enhanced-encryption icon, and anything else uses the plain lock.
        if (mBoundItem.getEncryptionStatusStatus() ==2)
        {
            holder.mBtnEncrypted.setImageResource(R.drawable.ic_enhanced_encryption_black_24dp);

        }
        else
        {
            holder.mBtnEncrypted.setImageResource(android.R.drawable.ic_lock_lock);
        }
        // Dropbox status 2 shows the cloud-done icon and status 1 shows the queued icon; other
        // values are already hidden by the visibility check above.
        holder.mBtnCloud.setImageResource(mBoundItem.getDropboxsyncStatus() == 2 ? R.drawable.ic_cloud_done_black_24dp : R.drawable.ic_cloud_queue_white_24dp);

        // The note badge appears only for a non-null, non-empty description, so a note cleared to
        // "" hides it again.
        if (mBoundItem.getDescription()!=null && mBoundItem.getDescription().length() > 0)
        {
            holder.mBtnNote.setImageResource(R.drawable.reader_comment);
            holder.mBtnNote.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.mBtnNote.setVisibility(View.GONE);
        }

        // The duration is converted to an int number of seconds before being formatted as elapsed
        // time.
        holder.mTextViewDuration.setText(TimeUtilsStatic.ConvertSecondsToDurationTimeFormat(mBoundItem.getDuration().intValue()));
        // fileDate is stored as a decimal long string and parsed twice, once for the date part and
        // once for the time part. A non-numeric value would throw NumberFormatException during
        // binding.
        holder.mTextViewHeader.setText(TimeUtilsStatic.FormatLongDateOnly(Long.parseLong(mBoundItem.getFileDate()))
                + " @ "
                + TimeUtilsStatic.FormatLongDateToTimeOnly(Long.parseLong(mBoundItem.getFileDate()))
        );

        // The call type is compared constant-first, so a null type does not throw. Anything other
        // than exactly "OUTGOING" counts as incoming for both the header drawable and the
        // call-type icon.
        holder.mTextViewHeader.setCompoundDrawablesWithIntrinsicBounds(0,0,
                "OUTGOING".equals(mBoundItem.getCallType()) ? R.drawable.out_call_small : R.drawable.in_call_small
                ,0);
        holder.mCallType.setImageResource("OUTGOING".equals(mBoundItem.getCallType()) ? R.drawable.ic_outgoing_call : R.drawable.ic_incoming_call);

        // These listeners are rebuilt on every bind and capture this bind's mBoundItem, so a
        // recycled holder always acts on the item it currently shows.
        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set current position
                int currentPos = holder.getAdapterPosition();
                // getAdapterPosition reflects changes made after binding, and returns
                // RecyclerView.NO_POSITION (-1) while a layout update is pending.
                setPosition(currentPos);
                showRecordingPopupMenu(v, mBoundItem);

            }
        });

        // Unlike the card click below, this button sends only the path and encryption status, with
        // no phone number.
        holder.btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                Intent intent = new Intent(context, RTMusicPlayerActivity.class);
                intent.putExtra("file_name", mBoundItem.getPath());
                intent.putExtra("status", mBoundItem.getEncryptionStatusStatus());
                context.startActivity(intent);

            }
        });
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                Intent intent = new Intent(context, RTMusicPlayerActivity.class);
                intent.putExtra("file_name", mBoundItem.getPath());
                // The extra key is spelled "phonenummber"; the reading side must use this exact
                // spelling.
                intent.putExtra("phonenummber", mBoundItem.getPhoneNumber());
                intent.putExtra("status", mBoundItem.getEncryptionStatusStatus());
                context.startActivity(intent);

            }
        });
        // Toggles between 1 and 2: lock 1 becomes 2 (favorite), and lock 2 or any other value
        // becomes 1. For example, lock 0 becomes 1. The star is updated right away, then the
        // database, then the in-memory item, and finally every row is rebound.
        holder.mBtnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RTRecDB db = new RTRecDB(mContext);
                int locked;
                int initial = mBoundItem.getLock();
                locked = (initial == 1) ? 2 : 1;
                Log.i("RTCallRecorder", "initial: " + initial);
                holder.mBtnLike.setImageResource(locked == 2 ? R.drawable.noticon_star_active : R.drawable.noticon_star_disabled);
                // The recording's fileDate string serves as the key that selects the database row
                // to update.
                db.updateLockStatus(mContext, locked, mBoundItem.getFileDate());
                mBoundItem.setLock(locked);
                notifyDataSetChanged();

            }
        });


        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The note editor receives fileDate under "datecreated", which is the key that
                // identifies the recording to edit.
                bundle.putString("datecreated", mBoundItem.getFileDate());
                bundle.putString("title", mBoundItem.getTitle());
                bundle.putString("description", mBoundItem.getDescription());
                mContext.startActivity(new Intent(mContext, EditNoteActivity.class).putExtras(bundle));

            }
        });

        holder.btnStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mBoundItem.getPath())));
                sendIntent.setType("audio/*");
                mContext.startActivity(Intent.createChooser(sendIntent, "Share:"));

            }
        });

        holder.btnTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RTRecDB db = new RTRecDB(mContext);


                // Only lock values below 2 may be deleted. The file is removed first, and the
                // database row is deleted only if that succeeds, so a failed file delete leaves
                // both the row and the list unchanged.
                if (mBoundItem.getLock() < 2) {
                    if (util.DeleteFileFromSDCard(new File(mBoundItem.getPath()))) {

                        if (db.deleteRecordingByDate(mContext, mBoundItem.getFileDate())) {
                            // The list is reloaded in full rather than having one entry removed.
                            // If RetrieveAllRecordings returns null, the list stays empty and the
                            // view shows no rows.
                            mValues.clear();
                            ArrayList<RecordedItem> refreshedValues = db.RetrieveAllRecordings(mContext);
                            if (refreshedValues != null) {
                                mValues.addAll(refreshedValues);
                            }
                            notifyDataSetChanged();
                        }
                    }
                } else {


                    Toast.makeText(mContext, "Recording is marked as Favorite. Unlock before attempting to delete", Toast.LENGTH_LONG).show();

                }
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
     * Opens a modal popup anchored to the tapped button, with its width taken from a dimension
     * resource and its rows supplied by RecordingListMenuAdapter. Positions 0 to 3 map, in order,
     * to the in-app player, the dialer, the messaging screen and an external audio player. Any
     * exception thrown while starting these is swallowed, so a missing handler does nothing.
     */
    private void showRecordingPopupMenu(View v, final RecordedItem recordedItem) {
        final Context context = v.getContext();
        final ListPopupWindow listPopup = new ListPopupWindow(context);
        listPopup.setAnchorView(v);
        listPopup.setWidth(context.getResources().getDimensionPixelSize(R.dimen.menu_item_width));
        listPopup.setModal(true);
        listPopup.setAdapter(new RecordingListMenuAdapter(context, recordedItem));
        listPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before the selected action starts.
                listPopup.dismiss();
                try {
                    if (position == 0) {
                        Intent intent = new Intent(mContext, RTMusicPlayerActivity.class);
                        intent.putExtra("file_name", recordedItem.getPath());
                        intent.putExtra("status", recordedItem.getEncryptionStatusStatus());
                        intent.putExtra("phonenummber", recordedItem.getPhoneNumber());
                        mContext.startActivity(intent);
                    }
                    if (position == 1) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        // Uri.encode escapes characters that are not URI-safe. For example, "+1
                        // 555" becomes "%2B1%20555", so "+" and "#" survive inside the tel: URI.
                        callIntent.setData(Uri.parse("tel:" + Uri.encode(recordedItem.getPhoneNumber())));
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(callIntent);
                    }
                    if (position == 2) {
                        Intent intent=new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Giving a tel: URI the "vnd.android-dir/mms-sms" type asks for the
                        // messaging screen addressed to this number.
                        intent.setDataAndType(Uri.parse("tel:" + Uri.encode(recordedItem.getPhoneNumber())), "vnd.android-dir/mms-sms");
                        mContext.startActivity(intent);
                    }

                    if (position == 3) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        File file = new File(recordedItem.getPath());
                        intent.setDataAndType(Uri.fromFile(file), "audio/*");
                        mContext.startActivity(intent);
                    }
                } catch (Exception ex) {

                }

            }
        });
        listPopup.show();
    }

    /**
     * Each view is looked up once when the row is inflated; the holders are then reused by
     * onBindViewHolder as rows scroll.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final CardView cv;
        public final ImageView mImageView;
        public final TextView mTextView;
        public final TextView mTextViewName;
        public final TextView mTextViewHeader;
        public final TextView mTextViewDuration;
        public final ImageView mCallType;
        public final ImageView mBtnLike;
        public final ImageView mBtnNote;
        public final ImageView mBtnCloud;
        public final ImageView mBtnEncrypted;

        public final RelativeLayout mContainer;

        private final ViewGroup layoutButtons;

        private final PostListButton btnEdit;
        private final PostListButton btnTrash;
        private final PostListButton btnStats;
        private final PostListButton btnMore;
        private final PostListButton btnView;
        public ViewHolder(View view) {
            super(view);
            mView = view;
            cv = (CardView) view.findViewById(R.id.cv);
            mImageView = (ImageView) view.findViewById(R.id.imgDeviceType);
            mTextViewName = (TextView) view.findViewById(R.id.txtName);
            mTextView = (TextView) view.findViewById(R.id.txtType);
            mTextViewDuration = (TextView) view.findViewById(R.id.txtDuration);
            mBtnLike = (ImageView) view.findViewById(R.id.btn_like);
            mBtnCloud = (ImageView) view.findViewById(R.id.btn_cloud);
            mBtnNote = (ImageView) view.findViewById(R.id.btn_note);
            mBtnEncrypted = (ImageView) view.findViewById(R.id.btn_encrypted);
            mTextViewHeader = (TextView) view.findViewById(R.id.txtHeader);
            mCallType = (ImageView) view.findViewById(R.id.imgCallType);
            mContainer = (RelativeLayout) view.findViewById(R.id.viewcontainer);
            btnEdit = (PostListButton)view. findViewById(R.id.btn_edit);
            btnView = (PostListButton) view.findViewById(R.id.btn_view);
            btnMore = (PostListButton) view.findViewById(R.id.btn_more);
            btnStats = (PostListButton) view.findViewById(R.id.btn_stats);
            btnTrash = (PostListButton) view.findViewById(R.id.btn_trash);
            layoutButtons = (ViewGroup) view.findViewById(R.id.layout_buttons);
        }

        @Override
        public String toString() {
            // Appends the phone-number text after an opening quote for easier debugging.
            return super.toString() + " '" + mTextView.getText();
        }

    }

}
