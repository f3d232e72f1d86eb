// Stand-in for SuperNova emoji's EmojIconActions (not served by any registry): the emoji button
// opens and closes a small panel of emoji at the bottom of the root view; a pick goes into the
// text at the cursor.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {
    /**
     * The panel offers only these fixed code points, eight to a row. The library's popup offers
     * the full emoji set sorted into categories.
     */
    private static final int[] EMOJI = {
            0x1F600, 0x1F602, 0x1F60A, 0x1F60D, 0x1F618, 0x1F609, 0x1F60E, 0x1F622,
            0x1F621, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x2764, 0x1F494, 0x1F339,
            0x2B50, 0x1F319, 0x2600, 0x1F525, 0x1F389, 0x1F48B, 0x1F917, 0x1F914};

    private final Context context;
    private final View rootView;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;
    private PopupWindow panel;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.context = context;
        this.rootView = rootView;
        this.editText = editText;
        this.emojiButton = emojiButton;
    }

    public void ShowEmojIcon() {
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panel != null && panel.isShowing()) {
                    panel.dismiss();
                } else {
                    // The panel is laid over the bottom of the root view, and neither the soft
                    // keyboard nor the button's icon is changed. The library shows its popup in
                    // the keyboard's place and can swap the button between smiley and keyboard
                    // icons.
                    panel().showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                }
            }
        });
    }

    private PopupWindow panel() {
        if (panel == null) {
            GridLayout grid = new GridLayout(context);
            grid.setColumnCount(8);
            grid.setBackgroundColor(Color.WHITE);
            for (int codePoint : EMOJI) {
                final String emoji = new String(Character.toChars(codePoint));
                TextView item = new TextView(context);
                item.setText(emoji);
                item.setTextSize(28);
                item.setPadding(12, 12, 12, 12);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        insert(emoji);
                    }
                });
                grid.addView(item);
            }
            panel = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return panel;
    }

    private void insert(String emoji) {
        Editable text = editText.getText();
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        text.replace(start, end, emoji);
    }
}
