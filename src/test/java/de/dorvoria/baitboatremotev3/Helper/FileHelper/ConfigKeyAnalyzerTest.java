/*
 * Checks ConfigKeyAnalyzer both ways. A key built by CreateConfigKey must parse back to its trims,
 * hit radius and bit flags. A key with a changed last character, or of the wrong shape, must be
 * refused with a fixed error message.
 */
package de.dorvoria.baitboatremotev3.Helper.FileHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import de.dorvoria.baitboatremotev3.Helper.FileHelper.ConfigCode.ConfigKeyAnalyzer;

public class ConfigKeyAnalyzerTest {

    @Test
    public void configCodeRoundTripGivesValuesOnTheCodesSteps() {
        int bits = ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_USE_AUTOPID
                | ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_HAS_ULTRA_SONIC;
        // The engine trim goes in as 103 but is expected back as 100, so the key keeps that value
        // on coarser steps. The other values are expected back unchanged.
        String code = ConfigKeyAnalyzer.CreateConfigKey(103, -40, bits, 20, -30, 7);

        ConfigKeyAnalyzer analyzer = new ConfigKeyAnalyzer(code);

        assertEquals("", analyzer.ParserErrorMsg);
        assertEquals(100, analyzer.getEngineTrimValue());
        assertEquals(-40, analyzer.getHeadingTrimValue());
        assertEquals(20, analyzer.getLeftEngineTrimValue());
        assertEquals(-30, analyzer.getRightEngineTrimValue());
        assertEquals(7, analyzer.getHitRadius());
        assertTrue(analyzer.checkConfigBitField(ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_CODE_HAS_ULTRA_SONIC));
        assertFalse(analyzer.checkConfigBitField(ConfigKeyAnalyzer.ConfigCodeBitField.CONFIG_SWAP_MAIN_BACKUP));
    }

    @Test
    public void codeWithWrongChecksumOrShapeIsRefused() {
        String code = ConfigKeyAnalyzer.CreateConfigKey(0, 0, 0, 0, 0, 0);
        char last = code.charAt(code.length() - 1);
        // Swapping the last character for 'A', or for 'B' when it already is 'A', always changes
        // it, and the analyzer must then report the checksum.
        String wrong = code.substring(0, code.length() - 1) + (last == 'A' ? 'B' : 'A');

        assertEquals("Checksum incorrect.", new ConfigKeyAnalyzer(wrong).ParserErrorMsg);
        assertEquals("Invalid Input", new ConfigKeyAnalyzer("12:34").ParserErrorMsg);
    }
}
