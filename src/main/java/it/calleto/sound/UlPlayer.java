package it.calleto.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.SystemClock;

import it.calleto.application.UlTimer;
import it.calleto.math.UlMath;

import java.util.ArrayList;

public class UlPlayer {

	public static final int LOOP_INFINITE = -1;
	public static final int LOOP_ZERO = 0;
	public static final int LOOP_ONCE = 1;

	public static class UlTrackState {

		public static final int STATE_IDLE = 0;
		public static final int STATE_PLAYING = 1;
		public static final int STATE_PAUSED = 2;
		public static final int STATE_FADING_IN = 3;
		public static final int STATE_FADING_OUT = 4;

		private int mState = STATE_IDLE;
		private boolean mPending = false;
		private long mTime = 0;
		private UlSound mSound = null;
		private long mPointer = 0;

		/**
		 * 
		 * @param state
		 *            The state of the track, one of {@link #STATE_IDLE},
		 *            {@link #STATE_PLAYING}, {@link #STATE_PAUSED},
		 *            {@link #STATE_FADING_IN}, {@link #STATE_FADING_OUT}
		 * @param pending
		 *            True if there is a command waiting to be executed
		 * @param time
		 *            The time at which the state took place
		 * @param sound
		 *            The sound currently played (or null if none)
		 * @param pointer
		 *            The position in bytes of the sound being played
		 */
		void set(
				int state,
				boolean pending,
				long time,
				UlSound sound,
				long pointer) {

			mState = state;
			mPending = pending;
			mTime = time;
			mSound = sound;
			mPointer = pointer;
		}

		/**
		 * 
		 * @return The state of the track
		 */
		public int getState() {
			return mState;
		}

		/**
		 * 
		 * @return True if the track is currently unavailable
		 */
		public boolean isBusy() {
			return mPending || mState != STATE_IDLE;
		}

		/**
		 * 
		 * @return The time at which the current state took place
		 */
		public long getTime() {
			return mTime;
		}

		/**
		 * 
		 * @return The sound currently being played (or null if none)
		 */
		public UlSound getSound() {
			return mSound;
		}

	};

	private static class UlTrackCommand {

		static final int COMMAND_ID_EMPTY = 0;
		static final int COMMAND_ID_PLAY = 1;
		static final int COMMAND_ID_PLAY_NEXT = 2;
		static final int COMMAND_ID_PAUSE = 3;
		static final int COMMAND_ID_RESUME = 4;
		static final int COMMAND_ID_STOP = 5;
		static final int COMMAND_ID_STOP_NEXT = 6;

		int id;

		UlSound sound;
		int loop;
		long delay;
		long fadeIn;
		long fadeOut;

		long time;

		void set(
				int id,
				UlSound sound,
				int loop,
				long delay,
				long fadeIn,
				long fadeOut) {

			this.id = id;
			this.sound = sound;
			this.loop = loop;
			this.delay = delay;
			this.fadeIn = fadeIn;
			this.fadeOut = fadeOut;

			time = SystemClock.uptimeMillis();
		}

		void copyTo(UlTrackCommand command) {

			command.set(id, sound, loop, delay, fadeIn, fadeOut);
			command.time = time;
		}

		void empty() {

			this.set(COMMAND_ID_EMPTY, null, 0, 0, 0, 0);
		}

		boolean isEmpty() {

			return id == COMMAND_ID_EMPTY;
		}
	};

	private static class UlTrack {

		private AudioTrack mAudioTrack = null;
		private UlTrackCommand mCommand = null;

		private int mChannels = 2;
		private int mSampleRate = 44100;
		private int mBitsPerChannel = 16;
		private boolean mReserved = false;

		private int mBufferSize = 0;

		private volatile boolean mMuted = false;
		private volatile float mGain = 1.0f;
		private volatile float mRate = 1.0f;
		private volatile int mState = UlTrackState.STATE_IDLE;
		private volatile boolean mPending = true;
		private volatile long mTime = 0;
		private volatile UlSound mSound = null;
		private volatile int mPointer = 0;
		private volatile int mLoops = 0;
		private volatile UlSound mNextSound = null;
		private volatile int mNextLoops = 0;

		private float mFading = 1.0f;
		@SuppressWarnings("unused")
		private UlTimer mFadingTimer = null;

		private Thread mThread = null;
		private boolean mInterrupted = false;
		@SuppressWarnings("unused")
		private long mLoopTime = 0;

