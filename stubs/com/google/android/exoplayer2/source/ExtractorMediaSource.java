// Stand-in for ExoPlayer's removed ExtractorMediaSource: wraps a ProgressiveMediaSource for the same URI and extractors.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

public final class ExtractorMediaSource extends CompositeMediaSource<Void> {
    /** The old listener type; the app passes none. */
    public interface EventListener {
    }

    private final ProgressiveMediaSource progressiveSource;

    /**
     * The handler and listener are ignored here, whereas ExoPlayer's ExtractorMediaSource reported
     * load errors to that listener on that handler.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                ExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        progressiveSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(MediaItem.fromUri(uri));
    }

    @Override
    public MediaItem getMediaItem() {
        return progressiveSource.getMediaItem();
    }

    @Override
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        super.prepareSourceInternal(mediaTransferListener);
        prepareChildSource(null, progressiveSource);
    }

    @Override
    protected void onChildSourceInfoRefreshed(Void id, MediaSource mediaSource, Timeline timeline) {
        refreshSourceInfo(timeline);
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return progressiveSource.createPeriod(id, allocator, startPositionUs);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        progressiveSource.releasePeriod(mediaPeriod);
    }
}
