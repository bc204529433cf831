/*
 * Plays queued sound requests on a background thread: queueSound adds items to a blocking queue,
 * run takes each in turn and plays it on the shared SoundPool, then records its stream ID per
 * sound ID, which getStreamID reads under the same lock. An item with stop set ends the loop.
 */
package it.calleto.sound;

import android.media.SoundPool;
import android.util.SparseIntArray;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UlSoundThread extends Thread {
    private BlockingQueue<UlSoundItem> sounds = new LinkedBlockingQueue<UlSoundItem>();
    private SoundPool soundPool;
    public boolean stop = false;
    UlSoundItem item;
    private SparseIntArray streams = new SparseIntArray();
	
    public UlSoundThread(SoundPool sndp) { this.soundPool = sndp; }
    
    public void queueSound(UlSoundItem id) throws InterruptedException { sounds.put(id); }
    public void unloadSound(int id) { soundPool.unload(id); }
    /**
     * Returns 0 when no stream has been recorded for this sound ID yet.
     */
    public int getStreamID(int id) { synchronized (streams) { return streams.get(id); } }
    
    public void run() {
       try {
          while(!stop) {
             item = sounds.take();
             if(item.stop) {
                stop = true;
                return;
             }
             // Loop count -1 repeats until stopped; 0 plays once.
             int streamID = soundPool.play(item.soundID, item.volume, item.volume, 0, item.looped ? -1 : 0, 1.0f);
             synchronized (streams) { streams.put(item.soundID, streamID); }
          }
       } catch(InterruptedException ex) {
          // interrupted: let the thread end
       }
    }
}
