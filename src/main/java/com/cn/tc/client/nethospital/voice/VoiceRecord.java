/*
 * Records microphone audio to an AMR file on a background thread and reports the result to a
 * VoiceCallback through a Handler, so callbacks run on the thread whose Looper created this
 * object. startRecording builds a MediaRecorder and starts the thread; run prepares and starts it,
 * then every 100 ms sends a mic level until stopRecording clears isRecording or one minute passes.
 * It then stops and releases the recorder and sorts the result by the cancel flag, elapsed time
 * and error flag into cancelled, failed, too short, or success with a VoiceEntity holding duration
 * and path.
 */
package com.cn.tc.client.nethospital.voice;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.cn.tc.client.nethospital.entity.VoiceEntity;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.Utils;

import java.io.File;
import java.io.IOException;

public class VoiceRecord implements Runnable {
	/** 录音失败 */
    private static final int MSG_RECORD_FAILED = 1;
    /** 录音时间不足 */
    private static final int MSG_RECORD_TIMELIMIT = 2;
    /** 录音成功 */
    private static final int MSG_RECORD_SUCCESS = 3;
    /** 刷新麦克风状态 */
    private static final int MSG_MIC_STATUS_REFRESH = 4;
    
    private static final String TAG = "VoiceRecord";
    private MediaRecorder mRecorder;
    private File mRecDir;
    private Thread mRecordThread = null;
    private File tempFile;
    private VoiceCallback voiceCallBack = null;
    /**
     * Joined to the file name by plain concatenation, so it needs a trailing separator for files
     * to land inside the directory.
     */
    private String VOICEPATH = Configuration.SAVE_VOICE_PATH;
    /**录音 0.2 秒以内说明是异常*/
    private long FAILLIMITTIME = 200;
    /**录音小于1秒不记录*/
    private long LOWLIMITTIME = 1000;
    /**用户最长录音时间*/
    private long HIGHLIMITTIME = 1 * 60 * 1000;
    
    private long downTime;
    private long upTime;
    private boolean isRecording = false;
    private boolean isCanceled = false;

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * The callback is replaced on every call, including a rejected one, and the handler reports to
     * whichever was set last.
     */
    public void startRecording(VoiceCallback voiceCall) {
        voiceCallBack = voiceCall;
        if (!isRecording) {
            // A finished-but-still-alive worker from the previous recording is joined so it is
            // done with mRecorder before initRecorder replaces it.
            if (mRecordThread != null && mRecordThread.isAlive()) {
                try {
                    mRecordThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    voiceCall.recordFailed("设备被占用，请稍后再试！");
                    return;
                }
            }
            initRecorder();
            // Set before the thread starts so run's polling loop sees true on its first check.
            isRecording = true;
            // 启动一个线程处理录音任务，录音完成后，通过回调通知主线程。
            mRecordThread = new Thread(this);
            mRecordThread.start();
        } else {
            voiceCall.recordFailed("设备被占用，请稍后再试！");
        }
    }

    /**
     * Only flips flags; the worker notices at its next 100 ms check, then stops the recorder and
     * reports, deleting the file when iscancel is true.
     */
    public void stopRecording(boolean iscancel) {
        isRecording = false;
        isCanceled=iscancel;
    }

