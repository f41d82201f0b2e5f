/*
 * Converts control values on a 0..1024 scale into per-channel timing units and packs them into
 * byte frames for the boat link. LookupValue adds the channel trim and then clamps. On the drive
 * channels it uses a fixed -4 instead, while the autopilot is idle and no trim changed in the last
 * 10 seconds. GetTimingForValue scales that result to 0..125; for the drive channels it first
 * takes the shared raw channel states and mirror inversion into account. GetBytesToSend and
 * GetUpdateChannel24567Bytes add a header byte and a two-byte checksum from BaitBoatComHelper.
 * VMix mixes throttle and steering from BaitBoatComHelper.ChannelStates into left and right drive
 * values.
 */
package de.dorvoria.baitboatremotev3.Helper.BaitBoatCom;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatActionHelper.AutostopHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.ConfigHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.MathHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.NavigationHelper;

import java.nio.ByteBuffer;
import java.util.Date;

public class ChannelHelper {

    /**
     * 1-based channel numbers; LookupValue and GetTimingForValue compare against Drive1 and Drive2
     * to apply drive-only handling, and only channels 1 to 6 carry a trim.
     */
    public static class ChannelConfig {
        public static int Drive1 = 2;
        public static int Drive2 = 4;
        public static int Release = 3;
        public static int Hopper = 1;
        public static int Backup = 5;

        public static int Light = 6;
        public static int CamSelect = 7;
        public static int CamLight = 9;
        public static int Free = 8;
    }

    /**
     * Inclusive clamp bounds for LookupValue and VMix; 512 is the centre value that VMix mixes
     * around and that stopped channels are sent.
     */
    private static int rangeMax = 1024;
    private static int rangeMin = 0;
    private static int ThrottleChannel = 3;

    public static void ExecuteBaitBoatFunction() {
    }

    /**
     * Returns true while fewer than 10 whole seconds have passed since _lastTrimSettingsChanged.
     * Once the window is over it sets the field to null, so the call has a side effect and later
     * calls return false until the field is set again.
     */
    public static boolean isTrimValueChanged() {
        if (_lastTrimSettingsChanged == null) {
            return false;
        }

        // Integer division truncates: 9.9 s gives 9 and still counts as recent, while 10.2 s gives
        // 10 and ends the window.
        long diff = (new Date().getTime() - _lastTrimSettingsChanged.getTime()) / 1000;
        if (diff < 10) {
            return true;
        }

        _lastTrimSettingsChanged = null;
        return false;
    }

    /**
     * Maps value through the current throttle curve in 128-wide input segments, but only when the
     * curve has exactly eight points; a curve of any other length returns value unchanged.
     */
    private static int GetValueFromThrottleCurve(int value) {
        int[] curve = ConfigHelper.getCurThrottleCurveConfig().getThrottleCurve();
        if (curve.length != 8) {
            return value;
        }

        double whatPercent = value / 128f;
        int bottomIndex = (int)whatPercent;
        int topIndex = bottomIndex - 1;
        int diff = curve[topIndex + 1] - curve[topIndex];

        double decimals = whatPercent - bottomIndex;
        return curve[topIndex] + (int)(decimals * diff);
    }

    /**
     * Builds a multi-channel frame of channels.length*2+3 bytes: 'X', then one timing byte per
     * listed channel starting at index 1, then two checksum bytes in the last two slots. With
     * three channels that is 9 bytes, with the checksum at indices 7 and 8, and slots 4 to 6 stay
     * zero. values is indexed by 1-based channel number, so values[channels[i]-1] must exist.
     */
    public static byte[] GetUpdateChannel24567Bytes(int[] channels, int[] values) {

        byte[] ret = new byte[channels.length * 2 + 1 + 2];
        ret[0] = 'X';

        byte[] timing;
        int channelValue, t;

        for (int i = 0; i < channels.length; i++) {
            // While BaitBoatComHelper.StopDriving is set or AutostopHelper.ShouldStop() is true,
            // every listed channel gets the centre value 512 instead of its requested value.
            channelValue = BaitBoatComHelper.StopDriving || AutostopHelper.ShouldStop() ? 512 : values[channels[i]-1];
            t = GetTimingForValue(channels[i], channelValue);
            timing = ByteBuffer.allocate(4).putInt(t).array();
            // Only the low byte is kept, and a timing of 0..125 fits in it; for example a
            // non-drive channel at 512 with zero trim gives 63.
            ret[1 + i] = timing[3];
        }

        int[] crc = BaitBoatComHelper.createChecksum(ret, 0, 2 * channels.length);
        ret[1 + 2 * channels.length] = (byte) crc[0];
        ret[1 + 2 * channels.length + 1] = (byte) crc[1];

        return ret;
    }


