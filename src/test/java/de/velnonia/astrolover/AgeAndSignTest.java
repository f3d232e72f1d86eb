/*
 * Checks AstroloverApp's age and sign helpers, the ages against birth dates built relative to
 * today, so the results hold whatever day the tests run.
 */
package de.velnonia.astrolover;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The rules that the member cards rest on: the age and the sign from degrees. */
public class AgeAndSignTest {

    /** The day 30 years ago, moved by the given days and months. */
    private static GregorianCalendar born(int days, int months) {
        GregorianCalendar birth = new GregorianCalendar();
        birth.add(Calendar.YEAR, -30);
        birth.add(Calendar.DATE, days);
        birth.add(Calendar.MONTH, months);
        return birth;
    }

    @Test
    public void theAgeCountsFullYearsUpToTheBirthday() {
        // Born 30 years ago today counts 30 years; one day later, or on the 1st of the next month,
        // the birthday is still ahead, which gives 29.
        assertEquals(30, AstroloverApp.getAge(born(0, 0)));
        assertEquals(29, AstroloverApp.getAge(born(1, 0)));
        GregorianCalendar nextMonth = born(0, 1);
        nextMonth.set(Calendar.DATE, 1);
        assertEquals(29, AstroloverApp.getAge(nextMonth));
    }

    @Test
    public void eachSignHasThirtyDegrees() {
        String[] signs = {"Widder", "Stier", "Zwillinge", "Krebs", "Löwe", "Jungfrau", "Waage", "Skorpion", "Schütze",
                "Steinbock", "Wassermann", "Fische"};
        // Each sign covers 30 degrees from 30*i, so i = 3 spans 90 up to 120: 119.9 is still Krebs
        // and 120 is Löwe, while 255 falls in 240 to 270, Schütze, which getSignWithout spells
        // without umlauts.
        for (int i = 0; i < 12; i++) {
            assertEquals(signs[i], AstroloverApp.getSign(30 * i));
            assertEquals(signs[i], AstroloverApp.getSign(30 * i + 29.99));
        }
        assertEquals("kre-loe", AstroloverApp.getSignShort(119.9) + "-" + AstroloverApp.getSignShort(120));
        assertEquals("Loewe Schuetze", AstroloverApp.getSignWithout(125) + " " + AstroloverApp.getSignWithout(255));
    }
}
