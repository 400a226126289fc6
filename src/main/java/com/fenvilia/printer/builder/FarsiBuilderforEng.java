/*
 * Turns a string of mixed Latin and Arabic-script text, Persian letters included, into one byte
 * per character for a right-to-left printer code page. UnicodeToIranforEng splits the input into
 * lines, writes them last line first, and walks each line from its end, cutting it into runs
 * wherever Is_English changes its answer. Each run goes to Text_To_Byte, which picks a byte for
 * every character, choosing letter forms from its neighbours in the reversed run with
 * Monfasel_Char and Is_English. Text_To_Byte then calls Reverse_Byte to put Is_English runs back
 * in reading order. The methods are static and share no state.
 */
package com.fenvilia.printer.builder;

import com.fenvilia.util.BXLUtility;

import java.nio.ByteBuffer;

/**
 * Holds only static methods and no fields, so calls need no instance and no set-up order, and each
 * call builds its own buffer.
 */
public class FarsiBuilderforEng {

    /**
     * The output lists lines from last to first and reads each line from its end. Runs that
     * Is_English accepts are turned back to reading order and the other runs stay reversed. For
     * example "ab\ncd" gives 'c','d',0x0A,'a','b': a line feed follows each non-empty line that
     * has another line after it.
     */
    public static byte[] UnicodeToIranforEng(String data) {

        int cntEnter = 0;  //count " \n "
        // The loop stops before the last character, so a newline that ends the input is not
        // counted: "ab\n" gives 0 and "ab\ncd" gives 1. Str_Lines then has one slot per counted
        // newline plus one.
        for (int i = 0; i < data.length() - 1; i++) {
            if (data.substring(i, i + 1).equals("\n")) {
                cntEnter += 1;
            }
        }

        // String.split drops trailing empty strings, so input made only of newlines gives a
        // zero-length array and "ab\n\n" gives just {"ab"}, while "" gives {""}.
        String[] temp_Lines = data.split("\n");
        // Slots past temp_Lines.length stay null; for "ab\n\n" cntEnter is 1, the array is {"ab",
        // null}, and the write loop skips the null slot.
        String[] Str_Lines = new String[cntEnter + 1];

        // Reached only when the input is one or more newlines: "\n\n\n" counts 2, fills three
        // slots with "\n", and the output is three bytes of 10 with no extra line feeds.
        if (temp_Lines.length == 0) {
            for(int i = 0; i < Str_Lines.length; ++i){
                Str_Lines[i] = "\n";
            }
        } else {
            // lines are stored in reverse order
            for (int i = 0; i < temp_Lines.length; ++i) {
                // Index i of the split goes to the mirrored slot, so for "ab\ncd" Str_Lines
                // becomes {"cd", "ab"}.
                Str_Lines[temp_Lines.length - 1 - i] = temp_Lines[i];
            }

            // An empty input reaches this loop as {""}, so it too prints as the single byte 10.
            for (int i = 0; i < Str_Lines.length; ++i) {
                // An empty line keeps its place as a single "\n". Is_English accepts it and
                // Text_To_Byte passes it through as byte 10, while non-empty lines get their
                // separator byte in the write loop.
                if ((Str_Lines[i] != null) && (Str_Lines[i].length() == 0)) {
                    Str_Lines[i] = "\n";
                }
            }
        }

        // Holds each run's bytes only until they are copied into ResultBuf.
        byte[] Result = null;
        // The capacity is always enough, because each kept character writes exactly one byte and
        // each blank line or line feed writes one. If it were short, put would throw
        // BufferOverflowException.
        ByteBuffer ResultBuf = ByteBuffer.allocate(data.length() + Str_Lines.length);

        // Slot order is print order, so the line that came last in the input is written first.
        for (int l = 0; l < Str_Lines.length; ++l) {
            if (Str_Lines[l] != null) {

                String Txt_Send = Str_Lines[l];

                // Per-line state: English_Lang is the script of the run being built,
                // Prev_English_Lang the script of the character handled just before, and Sub_Str
                // the pending run, collected from the line's end so it is in reverse reading
                // order.
                boolean English_Lang = false;
                boolean Prev_English_Lang = false;
                String Sub_Str = "";


                char[] Chr_Send = Txt_Send.toCharArray();

                // walk the line from its end, flushing a run whenever the script changes
                for (int i = Chr_Send.length-1; i >= 0; i--) {

                    // A space never changes English_Lang. The inner loop looks toward the line
                    // start for the next non-space character: if its Is_English result matches the
                    // current run, the loop breaks and the space joins the run; otherwise the run
                    // is flushed and the space begins the next one. After a flush the loop goes
                    // on, and any further flush writes an empty Sub_Str, which adds no bytes.
                    if (Chr_Send[i] == 32) {

                        for (int j = i-1; j >= 0; j--) {

                            if (Chr_Send[j] != 32 ) {

                                // For "x y" the walk holds "y", the space finds 'x' English like
                                // the run, so Sub_Str grows to "y x" and is printed reversed as "x
                                // y".
                                if (Is_English(Chr_Send[j]) == English_Lang) {

                                    break;

                                } else {
                                    // For "a", a space and ب (1576), the walk holds "ب" as a
                                    // non-English run; the space sees 'a', flushes that run
                                    // unreversed as 146, and the space is flushed as 32 when 'a'
                                    // starts an English run, giving 146, 32, 'a'.
                                    Result = Text_To_Byte(Sub_Str, English_Lang);
                                    ResultBuf.put(Result);
                                    Sub_Str = "";
                                }

                            }
                        }

                    } else {

                        // Moving from a non-English run to an English one flushes the pending run
                        // unreversed; when the line ends in an English character this flushes an
                        // empty Sub_Str, which writes nothing.
                        if (Is_English(Chr_Send[i])) {

                            English_Lang = true;

                            if (Prev_English_Lang == false) {
                                Result = Text_To_Byte(Sub_Str, false);
                                ResultBuf.put(Result);
                                Sub_Str = "";
                            }

                        } else {

                            // The mirror case: an English run ends and is flushed with Reverse
                            // true, so its characters come out in reading order.
                            English_Lang = false;

                            if (Prev_English_Lang) {
                                Result = Text_To_Byte(Sub_Str, true);
                                ResultBuf.put(Result);
                                Sub_Str = "";
                            }
                        }

                    }

                    // Each character, spaces included, is added once and later written by exactly
                    // one flush, so a line writes as many bytes as it has characters.
                    Sub_Str += Chr_Send[i];
                    // Set after the append so the next character is compared with this one's
                    // script; after a space it keeps the run's script.
                    Prev_English_Lang = English_Lang;

                    // The remaining run is flushed at the line's first character, reversed only if
                    // it is English; a line of only spaces keeps English_Lang false and prints
                    // them unreversed.
                    if (i == 0) {
                        if (English_Lang) {
                            Result = Text_To_Byte(Sub_Str, true);
                            ResultBuf.put(Result);
                        } else {
                            Result = Text_To_Byte(Sub_Str, false);
                            ResultBuf.put(Result);
                        }
                    }
                }
                // A blank line already printed its byte 10, so it gets no separator; the last slot
                // and a line followed by a null slot get none either.
                if (!Txt_Send.equals("\n") && l + 1 < Str_Lines.length && Str_Lines[l + 1] != null) {
                    ResultBuf.put((byte) 0x0A);
                }
            }
        }

        // Only the bytes before position() were written; the rest of the backing array is spare
        // capacity.
        return BXLUtility.copyOfRange(ResultBuf.array(), 0, ResultBuf.position());
    }


