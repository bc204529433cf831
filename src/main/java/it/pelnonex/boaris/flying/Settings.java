/*
 * Holds device-local preferences (a services flag, a cloud flag, a language code, vibration, mute,
 * music and sound switches with 0 to 100 volumes, and an access counter) and moves them to and
 * from a private SharedPreferences file. load fills the fields and falls back to defaults for
 * missing keys; save writes them back. Before load, the fields hold Java defaults, including a
 * null language. The locale is never stored: it is rebuilt through Globals from the language code
 * each time it is requested.
 */
package it.pelnonex.boaris.flying;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Locale;

public class Settings
{
    /**
     * Changing this name or any KEY_ value below leaves previously saved values unread, so load
     * falls back to its defaults.
     */
    private static final String FILE_NAME = "boaris.flying.local";

	private static final String KEY_GOOGLE_SERVICES_ENABLED = "google_services_enabled";
	private static final String KEY_CLOUD_MIRRORED = "cloud_mirrored";
	private static final String KEY_PACK_ID = "pack_id";
	private static final String KEY_PACK_EXPIRE_TIME = "pack_expire_time";
	private static final String KEY_LANGUAGE = "language";
	private static final String KEY_VIBRATION_ENABLED = "vibration_enabled";
	private static final String KEY_AUDIO_MUTED = "audio_muted";
	private static final String KEY_MUSIC_ENABLED = "music_enabled";
	private static final String KEY_MUSIC_VOLUME = "music_volume";
	private static final String KEY_SFX_ENABLED = "sound_enabled";
	private static final String KEY_SFX_VOLUME = "sound_volume";
    private static final String KEY_ACCESS_COUNTER = "access_counter";

	private boolean mGoogleServicesEnabled;
	private boolean mCloudMirrored;
	private int mPackId;
	private long mPackExpireTime;
	private String mLanguage;
	private boolean mVibrationEnabled;
	private boolean mAudioMuted;
    private boolean mMusicEnabled;
    private int mMusicVolume;
	private boolean mSfxEnabled;
    private int mSfxVolume;
    private int mAccessCounter;
	
	synchronized public void load(Activity activity)
	{
		// Mode 0 is Context.MODE_PRIVATE. The defaults used for absent keys: services on, cloud
		// off, the default locale's language, vibration off, not muted, music on at 50, sound on
		// at 75, counter 0.
		SharedPreferences prefs = activity.getSharedPreferences(FILE_NAME, 0);
		mGoogleServicesEnabled = prefs.getBoolean(KEY_GOOGLE_SERVICES_ENABLED, true); 
		mCloudMirrored = prefs.getBoolean(KEY_CLOUD_MIRRORED, false); 
		mLanguage = prefs.getString( KEY_LANGUAGE, Globals.getDefaultLocale().getLanguage() );
		mVibrationEnabled = prefs.getBoolean(KEY_VIBRATION_ENABLED, false); 
		mAudioMuted = prefs.getBoolean(KEY_AUDIO_MUTED, false); 
        mMusicEnabled = prefs.getBoolean(KEY_MUSIC_ENABLED, true);
        mMusicVolume = prefs.getInt(KEY_MUSIC_VOLUME, 50);
		mSfxEnabled = prefs.getBoolean(KEY_SFX_ENABLED, true); 
		mSfxVolume = prefs.getInt(KEY_SFX_VOLUME, 75);
        mAccessCounter = prefs.getInt(KEY_ACCESS_COUNTER, 0);
	}

	synchronized public void save(Activity activity)
	{
		// Writes the same keys that load reads, and commit writes them to storage before
		// returning.
		Editor e = activity.getSharedPreferences(FILE_NAME, 0).edit();
		e.putBoolean(KEY_GOOGLE_SERVICES_ENABLED, mGoogleServicesEnabled); 
		e.putBoolean(KEY_CLOUD_MIRRORED, mCloudMirrored); 
		e.putString(KEY_LANGUAGE, mLanguage);
		e.putBoolean(KEY_VIBRATION_ENABLED, mVibrationEnabled); 
		e.putBoolean(KEY_AUDIO_MUTED, mAudioMuted); 
		e.putBoolean(KEY_MUSIC_ENABLED, mMusicEnabled);
		e.putInt(KEY_MUSIC_VOLUME, mMusicVolume);
		e.putBoolean(KEY_SFX_ENABLED, mSfxEnabled);
		e.putInt(KEY_SFX_VOLUME, mSfxVolume);
		e.putInt(KEY_ACCESS_COUNTER, mAccessCounter);
		e.commit();
	}
	
	/**
	 * Copies the fields below into settings, which must not be null; nothing is read from or
	 * written to storage.
	 */
	public void copyTo(Settings settings)
	{
		settings.mGoogleServicesEnabled = mGoogleServicesEnabled;
		settings.mCloudMirrored = mCloudMirrored;
		settings.mLanguage = mLanguage;
		settings.mVibrationEnabled = mVibrationEnabled;
		settings.mAudioMuted = mAudioMuted;
		settings.mMusicEnabled = mMusicEnabled;
		settings.mMusicVolume = mMusicVolume;
		settings.mSfxEnabled = mSfxEnabled;
		settings.mSfxVolume = mSfxVolume;
		settings.mAccessCounter = mAccessCounter;
	}

