package de.velnonia.astrolover.Search;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.velnonia.astrolover.Accounts;
import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.MainActivity;
import de.velnonia.astrolover.R;

import host.AppTestRunner;
import host.Device;


import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;

/** Test helper: the logged-in user, other members, and the cards of the member lists. */
final class Screens {
    /** The phone number of the user that start() logs in. */
    static final String ME = "+4915100000099";

    private Screens() {
    }

    /** Starts the app logged in as Maximilian: a man born 1.11.1985 in Berlin who wants women and friends. */
    static MainActivity start(String... pairs) {
        return Accounts.startLoggedIn(ME, join(new String[]{"benutzername", "Maximilian",
                "geschlecht", "m", "loveGender", "w", "tag", "1", "monat", "11", "jahr", "1985"}, pairs));
    }

    /** Another member (by default a woman born 15.5.1990 12:30 in Berlin); returns its user id. */
    static int member(String name, String... pairs) {
        return Accounts.member("+49152" + Math.abs(name.hashCode()), join(new String[]{"benutzername", name}, pairs));
    }

    /** The age that a card shows for this birth date. */
    static int age(int year, int month, int day) {
        return Period.between(LocalDate.of(year, month, day), LocalDate.now()).getYears();
    }

    /** Uploads a photo for the member as FotoFragment does (uploadPic.php, slot 1 to 6). */
    static void photo(int userId, int slot) {
        try {
            String body = "--b\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\n" + userId + "_" + slot
                    + ".jpg\r\n--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.jpg\"\r\n\r\njpg\r\n--b--\r\n";
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.server().baseUrl() + "/uploadPic.php")
                    .openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            c.getInputStream().close();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The list of the shown member-list page of this type ("love", "friend") under the given menu. */
    static RecyclerView list(Fragment menu, String type) {
        for (Fragment f : menu.getChildFragmentManager().getFragments()) {
            if (f instanceof MemberResultsFragment && type.equals(((MemberResultsFragment) f).getType())) {
                return f.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no " + type + " list");
    }

    /** The search list of this type. */
    static RecyclerView search(String type) {
        return list(AstroloverApp.searchMenu, type);
    }

    /** The row holders of the list, top to bottom. */
    static MemberRecyclerViewAdapter.ViewHolder row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return (MemberRecyclerViewAdapter.ViewHolder) list.findViewHolderForAdapterPosition(i);
    }

    /** The names on the member cards of the list ("Anna, 34"), top to bottom; "+" for each shown invite button. */
    static String names(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            MemberRecyclerViewAdapter.ViewHolder row = row(list, i);
            boolean invite = row.itemView.findViewById(R.id.friends).getVisibility() == View.VISIBLE;
            if (row.itemView.findViewById(R.id.card).getVisibility() == View.VISIBLE) {
                names.append(row.username.getText()).append("; ");
            } else if (!invite) {
                names.append(((TextView) row.itemView.findViewById(R.id.text)).getText()).append("; ");
            }
            if (invite) {
                names.append("+");
            }
        }
        return names.toString();
    }

    /** The card of the member with this name. */
    static MemberRecyclerViewAdapter.ViewHolder card(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            MemberRecyclerViewAdapter.ViewHolder row = row(list, i);
            if (row.mItem.benutzername != null && row.mItem.benutzername.equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no card of " + name + " in " + names(list));
    }

    /** Taps tab i of the tab strip and lets the pager below scroll to its page. */
    static void tab(View tabs, ViewPager pager, int i) {
        tap(((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(i));
        Device.frames(pager, 2000);
    }

    static void tap(View view) {
        view.performClick();
        Device.settle();
    }

    private static String[] join(String[] a, String[] b) {
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
