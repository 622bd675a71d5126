/*
 * Maps message ids to localized text and picks screen colors from a per-theme table. After
 * ensureInitialized fills the short[] variant maps, formatShorts or formatValue read one slot of a
 * map at the shared index set by setIndex. That slot gives a message id, whose text comes from
 * TextSource.lookup and is then unescaped, turning backslash-n into a newline and a double
 * backslash into one backslash. Colors follow a separate path: setTheme stores a row number and
 * notifies Form, and colorAt builds the 10 by 46 table on first use and reads an entry from that
 * row. Both index and currentTheme are static, so one choice applies to every caller.
 */
package emailapp.resources;

import emailapp.ui.Form;
import emailapp.util.Resources;

/**
 * Localized message lookup and color palette table.
 */
public final class Palette {
    /**
     * The private constructor blocks instantiation, so every member is reached statically.
     */
    private Palette() {}

    /** Message ids, one slot per variant selected through {@link #setIndex}. */
    public static final short[] textIds28 = new short[9];
    /**
     * Each of these arrays reads 0 in every slot until fillIndexMaps runs, and that method sets
     * only slots 0 to 6. Slots 7 and 8 therefore stay 0, and a lookup through them asks TextSource
     * for message id 0.
     */
    public static final short[] textIds29 = new short[9];
    public static final short[] textIds30 = new short[9];
    public static final short[] textIds35 = new short[9];
    public static final short[] textIds36 = new short[9];
    public static final short[] textIds37 = new short[9];
    public static final short[] textIds38 = new short[9];
    public static final short[] textIds39 = new short[9];
    public static final short[] textIds57 = new short[9];
    public static final short[] textIds64 = new short[9];
    public static final short[] textIds67 = new short[9];
    public static final short[] textIds77 = new short[9];
    public static final short[] textIds91 = new short[9];
    public static final short[] textIds95 = new short[9];
    public static final short[] textIds101 = new short[9];
    public static final short[] textIds109 = new short[9];
    public static final short[] textIds118 = new short[9];
    public static final short[] textIds123 = new short[9];
    public static final short[] textIds126 = new short[9];
    public static final short[] textIds127 = new short[9];
    public static final short[] textIds130 = new short[9];
    public static final short[] textIds147 = new short[9];
    public static final short[] textIds149 = new short[9];
    public static final short[] textIds151 = new short[9];
    public static final short[] textIds153 = new short[9];
    public static final short[] textIds159 = new short[9];
    public static final short[] textIds163 = new short[9];
    public static final short[] textIds169 = new short[9];
    public static final short[] textIds173 = new short[9];
    public static final short[] textIds195 = new short[9];
    public static final short[] textIds205 = new short[9];
    public static final short[] textIds212 = new short[9];
    public static final short[] textIds220 = new short[9];
    public static final short[] textIds228 = new short[9];
    public static final short[] textIds237 = new short[9];
    public static final short[] textIds245 = new short[9];
    public static final short[] textIds255 = new short[9];
    public static final short[] textIds263 = new short[9];
    public static final short[] textIds270 = new short[9];
    public static final short[] textIds274 = new short[9];
    public static final short[] textIds278 = new short[9];
    /** Variant map of the 401 and 407 texts read through SettingsStore.errorTexts. */
    public static final short[] textIds390 = new short[9];

    /** Message ids of the account editor and the drafts folder. */
    public static final int okLabelId = 529;
    public static final int toLabelId = 435;
    public static final int missingToId = 419;
    public static final int attachOptionId = 436;
    public static final int attachPromptId = 379;
    public static final int draftsTitleId = 150;

    /** Supported locale names. */
    private static String[] localeNames = Resources.split("en_US", ',', false);

    /**
     * This is the slot formatIndexed reads from any variant map. It starts at 0 and changes only
     * through setIndex, which does no range check, so a value outside 0 to 8 makes the next lookup
     * throw ArrayIndexOutOfBoundsException.
     */
    private static int index = 0;

    /** 10 themes x 46 color entries, lazily built. */
    private static int[][] colorTable;

    /**
     * This is the row of colorTable that colorAt reads. It starts at 9, so colors requested before
     * any setTheme call come from row 9.
     */
    private static int currentTheme = 9;

    /**
     * Guarded by the class lock in ensureInitialized, so fillIndexMaps runs at most once.
     */
    private static boolean initialized;

