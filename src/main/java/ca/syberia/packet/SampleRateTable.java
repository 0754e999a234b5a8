package ca.syberia.packet;

/** Table that maps sample rate index to a sample rate value (sps). */
public class SampleRateTable {
  /**
   * The 33 entries cover every 5 bit rate index. Unused indices map to 1, never 0, so dividing by
   * a rate cannot divide by zero.
   */
  private static final int sampleRate[] = 
    {   1,   1,   2,   5, 10, 20, 40, 50, 80, 100,
      125, 200, 250, 500, 1000, 25, 120
     ,1
     ,1
     ,1
     ,1
     ,1
     ,1
     ,1
     ,1
     ,1
     ,1
     ,1
     ,1
     ,1
     ,1
     ,1
    };

  public static int getSampleRate(int index) {
    return sampleRate[index];
  }

  public static int getIndex(int rate) {
    for (int i = 0; i < sampleRate.length; ++i) {
      if (rate == sampleRate[i]) {
        return i;
      }
    }
    // Unknown rates give 0, the same index as rate 1; otherwise the first matching index is
    // returned.
    return 0;
  }
}
