// Stand-in for ExoPlayer's removed ExtractorMediaSource: wraps a ProgressiveMediaSource for the same URI and extractors.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

public final class ExtractorMediaSource extends CompositeMediaSource<Void> {
    /** Told about load errors of the media. */
    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final ProgressiveMediaSource progressiveSource;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                ExtractorsFactory extractorsFactory, Handler eventHandler,
                                final EventListener eventListener) {
        progressiveSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
                extractorsFactory != null ? extractorsFactory : new DefaultExtractorsFactory())
                .createMediaSource(MediaItem.fromUri(uri));
        if (eventHandler != null && eventListener != null) {
            addEventListener(eventHandler, new MediaSourceEventListener() {
                @Override
                public void onLoadError(int windowIndex, MediaPeriodId mediaPeriodId,
                                        LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
                                        IOException error, boolean wasCanceled) {
                    eventListener.onLoadError(error);
                }
            });
        }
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
