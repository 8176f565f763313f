/*
 * Stand-in for the pinyin library that TaskQueue calls (one character's pinyin, as TinyPinyin's
 * Pinyin.toPinyin(char) gives it; that library is not served). Hands on to pinyin4j.
 */
package c.f.a.a;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class a_2 {

    /** The first reading of a Chinese character in upper case without tone; any other character as it is. */
    public static String c(char c) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (readings != null && readings.length > 0) {
                return readings[0];
            }
        } catch (Exception e) {
            // not a character pinyin4j knows: returned as it is
        }
        return String.valueOf(c);
    }
}
