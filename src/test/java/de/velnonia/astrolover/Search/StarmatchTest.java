/*
 * Builds a Member whose only varying input is the starmatch string, then checks the love and
 * friend scores read from it. The expected percentages equal harmonie divided by harmonie plus
 * spannung: 3/(3+1) gives 75 and 2/(2+2) gives 50.
 */
package de.velnonia.astrolover.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.GregorianCalendar;

/** The starmatch string of the search answers: the love and friend scores of a member. */
public class StarmatchTest {

    /**
     * Every other constructor argument is fixed filler, so only the starmatch parsing can change
     * the results.
     */
    private static Member member(String starmatch) {
        return new Member(1, starmatch, "Anna", "w", "", "", "", "", new GregorianCalendar(), "", 0, "", 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1990, null, null, "", "", 1, 0, -1, 1, "");
    }

    @Test
    public void theStarmatchStringGivesLoveAndFriendScores() {
        Member m = member("§3|1*2|2");
        assertEquals("3.0 1.0 2.0 2.0 75.0 50.0", m.harmonie + " " + m.spannung + " " + m.harmonieF + " " + m.spannungF
                + " " + m.starmatch + " " + m.starmatchF);
        // Only the part after the section sign and before the dollar sign counts: 1/(1+3) is 25
        // and 4/(4+0) is 100.
        m = member("alt§1|3*4|0$1|1*1|1");
        assertEquals("25.0 100.0", m.starmatch + " " + m.starmatchF);
        // Without a section sign the whole string is read, and friend scores of 0 and 0 give 0/0,
        // which is NaN.
        assertEquals("75.0", String.valueOf(member("3|1*0|0").starmatch));
        assertTrue(Double.isNaN(member("3|1*0|0").starmatchF));
    }
}
