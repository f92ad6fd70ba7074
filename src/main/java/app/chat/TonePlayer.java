/*
 * Plays the device's default ringtone and a looping progress tone read from the raw resource
 * progress_tone. The tone is 16 kHz mono 16-bit PCM played on the voice-call stream. The ringtone
 * is looked up once, in the constructor. The tone track is rebuilt on each startProgressTone after
 * any earlier one is released, and stop ends both.
 */
package app.chat;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.my_messenger.R;

import java.io.FileInputStream;
import java.io.IOException;

public class TonePlayer {

    /**
     * Holds the current progress tone, or null when none exists. stopTrack releases it and clears
     * it.
     */
    AudioTrack track;

    Ringtone ringtone;
    Context context;


    public TonePlayer(Context context){
        this.context = context.getApplicationContext();
        Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
        // getRingtone may give null, so playRingtone and stop check it first.
        ringtone = RingtoneManager.getRingtone(context, ringtoneUri);

    }

    private static AudioTrack createProgressTrack(Context context)  throws IOException {

        AssetFileDescriptor fd = context.getResources().openRawResourceFd(R.raw.progress_tone);


        int length =  (int)fd.getLength();


        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 16000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, length, AudioTrack.MODE_STATIC);

        byte[] data = new byte[length];
        readFully(fd, data);
        fd.close();

        audioTrack.write(data, 0, data.length);
        // Loop points count frames, and a 16-bit mono frame is 2 bytes. For example, 32000 bytes
        // is 16000 frames, one second at 16000 Hz, repeated 30 times.
        audioTrack.setLoopPoints(0, data.length/2, 30);
        return audioTrack;
    }

    private static void readFully(AssetFileDescriptor fd , byte[] data) throws IOException {
        FileInputStream in = fd.createInputStream();
        int offset = 0;
        // Reads until the buffer is full or the stream ends, and a short read leaves the rest of
        // the buffer as zeros.
        while (offset < data.length) {
            int nread = in.read(data, offset, data.length - offset);
            if (nread == -1) {
                break;
            } else {
                offset += nread;
            }
        }
    }

    public void playRingtone(){
        if(ringtone!=null) ringtone.play();
    }

   public void startProgressTone(){
       stopTrack();
       // If building the track throws, track stays null, because stopTrack has already cleared it,
       // and nothing plays.
       try {
           track = createProgressTrack(context);

           track.play();

       } catch (Exception e) {


       }

   }

    public void stopTrack(){
        if(track!=null) {
            track.stop();
            track.release();
            track =null;
        }
    }

    public void stop() {
       if(ringtone!=null)ringtone.stop();
       if(track!=null) stopTrack();
    }
}
