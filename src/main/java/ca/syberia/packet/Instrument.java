package ca.syberia.packet;

import ca.syberia.util.Format;

/** Syberia seismology instrument constants and utility methods for
  * creating compatible ID numbers from instrument model and unit numbers.
  */
public class Instrument {

  /**
   * Model numbers index modelName and shortName. The two must stay the same length, since
   * getShortNameOf checks bounds against modelName.
   */
  static public final int HRD       = 0;
  static public final int ORION     = 1;
  static public final int RM3       = 2;
  static public final int RM4       = 3;
  static public final int LYNX      = 4;
  static public final int CYGNUS    = 5;
  static public final int CALLISTO  = 6;
  static public final int CARINA    = 7;

  static final String[] modelName = {
    "HRD",
    "Orion",
    "RM3",
    "RM4",
    "LYNX",
    "Cygnus",
    "Callisto",
    "Carina"
    };

  static final String[] shortName = {
    "HRD",
    "ORN",
    "RM3",
    "RM4",
    "LNX",
    "CYG",
    "CAL",
    "CAR"
    };

  static final String unknownModel = "UNK";

  /**
   * An ID packs the model into bits 11 to 15 and the unit into bits 0 to 10. For example ORION
   * unit 25 gives 1 * 2048 + 25 = 2073.
   */
  static final int UNIT_MASK = 0x7FF;   // 11 bits for 2047 unit ids
  static final int MODEL_MASK = 0xF800; // 5  bits for 31 model ids
  static final int MODEL_SHIFT = 11;

  /** Gets the text name of an instrument model number.
    * Just bounds checking basically.
    * UNK is returned for invalid modelIndex.
    * 
    * @return Never null String.
    */
  public static String getModelNameOf(int modelIndex) {
    if (modelIndex < 0 || modelIndex >= modelName.length) {
      return unknownModel;
    }
    return modelName[modelIndex];
  }

  /** Gets the short text name of instrument model number of given index.
    * Just bounds checking basically.
    * UNK is returned for invalid model number.
    * 
    * @return Never null String
    */
  protected static String getShortNameOf(int modelIndex) {
    if (modelIndex < 0 || modelIndex >= modelName.length) {
      return unknownModel;
    }
    return shortName[modelIndex];
  }

  /** Gets index of text instrument model name (case sensitive).
    *
    * @return -1 for unknown
    */
  public static int getModelOf(String modelName) {
    for (int i = 0; i < Instrument.modelName.length; i ++) {
      // Exact, case sensitive match on the long name, so "ORN" gives -1. A null name throws
      // NullPointerException.
      if (modelName.equals(Instrument.modelName[i])) {
        return i;
      }
    }
    return -1;
  }

  /** Compute the instrument ID number of given model number and unit
    * number.
    */
  public static int getIDOf(int model, int unit) {
    // Models above 31 and units above 2047 lose their high bits to the masks.
    return ((model << MODEL_SHIFT) & MODEL_MASK) | (unit & UNIT_MASK);
  }

  /** Compute model/generation number portion of an instrument ID.
    */
  public static int getModelOf(int id) {
    return (id & MODEL_MASK) >> MODEL_SHIFT;
  }

  /** Compute unit number portion of an instrument ID.
    */
  public static int getUnitOf(int id) {
    return (id & UNIT_MASK);
  }

  /** A 3 character string and the unit number.
    * This name is potentially ambiguous because
    * names aren't necessarily unique.
    * For unit numbers greater than 999 fourth digit will be shown.
    * <p>
    * Should never be null string.
    */
  public static String getNameOf(int id) {
    int model = (id & MODEL_MASK) >> MODEL_SHIFT;
    int unit= id & UNIT_MASK;
    // For example ID 2073 gives "ORN025".
    Format aThreeDigitFormat = new Format("%03d");

    StringBuffer buffer = new StringBuffer();
    // The masked model is always 0 to 31 here, so only values 8 and up fall back to UNK.
    if (model >= 0 && model < modelName.length) {
      buffer.append(shortName[model]);
    }
    else {
      buffer.append(unknownModel);
    }

    // at least 3 digits
    buffer.append(aThreeDigitFormat.form(unit));

    return buffer.toString();
  }

}