    /**
     * Builds a 5-byte single-channel frame: the first character of nr's decimal text (nr 3 gives
     * the byte '3'), the timing as a big-endian 16-bit value, then two checksum bytes. For an nr
     * of 10 or more, only the leading digit is sent.
     */
    public static byte[] GetBytesToSend(int nr, int value) {

        byte[] ret = new byte[5];
        ret[0] = String.valueOf(nr).getBytes()[0];

        int lookupValue = GetTimingForValue(nr, value);

        byte[] timing;
        timing = ByteBuffer.allocate(4).putInt(lookupValue).array();
        // ByteBuffer writes big-endian, so indices 2 and 3 are the high and low bytes of the int;
        // with timings of 0..125 the high byte is 0.
        ret[1] = timing[2];
        ret[2] = timing[3];
        int[] crc = BaitBoatComHelper.createChecksum(ret, 0, 2);
        ret[3] = (byte) crc[0];
        ret[4] = (byte) crc[1];

        return ret;
    }

    /**
     * Time of the last trim change; null means no recent change. isTrimValueChanged reads it and
     * resets it to null once 10 seconds have passed.
     */
    public static Date _lastTrimSettingsChanged;

    /**
     * Adds the trim offset and clamps to rangeMin..rangeMax. channel must be at least 1, since
     * channel-1 indexes the trim array; channels above 6 get no trim.
     */
    public static int LookupValue(int channel, int channelValue) {
        int trimOffset = channel <= 6 ? ConfigHelper.getCurTrimConfig().getChannelTrims()[channel - 1] : 0;
        // For Drive1 and Drive2 the stored trim is replaced by a fixed -4, unless a trim change
        // happened within 10 seconds or the autopilot is not idle. For example, a drive channel at
        // value 512, idle, with no recent change gives 508. isTrimValueChanged is only reached for
        // drive channels, and it may clear the timestamp.
        int ret = channelValue
                + (channel == ChannelConfig.Drive2 || channel == ChannelConfig.Drive1 ? (!ChannelHelper.isTrimValueChanged() && NavigationHelper.curApStatus == NavigationHelper.NavigationMode.IDLE ? -4 : trimOffset) : trimOffset);
        // Example: 1020 with trim 10 gives 1030, which is cut to 1024.
        if (ret < rangeMin) {
            ret = rangeMin;
        }
        if (ret > rangeMax) {
            ret = rangeMax;
        }
        return ret; }

    /**
     * Mixes throttle and steering into left and right drive values; returns d1 for channel 2, d2
     * for channel 4 and 0 for any other channel. The literals 2 and 4 match the defaults of
     * ChannelConfig.Drive1 and Drive2 but do not follow changes to those fields.
     */
    public static int VMix(int channel) {
        // Works on a copy, so every read in one call sees the same states even if the shared array
        // is written meanwhile.
        int[] states = BaitBoatComHelper.ChannelStates.clone();
        // Equals 512 - states[1], which inverts the stick: 0 gives +512, 512 gives 0 and 1024
        // gives -512.
        int throttle = 1024 - states[1] - 512;
        int steer;
        int d1, d2;

        // Steering is scaled to a third, using integer division toward zero: 1024 gives 170 and 0
        // gives -170.
        steer = (states[3] - 512) / 3;

        if (PreferencesHelper.isReady()) {
            // Limits throttle to twice the configured maximum on either side; a maximum of 100
            // clamps throttle to -200..200.
            int maxThrottle = Math.abs(PreferencesHelper.EngineSettings.getEngineMaxThrottle()) * 2;
            throttle = MathHelper.ClampInt(throttle, -maxThrottle, maxThrottle);
        }

        // Example: states[1] of 312 and states[3] of 812 give throttle 200 and steer 100, so d1 is
        // 812 and d2 is 612 before trim.
        d1 = throttle + steer + 512;
        d2 = throttle - steer + 512;

        // The trims for channels 2 and 4 sit at array indices 1 and 3.
        d1 += ConfigHelper.getCurTrimConfig().getChannelTrims()[1];
        d2 += ConfigHelper.getCurTrimConfig().getChannelTrims()[3];

        // Low-noise mode pushes outputs outside the 400..600 band a further 100 away from the
        // centre: 812 becomes 912, while 450 stays 450. Clamping comes afterwards, so 1000 becomes
        // 1100 and then 1024.
        if (PreferencesHelper.EngineSettings.getHasLowNoise()) {
            if (d1 < 400) {
                d1 -= 100;
            } else if (d1 > 600) {
                d1 += 100;
            }

            if (d2 < 400) {
                d2 -= 100;
            } else if (d2 > 600) {
                d2 += 100;
            }
        }

        d1 = MathHelper.ClampInt(d1, rangeMin, rangeMax);
        d2 = MathHelper.ClampInt(d2, rangeMin, rangeMax);

        switch (channel) {
            case 4:
                return d2;
            case 2:
                return d1;
            default:
                return 0;
        }
    }

