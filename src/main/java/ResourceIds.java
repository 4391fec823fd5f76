// Shared constants and resource tables.
public interface ResourceIds {

    // Number of entries in each resource library (used when loading).
    // Array index = library number, value = number of entries.
    public static final int[] libSizeTable = {
      1,
      1,
      1,
      1,
      8,
      1,
      1,
      9,
      7,
      22,
     1,
      15,
      141,
      141
    };

    // Locale code strings, indexed by locale number; used to find the matching locale.
    public static final String[] localeCodes = {
            "en",   // English
            "de"    // German
    };

    // Library holding each locale's strings (parallel array with localeCodes).
    // Entry 0 is the default when no locale code matches.
    public static final int[] localeLibIndexes = {13, 12};
    // Library file to load for each locale (parallel array with localeCodes).
    public static final int[] localeIdIndexes = {13, 12};

    /**
     * Plain integer constants named after their values, no longer read; the code uses the
     * literals. Go by each value, not the name.
     */
    public static final int codeNone = 0;
    /**
     * codeNone to codeThirteen hold 0 through 13 in order, each matching the number in its name.
     */
    public static final int codeOne = 1;
    public static final int codeTwo = 2;
    public static final int codeThree = 3;
    public static final int codeFour = 4;
    public static final int codeFive = 5;
    public static final int codeSix = 6;
    public static final int codeSeven = 7;
    public static final int codeEight = 8;
    public static final int codeNine = 9;
    public static final int codeTen = 10;
    public static final int codeEleven = 11;
    public static final int codeTwelve = 12;
    public static final int codeThirteen = 13;
    /**
     * Many constants share 0 (flagZero, kindInt, kindElse, slotZero, slotOne, kindByte, typeZero,
     * typeOne, levelZero, modeZero, indexZero, indexZeroAlt, codeNone), so a 0 in the code can't
     * be traced back to one name.
     */
    public static final int flagZero = 0;
    public static final int kindInt = 0;
    public static final int kindElse = 0;
    /**
     * slotZero and slotOne both hold 0, slotTwo to slotSix hold 1 to 5, one less than their names,
     * kindNull holds the 6 between them and slotSeven is 7.
     */
    public static final int slotZero = 0;
    public static final int slotOne = 0;
    public static final int slotTwo = 1;
    public static final int slotThree = 2;
    public static final int slotFour = 3;
    public static final int slotFive = 4;
    public static final int slotSix = 5;
    public static final int kindNull = 6;
    public static final int slotSeven = 7;
    public static final int kindByte = 0;
    /**
     * The type group has the same layout as the slot group: typeOne is 0, typeTwo to typeFive hold
     * 1 to 4, kindNew takes 5, typeSix and typeSeven match their names and kindChar follows at 8.
     */
    public static final int typeZero = 0;
    public static final int typeOne = 0;
    public static final int typeTwo = 1;
    public static final int typeThree = 2;
    public static final int typeFour = 3;
    public static final int typeFive = 4;
    public static final int kindNew = 5;
    public static final int typeSix = 6;
    public static final int typeSeven = 7;
    public static final int kindChar = 8;
    /**
     * levelZero to levelSix match their names, 0 to 6.
     */
    public static final int levelZero = 0;
    public static final int levelOne = 1;
    public static final int levelTwo = 2;
    public static final int levelThree = 3;
    public static final int levelFour = 4;
    public static final int levelFive = 5;
    public static final int levelSix = 6;
    /**
     * The mode group is sparse: only 0, 4, 5, 10, 15, 16, 17 and 21 are defined.
     */
    public static final int modeZero = 0;
    public static final int modeFour = 4;
    public static final int modeFive = 5;
    public static final int modeTen = 10;
    public static final int modeFifteen = 15;
    public static final int modeSixteen = 16;
    public static final int modeSeventeen = 17;
    public static final int modeTwentyOne = 21;
    /**
     * From indexOne the values rise by one up to 54, with kindGoto at 40 and kindLong at 46
     * sitting inside that run.
     */
    public static final int indexZero = 0;
    public static final int indexZeroAlt = 0;
    public static final int indexOne = 1;
    public static final int indexTwo = 2;
    public static final int indexThree = 3;
    public static final int indexFour = 4;
    public static final int indexFive = 5;
    public static final int indexSix = 6;
    public static final int indexSeven = 7;
    public static final int indexEight = 8;
    public static final int indexNine = 9;
    public static final int indexTen = 10;
    public static final int indexEleven = 11;
    public static final int indexTwelve = 12;
    public static final int indexThirteen = 13;
    public static final int indexFourteen = 14;
    public static final int indexFifteen = 15;
    public static final int indexSixteen = 16;
    public static final int indexSeventeen = 17;
    public static final int indexEighteen = 18;
    public static final int indexNineteen = 19;
    public static final int indexTwenty = 20;
    public static final int indexTwentyOne = 21;
    public static final int indexTwentyTwo = 22;
    public static final int indexTwentyThree = 23;
    public static final int indexTwentyFour = 24;
    public static final int indexTwentyFive = 25;
    public static final int indexTwentySix = 26;
    public static final int indexTwentySeven = 27;
    public static final int indexTwentyEight = 28;
    public static final int indexTwentyNine = 29;
    public static final int indexThirty = 30;
    public static final int indexThirtyOne = 31;
    public static final int indexThirtyTwo = 32;
    public static final int indexThirtyThree = 33;
    public static final int indexThirtyFour = 34;
    public static final int indexThirtyFive = 35;
    public static final int indexThirtySix = 36;
    public static final int indexThirtySeven = 37;
    public static final int indexThirtyEight = 38;
    public static final int indexThirtyNine = 39;
    public static final int kindGoto = 40;
    public static final int indexFortyOne = 41;
    public static final int indexFortyTwo = 42;
    public static final int indexFortyThree = 43;
    public static final int indexFortyFour = 44;
    public static final int indexFortyFive = 45;
    public static final int kindLong = 46;
    public static final int indexFortySeven = 47;
    public static final int indexFortyEight = 48;
    public static final int indexFortyNine = 49;
    public static final int indexFifty = 50;
    public static final int indexFiftyOne = 51;
    public static final int indexFiftyTwo = 52;
    public static final int indexFiftyThree = 53;
    public static final int indexFiftyFour = 54;
    /**
     * Past 54 the run stops, and only 64, 81, 96, 111 and 126 follow, the last under the name
     * kindVoid.
     */
    public static final int indexSixtyFour = 64;
    public static final int indexEightyOne = 81;
    public static final int indexNinetySix = 96;
    public static final int indexOneHundredEleven = 111;
    public static final int kindVoid = 126;
    /**
     * This repeats 14, the value of indexFourteen, so either name gives the same int.
     */
    public static final int indexFourteenAlt = 14;
}
