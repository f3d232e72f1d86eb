/*
 * Holds one member's profile and match data for the search screens, built in one of four ways: a
 * heading-only object, a link/picture pair, a full constructor that takes already computed match
 * scores, or a constructor that parses the scores out of an aspekte string. All data lives in
 * public fields that callers read and write directly, and the two setters only overwrite isLove
 * and isFriend. The class is Serializable, so every field type it holds must be serializable as
 * well.
 */
package de.velnonia.astrolover.Search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class Member implements Serializable {
    /**
     * Stays 0 unless the heading constructor sets it, because neither full constructor assigns it.
     */
    public int heading = 0;
    /**
     * Defaults to 1 for objects built by the heading or link constructors, while both full
     * constructors overwrite it with their argument.
     */
    public int isWritable = 1;
    public double sonne, merkur, venus, mars, jupiter, saturn, uranus, neptun, pluto, mondknoten, aszendent;
    public int isMatch;
    /**
     * Starts as an empty list, but both full constructors assign the caller's list reference
     * itself, so the caller and this Member share the same list object afterwards.
     */
    public ArrayList<String> pics = new ArrayList<String>();
    public String link, pic;
    public int userId;
    public String status;
    public String geschlecht;
    public String e3f2, e3f3, e3f15;
    public String hometown; // place shown in the profile data (SpirituellTabelle)
    public String amazonLinkNr;
    public String benutzername;
    public GregorianCalendar memberSince;
    public int tag, monat, jahr;
    public int isLove, isFriend;
    public int horoskopStimmt = 0;
    public GregorianCalendar lastActiv;
    public String esoterik, esoAusser;
    /**
     * Set directly by the first full constructor, or derived in the aspekte constructor as the
     * percentage of harmonie within harmonie plus spannung.
     */
    public double starmatch;
    public double harmonie, spannung;
    public String aspekteH, aspekteS;
    public double starmatchF;
    public double harmonieF, spannungF;
    public String aspekteHF, aspekteSF;
    public long fbId;
    public String fbLink;
    public String aboutMe;

    /**
     * Keeps 0.0 unless a full constructor assigns it.
     */
    public double mond = 0.0;
    public int isFavorit;

    /**
     * Sets only heading, so every other field keeps its default: empty pics, isWritable 1,
     * horoskopStimmt 0, mond 0.0, and null or zero elsewhere.
     */
    public Member(int heading) {
        this.heading = heading;
    }

    /**
     * Assigns every argument to the field of the same name without checks or conversion, so the
     * caller must pass starmatch and starmatchF already computed.
     */
    public Member(int userId, double starmatch, double harmonie, double spannung, double starmatchF, double harmonieF,
                  double spannungF, String benutzername, String geschlecht, String status, String e3f2,
                  String e3f3, String e3f15, GregorianCalendar memberSince, String amazonLinkNr,
                  long fbId, String fbLink, double sonne, double mond, double merkur, double venus, double mars,
                  double jupiter, double saturn, double uranus, double neptun, double pluto, double mondknoten,
                  double aszendent, int tag, int monat, int jahr, GregorianCalendar lastActiv, ArrayList pics,
                  String esoterik, String esoAusser, int isLove, int isFriend, int horoskopStimmt, int isWritable,
                  String aboutMe) {
        this.userId = userId;
        this.starmatch = starmatch;
        this.harmonie = harmonie;
        this.spannung = spannung;
        this.starmatchF = starmatchF;
        this.harmonieF = harmonieF;
        this.spannungF = spannungF;
        this.benutzername = benutzername;
        this.geschlecht = geschlecht;
        this.status = status;
        this.e3f2 = e3f2;
        this.e3f3 = e3f3;
        this.e3f15 = e3f15;
        this.memberSince = memberSince;
        this.amazonLinkNr = amazonLinkNr;
        this.fbId = fbId;
        this.fbLink = fbLink;
        this.sonne = sonne;
        this.mond = mond;
        this.merkur = merkur;
        this.venus = venus;
        this.mars = mars;
        this.jupiter = jupiter;
        this.saturn = saturn;
        this.uranus = uranus;
        this.neptun = neptun;
        this.pluto = pluto;
        this.mondknoten = mondknoten;
        this.aszendent = aszendent;
        this.tag = tag;
        this.monat = monat;
        this.jahr = jahr;
        this.lastActiv = lastActiv;
        this.pics = pics;
        this.esoterik = esoterik;
        this.esoAusser = esoAusser;
        this.isLove = isLove;
        this.isFriend = isFriend;
        this.horoskopStimmt = horoskopStimmt;
        this.isWritable = isWritable;
        this.aboutMe = aboutMe;
    }

    /**
     * Same as the other full constructor except that harmonie, spannung, harmonieF and spannungF
     * are parsed from aspekte and both starmatch values are computed here, and aspekte must not be
     * null.
     */
    public Member(int userId, String aspekte, String benutzername, String geschlecht, String status,
                  String e3f2, String e3f3, String e3f15, GregorianCalendar memberSince,
                  String amazonLinkNr, long fbId, String fbLink, double sonne, double mond, double merkur,
                  double venus, double mars, double jupiter, double saturn, double uranus, double neptun,
                  double pluto, double mondknoten, double aszendent, int tag, int monat, int jahr,
                  GregorianCalendar lastActiv, ArrayList pics, String esoterik, String esoAusser, int isLove,
                  int isFriend, int horoskopStimmt, int isWritable, String aboutMe) {
        this.userId = userId;
        String aspektePixel = aspekte;
        // With a "$" present, only the text between the first "§" and the first "$" is kept;
        // without one, everything after the first "§" is kept.
        if (aspektePixel.contains("$")) {
            aspektePixel.substring(aspektePixel.indexOf("$") + 1);
            aspektePixel = aspektePixel.substring(aspektePixel.indexOf("§") + 1, aspektePixel.indexOf("$"));
        } else
            aspektePixel = aspektePixel.substring(aspektePixel.indexOf("§") + 1);
        // The kept text must look like "h|s*hF|sF", for example "3|1*2|2", which gives karmisch
        // "3|1" and fbKarmisch "2|2".
        String karmisch = aspektePixel.substring(0, aspektePixel.indexOf("*"));
        String fbKarmisch = aspektePixel.substring(aspektePixel.indexOf("*") + 1);
        // A part without "|" makes indexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException, while a non-numeric number throws
        // NumberFormatException, so a malformed aspekte string aborts construction.
        harmonie = Double.parseDouble(karmisch.substring(0, karmisch.indexOf("|")));
        spannung = Double.parseDouble(karmisch.substring(karmisch.indexOf("|") + 1));
        harmonieF = Double.parseDouble(fbKarmisch.substring(0, fbKarmisch.indexOf("|")));
        spannungF = Double.parseDouble(fbKarmisch.substring(fbKarmisch.indexOf("|") + 1));
        // With the example, harmonie 3 and spannung 1 give 100*3/4 = 75, and 2 and 2 give
        // starmatchF 50, while both values 0 give 0.0/0.0, which is NaN in double arithmetic.
        starmatch = 100 * harmonie / (harmonie + spannung);
        starmatchF = 100 * harmonieF / (harmonieF + spannungF);
        this.benutzername = benutzername;
        this.geschlecht = geschlecht;
        this.status = status;
        this.e3f2 = e3f2;
        this.e3f3 = e3f3;
        this.e3f15 = e3f15;
        this.memberSince = memberSince;
        this.amazonLinkNr = amazonLinkNr;
        this.fbId = fbId;
        this.fbLink = fbLink;
        this.sonne = sonne;
        this.mond = mond;
        this.merkur = merkur;
        this.venus = venus;
        this.mars = mars;
        this.jupiter = jupiter;
        this.saturn = saturn;
        this.uranus = uranus;
        this.neptun = neptun;
        this.pluto = pluto;
        this.mondknoten = mondknoten;
        this.aszendent = aszendent;
        this.tag = tag;
        this.monat = monat;
        this.jahr = jahr;
        this.lastActiv = lastActiv;
        this.pics = pics;
        this.esoterik = esoterik;
        this.esoAusser = esoAusser;
        this.isLove = isLove;
        this.isFriend = isFriend;
        this.horoskopStimmt = horoskopStimmt;
        this.isWritable = isWritable;
        this.aboutMe = aboutMe;
    }


    /**
     * Fills only link and pic, leaving all score and profile fields at their defaults.
     */
    public Member(String link, String pic) {
        this.link = link;
        this.pic = pic;
    }

    /**
     * These two setters overwrite the flag and nothing else, and the fields stay public, so direct
     * assignment has the same effect.
     */
    public void setIsLove(int isLove) {
        this.isLove = isLove;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }
}