    /**
     * Returns the timing unit for a channel value; non-drive channels keep the first lookup. For
     * drive channels the passed value is replaced when preferences are ready and left/right is not
     * swapped: Drive1 takes ChannelStates[3] and Drive2 takes ChannelStates[1]. The value is then
     * optionally mirrored, and LookupValue runs again on the result.
     */
    public static int GetTimingForValue(int channel, int value) {

        int lut = LookupValue(channel, value);

        if (channel == ChannelConfig.Drive1 || channel == ChannelConfig.Drive2) {
            if (PreferencesHelper.isReady() && !PreferencesHelper.EngineSettings.getSwapEngineLeftRight()) {
                value = channel == ChannelConfig.Drive1 ? BaitBoatComHelper.ChannelStates[3] : BaitBoatComHelper.ChannelStates[1];
            }
            if (channel == ChannelConfig.Drive1) {
                if (PreferencesHelper.EngineSettings.getInvertLeftPwm()) {
                    // Mirrors around 512: 700 becomes 324 and 0 becomes 1024.
                    value = 512 - (value - 512);
                }
            }
            if (channel == ChannelConfig.Drive2) {
                if (PreferencesHelper.EngineSettings.getInvertRightPwm()) {
                    value = 512 - (value - 512);
                }
            }

            // Example: Drive1 when idle with no recent trim and a value of 512 gives a lut of 508,
            // which scales to 62.01 and rounds to 62; a lut of 1024 gives exactly 125.
            lut = LookupValue(channel, value);

        }

        // 1024 value steps map to 125 timing units
        return (int) Math.round(lut * 0.1220703125);
    }

