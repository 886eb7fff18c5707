/*
 * Checks the size formatter with the default locale pinned to US and restored after each test.
 * formatSize steps units at powers of 1024; it gives two decimals below 10, one below 100 and none
 * from 100 up, and drops trailing zeros. formatSizeValue drops the unit and never goes past
 * megabytes.
 */
package ixlara.fastcharger.batterysaver.junk;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

public class SizeFormatterTest {
    private Locale locale;

    @Before
    public void pinLocale() {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void unitsStepAt1024AndDecimalsShrinkAsTheNumberGrows() {
        // 500 / 1024 = 0.488, shown as 0.49 KB, so values under one kilobyte are still given in
        // KB.
        assertEquals("0.49 KB", SizeFormatter.formatSize(500));
        assertEquals("9.99 KB", SizeFormatter.formatSize(10_230));
        assertEquals("48.8 KB", SizeFormatter.formatSize(50_000));
        // 1,000,000 / 1024 = 976.6; with three integer digits there are no decimals, so it is
        // shown as 977.
        assertEquals("977 KB", SizeFormatter.formatSize(1_000_000));
        assertEquals("1 MB", SizeFormatter.formatSize(1_048_576));
        assertEquals("4.77 MB", SizeFormatter.formatSize(5_000_000));
        assertEquals("15.1 MB", SizeFormatter.formatSize(15_848_640));
        assertEquals("954 MB", SizeFormatter.formatSize(1_000_000_000));
        assertEquals("1.5 GB", SizeFormatter.formatSize(1_610_612_736));
        assertEquals("150 GB", SizeFormatter.formatSize(150 * 1_073_741_824.0));
    }

    @Test
    public void valueHasNoUnitStopsAtMegabytesAndUsesADot() {
        // Below 1024 the number is returned as it is; 150,000 / 1024 = 146.5 is shown as 146.
        assertEquals("500", SizeFormatter.formatSizeValue(500));
        assertEquals("146", SizeFormatter.formatSizeValue(150_000));
        // 2^31 bytes is 2048 MB, and with no gigabyte step the value stays in megabytes.
        assertEquals("2048", SizeFormatter.formatSizeValue(2_147_483_648.0));
        // Even with the German default locale the value keeps a dot, so it does not follow the
        // locale's decimal separator.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("4.77", SizeFormatter.formatSizeValue(5_000_000));
    }
}