    private void initRecorder() {

        // Errors are only printed here; a recorder left half set up then fails inside run's try
        // and ends as a failed recording.
        try {
            mRecorder = new MediaRecorder();
            // 设置录音的声音来源
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置录音的格式
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            // 设置录音的编码
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Names the file after the current time in milliseconds and returns just the name; tempFile is
     * set as a side effect for run.
     */
    private String createRecordFile() {
        mRecDir = new File(VOICEPATH);
        if(!mRecDir.exists()) {
        	mRecDir.mkdirs();
		}
        String fileName=System.currentTimeMillis()+".amr";
        tempFile = new File(VOICEPATH + fileName);
        return fileName;
    }
    
    public interface VoiceCallback {
    	void recordSuccess(VoiceEntity mvoiceEntity);
    	void recordFailed(String msg);
    	void recordLimited(String msg);
    	void refreshMicStatus(int status, float progress);
    }

    /* 使用Handler 接收录音结果 通过回调*/
    private Handler hander = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_RECORD_FAILED:  //录音失败回调
                	voiceCallBack.recordFailed((String) msg.obj);
                    break;
                case MSG_RECORD_TIMELIMIT:
                	voiceCallBack.recordLimited((String) msg.obj);
                	break;
                case MSG_RECORD_SUCCESS: //录音成功回调
                	voiceCallBack.recordSuccess((VoiceEntity) msg.obj);
                	break;
                case MSG_MIC_STATUS_REFRESH:
                    // arg2 is the tick count in 100 ms units passed as progress, e.g. 25 means 2.5
                    // s.
                    voiceCallBack.refreshMicStatus(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * 将音强换算到自行设定的等级范围，计算使用 等级 = 实际音强 * 等级上限范围 / 2^字长 * sizeMaxLevel:  音量的上限等级 2^字长: 即求音量最大范围
     * @return 音量等级
     */
    private int micStatus() {
        // getMaxAmplitude gives 0 to 32767, so the level is 0 to 9, e.g. 16384 * 10 / 32768 = 5.
        return (mRecorder != null) ? mRecorder.getMaxAmplitude() * 10 / 32768 : 0;
    }

    @Override
    public void run() {
    	// isSuccess stays true unless a step throws; false means the recording failed.
    	boolean isSuccess=true;
    	// One Message carries the final result and is sent once on each exit path.
    	Message msg=new Message();
    	if (!Utils.hasSDCard()) {// 如果没有SD卡
    		mRecorder.release();
    		msg.what = MSG_RECORD_FAILED;
    		msg.obj="请先插入SDCard";
    		hander.sendMessage(msg);
            return;
        }
        String fileName=createRecordFile();
        try {
            // Inside the try, so a recorder whose set-up failed ends as a failed recording.
            mRecorder.setOutputFile(tempFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            downTime=System.currentTimeMillis();
        } catch (IllegalStateException e){
        	e.printStackTrace();
        	isSuccess=false;
        } catch (IOException e) {
            e.printStackTrace();
            isSuccess=false;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess=false;
        }
		
        int i=0;
        // 60,000 ms over 100 ms ticks allows at most 600 ticks.
        long maxCount = HIGHLIMITTIME / 100;
        // An error inside the loop marks the recording failed but does not end the loop.
        while (isRecording && i < maxCount) {
        	try {
        	    Thread.sleep(100);
        	    i++;
        	    Message statusMsg=hander.obtainMessage();
        	    statusMsg.what=MSG_MIC_STATUS_REFRESH;
        	    statusMsg.arg1=micStatus();
        	    statusMsg.arg2=i;
                hander.sendMessage(statusMsg);
        	} catch (InterruptedException e) {
        	    e.printStackTrace();
        	    isSuccess=false;
        	} catch(Exception e) {
        	    e.printStackTrace();
        	    isSuccess=false;
        	}
        }
    	
    	// The finally block releases the recorder even when stop() throws.
    	try {
    		mRecorder.stop();
    	} catch (IllegalStateException e) {
    		e.printStackTrace();
    		isSuccess=false;
    	} catch (Exception e) {
    		e.printStackTrace();
    		isSuccess=false;
    	} finally {
    		mRecorder.release();
    	}
    	// Cleared here so a new startRecording is accepted, including when the time limit ended
    	// the loop.
    	isRecording = false;
    	if (isCanceled) {//手动取消
    		msg.what = MSG_RECORD_FAILED;
    		msg.obj="录音取消";
    		new File(VOICEPATH + fileName).delete();
    		hander.sendMessage(msg);
    		// Reset so the next recording is not also treated as cancelled.
    		isCanceled=false;
    	} else {
    		upTime=System.currentTimeMillis();
    		// e.g. 1500 ms without error succeeds, 600 ms is too short, 150 ms is a failure; each
    		// non-success case deletes the file.
    		long recordtime=upTime-downTime;
    		// Only recordings longer than one second with no error keep their file. Those from 0.2 s
    		// to one second are too short, and shorter ones failed.
    		if (recordtime > LOWLIMITTIME) {// 大于录音下限时间
    			if (!isSuccess) {//录音失败
        			msg.what = MSG_RECORD_FAILED;
        			msg.obj="因异常原因录音失败！";
        			new File(VOICEPATH + fileName).delete();
        			hander.sendMessage(msg);
        			// Returns early because the failure message is already sent, skipping the
        			// shared send below.
        			return;
        		}
        		msg.what = MSG_RECORD_SUCCESS;
        		VoiceEntity voiceEntity=new VoiceEntity();
        		// Duration is stored in milliseconds.
        		voiceEntity.setVoiceTime(recordtime);
        		voiceEntity.setFileName(VOICEPATH + fileName);
        		msg.obj = voiceEntity;
        	} else if (recordtime >= FAILLIMITTIME) {// 小于录音下限时间
        		msg.what = MSG_RECORD_TIMELIMIT;
        		msg.obj="录音时间过短";
        		new File(VOICEPATH + fileName).delete();
        	} else {
        		msg.what = MSG_RECORD_FAILED;
        		msg.obj="录音失败";
        		new File(VOICEPATH + fileName).delete();
        	}
    		hander.sendMessage(msg);
    	}
    }
}