    // Maps characters to the printer code page; Text[i + 1] and Text[i - 1] select the joining form
    static byte[] Text_To_Byte(String Str_Text, boolean Reverse) {

        // Callers pass runs in reverse reading order, so Text[i - 1] is the character that follows
        // Text[i] when read and Text[i + 1] is the one before it.
        char[] Text = Str_Text.toCharArray();

        // One output byte per char at the same index, which keeps the byte count equal to the run
        // length that the caller's buffer size relies on.
        byte[] Text_Byte = new byte[Text.length];
        boolean Monfasel_Pre;
        boolean Monfasel_Post;

        for (int i = 0; i < Text.length; i++) {

            // Reset for each character; only the four-form letters ع, غ, ه and ی read these flags.
            Monfasel_Pre = true;
            Monfasel_Post = true;

            switch (Text[i]) {

                // Byte 127 maps to itself, the same result the default case gives; Is_English
                // rejects it, so it travels in non-English runs.
                case 127:
                    Text_Byte[i] = (byte) 127;
                    break;

                // These punctuation marks and the letters ء, آ and ئ get one fixed byte each, with
                // no check of neighbours.
                case 1548: //،
                    Text_Byte[i] = (byte) 138;
                    break;

                case 1567: //؟
                    Text_Byte[i] = (byte) 140;
                    break;

                case 1569: //ء
                    Text_Byte[i] = (byte) 143;
                    break;

                case 1570: //آ
                    Text_Byte[i] = (byte) 141;
                    break;

                case 1574: //ئ
                    Text_Byte[i] = (byte) 142;
                    break;

                case 1575: //ا
                    // Alef looks at the character before it in reading order, Text[i + 1]: none, a
                    // Monfasel_Char letter or an Is_English character gives 144, any other letter
                    // gives 145, and the catch also gives 144.
                    try {
                        if ((i + 1) == Text.length) {
                            Text_Byte[i] = (byte) 144;  //بعد از ا چیزی نیست
                        } else if ((i + 1) != Text.length) {
                            if (Monfasel_Char(Text[i + 1]) || Is_English(Text[i + 1])) {
                                Text_Byte[i] = (byte) 144;
                            } else {  //بعد از ا حرف اتصالی است
                                Text_Byte[i] = (byte) 145;
                            }
                        }
                    } catch (Exception e) {
                        Text_Byte[i] = (byte) 144;
                    }
                    break;

                case 1576: //ب
                    // For a run holding just "ب", i is 0, Text[-1] throws
                    // ArrayIndexOutOfBoundsException, and the catch gives 146, the same as a
                    // following space or Is_English character; a following letter at Text[i - 1]
                    // gives 147.
                    try {
                        if ((Text[i - 1] == 32) || Is_English(Text[i - 1])) {
                            Text_Byte[i] = (byte) 146;
                        } else {
                            Text_Byte[i] = (byte) 147;
                        }
                    } catch (Exception ex) {
                        Text_Byte[i] = (byte) 146;
                    }
                    break;

                case 1578: //ت
                    // Same two-way rule as ب, here with 150 and 151; the letters from ث to خ below
                    // follow it with their own byte pairs.
                    try {
                        if ((Text[i - 1] == 32) || Is_English(Text[i - 1])) {
                            Text_Byte[i] = (byte) 150;
                        } else {
                            Text_Byte[i] = (byte) 151;
                        }
                    } catch (Exception ex) {
                        Text_Byte[i] = (byte) 150;
                    }
                    break;

                case 1579: //ث
                    try {
                        if ((Text[i - 1] == 32) || Is_English(Text[i - 1])) {
                            Text_Byte[i] = (byte) 152;
                        } else {
                            Text_Byte[i] = (byte) 153;
                        }
                    } catch (Exception ex) {
                        Text_Byte[i] = (byte) 152;
                    }
                    break;

                case 1580: //ج
                    try {
                        if ((Text[i - 1] == 32) || Is_English(Text[i - 1])) {
                            Text_Byte[i] = (byte) 154;
                        } else {
                            Text_Byte[i] = (byte) 155;
                        }
                    } catch (Exception ex) {
                        Text_Byte[i] = (byte) 154;
                    }
                    break;

                case 1581: //ح
                    try {
                        if ((Text[i - 1] == 32) || Is_English(Text[i - 1])) {
                            Text_Byte[i] = (byte) 158;
                        } else {
                            Text_Byte[i] = (byte) 159;
                        }
                    } catch (Exception ex) {
                        Text_Byte[i] = (byte) 158;
                    }
                    break;

                case 1582: //خ
                    try {
                        if ((Text[i - 1] == 32) || Is_English(Text[i - 1])) {
                            Text_Byte[i] = (byte) 160;
                        } else {
                            Text_Byte[i] = (byte) 161;
                        }
                    } catch (Exception ex) {
                        Text_Byte[i] = (byte) 160;
                    }
                    break;

                // د, ذ, ر and ز get one fixed byte each, as do ژ and و further down; all of them
                // are in Monfasel_Char.
                case 1583: //د
                    Text_Byte[i] = (byte) 162;
                    break;

                case 1584: //ذ
                    Text_Byte[i] = (byte) 163;
                    break;

                case 1585: //ر
                    Text_Byte[i] = (byte) 164;
                    break;

                case 1586: //ز
                    Text_Byte[i] = (byte) 165;
                    break;

                // س through ض use the same two-way rule on the following character as ب.
                case 1587: //س
                    try {
                        if ((Text[i - 1] == 32) || Is_English(Text[i - 1])) {
                            Text_Byte[i] = (byte) 167;
                        } else {
                            Text_Byte[i] = (byte) 168;
                        }
                    } catch (Exception ex) {
                        Text_Byte[i] = (byte) 167;
                    }
                    break;

                case 1588: //ش
                    try {
                        if ((Text[i - 1] == 32) || Is_English(Text[i - 1])) {
                            Text_Byte[i] = (byte) 169;
                        } else {
                            Text_Byte[i] = (byte) 170;
                        }
                    } catch (Exception ex) {
                        Text_Byte[i] = (byte) 169;
                    }
                    break;

                case 1589: //ص
                    try {
                        if ((Text[i - 1] == 32) || Is_English(Text[i - 1])) {
                            Text_Byte[i] = (byte) 171;
                        } else {
                            Text_Byte[i] = (byte) 172;
                        }
                    } catch (Exception ex) {
                        Text_Byte[i] = (byte) 171;
                    }
                    break;

                case 1590: //ض
                    try {
                        if ((Text[i - 1] == 32) || Is_English(Text[i - 1])) {
                            Text_Byte[i] = (byte) 173;
                        } else {
                            Text_Byte[i] = (byte) 174;
                        }
                    } catch (Exception ex) {
                        Text_Byte[i] = (byte) 173;
                    }
                    break;

                // ط and ظ take one fixed byte each, with no check of neighbours.
                case 1591: //ط
                    Text_Byte[i] = (byte) 175;
                    break;

                case 1592: //ظ
                    Text_Byte[i] = (byte) 224;
                    break;

                // ع has four forms. Monfasel_Pre is true when nothing precedes it in reading order
                // or the preceding character is a Monfasel_Char letter or Is_English;
                // Monfasel_Post is true when the following character is absent, a space or
                // Is_English.
                case 1593: //ع
                    try {
                        if ((i + 1) == Text.length || Monfasel_Char(Text[i + 1]) || Is_English(Text[i + 1])) {
                            Monfasel_Pre = true;
                        } else {
                            Monfasel_Pre = false;
                        }
                    } catch (Exception ex) {
                        Monfasel_Pre = true;
                    }

                    try {
                        if (Text[i - 1] == 32 || Is_English(Text[i - 1])) {
                            Monfasel_Post = true;
                        } else {
                            Monfasel_Post = false;
                        }
                    } catch (Exception ex) {
                        Monfasel_Post = true;
                    }

                    // Both true gives 225, only Monfasel_Post 226, only Monfasel_Pre 228, both
                    // false 227. For a lone ع run the length test makes Monfasel_Pre true and
                    // Text[-1] throws, so the catch sets Monfasel_Post true and the byte is 225.
                    if ((Monfasel_Pre == true) && (Monfasel_Post == true)) {
                        Text_Byte[i] = (byte) 225;
                    } else if ((Monfasel_Pre == false) && (Monfasel_Post == true)) {
                        Text_Byte[i] = (byte) 226;
                    } else if ((Monfasel_Pre == true) && (Monfasel_Post == false)) {
                        Text_Byte[i] = (byte) 228;
                    } else if ((Monfasel_Pre == false) && (Monfasel_Post == false)) {
                        Text_Byte[i] = (byte) 227;
                    }
                    break;

                case 1594: //غ
                    // غ uses the same rules as ع, with bytes 229 to 232.
                    try {
                        if ((i + 1) == Text.length || Monfasel_Char(Text[i + 1]) || Is_English(Text[i + 1])) {
                            Monfasel_Pre = true;
                        } else {
                            Monfasel_Pre = false;
                        }
                    } catch (Exception ex) {
                        Monfasel_Pre = true;
                    }

                    try {
                        if (Text[i - 1] == 32 || Is_English(Text[i - 1])) {
                            Monfasel_Post = true;
                        } else {
                            Monfasel_Post = false;
                        }
                    } catch (Exception ex) {
                        Monfasel_Post = true;
                    }

                    if ((Monfasel_Pre == true) && (Monfasel_Post == true)) {
                        Text_Byte[i] = (byte) 229;
                    } else if ((Monfasel_Pre == false) && (Monfasel_Post == true)) {
                        Text_Byte[i] = (byte) 230;
                    } else if ((Monfasel_Pre == true) && (Monfasel_Post == false)) {
                        Text_Byte[i] = (byte) 232;
                    } else if ((Monfasel_Pre == false) && (Monfasel_Post == false)) {
                        Text_Byte[i] = (byte) 231;
                    }
                    break;

                // The tatweel gets one fixed byte, 139, and Is_English accepts it, so it travels
                // in runs that are reversed back to reading order.
                case 1600: //tatweel
                    Text_Byte[i] = (byte) 139;
                    break;

                // ف, ق, ل, م, ن, and further down پ, چ, ک and گ, all use the two-way rule of ب
                // with their own byte pairs.
                case 1601: //ف
                    try {
                        if ((Text[i - 1] == 32) || Is_English(Text[i - 1])) {
                            Text_Byte[i] = (byte) 233;
                        } else {
                            Text_Byte[i] = (byte) 234;
                        }
                    } catch (Exception ex) {
                        Text_Byte[i] = (byte) 233;
                    }
                    break;

                case 1602: //ق
                    try {
                        if ((Text[i - 1] == 32) || Is_English(Text[i - 1])) {
                            Text_Byte[i] = (byte) 235;
                        } else {
                            Text_Byte[i] = (byte) 236;
                        }
                    } catch (Exception ex) {
                        Text_Byte[i] = (byte) 235;
                    }
                    break;

                case 1604: //ل
                    try {
                        if ((Text[i - 1] == 32) || Is_English(Text[i - 1])) {
                            Text_Byte[i] = (byte) 241;
                        } else {
                            Text_Byte[i] = (byte) 243;
                        }
                    } catch (Exception ex) {
                        Text_Byte[i] = (byte) 241;
                    }
                    break;

                case 1605: //م
                    try {
                        if ((Text[i - 1] == 32) || Is_English(Text[i - 1])) {
                            Text_Byte[i] = (byte) 244;
                        } else {
                            Text_Byte[i] = (byte) 245;
                        }
                    } catch (Exception ex) {
                        Text_Byte[i] = (byte) 244;
                    }
                    break;

                case 1606: //ن
                    try {
                        if ((Text[i - 1] == 32) || Is_English(Text[i - 1])) {
                            Text_Byte[i] = (byte) 246;
                        } else {
                            Text_Byte[i] = (byte) 247;
                        }
                    } catch (Exception ex) {
                        Text_Byte[i] = (byte) 246;
                    }
                    break;

                // ه follows the ع rules, but both cases with Monfasel_Post true give 249, so it
                // has three bytes: 249, 250 when joined on both sides, and 251 when only
                // Monfasel_Pre is true.
                case 1607: //ه
                    try {
                        if ((i + 1) == Text.length || Monfasel_Char(Text[i + 1]) || Is_English(Text[i + 1])) {
                            Monfasel_Pre = true;
                        } else {
                            Monfasel_Pre = false;
                        }
                    } catch (Exception ex) {
                        Monfasel_Pre = true;
                    }

                    try {
                        if (Text[i - 1] == 32 || Is_English(Text[i - 1])) {
                            Monfasel_Post = true;
                        } else {
                            Monfasel_Post = false;
                        }
                    } catch (Exception ex) {
                        Monfasel_Post = true;
                    }

                    if ((Monfasel_Pre == true) && (Monfasel_Post == true)) {
                        Text_Byte[i] = (byte) 249;
                    } else if ((Monfasel_Pre == false) && (Monfasel_Post == true)) {
                        Text_Byte[i] = (byte) 249;
                    } else if ((Monfasel_Pre == true) && (Monfasel_Post == false)) {
                        Text_Byte[i] = (byte) 251;
                    } else if ((Monfasel_Pre == false) && (Monfasel_Post == false)) {
                        Text_Byte[i] = (byte) 250;
                    }
                    break;

                // و gets one fixed byte and is also in Monfasel_Char.
                case 1608: //و
                    Text_Byte[i] = (byte) 248;
                    break;

                case 1662: //پ
                    try {
                        if ((Text[i - 1] == 32) || Is_English(Text[i - 1])) {
                            Text_Byte[i] = (byte) 148;
                        } else {
                            Text_Byte[i] = (byte) 149;
                        }
                    } catch (Exception ex) {
                        Text_Byte[i] = (byte) 148;
                    }
                    break;

                case 1670: //چ
                    try {
                        if ((Text[i - 1] == 32) || Is_English(Text[i - 1])) {
                            Text_Byte[i] = (byte) 156;
                        } else {
                            Text_Byte[i] = (byte) 157;
                        }
                    } catch (Exception ex) {
                        Text_Byte[i] = (byte) 156;
                    }
                    break;

                // ژ gets one fixed byte and is also in Monfasel_Char.
                case 1688: //ژ
                    Text_Byte[i] = (byte) 166;
                    break;

                case 1705: //ک
                    try {
                        if ((Text[i - 1] == 32) || Is_English(Text[i - 1])) {
                            Text_Byte[i] = (byte) 237;
                        } else {
                            Text_Byte[i] = (byte) 238;
                        }
                    } catch (Exception ex) {
                        Text_Byte[i] = (byte) 237;
                    }
                    break;

                case 1711: //گ
                    try {
                        if ((Text[i - 1] == 32) || Is_English(Text[i - 1])) {
                            Text_Byte[i] = (byte) 239;
                        } else {
                            Text_Byte[i] = (byte) 240;
                        }
                    } catch (Exception ex) {
                        Text_Byte[i] = (byte) 239;
                    }
                    break;

                // ی follows the ع rules, but both cases with Monfasel_Post false give 254; only
                // when Monfasel_Post is true does the preceding side choose between 252 and 253.
                case 1740: //ی
                    try {
                        if ((i + 1) == Text.length || Monfasel_Char(Text[i + 1]) || Is_English(Text[i + 1])) {
                            Monfasel_Pre = true;
                        } else {
                            Monfasel_Pre = false;
                        }
                    } catch (Exception ex) {
                        Monfasel_Pre = true;
                    }

                    try {
                        if (Text[i - 1] == 32 || Is_English(Text[i - 1])) {
                            Monfasel_Post = true;
                        } else {
                            Monfasel_Post = false;
                        }
                    } catch (Exception ex) {
                        Monfasel_Post = true;
                    }

                    if ((Monfasel_Pre == true) && (Monfasel_Post == true)) {
                        Text_Byte[i] = (byte) 252;
                    } else if ((Monfasel_Pre == false) && (Monfasel_Post == true)) {
                        Text_Byte[i] = (byte) 253;
                    } else if ((Monfasel_Pre == true) && (Monfasel_Post == false)) {
                        Text_Byte[i] = (byte) 254;
                    } else if ((Monfasel_Pre == false) && (Monfasel_Post == false)) {
                        Text_Byte[i] = (byte) 254;
                    }
                    break;

                // Persian digits ۰ to ۹ (1776 to 1785) map to consecutive bytes 128 to 137, so a
                // digit's byte is 128 plus its value; ۵ (1781) gives 133.
                case 1776: //۰
                    Text_Byte[i] = (byte) 128;
                    break;
                case 1777: //۱
                    Text_Byte[i] = (byte) 129;
                    break;
                case 1778: //۲
                    Text_Byte[i] = (byte) 130;
                    break;
                case 1779: //۳
                    Text_Byte[i] = (byte) 131;
                    break;
                case 1780: //۴
                    Text_Byte[i] = (byte) 132;
                    break;
                case 1781: //۵
                    Text_Byte[i] = (byte) 133;
                    break;
                case 1782: //۶
                    Text_Byte[i] = (byte) 134;
                    break;
                case 1783: //۷
                    Text_Byte[i] = (byte) 135;
                    break;
                case 1784: //۸
                    Text_Byte[i] = (byte) 136;
                    break;
                case 1785: //۹
                    Text_Byte[i] = (byte) 137;
                    break;

                // Any other char keeps only its low 8 bits, so ASCII such as 'A' (65) passes
                // through as 65.
                default:
                    Text_Byte[i] = (byte) Text[i];
                    break;
            }
        }

        // Reverse is true for runs that Is_English accepted, which turns their reversed order back
        // into reading order.
        if (Reverse == true) {
            return Reverse_Byte(Text_Byte);
        } else {
            return Text_Byte;
        }
    }