	@Override
	public boolean equals(Object o)
	{
		if( this == o )
		{
			return true;
		}
		if( !(o instanceof Settings) )
		{
			return false;
		}
		// A null argument or one that is not a Settings returns false before this cast, so the
		// typed overload never gets null from here.
		return equals( (Settings)o );
	}
	
	/**
	 * Compares the fields below one by one and returns false at the first difference. A null o, or
	 * a null language in o, throws NullPointerException.
	 */
	public boolean equals(Settings o)
	{
		if( o.mGoogleServicesEnabled != mGoogleServicesEnabled )
		{
			return false;
		}
		if( !o.mLanguage.equals(mLanguage) )
		{
			return false;
		}
		if( o.mVibrationEnabled != mVibrationEnabled )
		{
			return false;
		}
		if( o.mAudioMuted != mAudioMuted )
		{
			return false;
		}
		if( o.mMusicEnabled != mMusicEnabled )
		{
			return false;
		}
		if( o.mMusicVolume != mMusicVolume )
		{
			return false;
		}
		if( o.mSfxEnabled != mSfxEnabled )
		{
			return false;
		}
		if( o.mSfxVolume != mSfxVolume )
		{
			return false;
		}
		if( o.mAccessCounter != mAccessCounter )
		{
			return false;
		}
		return true;
	}

	synchronized public boolean isGoogleServicesEnabled()
	{
		return mGoogleServicesEnabled;
	}

	synchronized public void setGoogleServicesEnabled(boolean googleServicesEnabled)
	{
		mGoogleServicesEnabled = googleServicesEnabled;
	}

	synchronized public boolean isCloudMirrored()
	{
		return mCloudMirrored;
	}

	synchronized public void setCloudMirrored(boolean cloudMirrored)
	{
		mCloudMirrored = cloudMirrored;
	}

	synchronized public Locale getLocale()
	{
		return Globals.getLocaleForLanguage( getLanguage() );
	}

	synchronized public void setLocale(Locale locale)
	{
		mLanguage = locale.getLanguage();
	}

	/**
	 * Steps to the locale that Globals returns after the current one, stores only its language
	 * code, and returns the locale rebuilt from that code. The nested synchronized calls take the
	 * same instance lock again, which Java allows.
	 */
	synchronized public Locale setNextLocale()
	{
		mLanguage = Globals.getNextLocale( getLocale() ).getLanguage();
		return getLocale();
	}

	synchronized public String getLanguage()
	{
		return mLanguage;
	}

	synchronized public void setLanguage(String language)
	{
		mLanguage = language;
	}

	synchronized public void setNextLanguage()
	{
		// Same step as setNextLocale, with the returned Locale discarded.
		setNextLocale();
	}

	synchronized public boolean isVibrationEnabled()
	{
		return mVibrationEnabled;
	}

	synchronized public void setVibrationEnabled(boolean vibrationEnabled)
	{
		mVibrationEnabled = vibrationEnabled;
	}

	synchronized public boolean isAudioMuted()
	{
		return mAudioMuted;
	}

	synchronized public void setAudioMuted(boolean audioMuted)
	{
		mAudioMuted = audioMuted;
	}

	synchronized public boolean isMusicEnabled()
	{
		return mMusicEnabled;
	}

	synchronized public void setMusicEnabled(boolean musicEnabled)
	{
		mMusicEnabled = musicEnabled;
	}

	synchronized public int getMusicVolume()
	{
		return mMusicVolume;
	}

	synchronized public void setMusicVolume(int musicVolume)
	{
		// Clamps the value into the range 0 to 100: 130 stores 100, -5 stores 0 and 60 stays 60.
		this.mMusicVolume = Math.max( 0, Math.min(musicVolume, 100) ) ;
	}

	synchronized public boolean isSfxEnabled()
	{
		return mSfxEnabled;
	}

	synchronized public void setSfxEnabled(boolean sfxEnabled)
	{
		mSfxEnabled = sfxEnabled;
	}

	synchronized public int getSfxVolume()
	{
		return mSfxVolume;
	}

	synchronized public void setSfxVolume(int sfxVolume)
	{
		// Same 0 to 100 clamp as the music volume.
		this.mSfxVolume = Math.max( 0, Math.min(sfxVolume, 100) );
	}

	synchronized public int getAccessCounter()
	{
		return mAccessCounter;
	}

	synchronized public void incrementAccessCounter()
	{
		// A plain int increment that wraps to a negative value past Integer.MAX_VALUE; only save
		// makes the new count persist.
		++mAccessCounter;
	}

	synchronized public void resetAccessCounter()
	{
		mAccessCounter = 0;
	}
}
