/*
 * Draws each RingtoneItem row while the base class draws the ad slots. Playback state lives in
 * static fields of HomeActivity: the player, the playing position and the playing resource. Every
 * bind reads them, and each click handler changes them and calls notifyItemChanged on the rows
 * whose icon must flip. All stops go through stopRingtone, which resets that state and reports to
 * the activity when it implements IRingtoneStoppedCallback.
 */
package com.dalridex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalridex.HomeActivity;
import com.dalridex.R;
import com.dalridex.SettingsActivity;
import com.dalridex.model.RingtoneItem;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The ringtone list. A tap on a row plays its preview in the shared HomeActivity.mMediaPlayer and
 * a second tap stops it; one preview plays at a time. An unlocked row's settings control opens
 * SettingsActivity; a locked row shows a lock instead.
 */
public class CustomListAdapterAdMob extends AdapterWithAdMobNative {

    /**
     * Null when the activity does not implement the interface; stopRingtone then resets state
     * without reporting.
     */
    private IRingtoneStoppedCallback ringtoneStoppedCallback;

    /** The RecyclerView and the last flag are part of the caller's signature; nothing here uses them. */
    public CustomListAdapterAdMob(Activity activity, RecyclerView recyclerView, ArrayList<Object> items,
                                  NativeAdSettings nativeAdSettings, boolean flag) {
        super(activity, items, nativeAdSettings);
        if (activity instanceof IRingtoneStoppedCallback)
            ringtoneStoppedCallback = (IRingtoneStoppedCallback) activity;
    }

    @Override
    protected int getContentViewType(int position) {
        // The item's state value is the view type, so locked and unlocked rows are recycled as
        // separate types although both use the same layout.
        return ((RingtoneItem) items.get(position)).state.getValue();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return new RingtoneViewHolder(LayoutInflater.from(activity).inflate(R.layout.ringtone_item, parent, false));
    }

    @Override
    protected void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RingtoneViewHolder holder = (RingtoneViewHolder) viewHolder;
        RingtoneItem item = (RingtoneItem) items.get(position);
        holder.title.setText(item.title);
        holder.info.setText(activity.getString(R.string.ringtone_size, item.info));
        // mPlayingPosition holds an adapter position with the ad slots counted, so it compares
        // directly with position.
        boolean playing = position == HomeActivity.mPlayingPosition;
        holder.play.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // The position is read when the click happens, not captured at bind time, so a row shifted
        // by later changes to the list plays the item now under it.
        holder.itemView.setOnClickListener(v -> onRowClicked(holder.getBindingAdapterPosition()));

        boolean locked = item.state == RingtoneItem.State.LOCKED;
        holder.settings.setImageResource(locked ? android.R.drawable.ic_lock_lock : android.R.drawable.ic_menu_preferences);
        // A locked row gets no listener at all; each bind sets the listener again, so a row
        // rebound as unlocked becomes clickable.
        holder.settings.setOnClickListener(locked ? null : v -> openSettings(item));
    }

    private void onRowClicked(int position) {
        if (position == RecyclerView.NO_POSITION)
            return;
        // Read before stopRingtone resets the field. If row 3 plays, a tap on row 3 only stops it;
        // a tap on row 5 stops row 3 and then plays row 5.
        boolean wasPlaying = position == HomeActivity.mPlayingPosition;
        stopRingtone(false);
        if (!wasPlaying)
            playRingtone(position);
    }

    private void playRingtone(int position) {
        RingtoneItem item = (RingtoneItem) items.get(position);
        MediaPlayer player = HomeActivity.mMediaPlayer;
        try (AssetFileDescriptor afd = activity.getAssets().openFd(item.resource)) {
            // reset brings the player back to its idle state from any state, which setDataSource
            // needs after an earlier stop.
            player.reset();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // stopRingtone has already run, so after a failed open nothing plays and no row shows
            // the pause icon.
            return;
        }
        player.setOnCompletionListener(mp -> stopRingtone(true));
        player.start();
        // Set after start so the notifyItemChanged below rebinds this row with the pause icon.
        HomeActivity.mPlayingPosition = position;
        HomeActivity.currentPlayingRingtoneID = item.resource;
        notifyItemChanged(position);
    }

    /** Stops the preview that plays, if any, and tells the callback how it ended. */
    private void stopRingtone(boolean automatically) {
        int position = HomeActivity.mPlayingPosition;
        // With nothing playing there is no state change and no callback, so onRowClicked can call
        // this every time before playing.
        if (position == HomeActivity.NOT_PLAYING)
            return;
        HomeActivity.mMediaPlayer.stop();
        HomeActivity.mPlayingPosition = HomeActivity.NOT_PLAYING;
        HomeActivity.currentPlayingRingtoneID = null;
        // The position saved before the reset lets the old row rebind with the play icon.
        notifyItemChanged(position);
        if (ringtoneStoppedCallback == null)
            return;
        if (automatically)
            ringtoneStoppedCallback.onRingtoneStoppedAutomatically();
        else
            ringtoneStoppedCallback.onRingtoneStopped();
    }

    private void openSettings(RingtoneItem item) {
        // Locked until HomeActivity resumes, so a second tap does not open the screen twice.
        if (HomeActivity.isLockedForSettingsPressed)
            return;
        HomeActivity.isLockedForSettingsPressed = true;
        Intent intent = new Intent(activity, SettingsActivity.class);
        // The receiving screen gets the item's title under this key.
        intent.putExtra("ringtoneNameWithExtension", item.title);
        activity.startActivity(intent);
    }

    static class RingtoneViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView info;
        final ImageView play;
        final ImageView settings;

        RingtoneViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txtTitle);
            info = itemView.findViewById(R.id.txtInfo);
            play = itemView.findViewById(R.id.imgPlay);
            settings = itemView.findViewById(R.id.imgSettings);
        }
    }

    public interface IRingtoneStoppedCallback {
        void onRingtoneStopped();

        void onRingtoneStoppedAutomatically();
    }
}