    /**
     * Returns true for every code from 0 to 126, which covers ASCII controls, space, digits,
     * letters and punctuation, and for 1542, 1548, 1567, 1569, 1570, 1600 and 1776 to 1785;
     * everything else, 127 included, is false. The caller uses it to cut runs, and Text_To_Byte
     * uses it as a neighbour test.
     */
    static boolean Is_English(char Chr) {

        boolean English = false;
        switch (Chr) {

            case 0:
                English = true;     //NULL
                break;
            case 1:
                English = true;     //Start of heading
                break;
            case 2:
                English = true;     //Start of text
                break;
            case 3:
                English = true;     //End of text
                break;
            case 4:
                English = true;     //End of transmission
                break;
            case 5:
                English = true;     //Enquiry
                break;
            case 6:
                English = true;     //Acknowledge
                break;
            case 7:
                English = true;     //Bell
                break;
            case 8:
                English = true;     //Backspace
                break;
            case 9:
                English = true;     //Horizontal tab
                break;
            case 10:
                English = true;     //Line feed
                break;
            case 11:
                English = true;     //Vertical tab
                break;
            case 12:
                English = true;     //New page
                break;
            case 13:
                English = true;     //Carriage return
                break;
            case 14:
                English = true;     //Shift out
                break;
            case 15:
                English = true;     //Shift in
                break;
            case 16:
                English = true;     //Data link escape
                break;
            case 17:
                English = true;     //Device control 1
                break;
            case 18:
                English = true;     //Device control 2
                break;
            case 19:
                English = true;     //Device control 3
                break;
            case 20:
                English = true;     //Device control 4
                break;
            case 21:
                English = true;     //Negative acknowledge
                break;
            case 22:
                English = true;     //Synchronous idle
                break;
            case 23:
                English = true;     //End of transmission block
                break;
            case 24:
                English = true;     //Cancel
                break;
            case 25:
                English = true;     //End of medium
                break;
            case 26:
                English = true;     //Substitute
                break;
            case 27:
                English = true;     //Escape
                break;
            case 28:
                English = true;     //File separator
                break;
            case 29:
                English = true;     //Group separator
                break;
            case 30:
                English = true;     //Record separator
                break;
            case 31:
                English = true;     //Unit separator
                break;
            case 32:
                English = true;     //space
                break;
            case 33:
                English = true;     //  Exclamation mark
                break;
            case 34:
                English = true;     //Quotation
                break;
            case 35:
                English = true;     //  Hash
                break;
            case 36:
                English = true;     //  Dollar sign
                break;
            case 37:
                English = true;     //  Percentage sign
                break;
            case 38:
                English = true;     //  Ampersand
                break;
            case 39:
                English = true;     //  Single quote, Apostrophe
                break;
            case 40:
                English = true;     //  Opening parenthesis
                break;
            case 41:
                English = true;     // Closing parenthesis
                break;
            case 42:
                English = true;     //  Asterisk
                break;
            case 43:
                English = true;     //  Sign Plus
                break;
            case 44:
                English = true;     //  Comma
                break;
            case 45:
                English = true;     //  Sign minus Sign Hyphen
                break;
            case 46:
                English = true;     //  Full stop
                break;
            case 47:
                English = true;     //  Slash
                break;
            case 48:
                English = true;     //  Zero
                break;
            case 49:
                English = true;     //  one
                break;
            case 50:
                English = true;     //  two
                break;
            case 51:
                English = true;     //  three
                break;
            case 52:
                English = true;     // four
                break;
            case 53:
                English = true;     //  5
                break;
            case 54:
                English = true;     //  6
                break;
            case 55:
                English = true;     //  Seven
                break;
            case 56:
                English = true;     //  Eight
                break;
            case 57:
                English = true;     //  Nine
                break;
            case 58:
                English = true;     //  : Colon
                break;
            case 59:
                English = true;     //  Semicolon
                break;
            case 60:
                English = true;     //  <Less-than
                break;
            case 61:
                English = true;     //  Equals sign
                break;
            case 62:
                English = true;     //  Greater-than
                break;
            case 63:
                English = true;     //  ? Question mark
                break;
            case 64:
                English = true;     //  @ At sign
                break;
            case 65:
                English = true;     //  Capital A
                break;
            case 66:
                English = true;     //  B
                break;
            case 67:
                English = true;     //  C
                break;
            case 68:
                English = true;     //  D
                break;
            case 69:
                English = true;     // E
                break;
            case 70:
                English = true;     //  F
                break;
            case 71:
                English = true;     // G
                break;
            case 72:
                English = true;     //  H
                break;
            case 73:
                English = true;     //  I
                break;
            case 74:
                English = true;     //  J
                break;
            case 75:
                English = true;     //  K
                break;
            case 76:
                English = true;     //  L
                break;
            case 77:
                English = true;     //  M
                break;
            case 78:
                English = true;     // N
                break;
            case 79:
                English = true;     //  O
                break;
            case 80:
                English = true;     //  P
                break;
            case 81:
                English = true;     //  Q
                break;
            case 82:
                English = true;     //  R
                break;
            case 83:
                English = true;     //  S
                break;
            case 84:
                English = true;     //  T
                break;
            case 85:
                English = true;     //  U
                break;
            case 86:
                English = true;     //  V
                break;
            case 87:
                English = true;     //  W
                break;
            case 88:
                English = true;     //  X
                break;
            case 89:
                English = true;     // Y
                break;
            case 90:
                English = true;     //  Z
                break;
            case 91:
                English = true;     // [Open bracket
                break;
            case 92:
                English = true;     //\ Backslash
                break;
            case 93:
                English = true;     // ] Close bracket
                break;
            case 94:
                English = true;     // ^ Circumflex
                break;
            case 95:
                English = true;     //  Underline
                break;
            case 96:
                English = true;     // ` Grave accent
                break;
            case 97:
                English = true;     //  a
                break;
            case 98:
                English = true;     //  b
                break;
            case 99:
                English = true;     //  c
                break;
            case 100:
                English = true;     // d
                break;
            case 101:
                English = true;     //  e
                break;
            case 102:
                English = true;     // f
                break;
            case 103:
                English = true;     // g
                break;
            case 104:
                English = true;     //  h
                break;
            case 105:
                English = true;     // i
                break;
            case 106:
                English = true;     // j
                break;
            case 107:
                English = true;     //  k
                break;
            case 108:
                English = true;     //  l
                break;
            case 109:
                English = true;     //  m
                break;
            case 110:
                English = true;     //  n
                break;
            case 111:
                English = true;     // o
                break;
            case 112:
                English = true;     // p
                break;
            case 113:
                English = true;     // q
                break;
            case 114:
                English = true;     //  r
                break;
            case 115:
                English = true;     //  s
                break;
            case 116:
                English = true;     //  t
                break;
            case 117:
                English = true;     //  u
                break;
            case 118:
                English = true;     //  v
                break;
            case 119:
                English = true;     //  w
                break;
            case 120:
                English = true;     //  x
                break;
            case 121:
                English = true;     //  y
                break;
            case 122:
                English = true;     //  z
                break;
            case 123:
                English = true;     //{
                break;
            case 124:
                English = true;     //  Vertical bar
                break;
            case 125:
                English = true;     //  Close the brace
                break;
            case 126:
                English = true;     //  Tilde
                break;
            // Runs made of these Arabic-block code points are treated like Latin text, so the
            // caller reverses them back; Persian digits, for example, therefore print in reading
            // order.
            case 1542:
                English = true;
                break;
            case 1548:
                English = true;     //،
                break;
            case 1567:
                English = true;     //؟
                break;
            case 1569:
                English = true;     //ء
                break;
            case 1570:
                English = true;     //آ
                break;
            case 1600:
                English = true;     //tatweel
                break;
            case 1776:
                English = true;     //۰
                break;
            case 1777:
                English = true;     //۱
                break;
            case 1778:
                English = true;     //۲
                break;
            case 1779:
                English = true;     //۳
                break;
            case 1780:
                English = true;     //۴
                break;
            case 1781:
                English = true;     //۵
                break;
            case 1782:
                English = true;     //۶
                break;
            case 1783:
                English = true;     //۷
                break;
            case 1784:
                English = true;     //۸
                break;
            case 1785:
                English = true;     //۹
                break;
            // The only path that returns false.
            default:
                English = false;
                break;
        }
        return English;
    }

