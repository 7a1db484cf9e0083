/*
 * Loads one shake sound into a SoundPool when constructed and plays it at a volume based on the
 * ring stream level; stopPlay stops the stream from the most recent play.
 */
package oms.mmc.qifumingdeng.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;

public class SoundPlayer {

	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	private Context context;
	private int streamId;// 最近一次播放的流id，stop要用它
	public final static int SOUND_SHAKETAG = 1;

	public SoundPlayer(Context context) {
		super();
		this.context = context;
		initSounds();
	}

	private void initSounds() {
		// At most 4 streams play at once; loading is asynchronous, so a play call right after
		// construction may be silent.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);//同时最多播放个数
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(SOUND_SHAKETAG, soundPool.load(context, R.raw.qifumingdeng_yaoqian, 1));
	}

	public void playSound(int sound, float speed) {
	    AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	    float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_RING);
	    float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_RING);
	    // The ring-level ratio times speed gives both channel volumes; for example, level 5 of 7
	    // with speed 1 gives about 0.71. A sound key missing from the map unboxes null and throws.
	    float volume = streamVolumeCurrent / streamVolumeMax;
	    System.out.println(streamVolumeCurrent);
		streamId = soundPool.play(soundPoolMap.get(sound), volume * speed // 声音大小
				, volume * speed
				, 1// 优先级
				, 0// 是否循环
				, 1f);//播放速度 0.5~2
	}
	
	public void stopPlay(int sound){
		// SoundPool.stop takes the stream id returned by play, not the load id.
		soundPool.stop(streamId);
	}

	public void explode() {
		this.playSound(SOUND_SHAKETAG, 1);
	}
}
