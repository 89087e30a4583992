/*
 * Plays the generated test signal through a streaming AudioTrack on the music stream and maps
 * requested levels onto the device volume. The superclass supplies the sample buffers, which are
 * written to the track in przetworzWyjscie. przeliczNaAmplitude sets the stream volume step and
 * returns the remaining level in dB. Period setters round their values to multiples of the track's
 * minimum buffer length, and start and stop drive the superclass and the AudioTrack together.
 */
package misatra.health.hearing.eaudiologia;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Generator sygnalu o zadanej czestotliwosci i natezeniu
 *
 */
public class GeneratoreSonoro extends misatra.health.hearing.klient.GeneratoreSonoro {
	
	protected AudioManager menadzerAudio;
	protected AudioTrack audioTrack;
	
	public GeneratoreSonoro (AudioManager menadzerAudio)
	{
		super();
		// 44100 Hz, 16-bit PCM with a 44100-byte buffer, in streaming mode so samples are pushed
		// continuously through write.
		audioTrack = new AudioTrack (AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_IN_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, 44100, AudioTrack.MODE_STREAM);
		this.menadzerAudio = menadzerAudio;
	}
	
	@Override
	public void impostaPeriodoModulazione(double pModulacji)
	{
		double min = audioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT) / 44100.0 / 2.0;  
		
		okresModulacji = pModulacji;
		
		// The period is rounded down to a whole number of minimum buffer lengths, with at least
		// one. If min were 0.05, then 0.12 becomes 2 × 0.05 = 0.1 and 0.03 becomes 1 × 0.05 =
		// 0.05.
		okresModulacji = min * (int)Math.max (((int) (okresModulacji / min)), 1);
	}
	
	@Override
	public void ustalOkresStym(double pStymulacji)
	{
		double min = audioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT) / 44100.0 / 2.0;  
		
		okresStym = pStymulacji;
	
		okresStym = min * (int)Math.max (((int) (okresStym / min)), 1);
	}
	
	/**
	 * Treats each volume step as 10 dB, i.e. a doubling of sones, with step 1 at -40 dB; dBNaSony
	 * is its inverse, so 8 maps to -10 dB and -10 dB maps back to 8.
	 */
	private double sonyNadB (double sony)
	{
		return 10.0 * Math.log10(sony) / Math.log10(2.0) - 40.0;
	}
	
	
	private double dBNaSony (double dB)
	{
		return Math.pow(2.0, (dB + 40.0) / 10.0);
	}

	@Override
	protected double przeliczNaAmplitude(double level) {
		// glosnoscMax is one below the stream maximum. The target dB is clamped between step 1
		// (-40 dB) and that step, converted to a step, truncated and clamped to the range 1 to
		// glosnoscMax, and then applied to the stream. For a target of -10 dB the step is 8, and
		// the method returns -sonyNadB(8) = 10.
		int glosnoscMax = menadzerAudio.getStreamMaxVolume (AudioManager.STREAM_MUSIC) - 1;
		double sonyDlaTonuCzysto = dBNaSony (Math.max(sonyNadB(1.0),
				Math.min(podajRetspl(1000.0) + level - 50.0, sonyNadB(glosnoscMax))));

		int glosnoscDlaTonu = Math.min(glosnoscMax, ((int) sonyDlaTonuCzysto));
		glosnoscDlaTonu = Math.max (1, glosnoscDlaTonu);
		menadzerAudio.setStreamVolume (AudioManager.STREAM_MUSIC, glosnoscDlaTonu, 0); 

		return -sonyNadB(glosnoscDlaTonu);
	}

	@Override
	protected double podajPoziomSzumu(double nPCM, double attenuation) {
		// 20·log10(2^14) ≈ 84.29 and sonyNadB(1.0) = -40, so the exponent is (attenuation + 44.29)
		// / 20. An attenuation of -44.29 gives 10^0 = 1, and nPCM is subtracted from that with a
		// floor of 0.
		double obliczonyNPCM = (attenuation + (20 * Math.log10(Math.pow(2, 14))) + sonyNadB(1.0)) / 20.0;
		obliczonyNPCM = Math.pow (10.0, obliczonyNPCM);
		obliczonyNPCM = Math.max(0.0, obliczonyNPCM - nPCM);

		return obliczonyNPCM;
	}

	@Override
	public double podajMaxGlosnosc (double czestotliwosc)
	{
		// Full device volume in dB plus the 16-bit full scale, 20·log10(32767) ≈ 90.31, minus
		// RETSPL at this frequency and a 10 dB margin, capped at 100.
		double glosnoscMaxDB = sonyNadB (menadzerAudio.getStreamMaxVolume (AudioManager.STREAM_MUSIC)) + 20 * Math.log10(32767);
		glosnoscMaxDB -= podajRetspl(czestotliwosc);
		glosnoscMaxDB -= 10;
		glosnoscMaxDB = Math.min (glosnoscMaxDB, 100);
		return glosnoscMaxDB;
	}

    @Override
    protected void przetworzWyjscie(short przebiegDoAudioTrructure[]) {
        // In streaming mode this write blocks until the samples are queued.
        audioTrack.write(przebiegDoAudioTrructure, 0, przebiegDoAudioTrructure.length);
    }

    @Override
    protected long podajOpoznienie () {
    	// The playback head position divided by the sample rate gives seconds; multiplying by 1000
    	// and then by 10 gives tenths of a millisecond.
    	long result = (long) (audioTrack.getPlaybackHeadPosition() / (double) audioTrack.getSampleRate() * 1000.0 * 10.0);
    	return result;
    }

	public void start ()
	{
		super.start();
		// The superclass starts first, then playback begins.
		audioTrack.play();
	}
	
	public void stop()
	{
		super.stop();
		// AudioTrack.stop throws IllegalStateException on an uninitialized track, so it is called
		// only on an initialized track that is not already stopped.
		if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
			audioTrack.stop();
		wys_chw = 0;
		wys_chw1 = 0.0;
	}

}