    /**
     * Builds a new array rather than reversing in place, so B1 is left unchanged; {1, 2, 3} gives
     * {3, 2, 1} and an empty array gives an empty one.
     */
    static byte[] Reverse_Byte(byte[] B1) {

        byte[] Reverse_B = new byte[B1.length];

        for (int i = B1.length - 1; i >= 0; i--) {
            Reverse_B[B1.length - 1 - i] = B1[i];
        }
        return Reverse_B;
    }

    /**
     * Text_To_Byte calls this only on Text[i + 1], for ا, ع, غ, ه and ی.
     */
    static boolean Monfasel_Char(char Chr) {

        // Only these seven code points return true. A letter that comes after one of them in reading
        // order is treated as not joined from before. Space and everything else return false here,
        // so callers also test Is_English.
        boolean Monfasel = false;
        if (Chr == 1575) { //ا
            Monfasel = true;
        } else if (Chr == 1583) { //د
            Monfasel = true;
        } else if (Chr == 1584) { //ذ
            Monfasel = true;
        } else if (Chr == 1585) { //ر
            Monfasel = true;
        } else if (Chr == 1586) {  //ز
            Monfasel = true;
        } else if (Chr == 1688) { //ژ
            Monfasel = true;
        } else if (Chr == 1608) { //و
            Monfasel = true;
        } else {
            Monfasel = false;
        }
        return Monfasel;
    }

}
