/**
 * Static text helpers and shared fields: escapeUrl percent-encodes every character other than
 * ASCII letters and digits, parseIntRadix parses a signed integer in radix 2 to 36, and glowColor
 * builds a packed int from a value using one of two divisor sets picked by
 * StringHashing.colorMode. reset and escapeUrl null out the shared bitmap fields.
 */
final class TextUtils {
    public static void reset(byte guard) {
        try {
            secondaryBitmap = null;
            byteTables = null;
            if (guard >= -59) {
                escapeUrl(null, (byte)74);
            }

            primaryBitmap = null;
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "ta.D(" + guard + ')');
        }
    }

    /**
     * Letters and digits pass through unchanged; any other character becomes % and two hex digits,
     * with 10 to 15 written as uppercase A to F. A null text throws from text.length() and is
     * rewrapped.
     */
    static final String escapeUrl(String text, byte guard) {
        int flow = loginapplet.flowFlag;

        try {
            StringBuffer buffer = new StringBuffer(text.length());

            for (int i = 0; ~i > ~text.length(); ++i) {
                char c = text.charAt(i);
                if (c >= '0' && c <= '9' || -98 >= ~c && ~c >= -123 || c >= 'A' && c <= 'Z') {
                    buffer.append(c);
                    if (flow == 0) {
                        continue;
                    }
                }

                buffer.append("%");
                int nibble = (246 & c) >> -1972505244;
                if (~nibble < -10) {
                    buffer.append((char)(65 + (-10 + nibble)));
                    if (flow != 0) {
                        buffer.append((char)(nibble + 48));
                    }
                } else {
                    buffer.append((char)(nibble + 48));
                }

                // Example: low four bits of 12 give 'C' and 7 gives '7'; ~nibble < -10 means
                // nibble > 9.
                nibble = c & 15;
                if (~nibble < -10) {
                    buffer.append((char)(nibble - 10 - -65));
                    if (flow != 0) {
                        buffer.append((char)(48 + nibble));
                    }
                } else {
                    buffer.append((char)(48 + nibble));
                }

                if (flow != 0) {
                    break;
                }
            }

            // Unless guard is -55, the call also clears primaryBitmap.
            if (guard != -55) {
                primaryBitmap = null;
            }

            return buffer.toString();
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "ta.B(" + (text != null ? "{...}" : "null") + ',' + guard + ')');
        }
    }

    /**
     * Parses text from start, accepting digits, A-Z and a-z as 10 to 35; radix must be 2 to 36 or
     * IllegalArgumentException is thrown. A leading '-' is recognized only at index 0, not at
     * start, and '+' there is skipped only when allowPlus is set, otherwise it throws.
     */
    static final int parseIntRadix(boolean allowPlus, int radix, String text, int start) {
        int flow = loginapplet.flowFlag;

        try {
            if (-3 >= ~radix && -37 <= ~radix) {
                boolean negative = false;
                boolean hasDigits = false;
                int value = 0;
                int length = text.length();
                int pos = start;

                while (pos < length) {
                    int digit = text.charAt(pos);
                    parse: {
                        if (-1 == ~pos) {
                            if (digit == 45) {
                                negative = true;
                                if (flow == 0) {
                                    break parse;
                                }
                            }

                            if (~digit == -44 && allowPlus && flow == 0) {
                                break parse;
                            }
                        }

                        convert: {
                            if (48 > digit || 57 < digit) {
                                if (-66 < ~digit || -91 > ~digit) {
                                    if (97 > digit || digit > 122) {
                                        throw new NumberFormatException();
                                    }

                                    digit -= 87;
                                    if (flow == 0) {
                                        break convert;
                                    }
                                }

                                digit -= 55;
                                if (flow != 0) {
                                    digit -= 48;
                                }
                            } else {
                                digit -= 48;
                            }
                        }

                        if (radix <= digit) {
                            throw new NumberFormatException();
                        }

                        // Digits are accumulated as negatives for a negative number, so
                        // Integer.MIN_VALUE parses: radix 10 with value -214748364 and digit -8
                        // gives -2147483648, and next / 10 still equals value.
                        if (negative) {
                            digit = -digit;
                        }

                        int next = value * radix + digit;
                        // With digit -9 instead, the sum wraps to 2147483647, next / 10 is
                        // 214748364, and the mismatch throws NumberFormatException.
                        if (value != next / radix) {
                            throw new NumberFormatException();
                        }

                        value = next;
                        hasDigits = true;
                    }

                    ++pos;
                    if (flow != 0) {
                        break;
                    }
                }

                // Text with no digits, such as a lone '-' or a start at or beyond the end, throws
                // NumberFormatException.
                if (hasDigits) {
                    return value;
                } else {
                    throw new NumberFormatException();
                }
            } else {
                throw new IllegalArgumentException("Invalid radix:" + radix);
            }
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "ta.C(" + allowPlus + ',' + radix + ',' + (text != null ? "{...}" : "null") + ',' + start + ')');
        }
    }

    /**
     * With flowFlag 0, colorMode 1 ORs value/4, value/4 and value/2 at shifted positions; every
     * other mode uses value/3, value/4 and value/7. For value 100 that is 25, 25, 50 against 33,
     * 25, 14.
     */
    static final int glowColor(byte guard, int value) {
        int flow = loginapplet.flowFlag;

        try {
            if (guard != -49) {
                parseIntRadix(false, 120, null, -36);
            }

            int mode = StringHashing.colorMode;
            return mode == 1 && flow == 0 || (2 != mode || flow != 0) && mode == 0 && flow != 0 ? value / 4 << 1534837160 | value / 4 << -1835867632 | value / 2 : value / 3 << 2125238384 | value / 4 << -906007064 | value / 7;
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "ta.A(" + guard + ',' + value + ')');
        }
    }

    static boolean flag = false;
    static Bitmap primaryBitmap;
    static Bitmap secondaryBitmap;
    static byte[][] byteTables;
    /**
     * Declared volatile, so a write from one thread is seen by reads in others without locking.
     */
    static volatile boolean ready = false;
}