    static int[] servoMappingTable =
            {
                    6400, 6424, 6447, 6471, 6494, 6518, 6541, 6565, 6588, 6612, 6635, 6659,
                    6683, 6706, 6730, 6753, 6777, 6800, 6824, 6847, 6871, 6894, 6918, 6942, 6965, 6989,
                    7012, 7036, 7059, 7083, 7106, 7130, 7154, 7177, 7201, 7224, 7248, 7271, 7295, 7318,
                    7342, 7365, 7389, 7413, 7436, 7460, 7483, 7507, 7530, 7554, 7577, 7601, 7624, 7648,
                    7672, 7695, 7719, 7742, 7766, 7789, 7813, 7836, 7860, 7883, 7907, 7931, 7954, 7978,
                    8001, 8025, 8048, 8072, 8095, 8119, 8142, 8166, 8190, 8213, 8237, 8260, 8284, 8307,
                    8331, 8354, 8378, 8401, 8425, 8449, 8472, 8496, 8519, 8543, 8566, 8590, 8613, 8637,
                    8661, 8684, 8708, 8731, 8755, 8778, 8802, 8825, 8849, 8872, 8896, 8920, 8943, 8967,
                    8990, 9014, 9037, 9061, 9084, 9108, 9131, 9155, 9179, 9202, 9226, 9249, 9273, 9296,
                    9320, 9343, 9367, 9390, 9414, 9438, 9461, 9485, 9508, 9532, 9555, 9579, 9602, 9626,
                    9649, 9673, 9697, 9720, 9744, 9767, 9791, 9814, 9838, 9861, 9885, 9908, 9932, 9956,
                    9979, 10003, 10026, 10050, 10073, 10097, 10120, 10144, 10168, 10191, 10215, 10238, 10262, 10285,
                    10309, 10332, 10356, 10379, 10403, 10427, 10450, 10474, 10497, 10521, 10544, 10568, 10591, 10615,
                    10638, 10662, 10686, 10709, 10733, 10756, 10780, 10803, 10827, 10850, 10874, 10897, 10921, 10945,
                    10968, 10992, 11015, 11039, 11062, 11086, 11109, 11133, 11156, 11180, 11204, 11227, 11251, 11274,
                    11298, 11321, 11345, 11368, 11392, 11415, 11439, 11463, 11486, 11510, 11533, 11557, 11580, 11604,
                    11627, 11651, 11675, 11698, 11722, 11745, 11769, 11792, 11816, 11839, 11863, 11886, 11910, 11934,
                    11957, 11981, 12004, 12028, 12051, 12075, 12098, 12122, 12145, 12169, 12193, 12216, 12240, 12263,
                    12287, 12310, 12334, 12357, 12381, 12404, 12428, 12452, 12475, 12499, 12522, 12546, 12569, 12593,
                    12616, 12640, 12663, 12687, 12711, 12734, 12758, 12781, 12805, 12828, 12852, 12875, 12899, 12922,
                    12946, 12970, 12993, 13017, 13040, 13064, 13087, 13111, 13134, 13158, 13182, 13205, 13229, 13252,
                    13276, 13299, 13323, 13346, 13370, 13393, 13417, 13441, 13464, 13488, 13511, 13535, 13558, 13582,
                    13605, 13629, 13652, 13676, 13700, 13723, 13747, 13770, 13794, 13817, 13841, 13864, 13888, 13911,
                    13935, 13959, 13982, 14006, 14029, 14053, 14076, 14100, 14123, 14147, 14170, 14194, 14218, 14241,
                    14265, 14288, 14312, 14335, 14359, 14382, 14406, 14429, 14453, 14477, 14500, 14524, 14547, 14571,
                    14594, 14618, 14641, 14665, 14689, 14712, 14736, 14759, 14783, 14806, 14830, 14853, 14877, 14900,
                    14924, 14948, 14971, 14995, 15018, 15042, 15065, 15089, 15112, 15136, 15159, 15183, 15207, 15230,
                    15254, 15277, 15301, 15324, 15348, 15371, 15395, 15418, 15442, 15466, 15489, 15513, 15536, 15560,
                    15583, 15607, 15630, 15654, 15677, 15701, 15725, 15748, 15772, 15795, 15819, 15842, 15866, 15889,
                    15913, 15936, 15960, 15984, 16007, 16031, 16054, 16078, 16101, 16125, 16148, 16172, 16196, 16219,
                    16243, 16266, 16290, 16313, 16337, 16360, 16384, 16407, 16431, 16455, 16478, 16502, 16525, 16549,
                    16572, 16596, 16619, 16643, 16666, 16690, 16714, 16737, 16761, 16784, 16808, 16831, 16855, 16878,
                    16902, 16925, 16949, 16973, 16996, 17020, 17043, 17067, 17090, 17114, 17137, 17161, 17184, 17208,
                    17232, 17255, 17279, 17302, 17326, 17349, 17373, 17396, 17420, 17443, 17467, 17491, 17514, 17538,
                    17561, 17585, 17608, 17632, 17655, 17679, 17703, 17726, 17750, 17773, 17797, 17820, 17844, 17867,
                    17891, 17914, 17938, 17962, 17985, 18009, 18032, 18056, 18079, 18103, 18126, 18150, 18173, 18197,
                    18221, 18244, 18268, 18291, 18315, 18338, 18362, 18385, 18409, 18432, 18456, 18480, 18503, 18527,
                    18550, 18574, 18597, 18621, 18644, 18668, 18691, 18715, 18739, 18762, 18786, 18809, 18833, 18856,
                    18880, 18903, 18927, 18950, 18974, 18998, 19021, 19045, 19068, 19092, 19115, 19139, 19162, 19186,
                    19210, 19233, 19257, 19280, 19304, 19327, 19351, 19374, 19398, 19421, 19445, 19469, 19492, 19516,
                    19539, 19563, 19586, 19610, 19633, 19657, 19680, 19704, 19728, 19751, 19775, 19798, 19822, 19845,
                    19869, 19892, 19916, 19939, 19963, 19987, 20010, 20034, 20057, 20081, 20104, 20128, 20151, 20175,
                    20198, 20222, 20246, 20269, 20293, 20316, 20340, 20363, 20387, 20410, 20434, 20457, 20481, 20505,
                    20528, 20552, 20575, 20599, 20622, 20646, 20669, 20693, 20717, 20740, 20764, 20787, 20811, 20834,
                    20858, 20881, 20905, 20928, 20952, 20976, 20999, 21023, 21046, 21070, 21093, 21117, 21140, 21164,
                    21187, 21211, 21235, 21258, 21282, 21305, 21329, 21352, 21376, 21399, 21423, 21446, 21470, 21494,
                    21517, 21541, 21564, 21588, 21611, 21635, 21658, 21682, 21705, 21729, 21753, 21776, 21800, 21823,
                    21847, 21870, 21894, 21917, 21941, 21964, 21988, 22012, 22035, 22059, 22082, 22106, 22129, 22153,
                    22176, 22200, 22224, 22247, 22271, 22294, 22318, 22341, 22365, 22388, 22412, 22435, 22459, 22483,
                    22506, 22530, 22553, 22577, 22600, 22624, 22647, 22671, 22694, 22718, 22742, 22765, 22789, 22812,
                    22836, 22859, 22883, 22906, 22930, 22953, 22977, 23001, 23024, 23048, 23071, 23095, 23118, 23142,
                    23165, 23189, 23212, 23236, 23260, 23283, 23307, 23330, 23354, 23377, 23401, 23424, 23448, 23471,
                    23495, 23519, 23542, 23566, 23589, 23613, 23636, 23660, 23683, 23707, 23731, 23754, 23778, 23801,
                    23825, 23848, 23872, 23895, 23919, 23942, 23966, 23990, 24013, 24037, 24060, 24084, 24107, 24131,
                    24154, 24178, 24201, 24225, 24249, 24272, 24296, 24319, 24343, 24366, 24390, 24413, 24437, 24460,
                    24484, 24508, 24531, 24555, 24578, 24602, 24625, 24649, 24672, 24696, 24719, 24743, 24767, 24790,
                    24814, 24837, 24861, 24884, 24908, 24931, 24955, 24978, 25002, 25026, 25049, 25073, 25096, 25120,
                    25143, 25167, 25190, 25214, 25238, 25261, 25285, 25308, 25332, 25355, 25379, 25402, 25426, 25449,
                    25473, 25497, 25520, 25544, 25567, 25591, 25614, 25638, 25661, 25685, 25708, 25732, 25756, 25779,
                    25803, 25826, 25850, 25873, 25897, 25920, 25944, 25967, 25991, 26015, 26038, 26062, 26085, 26109,
                    26132, 26156, 26179, 26203, 26226, 26250, 26274, 26297, 26321, 26344, 26368, 26391, 26415, 26438,
                    26462, 26485, 26509, 26533, 26556, 26580, 26603, 26627, 26650, 26674, 26697, 26721, 26745, 26768,
                    26792, 26815, 26839, 26862, 26886, 26909, 26933, 26956, 26980, 27004, 27027, 27051, 27074, 27098,
                    27121, 27145, 27168, 27192, 27215, 27239, 27263, 27286, 27310, 27333, 27357, 27380, 27404, 27427,
                    27451, 27474, 27498, 27522, 27545, 27569, 27592, 27616, 27639, 27663, 27686, 27710, 27733, 27757,
                    27781, 27804, 27828, 27851, 27875, 27898, 27922, 27945, 27969, 27992, 28016, 28040, 28063, 28087,
                    28110, 28134, 28157, 28181, 28204, 28228, 28252, 28275, 28299, 28322, 28346, 28369, 28393, 28416,
                    28440, 28463, 28487, 28511, 28534, 28558, 28581, 28605, 28628, 28652, 28675, 28699, 28722, 28746,
                    28770, 28793, 28817, 28840, 28864, 28887, 28911, 28934, 28958, 28981, 29005, 29029, 29052, 29076,
                    29099, 29123, 29146, 29170, 29193, 29217, 29240, 29264, 29288, 29311, 29335, 29358, 29382, 29405,
                    29429, 29452, 29476, 29499, 29523, 29547, 29570, 29594, 29617, 29641, 29664, 29688, 29711, 29735, 29759,
                    29782, 29806, 29829, 29853, 29876, 29900, 29923, 29947, 29970, 29994, 30018, 30041, 30065, 30088, 30112, 30135,
                    30159, 30182, 30206, 30229, 30253, 30277, 30300, 30324, 30347, 30371, 30394, 30418, 30441, 30465, 30488};

}
