/*
 * Packs boat settings (engine trim, heading trim, option flags, left and right engine trims, hit
 * radius) into an uppercase, colon-separated base-36 key that ends in a checksum character, and
 * parses such a key back. The static CreateConfigKey scales, clamps and offsets each signed trim
 * into a non-negative range with GetSettingMulClamp before encoding it. The constructor checks the
 * format, group count and checksum, then decodes the groups into private fields. The getters undo
 * the offset and scaling with GetMulClampValueFromSetting.
 */
package de.dorvoria.baitboatremotev3.Helper.FileHelper.ConfigCode;

import de.dorvoria.baitboatremotev3.Helper.Navigation.MathHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigKeyAnalyzer
{
    private int _readEngineTrimValue = 0;
    private int _readHeadingTrimValue = 0;
    private int _readBitField = 0;
    private int _readLeftEngineTrimValue = 0;
    private int _readRightEngineTrimValue = 0;
    private int _readHitRadius = 0;

    /**
     * Stays empty when parsing succeeds; each failed check appends its message and stops parsing,
     * leaving every field at zero.
     */
    public String ParserErrorMsg = "";

    /**
     * Divides with truncation toward zero, clamps to plus or minus half the range, then shifts
     * into 0..2*halfRange; for example, 12 with range 1295 and mul 5 gives 12 / 5 = 2, then 2 +
     * 647 = 649, encoded as "i1".
     */
    private static int GetSettingMulClamp(int value, int maxRange, int mul)
    {
        int halfRange = maxRange / 2;
        int tmpVal = value / mul;
        tmpVal = MathHelper.ClampInt(tmpVal, -halfRange, halfRange);
        return tmpVal + halfRange;
    }

    /**
     * The last character of the key is always dropped, because it is either the stored checksum or
     * a placeholder. Colons are skipped and the remaining uppercase character codes are summed;
     * the result is sum mod 36 as an uppercase digit. For example, "ABZ" sums 65 + 66 = 131, and
     * 131 mod 36 = 23, which gives 'N'.
     */
    public static char CreateConfigStringChecksum(String key)
    {
        String keyUpper = key.toUpperCase();
        keyUpper = keyUpper.substring(0, key.length() - 1);
        char[] ch = keyUpper.toCharArray();
        int sum = 0;
        for (char c : ch)
        {
            if (c == ':')
                continue;
            sum += c;
        }
        String newKeyString = Base36Encoder.Encode(sum, 5).toUpperCase();
        return newKeyString.charAt(newKeyString.length() - 1);
    }

    /**
     * Produces groups EE:HH:BBB:LR:RC, where EE and HH are the two-digit trims, BBB the flags, L
     * and R one-digit trims, R the hit radius, and C the checksum. HitRadius is written unscaled
     * in one digit, so its range is 0..35.
     */
    public static String CreateConfigKey(int EngineTrim, int Heading, int BitField, int LeftTrim, int RightTrim, int HitRadius)
    {
        StringBuilder sb = new StringBuilder();

        // 2digit engine trim
        int encEngineTrim = GetSettingMulClamp(EngineTrim, ConfigBlobMaxValue.BLOB_SIZE2, 5);
        // Clamped values lie in 0..1294, so two padded digits always suffice.
        sb.append(Base36Encoder.Encode(encEngineTrim, 2) + ":");

        // 2digit heading trim
        int encHeadingTrim = GetSettingMulClamp(Heading, ConfigBlobMaxValue.BLOB_SIZE2, 5);
        sb.append(Base36Encoder.Encode(encHeadingTrim, 2) + ":");

        //3Digit BitField
        sb.append(Base36Encoder.Encode(BitField, 3) + ":");

        // left trim 1Digit
        int encLeftTrim = GetSettingMulClamp(LeftTrim, ConfigBlobMaxValue.BLOB_SIZE1, 10);
        // Each side trim clamps to 0..34 (half range 17, mul 10) and takes one digit; for example,
        // -25 gives -2 + 17 = 15, written as "f". Left and right are joined without a colon to
        // form one two-character group.
        sb.append(Base36Encoder.Encode(encLeftTrim, true));
        // right trim 1 Digit
        int encRightTrim = GetSettingMulClamp(RightTrim, ConfigBlobMaxValue.BLOB_SIZE1, 10);
        sb.append(Base36Encoder.Encode(encRightTrim, true) + ":");
        // Hit Radius
        sb.append(Base36Encoder.Encode(HitRadius, true));
        // A placeholder "Z" is appended because the checksum routine discards the final character;
        // the constructor later passes the full key, whose final character is the stored checksum.
        sb.append(CreateConfigStringChecksum(sb.toString() + "Z"));
        return sb.toString().toUpperCase();
    }

    /**
     * Inverse of GetSettingMulClamp, without recovering the remainder lost to the division: 649
     * gives (649 - 647) * 5 = 10, not the original 12.
     */
    private static int GetMulClampValueFromSetting(int value, int maxRange, int mul)
    {
        int halfRange = maxRange / 2;
        return (value - halfRange) * mul;
    }

    public ConfigKeyAnalyzer(String key)
    {
        //regx check
        Pattern pattern = Pattern.compile("^(([A-za-z0-9]{1,3}):){4}([A-za-z0-9]{2})$");
        // Requires four groups of one to three alphanumerics, each followed by a colon, and then a
        // final two-character group.
        Matcher matcher = pattern.matcher(key);
        if (!matcher.matches())
        {
            ParserErrorMsg += "Invalid Input";
            return;
        }

        String[] splittedKey = key.split(":");
        // check content
        if (splittedKey.length != 5)
        {
            ParserErrorMsg += "Invalid Key Length or Format.";
            return;
        }
        // check checksum
        char checkSum = CreateConfigStringChecksum(key);
        // The checksum is recomputed over the whole key with its last character dropped, and
        // compared with that last character in uppercase, so lowercase keys also pass.
        String upperKey = key.toUpperCase();
        char keyChecksum = upperKey.toCharArray()[key.length() - 1];
        if (checkSum != keyChecksum)
        {
            ParserErrorMsg += "Checksum incorrect.";
            return;
        }
        // parse fields
        for (int i = 0; i < splittedKey.length; i++)
        {
            // Group order fixes the meaning of each part: index 0 engine trim, 1 heading, 2 flags,
            // 3 side trims, 4 hit radius.
            String part = splittedKey[i];
            switch (i)
            {
                case 0: // Engine Trim Value
                    _readEngineTrimValue = Base36Encoder.Decode(part);
                    break;
                case 1: // Heading Trim Value
                    _readHeadingTrimValue = Base36Encoder.Decode(part);
                    break;
                case 2: // Bitfield
                    _readBitField = Base36Encoder.Decode(part);
                    break;
                case 3: // Left and Right Engine Trim
                    // Both side trims are read only from a two-character group; otherwise they
                    // stay zero.
                    if (part.length() == 2)
                    {
                        String leftTrim = part.substring(0, 1);
                        String rightTrim = part.substring(1, 2);
                        _readLeftEngineTrimValue = Base36Encoder.Decode(leftTrim);
                        _readRightEngineTrimValue = Base36Encoder.Decode(rightTrim);
                    }
                    break;
                case 4: // Hit Radius, followed by the checksum digit
                    // Only the first character is decoded; the second is the checksum already
                    // verified above.
                    if (part.length() == 2)
                    {
                        String hitRadius = part.substring(0, 1);
                        _readHitRadius = Base36Encoder.Decode(hitRadius);
                    }
                    break;
            }
        }
    }

    /**
     * After a failed parse the raw field is zero, so this returns (0 - 647) * 5 = -3235 rather
     * than 0.
     */
    public int getEngineTrimValue()
    {
        return GetMulClampValueFromSetting(_readEngineTrimValue, ConfigBlobMaxValue.BLOB_SIZE2, 5);
    }

    public int getHeadingTrimValue()
    {
        return GetMulClampValueFromSetting(_readHeadingTrimValue, ConfigBlobMaxValue.BLOB_SIZE2, 5);
    }

    /**
     * True when any bit of the mask is set in the decoded flags; pass ConfigCodeBitField
     * constants, combined with OR if needed.
     */
    public boolean checkConfigBitField(int checkProperty)
    {
        return ((checkProperty & _readBitField) > 0);
    }

    public int getLeftEngineTrimValue()
    {
        return GetMulClampValueFromSetting(_readLeftEngineTrimValue, ConfigBlobMaxValue.BLOB_SIZE1, 10);
    }

    public int getRightEngineTrimValue()
    {
        return GetMulClampValueFromSetting(_readRightEngineTrimValue, ConfigBlobMaxValue.BLOB_SIZE1, 10);
    }

    /**
     * Returned as decoded, in 0..35, with no offset or scaling.
     */
    public int getHitRadius()
    {
        return _readHitRadius;
    }

    /**
     * 1295 is the largest two-digit base-36 value ("zz") and 35 the largest single digit; half of
     * each sets the clamp range.
     */
    public static class ConfigBlobMaxValue
    {
        public static int BLOB_SIZE1 = 35;
        public static int BLOB_SIZE2 = (36 * 36) - 1;
    }

    /**
     * Powers of two, so they combine with OR into the BitField argument; all eight together make
     * 255, encoded as "073".
     */
    public static class ConfigCodeBitField
    {
        public static int CONFIG_CODE_USE_AUTOPID = 1;
        public static int CONFIG_SWAP_MAIN_BACKUP = 2;
        public static int CONFIG_CODE_ALT_LIGHT_MODE = 4;
        public static int CONFIG_CODE_INVERT_LEFT_PWM = 8;
        public static int CONFIG_CODE_INVERT_RIGHT_PWM = 16;
        public static int CONFIG_CODE_SWAP_ENGINE_LEFT_RIGHT = 32;
        public static int CONFIG_CODE_HAS_ULTRA_SONIC = 64;
        public static int CONFIG_CODE_RESERVED1 = 128;
    }
}

/*

PARAMS TO STORE IN KEY:

1 | Engine Trim: max value 1295 => 2 Digits
2 | Heading Trim: max value 1295 => 2 Digits
3 | BitField => 3 Digits
4 | Left Engine Trim: max value 35 => 1 Digit
5 | Right Engine Trim: max value 35 => 1 Digit
6 | HitRadius => 1 Digit
+
CheckSum: last base36 digit of the character sum of the key => 1 Digit
----------------
Groups split by ':'
 */