    static {
        String locale = System.getProperty("microedition.locale");
        if (locale != null && locale.length() >= 2) {
            locale = locale.replace('-', '_').toLowerCase();
            if (locale.equals("ae")) locale = "en";
            else if (locale.equals("cf")) locale = "fr";
            else if (locale.equals("xl")) locale = "es";
            // The matched locale index is computed but never applied.
            int matchIdx = 0;
            for (int i = 0; i < localeNames.length; i++) {
                String loc = localeNames[i].toLowerCase();
                if (loc.equals(locale)) { matchIdx = i; break; }
                if (loc.startsWith(locale.substring(0, 2))) matchIdx = i;
            }
        }
    }

    /**
     * Call this before any lookup through the textIds arrays, because until then every slot reads
     * 0. Because the method is synchronized, a concurrent caller waits until the fill finishes,
     * then sees the flag and returns, and later calls cost only the check.
     */
    public static synchronized void ensureInitialized() {
        if (initialized) return;
        initialized = true;
        fillIndexMaps();
    }

    /**
     * Slots 0 to 6 of each map receive the message id to show for that variant. Every map puts its
     * own id, the number in its name, in slot 5, and some put a nearby id in other slots. For
     * example, textIds30 gets 30 in slots 0 and 5, 31 in slots 1 and 3, and 32 in slots 2, 4 and
     * 6, so with index 3 formatShorts(textIds30) looks up message 31.
     */
    private static final void fillIndexMaps() {
        // Maps like this one hold the same id in all seven slots, so they return the same text
        // whatever the index is.
        textIds28[5] = 28;
        textIds28[0] = 28;
        textIds28[6] = 28;
        textIds28[3] = 28;
        textIds28[1] = 28;
        textIds28[4] = 28;
        textIds28[2] = 28;
        textIds29[5] = 29;
        textIds29[0] = 29;
        textIds29[6] = 29;
        textIds29[3] = 29;
        textIds29[1] = 29;
        textIds29[4] = 29;
        textIds29[2] = 29;
        textIds30[5] = 30;
        textIds30[0] = 30;
        textIds30[6] = 32;
        textIds30[3] = 31;
        textIds30[1] = 31;
        textIds30[4] = 32;
        textIds30[2] = 32;
        textIds35[5] = 35;
        textIds35[0] = 35;
        textIds35[6] = 35;
        textIds35[3] = 35;
        textIds35[1] = 35;
        textIds35[4] = 35;
        textIds35[2] = 35;
        textIds36[5] = 36;
        textIds36[0] = 36;
        textIds36[6] = 36;
        textIds36[3] = 36;
        textIds36[1] = 36;
        textIds36[4] = 36;
        textIds36[2] = 36;
        textIds37[5] = 37;
        textIds37[0] = 37;
        textIds37[6] = 37;
        textIds37[3] = 37;
        textIds37[1] = 37;
        textIds37[4] = 37;
        textIds37[2] = 37;
        textIds38[5] = 38;
        textIds38[0] = 38;
        textIds38[6] = 38;
        textIds38[3] = 38;
        textIds38[1] = 38;
        textIds38[4] = 38;
        textIds38[2] = 38;
        textIds39[5] = 39;
        textIds39[0] = 39;
        textIds39[6] = 39;
        textIds39[3] = 39;
        textIds39[1] = 39;
        textIds39[4] = 39;
        textIds39[2] = 39;
        textIds57[5] = 57;
        textIds57[0] = 57;
        textIds57[6] = 57;
        textIds57[3] = 58;
        textIds57[1] = 57;
        // Slot 3 gives 58 and slots 2 and 4 give 59, so this map returns three different texts
        // depending on the index.
        textIds57[4] = 59;
        textIds57[2] = 59;
        textIds64[5] = 64;
        textIds64[0] = 64;
        textIds64[6] = 64;
        textIds64[3] = 64;
        textIds64[1] = 65;
        textIds64[4] = 64;
        textIds64[2] = 64;
        textIds67[5] = 67;
        textIds67[0] = 67;
        textIds67[6] = 68;
        textIds67[3] = 68;
        textIds67[1] = 68;
        textIds67[4] = 68;
        textIds67[2] = 69;
        textIds77[5] = 77;
        textIds77[0] = 77;
        textIds77[6] = 78;
        textIds77[3] = 78;
        textIds77[1] = 78;
        textIds77[4] = 78;
        textIds77[2] = 78;
        textIds91[5] = 91;
        textIds91[0] = 91;
        textIds91[6] = 91;
        textIds91[3] = 91;
        textIds91[1] = 91;
        textIds91[4] = 91;
        textIds91[2] = 91;
        textIds95[5] = 95;
        textIds95[0] = 95;
        textIds95[6] = 95;
        textIds95[3] = 95;
        textIds95[1] = 95;
        textIds95[4] = 95;
        textIds95[2] = 95;
        // This map uses four ids: 101 in slots 0 and 5, 102 in slots 3 and 6, 103 in slot 1, and
        // 104 in slots 2 and 4.
        textIds101[5] = 101;
        textIds101[0] = 101;
        textIds101[6] = 102;
        textIds101[3] = 102;
        textIds101[1] = 103;
        textIds101[4] = 104;
        textIds101[2] = 104;
        textIds109[5] = 109;
        textIds109[0] = 109;
        textIds109[6] = 110;
        textIds109[3] = 110;
        textIds109[1] = 111;
        textIds109[4] = 109;
        textIds109[2] = 109;
        textIds118[5] = 118;
        textIds118[0] = 118;
        textIds118[6] = 118;
        textIds118[3] = 118;
        textIds118[1] = 119;
        textIds118[4] = 118;
        textIds118[2] = 118;
        textIds123[5] = 123;
        textIds123[0] = 123;
        textIds123[6] = 124;
        textIds123[3] = 124;
        textIds123[1] = 124;
        textIds123[4] = 124;
        textIds123[2] = 125;
        textIds126[5] = 126;
        textIds126[0] = 126;
        textIds126[6] = 126;
        textIds126[3] = 126;
        textIds126[1] = 126;
        textIds126[4] = 126;
        textIds126[2] = 126;
        textIds127[5] = 127;
        textIds127[0] = 127;
        textIds127[6] = 128;
        textIds127[3] = 128;
        textIds127[1] = 128;
        textIds127[4] = 128;
        textIds127[2] = 128;
        textIds130[5] = 130;
        textIds130[0] = 130;
        textIds130[6] = 131;
        textIds130[3] = 131;
        textIds130[1] = 131;
        textIds130[4] = 131;
        textIds130[2] = 131;
        textIds147[5] = 147;
        textIds147[0] = 147;
        textIds147[6] = 147;
        textIds147[3] = 147;
        textIds147[1] = 147;
        textIds147[4] = 147;
        textIds147[2] = 147;
        textIds149[5] = 149;
        textIds149[0] = 149;
        textIds149[6] = 149;
        textIds149[3] = 149;
        textIds149[1] = 149;
        textIds149[4] = 149;
        // Only slot 2 differs here, and its value of 150 equals draftsTitleId.
        textIds149[2] = 150;
        textIds151[5] = 151;
        textIds151[0] = 151;
        textIds151[6] = 151;
        textIds151[3] = 151;
        textIds151[1] = 151;
        textIds151[4] = 151;
        textIds151[2] = 151;
        textIds153[5] = 153;
        // Here slot 0 differs from slot 5: index 0 gives 154, index 5 gives 153, and every other
        // filled slot gives 156.
        textIds153[0] = 154;
        textIds153[6] = 156;
        textIds153[3] = 156;
        textIds153[1] = 156;
        textIds153[4] = 156;
        textIds153[2] = 156;
        textIds159[5] = 159;
        textIds159[0] = 159;
        textIds159[6] = 159;
        textIds159[3] = 159;
        textIds159[1] = 159;
        textIds159[4] = 159;
        textIds159[2] = 159;
        textIds163[5] = 163;
        textIds163[0] = 162;
        textIds163[6] = 163;
        textIds163[3] = 163;
        textIds163[1] = 163;
        textIds163[4] = 163;
        textIds163[2] = 163;
        textIds169[5] = 169;
        textIds169[0] = 168;
        textIds169[6] = 169;
        textIds169[3] = 169;
        textIds169[1] = 169;
        textIds169[4] = 169;
        textIds169[2] = 169;
        textIds173[5] = 173;
        textIds173[0] = 173;
        textIds173[6] = 173;
        textIds173[3] = 173;
        textIds173[1] = 173;
        textIds173[4] = 173;
        textIds173[2] = 173;
        textIds195[5] = 195;
        textIds195[0] = 196;
        textIds195[6] = 197;
        textIds195[3] = 197;
        textIds195[1] = 197;
        textIds195[4] = 197;
        textIds195[2] = 197;
        textIds205[5] = 205;
        textIds205[0] = 203;
        textIds205[6] = 205;
        textIds205[3] = 205;
        textIds205[1] = 205;
        textIds205[4] = 205;
        textIds205[2] = 205;
        textIds212[5] = 212;
        textIds212[0] = 212;
        textIds212[6] = 213;
        textIds212[3] = 213;
        textIds212[1] = 213;
        textIds212[4] = 213;
        textIds212[2] = 213;
        textIds220[5] = 220;
        textIds220[0] = 220;
        textIds220[6] = 220;
        textIds220[3] = 220;
        textIds220[1] = 221;
        textIds220[4] = 220;
        textIds220[2] = 220;
        textIds228[5] = 228;
        textIds228[0] = 228;
        textIds228[6] = 228;
        textIds228[3] = 228;
        textIds228[1] = 229;
        textIds228[4] = 228;
        textIds228[2] = 228;
        textIds237[5] = 237;
        textIds237[0] = 236;
        textIds237[6] = 237;
        textIds237[3] = 237;
        textIds237[1] = 237;
        textIds237[4] = 237;
        textIds237[2] = 237;
        textIds245[5] = 245;
        textIds245[0] = 244;
        textIds245[6] = 245;
        textIds245[3] = 245;
        textIds245[1] = 245;
        textIds245[4] = 245;
        textIds245[2] = 245;
        textIds255[5] = 255;
        textIds255[0] = 255;
        textIds255[6] = 256;
        textIds255[3] = 256;
        textIds255[1] = 256;
        textIds255[4] = 256;
        textIds255[2] = 256;
        textIds263[5] = 263;
        textIds263[0] = 262;
        textIds263[6] = 263;
        textIds263[3] = 263;
        textIds263[1] = 263;
        textIds263[4] = 263;
        textIds263[2] = 263;
        textIds270[5] = 270;
        textIds270[0] = 269;
        textIds270[6] = 270;
        textIds270[3] = 270;
        textIds270[1] = 270;
        textIds270[4] = 270;
        textIds270[2] = 270;
        textIds274[5] = 274;
        textIds274[0] = 274;
        textIds274[6] = 274;
        textIds274[3] = 274;
        textIds274[1] = 274;
        textIds274[4] = 274;
        textIds274[2] = 274;
        textIds278[5] = 278;
        textIds278[0] = 278;
        textIds278[6] = 279;
        textIds278[3] = 279;
        textIds278[1] = 279;
        textIds278[4] = 279;
        textIds278[2] = 279;
        // Slots 0 and 5 give 390 and the other filled slots give 391, so the text read through
        // this map switches between those two ids with the index.
        textIds390[5] = 390;
        textIds390[0] = 390;
        textIds390[6] = 391;
        textIds390[3] = 391;
        textIds390[1] = 391;
        textIds390[4] = 391;
        textIds390[2] = 391;
    }

