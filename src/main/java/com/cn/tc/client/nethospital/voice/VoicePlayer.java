/*
 * Plays an audio file on the music stream at maximum volume, and puts the stream back to the
 * volume it had when the player was built once playback completes, errors, is stopped, paused or
 * destroyed. The constructor reads the stream's current and maximum volume and wires MediaPlayer
 * callbacks that raise or restore the volume and forward started, completed and failed events to
 * the listener. play() prepares synchronously and starts at once. destroy() releases the
 * MediaPlayer and must be the last call made on the object.
 */
package com.cn.tc.client.nethospital.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class VoicePlayer {
    private static final String TAG = "VoicePlayer";
    private final int STREAM_TYPE = AudioManager.STREAM_MUSIC; // 使用扬声器外放
    private MediaPlayer mediaPlayer = null;
    private AudioManager am;
    /**
     * Read once in the constructor, so every restore returns to this value, not to whatever the
     * stream held just before a given play().
     */
    private int mOldVolume = 0;
    /**
     * Last volume changeVolume set, starting at 0; it lets repeated calls in one direction skip
     * the AudioManager, e.g. with old 5 and max 15, play sets 15, completion sets 5, and a later
     * stop() changes nothing.
     */
    private int mCurVolume = 0;
    private int mMaxVolume = 0;
    private MediaPlayerListener mListener;

    public VoicePlayer(MediaPlayerListener listener, Context con) {
        am = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            mOldVolume = am.getStreamVolume(STREAM_TYPE);// 用来记得以前设置的音量
            mMaxVolume = am.getStreamMaxVolume(STREAM_TYPE);// 最大音量
        }
        mListener = listener;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(STREAM_TYPE);
        mediaPlayer
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        changeVolume(false);
                        mediaPlayer.reset(); // 不调用这个，只能播放一次
                        if (mListener != null) {
                            mListener.onCompleted();
                        }
                    }
                });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                changeVolume(true);
                if (mListener != null) {
                    mListener.onStarted();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                changeVolume(false);
                if (mListener != null) {
                    mListener.onFailed();
                }
                // Returning false makes MediaPlayer also call the completion listener, so
                // onCompleted follows onFailed and the player is reset.
                return false;
            }
        });
    }

    public void play(String filePath) {
        try {
            // Raised before prepare so playback starts at full volume; if already at max this is a
            // no-op.
            changeVolume(true);
            // reset() returns the player to the idle state so setDataSource is accepted even after
            // an earlier file or a stop().
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setLooping(false);

        } catch (IOException e) {
            e.printStackTrace();
            changeVolume(false);
            if (mListener != null) {
                mListener.onFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            changeVolume(false);
            if (mListener != null) {
                mListener.onFailed();
            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Reports onCompleted before restoring the volume; the player is left stopped, and the next
     * play() resets it.
     */
    public void stop() {
        mediaPlayer.stop();
        if (mListener != null) {
            mListener.onCompleted();
        }
        changeVolume(false);
    }

    /**
     * Reports onCompleted even when nothing was playing, and always restores the volume.
     */
    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        if (mListener != null) {
            mListener.onCompleted();
        }
        changeVolume(false);
    }

    /**
     * 音量控制
     *
     * @param ishigh true 调到最大音量，false 恢复原来的音量
     */
    private void changeVolume(boolean ishigh) {
        if (am != null) {
            if (ishigh) {
                if (mCurVolume != mMaxVolume) {
                    am.setStreamVolume(STREAM_TYPE, mMaxVolume,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    mCurVolume = mMaxVolume;
                }
            } else {
                if (mCurVolume != mOldVolume) {
                    am.setStreamVolume(STREAM_TYPE, mOldVolume,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    mCurVolume = mOldVolume;
                }
            }
        }
    }

    /**
     * 摧毁资源
     */
    public void destroy() {
        changeVolume(false);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // After release the field is nulled, so any later call on this object fails.
        mediaPlayer.release();
        mediaPlayer = null;
    }

    public interface MediaPlayerListener {
        void onStarted();

        void onCompleted();

        void onFailed();
    }
}