		public UlTrack(
				int channels,
				int sampleRate,
				int bitsPerChannel,
				boolean reserved) {

			if (!validate(channels, sampleRate, bitsPerChannel)) {
				throw new IllegalArgumentException();
			}

			mCommand = new UlTrackCommand();
			mState = UlTrackState.STATE_IDLE;
			mChannels = channels;
			mSampleRate = sampleRate;
			mBitsPerChannel = bitsPerChannel;
			mReserved = reserved;
		}

		public void start() {

			if (mThread != null) {
				return;
			}

			mThread = new Thread() {

				@Override
				public void interrupt() {
					mInterrupted = true;

					super.interrupt();
				}

				@Override
				public void run() {

					synchronized (this) {
						initialize();

						notify();
					}

					try {
						UlTrackCommand cmd = new UlTrackCommand();

						while (!mInterrupted) {

							if (mState == UlTrackState.STATE_PLAYING) {
								peekCommand(cmd);
							} else {
								getCommand(cmd);
							}

							float gain = mMuted ? 0.0f : mGain * mFading;
							int rate = (int) (mSampleRate * mRate);

							mAudioTrack.setPlaybackRate(rate);
							if (Build.VERSION.SDK_INT >= 21) {
								mAudioTrack.setVolume(gain);
							} else {
								// deprecated in API 21
								@SuppressWarnings("deprecation")
								int result = mAudioTrack.setStereoVolume(gain,gain);
							}

							switch (cmd.id) {
							default:
								break;

							case UlTrackCommand.COMMAND_ID_PLAY:
								switch (mState) {
								case UlTrackState.STATE_PLAYING:
									mAudioTrack.pause();
									mAudioTrack.flush();
									mAudioTrack.play();
									break;

								case UlTrackState.STATE_PAUSED:
									mAudioTrack.flush();
									mAudioTrack.play();
									break;
								}

								synchronized (this) {
									mNextSound = null;
									mNextLoops = 0;
									mSound = cmd.sound;
									mLoops = cmd.loop;
									mPointer = 0;
									mTime = SystemClock.uptimeMillis();
									mState = UlTrackState.STATE_PLAYING;
								}
								break;

							case UlTrackCommand.COMMAND_ID_PLAY_NEXT:
								if ((mState != UlTrackState.STATE_PLAYING &&
									mState != UlTrackState.STATE_PAUSED)) {
									synchronized (this) {
										mSound = cmd.sound;
										mLoops = cmd.loop;
										mPointer = 0;
										mTime = SystemClock.uptimeMillis();
										mState = UlTrackState.STATE_PLAYING;
									}
								}
								else
								{
									if (mState == UlTrackState.STATE_PAUSED) {
										mAudioTrack.play();

										synchronized (this) {
											mState = UlTrackState.STATE_PLAYING;
										}
									}

									mNextSound = cmd.sound;
									mNextLoops = cmd.loop;
									mLoops = 1;
								}
								break;

							case UlTrackCommand.COMMAND_ID_STOP_NEXT:
								if (mState == UlTrackState.STATE_PLAYING ||
									mState == UlTrackState.STATE_PAUSED) {
									mNextSound = null;
									mNextLoops = 0;
									mLoops = 1;
								}
								break;

							case UlTrackCommand.COMMAND_ID_PAUSE:
								if (mState == UlTrackState.STATE_PLAYING) {
									mAudioTrack.pause();

									synchronized (this) {
										mState = UlTrackState.STATE_PAUSED;
									}
								}
								break;

							case UlTrackCommand.COMMAND_ID_STOP:
								switch (mState) {
								case UlTrackState.STATE_PLAYING:
									mAudioTrack.pause();
									mAudioTrack.flush();
									mAudioTrack.play();
									break;

								case UlTrackState.STATE_PAUSED:
									mAudioTrack.flush();
									mAudioTrack.play();
									break;
								}

								synchronized (this) {
									mSound = null;
									mLoops = 0;
									mPointer = 0;
									mTime = SystemClock.uptimeMillis();
									mState = UlTrackState.STATE_IDLE;
								}
								break;

							case UlTrackCommand.COMMAND_ID_RESUME:
								if (mState == UlTrackState.STATE_PAUSED) {
									mAudioTrack.play();

									synchronized (this) {
										mState = UlTrackState.STATE_PLAYING;
									}
								}
								break;
							}

							resetPendingCondition();

							if (mState == UlTrackState.STATE_PLAYING ||
								mState == UlTrackState.STATE_FADING_OUT ||
								mState == UlTrackState.STATE_FADING_IN) {

								if (mSound != null) {

									byte[] data = mSound.asByteArray();
									int length = mSound.getSize();

									int remaining = length - mPointer;
									int size = UlMath.min(mBufferSize,
											remaining);

									mPointer += mAudioTrack.write(data,
											mPointer, size);

									if (mPointer >= length) {

										if (mNextSound != null) {
											synchronized (this) {
												mSound = mNextSound;
												mLoops = mNextLoops;
												mPointer = 0;
												mTime = SystemClock
														.uptimeMillis();
												mNextSound = null;
												mNextLoops = 0;
											}
										} else if (mLoops == LOOP_INFINITE) {
											synchronized (this) {
												mPointer = 0;
											}
										} else {
											mLoops -= 1;

											if (mLoops == LOOP_ZERO) {
												synchronized (this) {
													mSound = null;
													mLoops = 0;
													mPointer = 0;
													mTime = SystemClock
															.uptimeMillis();
													mState = UlTrackState.STATE_IDLE;
												}
											} else {
												synchronized (this) {
													mPointer = 0;
												}
											}
										}
									}
								} else {
									mLoops = 0;
									mPointer = 0;
									mTime = SystemClock.uptimeMillis();
									mState = UlTrackState.STATE_IDLE;
								}
							}
						}
					}
					catch (InterruptedException e) {
						// thread interrupted while waiting for a command
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						cleanup();
					}
				}
			};

			synchronized (mThread) {

				try {

					mThread.setPriority(Thread.MAX_PRIORITY);
					mThread.start();
					mThread.wait();
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void stop() {

			if (mThread == null) {
				return;
			}

			try {

				mThread.interrupt();
				mThread.join();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}

			mThread = null;
		}

		public int getChannels() {
			return mChannels;
		}

		public int getSampleRate() {
			return mSampleRate;
		}

		public int getBitsPerChannel() {
			return mBitsPerChannel;
		}

		public boolean isReserved() {
			return mReserved;
		}

		public void setMuted(boolean muted) {
			mMuted = muted;
		}

		public boolean isMuted() {
			return mMuted;
		}

		public void setGain(float gain) {
			mGain = gain;
		}

		private float getGain() {
			return mGain;
		}

		public void setRate(float rate) {
			mRate = rate;
		}

		public float getRate() {
			return mRate;
		}

		public boolean isCompatible(UlSound sound) {

			return sound != null && sound.getChannels() == mChannels &&
					sound.getSampleRate() == mSampleRate &&
					sound.getBitsPerChannel() == mBitsPerChannel;			
		}

		public void getState(UlTrackState state) {

			if (mThread != null) {

				synchronized (mThread) {
					state.set(
							mState,
							mPending,
							mTime,
							mSound,
							mPointer);
				}
			} else {
				state.set(
						UlTrackState.STATE_IDLE,
						false,
						0,
						null,
						0);
			}
		}

		public void setCommand(
				int id,
				UlSound sound,
				int loop,
				long delay,
				long fadeIn,
				long fadeOut) {

			synchronized (mCommand) {

				mCommand.set(id, sound, loop, delay, fadeIn, fadeOut);
				mPending = true;

				mCommand.notify();
			}
		}

		private void peekCommand(UlTrackCommand cmd) {

			synchronized (mCommand) {

				mCommand.copyTo(cmd);
				mCommand.empty();
			}			
		}

		private void getCommand(UlTrackCommand cmd) throws InterruptedException {

			synchronized (mCommand) {

				while (mCommand.isEmpty()) {
					mCommand.wait();
				}

				mCommand.copyTo(cmd);
				mCommand.empty();
			}
		}

		private void resetPendingCondition() {

			if (mPending) {
				synchronized (mCommand) {
					if (mCommand.isEmpty()) {
						mPending = false;
					}
				}
			}
		}

		private void initialize() {

			final int sampleRate = mSampleRate;
			final int channelConfig =
					mChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO :
					AudioFormat.CHANNEL_OUT_STEREO;
			final int encoding =
					mBitsPerChannel == 8 ? AudioFormat.ENCODING_PCM_8BIT :
					AudioFormat.ENCODING_PCM_16BIT;

			int bufferSize = AudioTrack.getMinBufferSize(
					sampleRate,
					channelConfig,
					encoding);

			mAudioTrack = new AudioTrack(
					AudioManager.STREAM_MUSIC,
					sampleRate,
					channelConfig,
					encoding,
					bufferSize,
					AudioTrack.MODE_STREAM);

			mAudioTrack.play();
			mBufferSize = bufferSize;
			mInterrupted = false;
			mFadingTimer = new UlTimer();
		}

		private void cleanup() {

			mAudioTrack.stop();
			mAudioTrack.flush();
			mAudioTrack.release();		
		}

		@SuppressWarnings("unused")
		private int estimateBufferSize(
				int channels,
				int sampleRate,
				int bitsPerChannel,
				long milliseconds) {

			return (int) ((channels * (bitsPerChannel / 8) * sampleRate * milliseconds) / 1000);
		}

		private boolean validate(
				int channels,
				int sampleRate,
				int bitsPerChannel) {

			if (channels != 1 && channels != 2) {
				return false;
			}

			if (bitsPerChannel != 8 && bitsPerChannel != 16) {
				return false;
			}

			return true;
		}
	};

	private ArrayList<UlTrack> mTracks = new ArrayList<UlTrack>();
	private ArrayList<UlTrackState> mTrackStates = new ArrayList<UlTrackState>();

	/**
	 * Resumes the player.
	 */
	public void resume() {

		synchronized (mTracks) {

			for (UlTrack track : mTracks) {
				track.start();
			}
		}
	}

	/**
	 * Pauses the player. All connected resources will be released
	 */
	public void suspend() {

		synchronized (mTracks) {

			for (UlTrack track : mTracks) {
				track.stop();
			}
		}
	}

	/**
	 * Sets the volume of the given track. Valid values are in the range (0.0,
	 * 1.0). Volume changes will be made active as soon as the native Android
	 * playback resource is updated, e.g. as soon as the ongoing sound buffer is
	 * fully queued
	 * 
	 * @param track
	 *            The track id
	 * @param volume
	 *            The volume to set
	 * @return The track id, or -1 on failure
	 */
	public int setVolume(int track, float volume) {
		return setGain(track, volume);
	}

	/**
	 * Retrieves the volume of the given track
	 * 
	 * @param track
	 *            The track id
	 * @return The volume of the track, or 0.0f on failure
	 */
	public float getVolume(int track) {
		return getGain(track);
	}

	/**
	 * Sets a flag on a track which forces the playback volume to 0. The gain
	 * remains at the previous level and will be released when mute is switched
	 * off
	 * 
	 * @param track
	 *            The track id
	 * @param muted
	 *            The muting flag
	 * @return The track id, or -1 on failure
	 */
	public int setMuted(int track, boolean muted) {

		synchronized (mTracks) {

			if (track < 0 || track >= mTracks.size()) {
				return -1;
			}

			mTracks.get(track).setMuted(muted);

			return track;
		}
	}

	/**
	 * Tests whether a track is flagged as forced muted. There can be multiple
	 * causes of a muted track, no matter what {@code isMuted} returns. You have
	 * to consider this on top of any other application-level flag
	 * 
	 * @param track
	 *            The track id
	 * @return True if the track is muted or it cannot be recognized, false
	 *         otherwise
	 */
	public boolean isMuted(int track) {

		synchronized (mTracks) {

			synchronized (mTracks) {
				if (track < 0 || track >= mTracks.size()) {
					return true;
				}

				return mTracks.get(track).isMuted();
			}
		}
	}

	/**
	 * Sets the relative playback level of the given track, with 0 being mute
	 * and 1 a neutral setting
	 * 
	 * @param track
	 *            The track id
	 * @param gain
	 *            The gain value to set
	 * @return The track id, or -1 on failure
	 */
	public int setGain(int track, float gain) {

		synchronized (mTracks) {

			if (track < 0 || track >= mTracks.size()) {
				return -1;
			}

			mTracks.get(track).setGain(gain);

			return track;
		}
	}

	/**
	 * Retrieves the playback level of the given track
	 * 
	 * @param track
	 *            The track id
	 * @return The relative gain level, or 0.0f if it cannot be recognized
	 */
	public float getGain(int track) {

		synchronized (mTracks) {

			if (track < 0 || track >= mTracks.size()) {
				return 0.0f;
			}

			return mTracks.get(track).getGain();
		}
	}

	/**
	 * Sets the relative playback rate of the given track, with 1 being a
	 * neutral setting. The rate scales the sample rate of the track
	 * 
	 * @param track
	 *            The track id
	 * @param rate
	 *            The playback rate to set
	 * @return The track id, or -1 on failure
	 */
	public int setRate(int track, float rate) {

		synchronized (mTracks) {

			if (track < 0 || track >= mTracks.size()) {
				return -1;
			}

			mTracks.get(track).setRate(rate);

			return track;
		}
	}

	/**
	 * Retrieves the playback rate of the given track. The default rate is equal
	 * to 1.0f
	 * 
	 * @param track
	 *            The track id
	 * @return The playback rate set, or 0.0f if it cannot be recognized
	 */
	public float getRate(int track) {

		synchronized (mTracks) {

			if (track < 0 || track >= mTracks.size()) {
				return 0.0f;
			}

			return mTracks.get(track).getRate();
		}
	}

	/**
	 * Queued a new play action to the given track. If the track is playing it
	 * will be interrupted, otherwise the new sound is scheduled
	 * 
	 * @param track
	 *            The track id
	 * @param sound
	 *            The sound to play
	 * @param loop
	 *            The number of times to loop (use {@link #LOOP_INFINITE} for as
	 *            many times as needed)
	 * @return The track id, or -1 on failure
	 */
	public int play(int track, UlSound sound, int loop) {
		return setCommand(track, UlTrackCommand.COMMAND_ID_PLAY,
				sound, loop, 0, 0, 0);
	}

	/**
	 * Queued a new play action to the given track. If the track is playing it
	 * will be interrupted, otherwise the new sound is scheduled
	 * 
	 * @param track
	 *            The track id
	 * @param sound
	 *            The sound to play
	 * @return The track id, or -1 on failure
	 */
	public int play(int track, UlSound sound) {
		return setCommand(track, UlTrackCommand.COMMAND_ID_PLAY,
				sound, LOOP_ONCE, 0, 0, 0);
	}

	/**
	 * Queued a new play action to some available track that supports the given
	 * sound. The sound will be played just once. If all tracks are currently
	 * playing, the one with the lowest priority not above the sound's, and
	 * among those the oldest, will be interrupted
	 * 
	 * @param sound
	 *            The sound to play
	 * @return The track id, or -1 on failure
	 */
	public int play(UlSound sound) {
		return play(chooseTrack(sound), sound);
	}

	/**
	 * Queues a new sound for playback after the current one. If the track is
	 * idle, the sound is played right away
	 * 
	 * @param track
	 *            The track id
	 * @param sound
	 *            The sound to play
	 * @param loop
	 *            The number of times to loop (use {@link #LOOP_INFINITE} for as
	 *            many times as needed)
	 * @return The track id, or -1 on failure
	 * 
	 * @remarks The format of the sound played has to match the format the
	 *          track has been initialized with - the sample rate, the encoding
	 *          (i.e. the resolution) and the number of channels all have to
	 *          match. Also, the sound will be played right after the current
	 *          pass of the ongoing one finishes, which stops any further
	 *          looping of it. A paused track is resumed
	 */
	public int playNext(int track, UlSound sound, int loop) {
		return setCommand(track, UlTrackCommand.COMMAND_ID_PLAY_NEXT,
				sound, loop, 0, 0, 0);
	}

	/**
	 * Queues a new sound for playback after the current one. If the track is
	 * idle, the sound is played right away
	 * 
	 * @param track
	 *            The track id
	 * @param sound
	 *            The sound to play
	 * @return The track id, or -1 on failure
	 * 
	 * @remarks The format of the sound played has to match the format the
	 *          track has been initialized with - the sample rate, the encoding
	 *          (i.e. the resolution) and the number of channels all have to
	 *          match. Also, the sound will be played right after the current
	 *          pass of the ongoing one finishes, which stops any further
	 *          looping of it. A paused track is resumed
	 */
	public int playNext(int track, UlSound sound) {
		return setCommand(track, UlTrackCommand.COMMAND_ID_PLAY_NEXT,
				sound, LOOP_ONCE, 0, 0, 0);
	}

	/**
	 * Resumes playback of a paused track. Otherwise the call will be
	 * discarded
	 * 
	 * @param track
	 *            The track id
	 * @return The track id, or -1 on failure
	 */
	public int play(int track) {
		return setCommand(track, UlTrackCommand.COMMAND_ID_RESUME,
				null, 0, 0, 0, 0);
	}

	/**
	 * Pauses playback of a track. If the track isn't playing, the call will be
	 * discarded
	 * 
	 * @param track
	 *            The track id
	 * @return The track id, or -1 on failure
	 */
	public int pause(int track) {
		return setCommand(track, UlTrackCommand.COMMAND_ID_PAUSE,
				null, 0, 0, 0, 0);
	}

	/**
	 * Stops playback of a track. If the track is currently paused, it will be
	 * unpaused. If the track is idle, the call will be discarded
	 * 
	 * @param track
	 *            The track id
	 * @return The track id, or -1 on failure
	 */
	public int stop(int track) {
		return setCommand(track, UlTrackCommand.COMMAND_ID_STOP,
				null, 0, 0, 0, 0);
	}

	/**
	 * Stops the queued sound on the given track if any, and lets the current
	 * sound end after its current pass. If the track is idle, this call will
	 * have no effect
	 * 
	 * @param track
	 *            The track id
	 * @return The track id, or -1 on failure
	 */
	public int stopNext(int track) {
		return setCommand(track, UlTrackCommand.COMMAND_ID_STOP_NEXT,
				null, 0, 0, 0, 0);
	}

	/**
	 * Creates a new track
	 * 
	 * @param channels
	 *            The number of channels in the range {1,2}
	 * @param sampleRate
	 *            The sample rate in units per second
	 * @param bitsPerChannel
	 *            The resolution in the range {8,16}
	 * @return The new track id, or -1 on failure
	 */
	public int addTrack(int channels, int sampleRate, int bitsPerChannel) {
		return addTrack(channels, sampleRate, bitsPerChannel, false);
	}

	/**
	 * Creates a new track
	 * 
	 * @param channels
	 *            The number of channels in the range {1,2}
	 * @param sampleRate
	 *            The sample rate in units per second
	 * @param bitsPerChannel
	 *            The resolution in the range {8,16}
	 * @param reserved
	 *            Whether to make this a reserved track, hence excluded from
	 *            automatic track selection
	 * @return The new track id, or -1 on failure
	 */
	public int addTrack(int channels, int sampleRate, int bitsPerChannel, boolean reserved) {

		synchronized (mTracks) {

			try {
				mTracks.add(new UlTrack(
						channels,
						sampleRate,
						bitsPerChannel,
						reserved));

				mTrackStates.add(new UlTrackState());

				return mTracks.size() - 1;
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			return -1;
		}
	}

	/**
	 * Picks the best track the given sound can be played on. If no candidate
	 * exists, the call returns -1
	 * 
	 * @param sound
	 *            The sound to test
	 * @return The track id, or -1 on failure
	 */
	public int chooseTrack(UlSound sound) {

		synchronized (mTracks) {

			int candidate = -1;

			for (int i = 0; i < mTracks.size(); ++i) {

				UlTrack track = mTracks.get(i);
				UlTrackState state = mTrackStates.get(i);

				if (!track.isReserved() && track.isCompatible(sound)) {

					track.getState(state);

					if (!state.isBusy() || state.getSound() == null) {
						return i;
					}

					if (state.getSound().getPriority() > sound.getPriority()) {
						continue;
					}

					if (candidate < 0) {
						candidate = i;
						continue;
					}

					UlTrackState candidateState = mTrackStates.get(candidate);

					if (state.getSound().getPriority() == candidateState.getSound().getPriority()) {
						if (state.getTime() >= candidateState.getTime()) {
							continue;
						}
					} else {
						if (state.getSound().getPriority() >= candidateState.getSound().getPriority()) {
							continue;
						}
					}

					candidate = i;
				}
			}

			return candidate;
		}
	}

	private int setCommand(
			int track,
			int id,
			UlSound sound,
			int loop,
			long delay,
			long fadeIn,
			long fadeOut) {

		synchronized (mTracks) {

			if (track < 0 || track >= mTracks.size()) {
				return -1;
			}

			mTracks.get(track).setCommand(
					id,
					sound,
					loop,
					delay,
					fadeIn,
					fadeOut);

			return track;
		}
	}
};