    /**
     * Stores value as the slot that every later formatIndexed call reads, for all maps at once.
     * Only values 0 to 6 reach ids set by fillIndexMaps.
     */
    public static void setIndex(String rawKey, int value) {
        index = value;
    }

    /**
     * A Short is taken as a message id and looked up directly, without using index. Anything else
     * is cast to short[] and read at index, so another type throws ClassCastException, and null
     * passes the cast but throws NullPointerException when indexed.
     */
    public static synchronized String formatValue(Object value) {
        if (value instanceof Short) {
            return getTextFor(((Short) value).shortValue(), null);
        }
        short[] field = (short[]) value;
        return formatIndexed(field, null);
    }

    /**
     * Takes the same path as formatValue does for an array, without the cast.
     */
    public static synchronized String formatShorts(short[] field) {
        return formatIndexed(field, null);
    }

    private static synchronized String formatIndexed(short[] field, String[] keyPrefixes) {
        // The map is indexed with no length check. For example, with index 1 textIds64 yields 65,
        // while any other slot from 0 to 6 yields 64.
        short msgIdx = field[index];
        return getTextFor(msgIdx, null);
    }

    // ===== Message access =====

    public static synchronized String getText(int index) {
        // The parameter shadows the static index field: here it is the message id itself, not the
        // shared variant slot, so the variant maps are bypassed.
        return getTextFor(index, null);
    }

