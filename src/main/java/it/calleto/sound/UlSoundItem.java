/*
 * Carries one queued play request, or a stop marker made by the single-argument constructor.
 */
package it.calleto.sound;

public class UlSoundItem {

	public int soundID;
	public float volume;	
	public boolean stop = false;
	public boolean looped = false;
	
	public UlSoundItem(int id, float volume, boolean lp)
	{
		this.soundID = id;
		this.volume = volume;
		this.looped = lp;
	}
	
	public UlSoundItem(boolean stop)
	{
		this.stop = stop;
	}
}
