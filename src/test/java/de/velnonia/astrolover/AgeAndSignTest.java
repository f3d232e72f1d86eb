package de.velnonia.astrolover;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The rules that the member cards rest on: the age and the sign from degrees. */
public class AgeAndSignTest {

    @Test
    public void theAgeCountsFullYearsUpToTheBirthday() {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR) - 30;
        assertEquals(30, AstroloverApp.getAge(new GregorianCalendar(year, today.get(Calendar.MONTH), today.get(Calendar.DATE))));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(29, AstroloverApp.getAge(new GregorianCalendar(tomorrow.get(Calendar.YEAR) - 30,
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE))));
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);
        nextMonth.set(Calendar.DATE, 1);
        assertEquals(29, AstroloverApp.getAge(new GregorianCalendar(nextMonth.get(Calendar.YEAR) - 30,
                nextMonth.get(Calendar.MONTH), 1)));
    }

    @Test
    public void eachSignHasThirtyDegrees() {
        String[] signs = {"Widder", "Stier", "Zwillinge", "Krebs", "Löwe", "Jungfrau", "Waage", "Skorpion", "Schütze",
                "Steinbock", "Wassermann", "Fische"};
        for (int i = 0; i < 12; i++) {
            assertEquals(signs[i], AstroloverApp.getSign(30 * i));
            assertEquals(signs[i], AstroloverApp.getSign(30 * i + 29.99));
        }
        assertEquals("kre-loe", AstroloverApp.getSignShort(119.9) + "-" + AstroloverApp.getSignShort(120));
        assertEquals("Loewe Schuetze", AstroloverApp.getSignWithout(125) + " " + AstroloverApp.getSignWithout(255));
    }
}