    /**
     * Unescaping runs after the lookup, backslash-n first and double backslash second. Traced on
     * the characters a, backslash, n, the first pass gives a followed by a newline. Because of
     * this order, the three characters backslash, backslash, n become a backslash followed by a
     * newline rather than a backslash and an n.
     */
    public static synchronized String getTextFor(int index, String[] keyPrefixes) {
        String text = TextSource.lookup(index, keyPrefixes);
        text = replaceAll(text, "\\n", '\n');
        text = replaceAll(text, "\\\\", '\\');
        return text;
    }

    /**
     * Replaces every occurrence of the two-character needle with one character and returns the
     * input unchanged when the needle is absent. Each hit shortens the string by one. For example,
     * the literal text backslash, n, backslash, n hits at 0, becomes a newline followed by
     * backslash, n, then hits again at 1, giving two newlines.
     */
    private static String replaceAll(String haystack, String needle, char replacement) {
        int pos = haystack.indexOf(needle);
        // The search goes on after each replacement, so a replaced character is never part of
        // the next match.
        while (pos != -1) {
            haystack = haystack.substring(0, pos) + replacement
                     + haystack.substring(pos + needle.length(), haystack.length());
            // Starting at pos + 1 skips the character just inserted. For the double-backslash
            // needle, four backslashes therefore collapse to two: the hit at 0 leaves three, the
            // search from 1 hits at 1 and leaves two, and the search from 2 finds nothing.
            pos = haystack.indexOf(needle, pos + 1);
        }
        return haystack;
    }

