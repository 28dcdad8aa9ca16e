/*
 * Immutable pair of two strings; the exporter sorts on s1 and writes s1 and s2 as one line.
 */
package solvitix.tools.md5summary;

public class StringPair {
        private final String s1;
        private final String s2;

        public StringPair(String string1, String string2) {
            this.s1 = string1;
            this.s2 = string2;
        }

        public String getS1() {
            return s1;
        }

        public String getS2() {
            return s2;
        }
    }
