package de.velnonia.astrolover.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.velnonia.astrolover.AstroloverApp;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The rules that the cards rest on: age, sign from degrees, and the starmatch string. */
public class RulesTest {

    private static Member member(String starmatch) {
        return new Member(1, starmatch, "Anna", "w", "", "", "", "", new GregorianCalendar(), "", 0, "", 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1990, null, null, "", "", 1, 0, -1, 1, "");
    }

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

    @Test
    public void theStarmatchStringGivesLoveAndFriendScores() {
        Member m = member("§3|1*2|2");
        assertEquals("3.0 1.0 2.0 2.0 75.0 50.0", m.harmonie + " " + m.spannung + " " + m.harmonieF + " " + m.spannungF
                + " " + m.starmatch + " " + m.starmatchF);
        m = member("alt§1|3*4|0$1|1*1|1");
        assertEquals("25.0 100.0", m.starmatch + " " + m.starmatchF);
        assertEquals("75.0", String.valueOf(member("3|1*0|0").starmatch));
        assertTrue(Double.isNaN(member("3|1*0|0").starmatchF));
    }
}
