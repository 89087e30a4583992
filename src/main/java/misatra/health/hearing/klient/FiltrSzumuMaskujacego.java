package misatra.health.hearing.klient;

import misatra.health.hearing.Filtr;

public class
FiltrSzumuMaskujacego
{
	/** parametry filtrow pasmowych: czestotliwosc srodkowa, wspolczynniki licznika i mianownika
	 */
	public static float parametry[][][] =
	{
		{{125.0f}, {0.006257286f, 0.0f, -0.006257286f}, {1.0f, -1.9871702f, 0.9874854f}}, //125.00
		{{148.65f}, {0.0074324496f, 0.0f, -0.0074324496f}, {1.0f, -1.9846898f, 0.9851351f}}, //148.65
		{{176.78f}, {0.008826378f, 0.0f, -0.008826378f}, {1.0f, -1.9817185f, 0.98234725f}}, //176.78
		{{210.22f}, {0.010479005f, 0.0f, -0.010479005f}, {1.0f, -1.9781543f, 0.979042f}}, //210.22
		{{250.0f}, {0.012437238f, 0.0f, -0.012437238f}, {1.0f, -1.9738727f, 0.97512555f}}, //250.00
		{{297.3f}, {0.014756047f, 0.0f, -0.014756047f}, {1.0f, -1.9687203f, 0.9704879f}}, //297.30
		{{353.55f}, {0.017499672f, 0.0f, -0.017499672f}, {1.0f, -1.9625078f, 0.9650006f}}, //353.55
		{{420.45f}, {0.020742945f, 0.0f, -0.020742945f}, {1.0f, -1.9550006f, 0.9585141f}}, //420.45
		{{500.0f}, {0.02457271f, 0.0f, -0.02457271f}, {1.0f, -1.9459054f, 0.9508546f}}, //500.00
		{{594.6f}, {0.029089281f, 0.0f, -0.029089281f}, {1.0f, -1.9348553f, 0.94182146f}}, //594.60
		{{707.11f}, {0.03440794f, 0.0f, -0.03440794f}, {1.0f, -1.9213878f, 0.9311841f}}, //707.11
		{{840.9f}, {0.040660344f, 0.0f, -0.040660344f}, {1.0f, -1.9049174f, 0.9186793f}}, //840.90
		{{1000.0f}, {0.047995742f, 0.0f, -0.047995742f}, {1.0f, -1.8846998f, 0.9040085f}}, //1000.0
		{{1189.21f}, {0.056581948f, 0.0f, -0.056581948f}, {1.0f, -1.8597852f, 0.8868361f}}, //1189.21
		{{1414.21f}, {0.066605784f, 0.0f, -0.066605784f}, {1.0f, -1.8289579f, 0.86678845f}}, //1414.21
		{{1681.79f}, {0.07827297f, 0.0f, -0.07827297f}, {1.0f, -1.7906593f, 0.84345406f}}, //1681.79
		{{2000.0f}, {0.091807276f, 0.0f, -0.091807276f}, {1.0f, -1.7428917f, 0.81638545f}}, //2000.0
		{{2378.41f}, {0.10744886f, 0.0f, -0.10744886f}, {1.0f, -1.6830995f, 0.7851023f}}, //2378.41
		{{2828.43f}, {0.125452f, 0.0f, -0.125452f}, {1.0f, -1.6080322f, 0.74909604f}}, //2828.43
		{{3363.59f}, {0.14608262f, 0.0f, -0.14608262f}, {1.0f, -1.5135926f, 0.7078348f}}, //3363.59
		{{4000.0f}, {0.16961665f, 0.0f, -0.16961665f}, {1.0f, -1.3946967f, 0.66076666f}}, //4000.0
		{{4756.83f}, {0.19634081f, 0.0f, -0.19634081f}, {1.0f, -1.2451906f, 0.6073184f}}, //4756.83
		{{5656.85f}, {0.22655883f, 0.0f, -0.22655883f}, {1.0f, -1.0579224f, 0.54688233f}}, //5656.85
		{{6727.17f}, {0.26060778f, 0.0f, -0.26060778f}, {1.0f, -0.8251501f, 0.4787844f}}, //6727.17
		{{8000.0f}, {0.2988918f, 0.0f, -0.2988918f}, {1.0f, -0.53961545f, 0.40221637f}}, //8000.0
		{{9513.66f}, {0.34194604f, 0.0f, -0.34194604f}, {1.0f, -0.19684044f, 0.31610793f}}, //9513.66
		{{11313.71f}, {0.4372633f, 0.0f, -0.4372633f}, {1.0f, 0.06873033f, 0.12547337f}}, //11313.71
		{{13454.34f}, {0.3905532f, 0.0f, -0.3905532f}, {1.0f, 0.20045926f, 0.2188936f}} //13454.34
	};

	/**
	 * Reads every second sample from k, so k = 0 or 1 picks one channel of interleaved stereo.
	 */
	public static float
	podajRMS(int k, short[] short16bitDanne)
	{
		float sumaRMS = 0f;
        for(; k < short16bitDanne.length; )
        {
            // Doubling the sum and dividing by the full stereo length gives the mean square of one
            // channel's samples.
            sumaRMS += 2f * short16bitDanne[k] * short16bitDanne[k];
        	k += 2;
		}
        // Silence returns 1, not 0, so a caller dividing by the RMS never divides by zero.
        if (sumaRMS == 0)
        	return 1f;
        else
        	return (float) Math.sqrt(sumaRMS / short16bitDanne.length);
	}
	/** pelna lewa - prawa dana przechodzi przez filtr
	 * weryfikuje, czy wybrano to samo pasmo czestotliwosc
	 * i jezeli tak, duplikuje obie zawartosci,
	 * w celu unikniecia kosztowanego procesu filtrowania.
	 * @param dane przeplatane probki dwoch kanalow
	 * @param rmsxx zwraca wyznaczony poziom szumu dla kanalow 0 i 1 - wyrazony w postaci pierwiastka z wariancji
	 * @param bufor bufor roboczy filtru
	 * @param cz1 czestotliwosc dla kanalu 1
	 * @param cz2 czestotliwosc dla kanalu 0
	 */
	public static void
	filtruj(short[] dane, float[] rmsxx, short[] bufor, double cz1, double cz2)
	{
		// Each frequency is mapped to the band with the nearest centre; NaN gives -1.
		final int z1 = nearestBandIndex(cz1), //index pasma ktore zawiaduje cz
		z2 = nearestBandIndex(cz2);

		// NaN (-1) means "no filter": that channel is left as it is and its RMS is not updated.
		if (z2 >= 0)
		{
			Filtr.iirN2Kanaly2(0, dane, bufor, parametry[z2][1], parametry[z2][2]);
			rmsxx[0] = podajRMS(0, dane);
		}
		// If channel 1 has no band, it is left unfiltered, even when channel 0 was filtered.
		if (z1 < 0) return;
		// Both channels need the same band, so channel 0's filtered output is copied into channel
		// 1 instead of running the filter again.
		if (z1 == z2) {
			// kopiuje kanal 0 do kanalu 1
			for (int i = 0; i < dane.length; i+= 2)
				dane[i + 1] = dane[i];
			rmsxx[1] = rmsxx[0];	
		}
		else
		{
			Filtr.iirN2Kanaly2(1, dane, bufor, parametry[z1][1], parametry[z1][2]);
			rmsxx[1] = podajRMS(1, dane);
		}
	}

	protected static int
	nearestBandIndex(double cz) {
		// NaN would fail every comparison and quietly give band 0, so it is returned as -1.
		if (Double.isNaN(cz)) return -1;
		int res = 0;
		double min = Double.NaN;
		for (int i = 0; i < parametry.length; i++)
			if (Double.isNaN(min) || Math.abs(parametry[i][0][0] - cz) < min) {
				min = Math.abs(parametry[i][0][0] - cz);
				res = i;
			}
		return res;
	}

}//class
