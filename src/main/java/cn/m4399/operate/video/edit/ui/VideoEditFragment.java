/*
 * A full-screen portrait editor that plays an input video on a surface, lets the user pick a time
 * range on a seek bar, and then publishes the video or, on exit, offers to save the clipped range.
 * initData loads the ffmpeg helper and reads the input and output paths, which initView and the
 * player need afterwards. The player exists only while the surface does: it is prepared in
 * surfaceCreated and released in surfaceDestroyed, with the position saved so a new player resumes
 * there. Publishing and exiting share one action lock so only one of them runs at a time, and
 * every path that closes the editor funnels through finishEditing, which runs once.
 */
package cn.m4399.operate.video.edit.ui;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import cn.m4399.operate.component.AbsFullScreenFragment;
import cn.m4399.operate.ffmpeg.FfmpegDynamicLoadHelper;
import cn.m4399.operate.VideoEditor;
import cn.m4399.operate.Stats;
import cn.m4399.operate.FileUtils;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AlText;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.persist.SdkPreference;
import cn.m4399.operate.StorageChecker;
import cn.m4399.operate.TipsLoader;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class VideoEditFragment extends AbsFullScreenFragment {
    public static final String INPUT_KEY = "input";
    public static final String OUTPUT_KEY = "output";
    public static final String TIPS_OKAYED_KEY = "video_edit_tips_okayed";
    private static final int DEFAULT_MAX = 100;

    /**
     * Main-thread handler for the playback progress polling and the delayed release of the action
     * lock.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Held while a publish or exit flow is running; compareAndSet lets only the first tap start
     * one, and each flow clears it when it ends.
     */
    private final AtomicBoolean actionLock = new AtomicBoolean(false);
    /**
     * Set by the first finishEditing call so teardown runs once, even if ffmpeg load failure, the
     * error dialog and a publish success all ask to finish.
     */
    private final AtomicBoolean finishing = new AtomicBoolean(false);

    private FrameLayout videoFrame;
    private SurfaceView videoView;
    private FrameLayout tipsLayout;
    private ImageButton playButton;
    private VideoEditSeekBarView seekBar;
    private ValueAnimator seekAnimator;
    private MediaPlayer mediaPlayer;
    private int videoWidth;
    private int videoHeight;
    /**
     * Position captured when the player is released, used as the seek target once a new player is
     * prepared; 0 on the first preparation.
     */
    private int savedPosition;
    /**
     * True between start and pause or completion; the completion listener ignores completions
     * while this is false.
     */
    private boolean playing;
    VideoEditor editor;
    FfmpegDynamicLoadHelper ffmpegHelper;

    private String inputPath;
    private String outputPath;

    ClipParams clipParams;

    /**
     * Describes one clip request; equality over all four fields lets clipVideo skip clipping again
     * when the range and paths match the cached clipParams.
     */
    static class ClipParams {
        public final String path;
        public final long startMs;
        public final long durationMs;
        public final String outputPath;

        public ClipParams(@NonNull String path, long startMs, long durationMs, @NonNull String outputPath) {
            this.path = path;
            this.startMs = startMs;
            this.durationMs = durationMs;
            this.outputPath = outputPath;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (!(obj instanceof ClipParams)) return false;
            ClipParams param = (ClipParams)obj;
            return TextUtils.equals(path, param.path) && startMs == param.startMs &&
                    durationMs == param.durationMs && TextUtils.equals(outputPath, param.outputPath);
        }
    }

    /**
     * Polls the player position and moves the seek bar cursor, reposting itself every 33 ms or
     * sooner near the end, e.g. end 5000 and position 4980 give a 20 ms delay. Once the position
     * reaches the selected end, it stops reposting and pauses if the end lies before the full
     * duration; at the full duration the completion listener takes over.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null) return;

            int endTime = seekBar.getEnd();
            int position = mediaPlayer.getCurrentPosition();
            if (position < endTime) {
                seekBar.setCursor(position);
                handler.postDelayed(this, Math.min(33, endTime - position));
            } else if (endTime != mediaPlayer.getDuration()) {
                pausePlayback();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return Res.layout("m4399_ope_video_edit");
    }

    @Override
    protected boolean initData() {
        // Initialize ffmpeg helper.
        ffmpegHelper = new FfmpegDynamicLoadHelper(nonNullActivity());
        // A failed load closes the editor, since clipping needs ffmpeg; a success needs nothing
        // more here.
        ffmpegHelper.load(false, new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                if (result.success()) return;

                finishEditing();
            }
        });

        editor = new VideoEditor();

        // Both paths come from the fragment arguments; the seek bar and the player both read
        // inputPath.
        BaseBundle args = getArguments();
        inputPath = args.getString(INPUT_KEY);
        outputPath = args.getString(OUTPUT_KEY);
        return true;
    }

    @Override
    protected void initView() {
        videoFrame = (FrameLayout) findView(Res.id("m4399_ope_id_fl_video"));
        videoView = (SurfaceView) findView(Res.id("m4399_ope_id_sv_video"));
        tipsLayout = (FrameLayout) findView(Res.id("m4399_ope_id_fl_tips"));
        playButton = (ImageButton) findView(Res.id("m4399_ope_id_ibtn_play"));
        seekBar = (VideoEditSeekBarView) findView(Res.id("m4399_ope_id_sb_seek_bar"));

        initAnimator();

        setOnClick(Res.id("m4399_ope_id_ibtn_back"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onExitRequested();
            }
        });

        setOnClick(Res.id("m4399_ope_id_btn_publish"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                publish();
            }
        });

        // Prepare tips layout.
        hideTips();
        if (!isTipsOkayed()) {
            loadTipsText();
        }
        setOnClick(Res.id("m4399_ope_id_btn_tips_ok"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTipsOkayed();
                hideTips();
            }
        });

        seekBar.setPath(inputPath);
        // Only user drags pause playback and move the preview to the dragged time.
        seekBar.setOnChangedListener(new VideoEditSeekBarView.OnSeekChangedListener() {
            @Override
            public void onChanged(int time, boolean fromUser) {
                if (fromUser) {
                    pausePlayback();
                    seekWithAnimation(time);
                }
            }
        });

        // Tapping the video toggles between play and pause once a player exists.
        videoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer == null) return;
                if (mediaPlayer.isPlaying()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }
        });
        // Refits the video to its new bounds whenever the view's edges move.
        videoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    updateVideoLayout();
                }
            }
        });
        // Ties the player's life to the surface: preparing fails into the error dialog, and
        // destroying the surface pauses playback and releases the player, keeping its position.
        videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                try {
                    prepareMediaPlayer(holder);
                } catch (Exception e) {
                    FileUtils.logger.e(e.getMessage());
                    showErrorDialog();
                }
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                pausePlayback();
                releasePlayer();
            }
        });
    }

    /**
     * Builds a player for inputPath and prepares it asynchronously; once prepared, the seek bar
     * range is set to the full duration and the preview seeks to savedPosition. Any exception from
     * setup reaches the caller in surfaceCreated.
     */
    private void prepareMediaPlayer(@NonNull SurfaceHolder holder) throws Exception {
        mediaPlayer = new MediaPlayer();
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build();
        mediaPlayer.setAudioAttributes(attributes);
        mediaPlayer.setDisplay(holder);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setDataSource(inputPath);
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                updateVideoLayout();
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Color.alpha(0) evaluates to 0, a fully transparent color.
                videoView.setBackgroundColor(Color.alpha(0));

                seekBar.setRange(0, mediaPlayer.getDuration(), 1000);
                seekWithAnimation(savedPosition);
            }
        });
        // Playback ran to the real end of the file: polling stops, the cursor is pinned to the
        // selection end and the play button returns.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (!playing) return;

                stopProgressUpdates();
                seekBar.setCursor(seekBar.getEnd());
                showPlayButton();
                playing = false;
            }
        });
        // Returning true marks the error as handled, so the player does not go on to call the
        // completion listener.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                FileUtils.logger.e("video error: what {0}, extra {1}", what, extra);
                showErrorDialog();

                return true;
            }
        });
        mediaPlayer.prepareAsync();
    }

    /**
     * Starts or resumes playback; when the cursor is within 100 ms of the selection end, it first
     * rewinds to the selection start and starts only once that seek completes. e.g. end 8000 with
     * cursor 7950 rewinds, cursor 7800 resumes in place. Progress polling starts right away in
     * both cases.
     */
    private void startPlayback() {
        if (mediaPlayer == null || mediaPlayer.isPlaying()) return;

        if (isCursorNearEnd()) {
            seekTo(seekBar.getStart(), new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    hidePlayButton();
                    mediaPlayer.start();
                    playing = true;
                }
            });
        } else {
            hidePlayButton();
            mediaPlayer.start();
            playing = true;
        }
        startProgressUpdates();
    }

    /**
     * A no-op unless the player is actually playing, so it is safe to call from teardown paths.
     */
    private void pausePlayback() {
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) return;
        mediaPlayer.pause();
        playing = false;
        stopProgressUpdates();
        showPlayButton();
    }

    /**
     * Publishes the trimmed clip when the range was changed, or the input file as is. After
     * publishing starts, the lock stays held for another 500 ms, so repeated taps are ignored; if
     * the clip fails, the lock is released at once.
     */
    private void publish() {
        if (!acquireLock()) return;

        if (hasTrimmed()) {
            clipVideo(new AlListener<Void>() {
                @Override
                public void onFinished(AlResult<Void> result) {
                    if (result.success()) {
                        publishVideo(outputPath);
                        releaseLockDelayed(500L);
                    } else {
                        releaseLock();
                    }
                }
            });
        } else {
            publishVideo(inputPath);
            releaseLockDelayed(500L);
        }
    }

    /**
     * Releases the action lock after the given delay.
     */
    private void releaseLockDelayed(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                releaseLock();
            }
        }, delay);
    }

    private boolean acquireLock() {
        return actionLock.compareAndSet(false, true);
    }

    private void releaseLock() {
        actionLock.set(false);
    }

    /**
     * An untrimmed video just closes. Otherwise a non-cancelable dialog offers three ways out,
     * each releasing the lock. The negative button discards and closes. The positive button clips,
     * saves the output and closes on success. The close icon only dismisses and keeps editing.
     */
    private void onExitRequested() {
        if (!acquireLock()) return;

        if (hasTrimmed()) {
            AbsDialog.Builder params = new AbsDialog.Builder()
                    .layout(Res.layout("m4399_ope_video_edit_exit_dialog"))
                    .width(Res.dimen("m4399_dialog_width_medium"))
                    .title(Res.string("m4399_ope_video_edit_exit_dialog_title"))
                    .cancelable(false)
                    .negativeButton(Res.string("m4399_ope_video_edit_exit_dialog_negative_text"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    finishEditing();
                                    releaseLock();
                                }
                            })
                    .positiveButton(Res.string("m4399_ope_video_edit_exit_dialog_positive_text"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    clipVideo(new AlListener<Void>() {
                                        @Override
                                        public void onFinished(AlResult<Void> result) {
                                            if (result.success()) {
                                                FileUtils.saveVideo(outputPath);
                                                finishEditing();
                                            }
                                            releaseLock();
                                        }
                                    });
                                }
                            });
            new ActionDialog(nonNullActivity(), params) {
                @Override
                protected void initView() {
                    final Dialog dialog = this;
                    setViewClickListener(Res.id("m4399_ope_id_ib_close"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    releaseLock();
                                }
                            });
                }
            }.show();
        } else {
            finishEditing();
            releaseLock();
        }
    }

    /**
     * Closes the editor only when publishing succeeds; a failure leaves the user in the editor.
     */
    private void publishVideo(@NonNull String path) {
        FileUtils.publish(nonNullActivity(), path, new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                if (result.success()) {
                    finishEditing();
                }
            }
        });
    }

    /**
     * Stops playback, frees the player and cancels the editor before releasing ffmpeg. The
     * fragment finishes only in the release callback, so it closes after the helper is released.
     */
    private void finishEditing() {
        if (!finishing.compareAndSet(false, true)) return;

        pausePlayback();
        releasePlayer();
        editor.cancel();

        ffmpegHelper.release(new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                finish();
            }
        });
    }

    private void showPlayButton() {
        playButton.setVisibility(View.VISIBLE);
        Animation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(300);
        playButton.startAnimation(alpha);
    }

    private void hidePlayButton() {
        playButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Without tips, the video frame gets equal 40 dp margins above and below; showTips narrows
     * them to 16 dp and 22 dp to make room.
     */
    private void hideTips() {
        tipsLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)videoFrame.getLayoutParams();
        p.topMargin = p.bottomMargin = Res.dip2px(40);
        videoFrame.setLayoutParams(p);
    }

    private void showTips(@NonNull String text) {
        setText(Res.id("m4399_ope_id_tv_tips_text"), text);
        tipsLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)videoFrame.getLayoutParams();
        p.topMargin = Res.dip2px(16);
        p.bottomMargin = Res.dip2px(22);
        videoFrame.setLayoutParams(p);
    }

    private void saveTipsOkayed() {
        SdkPreference.set(TIPS_OKAYED_KEY, true);
    }

    private boolean isTipsOkayed() {
        return SdkPreference.get(TIPS_OKAYED_KEY, false);
    }

    private void startProgressUpdates() {
        handler.post(progressRunnable);
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressRunnable);
    }

    /**
     * Drives seekPlayer with each interpolated value over 500 ms, decelerating, which gives an
     * animated scrub; seekWithAnimation uses it only for seeks to the selection end.
     */
    private void initAnimator() {
        seekAnimator = new ValueAnimator();
        seekAnimator.setDuration(500);
        seekAnimator.setInterpolator(new DecelerateInterpolator());
        seekAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                seekPlayer((Integer)valueAnimator.getAnimatedValue(), null);
            }
        });
    }

    /**
     * Fits the video inside its parent while keeping its aspect ratio, and skips the fit while the
     * video size or parent size is still 0. e.g. a 1920x1080 video in a 1080x1600 parent:
     * 1920*1600 > 1080*1080, so the video is wider than the parent, giving width 1080 and height
     * 1080*1080/1920 = 607.
     */
    private void updateVideoLayout() {
        ViewGroup parent = (ViewGroup)videoView.getParent();
        int parentWidth = parent.getWidth();
        int parentHeight = parent.getHeight();
        if (videoWidth == 0 || videoHeight == 0 || parentWidth == 0 || parentHeight == 0) return;

        ViewGroup.LayoutParams p = videoView.getLayoutParams();
        if (videoWidth * parentHeight > parentWidth * videoHeight) {
            p.width = parentWidth;
            p.height = parentWidth * videoHeight / videoWidth;
        } else {
            p.width = parentHeight * videoWidth / videoHeight;
            p.height = parentHeight;
        }
        videoView.setLayoutParams(p);
    }

    /**
     * The position is read before reset, because reset and release discard it; the next onPrepared
     * seeks back to it.
     */
    private void releasePlayer() {
        if (mediaPlayer == null) return;
        savedPosition = mediaPlayer.getCurrentPosition();
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Cancels any running scrub animation first, so its later frames do not overwrite this seek.
     */
    private void seekTo(int time, @Nullable MediaPlayer.OnSeekCompleteListener listener) {
        cancelAnimation();
        seekPlayer(time, listener);
    }

    private void cancelAnimation() {
        if (seekAnimator != null && seekAnimator.isStarted()) {
            seekAnimator.cancel();
        }
    }

    /**
     * The listener is replaced on every seek, and null clears an earlier one. From Android O,
     * SEEK_CLOSEST lands on the exact requested time; older versions use the plain seekTo, which
     * may land on a nearby key frame.
     */
    private void seekPlayer(int time, @Nullable MediaPlayer.OnSeekCompleteListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnSeekCompleteListener(listener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer.seekTo(time, MediaPlayer.SEEK_CLOSEST);
            } else {
                mediaPlayer.seekTo(time);
            }
        }
    }

    /**
     * Clips the selected range into the output file, unless the same clip was already made.
     */
    private void clipVideo(@NonNull AlListener<Void> listener) {
        ClipParams params = new ClipParams(inputPath, seekBar.getStart(),
                seekBar.getEnd() - seekBar.getStart(), outputPath);
        if (params.equals(clipParams)) {
            listener.onFinished(AlResult.OK);
        } else {
            long length = new File(inputPath).length();
            String outputDir = "" + new File(outputPath).getParent();
            new StorageChecker(length + 50000000L).checkSpace(nonNullActivity(), outputDir,
                    new StorageCheckListener(this, params, listener));
        }
    }

    /**
     * Sends the clip duration, as a string under "duration", with the stats report; a JSON error
     * is only printed.
     */
    void reportDuration(long duration) {
        try {
            JSONObject obj = new JSONObject()
                    .put("duration", Long.toString(duration));
            Stats.report(77, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isCursorNearEnd() {
        return isNearEnd(seekBar.getCursor());
    }

    /**
     * "Near" means within 100 ms either side of the selection end.
     */
    private boolean isNearEnd(int time) {
        return Math.abs(time - seekBar.getEnd()) <= 100;
    }

    /**
     * The video counts as trimmed once either end of the selection has moved.
     */
    private boolean hasTrimmed() {
        return seekBar.isStartChanged() || seekBar.isEndChanged();
    }

    /**
     * Any seek target other than the selection end is a direct jump. For the end, the scrub is
     * animated from at most 5 seconds before it, e.g. current 2000 and end 10000 animate from
     * 5000. A current position already past end minus 5000 starts from there.
     */
    private void seekWithAnimation(int to) {
        cancelAnimation();
        if (mediaPlayer == null) return;
        if (seekAnimator == null || to != seekBar.getEnd()) {
            seekPlayer(to, null);
        } else {
            int from = Math.max(mediaPlayer.getCurrentPosition(), to - 5000);
            seekAnimator.setIntValues(from, to);
            seekAnimator.start();
        }
    }

    /**
     * Tips load asynchronously, and a failed load or empty text leaves them hidden.
     */
    private void loadTipsText() {
        TipsLoader.load(new AlListener<TipsLoader.TipsData>() {
            @Override
            public void onFinished(AlResult<TipsLoader.TipsData> result) {
                if (!result.success()) return;

                String text = result.data().text;
                if (AlText.nonEmpty(text)) {
                    showTips(text);
                }
            }
        });
    }

    /**
     * The dialog is not cancelable, so confirming, which closes the editor, is the only way out.
     */
    private void showErrorDialog() {
        AbsDialog.Builder params = new AbsDialog.Builder()
                .title(Res.string("m4399_ope_video_edit_video_error_dialog_title"))
                .width(Res.dimen("m4399_dialog_width_medium"))
                .cancelable(false)
                .positiveButton(Res.string("m4399_action_confirm"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                finishEditing();
                            }
                        });
        new ConfirmDialog(nonNullActivity(), params,
                Res.string("m4399_ope_video_edit_video_error_dialog_message")).show();
    }

    /**
     * The dialog is not cancelable, and the clip request and listener are handed to
     * ClipProgressDialog.
     */
    void showClipProgress(@NonNull ClipParams params, @NonNull AlListener<Void> listener) {
        AbsDialog.Builder p = new AbsDialog.Builder()
                .layout(Res.layout("m4399_ope_video_edit_progress_dialog"))
                .width(Res.dimen("m4399_dialog_width_medium"))
                .theme(Res.style("m4399.Theme.Dialog.Base"))
                .cancelable(false)
                .title(Res.string("m4399_ope_video_edit_progress_bar_dialog_title"));
        new ClipProgressDialog(this, nonNullActivity(), p, params, listener).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The editor is locked to portrait as soon as it attaches.
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Handles the back press the same way as the back button.
     *
     * @return true if don't need to pass the event to other components.
     */
    @Override
    public boolean onBackPressed() {
        // Back goes through the same exit flow and lock as the back button, and always consumes
        // the event.
        onExitRequested();
        return true;
    }
}
