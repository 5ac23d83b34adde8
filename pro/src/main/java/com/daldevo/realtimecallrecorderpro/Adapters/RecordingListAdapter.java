/*
 * Feeds a RecyclerView with one card per RecordedItem in a list that the caller passes in and this
 * adapter later refills in place. Binding fills each card with contact, date, duration and status
 * icons. It also wires the card's buttons: play, share, edit note, favourite toggle, delete and a
 * popup menu of further actions. The favourite and delete actions write through RTRecDB, using the
 * recording's file date as the key, then clear the list, reload every recording from the database
 * and redraw all rows. The lock value set by the favourite toggle also gates deletion, so a
 * recording at lock 2 cannot be removed until it is toggled back.
 */
package com.daldevo.realtimecallrecorderpro.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevo.realtimecallrecorderpro.Activities.EditNoteActivity;
import com.daldevo.realtimecallrecorderpro.Activities.RTMusicPlayerActivity;
import com.daldevo.realtimecallrecorderpro.Core.RTRecDB;
import com.daldevo.realtimecallrecorderpro.Model.RecordedItem;
import com.daldevo.realtimecallrecorderpro.R;
import com.daldevo.realtimecallrecorderpro.Utility.TimeUtilsStatic;
import com.daldevo.realtimecallrecorderpro.Utility.util;
import com.daldevo.realtimecallrecorderpro.Widgets.PostListButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordingListAdapter extends RecyclerView.Adapter<RecordingListAdapter.ViewHolder> {

    /**
     * Scratch holder used once in the constructor to resolve the theme's selectable-item
     * background attribute.
     */
    private final TypedValue mTypedValue = new TypedValue();
    /**
     * Resource id of that resolved background, applied to every inflated row.
     */
    private int mBackground;
    /**
     * The caller's own list object, not a copy, so the favourite and delete handlers clear and
     * refill the same list the caller holds.
     */
    private List<RecordedItem> mValues;
    private Context mContext;
    /**
     * Adapter position of the row whose More button was last tapped. It stays 0 until the first
     * tap, and can be RecyclerView.NO_POSITION if the tap lands while a layout is pending.
     */
    private int Position;
    private SharedPreferences prefs;


    /**
     * Lets the owner read which row opened the popup menu, as recorded by the More click handler.
     */
    public int getItemPosition() {
        return Position;
    }


    public void setPosition(int mPosition){
        this.Position=mPosition;

    }


    /**
     * Reads from the current list, which a refresh may have replaced, so a stale position can
     * throw IndexOutOfBoundsException.
     */
    public RecordedItem getValueAt(int position){
        return mValues.get(position);

    }










    /**
     * Caches every child view of one inflated row, so binding never searches the view tree again
     * for that row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTextView;
        public final TextView mTextViewDuration;
        public final TextView mTextViewName;
        public final TextView mTextViewHeader;
        public final ImageView mImageView;
        public final ImageView mCallType;
        public final ImageView mBtnLike;
        public final ImageView mBtnEncrypted;
        public final ImageView mBtnCloud;
        public final ImageView mBtnNote;
        private final PostListButton btnEdit;
        private final PostListButton btnView;
        private final PostListButton btnMore;
        private final PostListButton btnStats;
        private final PostListButton btnTrash;
        public final CardView cv;
        private final ViewGroup layoutButtons;
        public final RelativeLayout mContainer;



        public ViewHolder(View view) {
            super(view);
            mView = view;
            cv=(CardView) view.findViewById(R.id.cv);
            mImageView = (ImageView) view.findViewById(R.id.imgDeviceType);
            mTextViewName=(TextView) view.findViewById(R.id.txtName);
            mTextView = (TextView) view.findViewById(R.id.txtType);
            mTextViewDuration  = (TextView) view.findViewById(R.id.txtDuration);
            mBtnLike = (ImageView) view.findViewById(R.id.btn_like);
            mBtnCloud = (ImageView) view.findViewById(R.id.btn_cloud);
            mBtnNote = (ImageView) view.findViewById(R.id.btn_note);
            mBtnEncrypted = (ImageView) view.findViewById(R.id.btn_encrypted);
            mTextViewHeader  = (TextView) view.findViewById(R.id.txtHeader);
            mCallType = (ImageView) view.findViewById(R.id.imgCallType);
            mContainer=(RelativeLayout)view.findViewById(R.id.viewcontainer);
            btnEdit=(PostListButton) view.findViewById(R.id.btn_edit);

            btnView=(PostListButton) view.findViewById(R.id.btn_view);
            btnMore=(PostListButton) view.findViewById(R.id.btn_more);
            btnStats=(PostListButton) view.findViewById(R.id.btn_stats);
            btnTrash=(PostListButton)  view.findViewById(R.id.btn_trash);
            layoutButtons=(ViewGroup)view.findViewById(R.id.layout_buttons);





        }



        @Override
        public String toString() {
            // mTextView is the txtType view, which binding fills with the phone number, so that
            // number is what appears here.
            return super.toString() + " '" +  mTextView.getText();
        }
    }

    public RecordingListAdapter(Context context,List<RecordedItem> items) {
        // Resolves the attribute to a resource id once, so each created row can reuse it without
        // another theme lookup.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
        mValues = items;
        mContext = context;
        // The preferences are read again on every bind, so changing the contact photo setting
        // shows on rows bound after the change.
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_recording_item, parent, false);
        // Gives each row the theme's touch feedback background.
        view.setBackgroundResource(mBackground);



        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Captured as final so the listeners below act on the item bound now; all listeners are
        // replaced on each bind, so a recycled row never acts on its previous item.
        final RecordedItem mBoundItem = mValues.get(position);
        holder.mTextView.setText(mBoundItem.getPhoneNumber());
        holder.mTextViewName.setText(mBoundItem.getName());

        // Contact photos can be disabled in the preferences
        if (prefs.getBoolean("ContactPhotoValue", true)) {

            // The photo is looked up by phone number synchronously during binding; a null result
            // falls back to the profile icon.
            Bitmap bm = util.openPhoto(mContext,mBoundItem.getPhoneNumber());

            if (bm != null) {

                holder.mImageView.setImageBitmap(bm);
            } else {
                holder.mImageView.setImageResource(R.drawable.me_icon_my_profile);
            }
        } else {
            holder.mImageView.setImageResource(R.drawable.me_icon_my_profile);
        }

        // Only lock value 2 shows the active star; 0, 1 or any other value shows the disabled one.
        holder.mBtnLike.setImageResource(mBoundItem.getLock() == 2? R.drawable.noticon_star_active: R.drawable.noticon_star_disabled);
        // Each status icon is set to both visible and gone in its branches, so a recycled row
        // never keeps the previous item's state. Encryption status 0 hides the icon, 1 shows the
        // plain lock and 2 shows the enhanced icon.
        if (mBoundItem.getEncryptionStatusStatus() == 1 || mBoundItem.getEncryptionStatusStatus() == 2) {
            holder.mBtnEncrypted.setVisibility(View.VISIBLE);
        } else {
            holder.mBtnEncrypted.setVisibility(View.GONE);
        }
        // Sync status 1 shows the cloud-queue icon, 2 shows cloud-done, and any other value hides
        // it.
        if (mBoundItem.getDropboxsyncStatus() == 1 || mBoundItem.getDropboxsyncStatus() == 2) {
            holder.mBtnCloud.setVisibility(View.VISIBLE);
        } else {
            holder.mBtnCloud.setVisibility(View.GONE);
        }

        if(mBoundItem.getEncryptionStatusStatus()==2){
            holder.mBtnEncrypted.setImageResource(R.drawable.ic_enhanced_encryption_black_24dp);
        } else {
            holder.mBtnEncrypted.setImageResource(android.R.drawable.ic_lock_lock);
        }
        holder.mBtnCloud.setImageResource(mBoundItem.getDropboxsyncStatus() == 2? R.drawable.ic_cloud_done_black_24dp: R.drawable.ic_cloud_queue_white_24dp);
        // The note icon appears only for a non-null, non-empty description.
        if (mBoundItem.getDescription() != null && mBoundItem.getDescription().length() > 0) {
            holder.mBtnNote.setImageResource(R.drawable.reader_comment);
            holder.mBtnNote.setVisibility(View.VISIBLE);
        } else {
            holder.mBtnNote.setVisibility(View.GONE);
        }
        // The duration is passed as whole seconds through intValue().
        holder.mTextViewDuration.setText(TimeUtilsStatic.ConvertSecondsToDurationTimeFormat(mBoundItem.getDuration().intValue()));
        // The file date string is parsed as a long for both the date and the time parts; a
        // non-numeric value throws NumberFormatException during binding.
        holder.mTextViewHeader.setText(TimeUtilsStatic.FormatLongDateOnly(Long.parseLong(mBoundItem.getFileDate())) + " @ " + TimeUtilsStatic.FormatLongDateToTimeOnly(Long.parseLong(mBoundItem.getFileDate())));
        // Any call type other than exactly "OUTGOING", null included, is shown as incoming;
        // calling equals on the literal keeps a null call type from throwing.
        holder.mTextViewHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, ("OUTGOING".equals(mBoundItem.getCallType()) ? R.drawable.out_call_small : R.drawable.in_call_small), 0);
        holder.mCallType.setImageResource("OUTGOING".equals(mBoundItem.getCallType()) ? R.drawable.ic_outgoing_call : R.drawable.ic_incoming_call);


        holder.btnMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Stores the position before the menu opens, so the owner can fetch it through
                // getItemPosition while the menu is up.
                setPosition(holder.getAdapterPosition());
                showRecordingPopupMenu(view,mBoundItem);


            }
        });

        holder.btnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                // The player receives the path, phone number and encryption status under the same
                // three keys used by the card click and the popup's Play entry.
                Intent intent=new Intent(context,RTMusicPlayerActivity.class);
                intent.putExtra("file_name", mBoundItem.getPath());
                intent.putExtra("phonenummber", mBoundItem.getPhoneNumber());
                intent.putExtra("status",mBoundItem.getEncryptionStatusStatus() );
                context.startActivity(intent);

            }
        });

        // A tap anywhere on the card does the same as the View button.
        holder.mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent=new Intent(context,RTMusicPlayerActivity.class);
                intent.putExtra("file_name", mBoundItem.getPath());
                intent.putExtra("phonenummber", mBoundItem.getPhoneNumber());
                intent.putExtra("status", mBoundItem.getEncryptionStatusStatus());
                context.startActivity(intent);

            }
        });
        holder.mBtnLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Example: lock 1 becomes 2 and lock 2 becomes 1; any other value, such as 0, also
                // becomes 1.
                RTRecDB db = new RTRecDB(mContext);
                // Toggle the favourite lock: 1 = open, 2 = locked
                int locked = mBoundItem.getLock() == 1 ? 2 : 1;
                // The file date serves as the row key, both here and in the delete handler.
                db.updateLockStatus(mContext, locked, mBoundItem.getFileDate());
                // Clears, then reloads the whole list from the database rather than patching one
                // item. A null result leaves the list empty, and notifyDataSetChanged redraws
                // every row because the positions may have shifted.
                mValues.clear();
                ArrayList<RecordedItem> refreshedValues = db.RetrieveAllRecordings(mContext);
                if (refreshedValues != null) {
                    mValues.addAll(refreshedValues);
                }
                notifyDataSetChanged();
            }
        });

        holder.btnEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Passes the file date as the identifier, together with the current title and
                // description; the list is not refreshed on return from here.
                Bundle mResults = new Bundle();
                mResults.putString("datecreated", mBoundItem.getFileDate());
                mResults.putString("title", mBoundItem.getTitle());
                mResults.putString("description", mBoundItem.getDescription());
                mContext.startActivity(new Intent(mContext, EditNoteActivity.class).putExtras(mResults));
            }
        });

        holder.btnStats.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Shares the audio file itself, built from the stored path, through a system
                // chooser with the app name as subject.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,mContext.getResources().getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mBoundItem.getPath())));
                sendIntent.setType("audio/*");
                mContext.startActivity(Intent.createChooser(sendIntent,"Share:"));
            }
        });

        holder.btnTrash.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The dialog cannot be cancelled by back or outside taps, so the user must choose
                // Yes or No.
                new AlertDialog.Builder(mContext)
                        .setIcon(R.drawable.ic_help)
                        .setTitle("Confirm")
                        .setCancelable(false)
                        .setMessage("Do you really want to delete " + mBoundItem.getName() + "?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //Remove from the SD Card and then from the DB
                                RTRecDB db = new RTRecDB(mContext);
                                // Deletion is allowed only below lock 2. The file is removed
                                // first, the database row only if that succeeds, and the list is
                                // reloaded only if both succeed; a failure at either step leaves
                                // the list untouched.
                                if (mBoundItem.getLock() < 2){
                                    if (util.DeleteFileFromSDCard(new File(mBoundItem.getPath()))) {
                                        if (db.deleteRecordingByDate(mContext, mBoundItem.getFileDate())) {
                                            mValues.clear();
                                            ArrayList<RecordedItem> refreshedValues = db.RetrieveAllRecordings(mContext);
                                            if (refreshedValues != null) {
                                                mValues.addAll(refreshedValues);
                                            }
                                            notifyDataSetChanged();

                                        }
                                    }
                                }else{
                                    Toast.makeText(mContext, "Recording is marked as Favorite. Unlock before attempting to delete", Toast.LENGTH_LONG).show();
                                }


                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            // Choosing No only closes the dialog.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();


            }
        });

    }



    @Override
    public int getItemCount() {
        // Follows the shared list, which grows or shrinks after each reload.
        return mValues.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Builds a modal popup anchored to the tapped More button, listing actions for one recording.
     */
    private void showRecordingPopupMenu(View view,final RecordedItem recordedItem) {
        final Context context = view.getContext();

        final ListPopupWindow listPopup = new ListPopupWindow(context);
        listPopup.setAnchorView(view);
        listPopup.setWidth(context.getResources().getDimensionPixelSize(R.dimen.menu_item_width));
        listPopup.setModal(true);

        // A new menu adapter is built for each popup. The click handler assumes its rows run Play,
        // Call, Message, Open with at positions 0 to 3; any other position does nothing.
        RecordingListMenuAdapter menuAdapter = new RecordingListMenuAdapter(context,recordedItem);
        listPopup.setAdapter(menuAdapter);

        listPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first closes the popup whichever action follows, even one that then
                // fails.
                listPopup.dismiss();

                // Any exception from building or starting an intent, such as
                // ActivityNotFoundException when no app handles it, is caught, and the tap simply
                // does nothing.
                try
                {

                    //Play
                    if (position == 0) {
                        Intent intent = new Intent(mContext,RTMusicPlayerActivity.class);
                        intent.putExtra("file_name", recordedItem.getPath());
                        intent.putExtra("status",recordedItem.getEncryptionStatusStatus() );
                        intent.putExtra("phonenummber", recordedItem.getPhoneNumber());
                        mContext.startActivity(intent);
                    }
                    //Call
                    if (position == 1) {
                        // ACTION_DIAL only opens the dialer with the number filled in; Uri.encode
                        // escapes characters such as '#' that would otherwise break the tel URI.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + Uri.encode(recordedItem.getPhoneNumber())));
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(callIntent);

                    }
                    //Message
                    if (position == 2) {
                        // Asks for the messaging screen for this number by using the sms MIME type
                        // on a tel URI.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setDataAndType(Uri.parse("tel:" + Uri.encode(recordedItem.getPhoneNumber())), "vnd.android-dir/mms-sms");
                        mContext.startActivity(intent);
                    }
                    //Open with
                    if (position == 3) {

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        File file = new File(recordedItem.getPath());
                        intent.setDataAndType(Uri.fromFile(file), "audio/*");
                        mContext.startActivity(intent);


                    }
                }catch(Exception ex){



                }

            }
        });

        // Shown only after the adapter and click listener are set, so the first visible frame is
        // already complete and clickable.
        listPopup.show();
    }



}
