/*
 * Converts non-negative numbers to lowercase base-36 digit strings padded with leading zeros, and
 * parses such strings back to int; the one-digit variant is built on the padded one.
 */
package de.dorvoria.baitboatremotev3.Helper.FileHelper.ConfigCode;

public class Base36Encoder
{

    private static String CharList = "0123456789abcdefghijklmnopqrstuvwxyz";

    /**
     * With lastEntry only the first character is kept, which is the high digit for values of 36
     * and above: 35 gives "z", 36 encodes as "10" and yields "1", and zero gives "00" trimmed to
     * "0".
     */
    public static String Encode(long input, boolean lastEntry)
    {
        String result = Encode(input, 1);
        if (lastEntry)
        {
            result = result.substring(0, 1);
        }
        return result;
    }

    public static String Encode(long input, int fillSize)
    {
        // Zero never enters the digit loop, so it is special-cased: "000" for a fill size of 3 and
        // "00" for every other size.
        if (input == 0)
        {
            return fillSize == 3 ? "000" : "00";
        }
        char[] charArray = CharList.toCharArray();
        long inp = input;
        String tmp = "";
        while (inp != 0)
        {
            tmp += charArray[(int) (inp % 36)];
            inp /= 36;
        }
        tmp = new StringBuilder(tmp).reverse().toString();

        while (tmp.length() < fillSize)
        {
            tmp = "0" + tmp;
        }

        return tmp;
    }

    public static int Decode(String value)
    {
        // After reversing, each character is weighted by increasing powers of 36 from the right,
        // so "zz" decodes to 35 * 36 + 35 = 1295; case is ignored, and characters outside 0-9 and
        // a-z add -1 times their weight.
        value = value.toLowerCase();
        value = new StringBuilder(value).reverse().toString();
        char[] array = value.toCharArray();
        int starts = 0;
        int res = 0;
        for (int i = 0; i < value.length(); i++)
        {
            res += (long) (CharList.indexOf(array[i])) * (long) Math.pow(36, starts);
            starts++;
        }
        return res;
    }
}