    // ===== Color table =====

    private static int[][] buildColorTable() {
        // Every row has 46 entries. Rows 7 and 8 are never assigned below, so Java leaves all
        // their entries at 0. The blocks run in the order 5, 0, 6, 3, 1, 4, 2, 9, and each writes
        // only its own row, so the order has no effect on the result.
        int[][] t = new int[10][46];
        {
            // Rows 5 and 0 get identical values.
            int[] row = t[5];
            row[0] = 16777215; row[1] = 0; row[2] = 0; row[3] = 14737632; row[4] = 10855845;
            row[5] = 1586064; row[6] = 16777215; row[7] = 13750737; row[8] = 128; row[9] = 0;
            row[10] = 14674679; row[11] = 11184810; row[12] = 1586064; row[13] = 16777215;
            row[14] = 16777215; row[15] = 1586064; row[16] = 16711680; row[17] = 16777215;
            row[18] = 0; row[19] = 0; row[20] = 10855845; row[21] = 14737632;
            row[22] = 65280; row[23] = 0; row[24] = 0; row[25] = 0;
            row[26] = 3355443; row[27] = 255; row[28] = 2105504; row[29] = 1586064;
            row[30] = 16777215; row[31] = 20098; row[32] = 20098; row[33] = 5000268;
            row[34] = 16777215; row[35] = 16777215; row[36] = 14214387; row[37] = 14737632;
            row[38] = 0; row[39] = 2509866; row[40] = 9211020; row[41] = 15819813;
            row[42] = 16244653; row[43] = 13750737; row[44] = 128; row[45] = 0;
        }
        {
            int[] row = t[0];
            row[0] = 16777215; row[1] = 0; row[2] = 0; row[3] = 14737632; row[4] = 10855845;
            row[5] = 1586064; row[6] = 16777215; row[7] = 13750737; row[8] = 128; row[9] = 0;
            row[10] = 14674679; row[11] = 11184810; row[12] = 1586064; row[13] = 16777215;
            row[14] = 16777215; row[15] = 1586064; row[16] = 16711680; row[17] = 16777215;
            row[18] = 0; row[19] = 0; row[20] = 10855845; row[21] = 14737632;
            row[22] = 65280; row[23] = 0; row[24] = 0; row[25] = 0;
            row[26] = 3355443; row[27] = 255; row[28] = 2105504; row[29] = 1586064;
            row[30] = 16777215; row[31] = 20098; row[32] = 20098; row[33] = 5000268;
            row[34] = 16777215; row[35] = 16777215; row[36] = 14214387; row[37] = 14737632;
            row[38] = 0; row[39] = 2509866; row[40] = 9211020; row[41] = 15819813;
            row[42] = 16244653; row[43] = 13750737; row[44] = 128; row[45] = 0;
        }
        {
            // Row 6 matches row 0 except at entry 36, and row 4 below repeats row 6 exactly.
            int[] row = t[6];
            row[0] = 16777215; row[1] = 0; row[2] = 0; row[3] = 14737632; row[4] = 10855845;
            row[5] = 1586064; row[6] = 16777215; row[7] = 13750737; row[8] = 128; row[9] = 0;
            row[10] = 14674679; row[11] = 11184810; row[12] = 1586064; row[13] = 16777215;
            row[14] = 16777215; row[15] = 1586064; row[16] = 16711680; row[17] = 16777215;
            row[18] = 0; row[19] = 0; row[20] = 10855845; row[21] = 14737632;
            row[22] = 65280; row[23] = 0; row[24] = 0; row[25] = 0;
            row[26] = 3355443; row[27] = 255; row[28] = 2105504; row[29] = 1586064;
            row[30] = 16777215; row[31] = 20098; row[32] = 20098; row[33] = 5000268;
            row[34] = 16777215; row[35] = 16777215; row[36] = 12830149; row[37] = 14737632;
            row[38] = 0; row[39] = 2509866; row[40] = 9211020; row[41] = 15819813;
            row[42] = 16244653; row[43] = 13750737; row[44] = 128; row[45] = 0;
        }
        {
            // Rows 3, 1, 2 and 9 each reuse many of row 0's entries but set their own values
            // elsewhere. A change meant for every theme has to be made in each row separately.
            int[] row = t[3];
            row[0] = 16777215; row[1] = 0; row[2] = 0; row[3] = 14737632; row[4] = 10855845;
            row[5] = 16358156; row[6] = 16777215; row[7] = 0; row[8] = 16777215; row[9] = 0;
            row[10] = 14674679; row[11] = 11184810; row[12] = 16358156; row[13] = 0;
            row[14] = 16777215; row[15] = 16358156; row[16] = 16711680; row[17] = 16777215;
            row[18] = 0; row[19] = 0; row[20] = 10855845; row[21] = 14737632;
            row[22] = 65280; row[23] = 0; row[24] = 0; row[25] = 0;
            row[26] = 0; row[27] = 255; row[28] = 2105504; row[29] = 16766609;
            row[30] = 16777215; row[31] = 16358156; row[32] = 16358156; row[33] = 16358156;
            row[34] = 0; row[35] = 531563; row[36] = 531563; row[37] = 14737632;
            row[38] = 0; row[39] = 2509866; row[40] = 9211020; row[41] = 13816530;
            row[42] = 13816530; row[43] = 13750737; row[44] = 128; row[45] = 0;
        }
        {
            int[] row = t[1];
            row[0] = 16777215; row[1] = 0; row[2] = 0; row[3] = 14214891; row[4] = 13755113;
            row[5] = 11329000; row[6] = 16777215; row[7] = 13750737; row[8] = 128; row[9] = 0;
            row[10] = 14674679; row[11] = 11184810; row[12] = 11329000; row[13] = 0;
            row[14] = 16777215; row[15] = 11329000; row[16] = 16711680; row[17] = 16777215;
            row[18] = 0; row[19] = 0; row[20] = 10855845; row[21] = 14737632;
            row[22] = 65280; row[23] = 0; row[24] = 0; row[25] = 0;
            row[26] = 0; row[27] = 255; row[28] = 2105504; row[29] = 11329000;
            row[30] = 16777215; row[31] = 4895164; row[32] = 4895164; row[33] = 5000268;
            row[34] = 0; row[35] = 14980; row[36] = 31677; row[37] = 14737632;
            row[38] = 0; row[39] = 2509866; row[40] = 9211020; row[41] = 15201527;
            row[42] = 15201527; row[43] = 13750737; row[44] = 128; row[45] = 0;
        }
        {
            int[] row = t[4];
            row[0] = 16777215; row[1] = 0; row[2] = 0; row[3] = 14737632; row[4] = 10855845;
            row[5] = 1586064; row[6] = 16777215; row[7] = 13750737; row[8] = 128; row[9] = 0;
            row[10] = 14674679; row[11] = 11184810; row[12] = 1586064; row[13] = 16777215;
            row[14] = 16777215; row[15] = 1586064; row[16] = 16711680; row[17] = 16777215;
            row[18] = 0; row[19] = 0; row[20] = 10855845; row[21] = 14737632;
            row[22] = 65280; row[23] = 0; row[24] = 0; row[25] = 0;
            row[26] = 3355443; row[27] = 255; row[28] = 2105504; row[29] = 1586064;
            row[30] = 16777215; row[31] = 20098; row[32] = 20098; row[33] = 5000268;
            row[34] = 16777215; row[35] = 16777215; row[36] = 12830149; row[37] = 14737632;
            row[38] = 0; row[39] = 2509866; row[40] = 9211020; row[41] = 15819813;
            row[42] = 16244653; row[43] = 13750737; row[44] = 128; row[45] = 0;
        }
        {
            int[] row = t[2];
            row[0] = 16777215; row[1] = 0; row[2] = 0; row[3] = 14737632; row[4] = 10855845;
            row[5] = 16771975; row[6] = 0; row[7] = 13750737; row[8] = 128; row[9] = 0;
            row[10] = 16777215; row[11] = 11184810; row[12] = 7810702; row[13] = 16777215;
            row[14] = 16777215; row[15] = 7810702; row[16] = 16711680; row[17] = 16777215;
            row[18] = 0; row[19] = 0; row[20] = 10855845; row[21] = 14737632;
            row[22] = 65280; row[23] = 0; row[24] = 0; row[25] = 0;
            row[26] = 3355443; row[27] = 255; row[28] = 2105504; row[29] = 16771975;
            row[30] = 16777215; row[31] = 16764416; row[32] = 16427337; row[33] = 16427337;
            row[34] = 0; row[35] = 16777215; row[36] = 12830149; row[37] = 14737632;
            row[38] = 0; row[39] = 2509866; row[40] = 9211020; row[41] = 12953289;
            row[42] = 13816530; row[43] = 13750737; row[44] = 128; row[45] = 0;
        }
        {
            // Row 9 is the row colorAt reads until setTheme is first called, and the one a
            // negative theme falls back to.
            int[] row = t[9];
            row[0] = 16777215; row[1] = 0; row[2] = 0; row[3] = 14737632; row[4] = 10855845;
            row[5] = 2105599; row[6] = 16777215; row[7] = 14737632; row[8] = 128; row[9] = 0;
            row[10] = 16777215; row[11] = 11184810; row[12] = 10855845; row[13] = 16777215;
            row[14] = 16777215; row[15] = 2105488; row[16] = 2105599; row[17] = 16777215;
            row[18] = 0; row[19] = 0; row[20] = 0; row[21] = 14737632;
            row[22] = 65280; row[23] = 0; row[24] = 0; row[25] = 0;
            row[26] = 3355443; row[27] = 255; row[28] = 2105504; row[29] = 16220443;
            row[30] = 16777215; row[31] = 15356422; row[32] = 14255412; row[33] = 5000268;
            row[34] = 16777215; row[35] = 531563; row[36] = 531563; row[37] = 14737632;
            row[38] = 0; row[39] = 2509866; row[40] = 0; row[41] = 0;
            row[42] = 16777215; row[43] = 14737632; row[44] = 128; row[45] = 0;
        }
        return t;
    }

    /**
     * Only negative numbers are mapped, to 9. Values of 0 and up are stored as given, so a theme
     * of 10 or more makes the next colorAt call throw ArrayIndexOutOfBoundsException. currentTheme
     * is set before Form.refreshTheme runs, so any colorAt call made during that refresh already
     * reads the new row.
     */
    public static void setTheme(int theme) {
        int clamped = theme < 0 ? 9 : theme;
        currentTheme = clamped;
        Form.refreshTheme();
        // Themes 2, 3, 7 and 8 set the Form flag. This method never passes false, so switching
        // away from those themes leaves the flag as it was.
        if (clamped == 3 || clamped == 8 || clamped == 7 || clamped == 2) {
            Form.setThemeFlag(true);
        }
    }

    /**
     * idx must be from 0 to 45. The table is built on the first call and kept, and setTheme only
     * moves currentTheme, so later calls reuse the same arrays.
     */
    public static int colorAt(int idx) {
        if (colorTable == null) {
            colorTable = buildColorTable();
        }
        // Example: after setTheme(-1), currentTheme is 9 and colorAt(5) returns row 9 entry 5,
        // which is 2105599.
        return colorTable[currentTheme][idx];
    }
}
