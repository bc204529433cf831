package it.calleto.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class UlSoundManager {
	
	private static Context mContext;
	private static SparseIntArray mSoundPoolMap;
	private static AudioManager mAudioManager;
	private static UlSoundThread mFXThread;
	private static UlSoundItem mFXTmpItem;
	private static byte mFXChannels = 4;


	private static UlSoundManager _instance = null;
	
	private static MediaPlayer mPlayer;
	private static SoundPool mSoundPool;
	
	public enum SoundState { PLAYING, PAUSED};

	private UlSoundManager() { }


	/**
	 * Enable access to the instance of the UlSoundManager.
	 * @return  Instance of the UlSoundManager.
	 */ 
	public synchronized static UlSoundManager getInstance(){
		if (_instance == null)
			_instance = new UlSoundManager();
		return _instance;
	}

	
	/**
	 * Init the sound engine with the current mFXChannels (default 4)
	 * @param context
	 */
	public static void initSounds(Context context) {
		mContext = context;
		mSoundPool = new SoundPool(mFXChannels, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new SparseIntArray();
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);	 
		mFXThread = new UlSoundThread(mSoundPool);
		mFXThread.start();
	}
	
	/**
	 * Init the sound engine with specified mFXChannels
	 * @param context
	 * @param simul
	 */
	public static void initSounds(Context context, byte simul) {
		mFXChannels = simul;
		initSounds(context);
	}
	
	public static void loadSounds() {
	}


	/**
	 * Add a new Sound to the pool
	 * 
	 */
	public static void addSound(int newSound, int id) {
		if (mSoundPoolMap != null)
			mSoundPoolMap.put(newSound, mSoundPool.load(mContext, id, 1));
	}


	/**
	 * Pause a soundID
	 * @param soundID
	 */
	public void pauseFX(int soundID){
		if (mSoundPool != null)
			mSoundPool.pause(mFXThread.getStreamID(mSoundPoolMap.get(soundID)));
	}

	/**
	 * Resume a soundID
	 * @param soundID
	 */
	public void resumeFX(int soundID){
		if (mSoundPool != null) {
			mSoundPool.resume(mFXThread.getStreamID(mSoundPoolMap.get(soundID)));
		}
	}

	/**
	 * Play a Sound
	 * 
	 * @param soundID
	 * The id of the sound to be played
	 * @param volume
	 * Ignored; the current music stream volume is used instead
	 * @param loop
	 * If set to true Sound will loop continuously 
	 * @throws InterruptedException
	 */	
	private static int play(int soundID, float volume, Boolean loop) throws InterruptedException
	{
		float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volume = streamVolumeCurrent / streamVolumeMax;
		
		mFXTmpItem = new UlSoundItem(mSoundPoolMap.get(soundID), volume, loop);
		mFXThread.queueSound(mFXTmpItem);
		return 1;	      
	}
	
	/**
	 * Easy way to Play a Sound
	 * @param soundID
	 * The id of the sound to be played
	 * @param volume
	 * Ignored; the current music stream volume is used instead
	 * @throws InterruptedException
	 */	
	public static int playFX(int soundID, float volume) throws InterruptedException { 
		return play(soundID, volume, false);
	}
	
	/**
	 * Easy way to Play a Looped Sound
	 * @param soundID
	 * The id of the sound to be played
	 * @param volume
	 * Ignored; the current music stream volume is used instead
	 * @throws InterruptedException
	 */	
	public static int playLoopedFX(int soundID, float volume) throws InterruptedException {
		return play(soundID, volume, true);
	}
	public static void playLoopedMutedSfx(int soundID) {
		mSoundPool.play(mSoundPoolMap.get(soundID), 0.0f, 0.0f, 1, -1, 1.0f);
	}
	
	public static void pauseST() {
		if (mPlayer != null)
			mPlayer.pause();
	}

	public static void playST() {
		if (mPlayer != null)
			mPlayer.start();
	}

	public static void stopST() {
		if (mPlayer != null)
			mPlayer.stop();
		ReleaseST();
	}

	public static void setST(int id){
		ReleaseST();
		mPlayer = MediaPlayer.create(mContext, id);
	}

	public static void stopFX(int soundID){
		mSoundPool.stop(mFXThread.getStreamID(mSoundPoolMap.get(soundID)));
	}	

	public static void volumeDown(){
		mAudioManager.adjustStreamVolume(
				AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_LOWER,
				AudioManager.FLAG_SHOW_UI);
	}

	public static void volumeUp(){
		mAudioManager.adjustStreamVolume(
				AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_RAISE,
				AudioManager.FLAG_SHOW_UI);
	}

	public static void cleanup(){
		ReleaseST();
		ReleaseFX();
		_instance = null;
	}

	public static void ReleaseFX(){
		mSoundPool.release();
		mSoundPool = null;
		mSoundPoolMap.clear();
		mAudioManager.unloadSoundEffects();
	}

	public static void ReleaseST(){
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
