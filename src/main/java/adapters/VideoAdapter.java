/*
 * A raw-typed RecyclerView adapter for a list of videos. onCreateViewHolder inflates the item
 * layout into a VideoViewHolder. onBindViewHolder casts the holder and passes it to bindVideo,
 * which fills the thumbnail and title and wires the download button to hand that row's Video to
 * the listener.
 */
package adapters;

import kotlin.jvm.functions.Function1;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldarex.candadoble.LayoutIds;
import com.caldarex.candadoble.ViewIds;
import com.caldarex.candadoble.objects.Video;

import java.util.List;

/**
 * Rows of Video items with a download button. Clicks go to the Function1 listener given at construction.
 */
public final class VideoAdapter extends RecyclerView.Adapter {

    /**
     * Raw list, so every element must be a Video, or the cast in bindVideo throws
     * ClassCastException.
     */
    private final List videos;
    private final Function1 listener;

    public VideoAdapter(List listaVideos, Function1 onDescargarClick) {
        videos = listaVideos;
        listener = onDescargarClick;
    }
    @NonNull
    @Override
    public VideoAdapter.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemVideo, parent, false);
        return new VideoViewHolder(view);
    }
    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder is the only source of holders and always
        // builds a VideoViewHolder.
        bindVideo((VideoViewHolder) holder, position);
    }
    public final class VideoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final TextView title;
        private final Button downloadButton;

        public VideoViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(ViewIds.videoThumbnail);
            this.thumbnail = (ImageView) findViewById;
            View findViewById2 = view.findViewById(ViewIds.videoTitle);
            this.title = (TextView) findViewById2;
            View findViewById3 = view.findViewById(ViewIds.downloadButton);
            this.downloadButton = (Button) findViewById3;
        }

        public final Button getDownloadButton() {
            return this.downloadButton;
        }

        public final ImageView getThumbnail() {
            return this.thumbnail;
        }

        public final TextView getTitle() {
            return this.title;
        }

    }
    public  void bindVideo(@NonNull VideoViewHolder holder, int position) {
        Video video = (Video) videos.get(position);
        // getMiniatura is used as a drawable resource id.
        holder.getThumbnail().setImageResource(video.getMiniatura());
        holder.getTitle().setText(video.getTitulo());
        // The lambda captures the Video for this position. Rebinding a recycled holder replaces
        // the click listener, so a reused row never reports the video it showed before.
        holder.getDownloadButton().setOnClickListener((view) ->  notifyDownload(this,video,view));
    }
    private static void notifyDownload(VideoAdapter adapter, Video video, View it) {
        // The listener's return value is discarded.
        adapter.listener.invoke(video);
    }
}
