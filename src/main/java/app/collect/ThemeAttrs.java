/*
 * Holds fixed int arrays under Styleable and computes nothing. Every array lists its values in
 * ascending order, and several arrays repeat the same contents as separate objects.
 */
package app.collect;

public final class ThemeAttrs {

    public static final class Styleable {
        /**
         * The array references are final, but their elements are not, so any caller can still
         * overwrite entries.
         */
        public static final int[] allAttrs = new int[] {
                2130771968, 2130771969, 2130771970,
                2130771971, 2130771973, 2130771988,
                2130771989, 2130771990, 2130771991,
                2130771992
        };
        public static final int[] attrsPairA = new int[]{2130771968, 2130771970};
        public static final int[] attrsPairB = new int[]{2130771968, 2130771982};
        public static final int[] attrsPairC = new int[]{2130771968, 2130771970};
        public static final int[] attrsPairD = new int[]{2130771970, 2130771977};
        /**
         * attrsFlag, attrsFlagB and attrsFlagN hold the same single value, and attrsPairA equals
         * attrsPairC.
         */
        public static final int[] attrsFlag = new int[]{2130771982};
        public static final int[] attrsColor = new int[]{2130771972};
        public static final int[] attrsFlagB = new int[]{2130771982};
        public static final int[] attrsGroup = new int[]{
                2130771981, 2130771983,
                2130771984, 2130771985, 2130771986
        };
        public static final int[] attrsSingleJ = new int[]{2130771978};
        public static final int[] attrsSingleK = new int[]{2130771970};
        public static final int[] attrsPairL = new int[]{2130771970, 2130771978};
        public static final int[] attrsMixed = new int[]{
                2130771968, 2130771969, 2130771970,
                2130771974, 2130771975, 2130771993
        };
        public static final int[] attrsFlagN = new int[]{2130771982};
        public static final int[] attrsSingleO = new int[]{2130771974};
        public static final int[] attrsSingleP = new int[]{2130771976};
        public static final int[] attrsPairQ = new int[]{2130771976, 2130771987};
    }

}
