/*
 * Binds DefaultDialog rows into the item layout given at construction and uses the supplied
 * ImageLoader for avatars. The constructor collects the current user's own pictures from
 * AstroloverApp once; the first of them is shown beside a last message the user wrote. The type
 * string, "private" or "public", decides whether inactive contacts are dimmed and whether a long
 * press opens a context menu. Clicking a row clears its unread count and opens either ChatFragment
 * or PublicChatFragment through AstroloverApp.fragmentManager.
 */
package de.velnonia.astrolover.Chat;

import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.utils.DateFormatter;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;

import java.util.ArrayList;
import java.util.List;

public class ChatsRecyclerViewAdapter extends RecyclerView.Adapter<ChatsRecyclerViewAdapter.ViewHolder> {

    private List<DefaultDialog> mValues = new ArrayList<>();

    private int itemLayoutId;
    private ImageLoader imageLoader;
    /**
     * pics and picCount always match, because every branch that adds a picture also increments the
     * count.
     */
    ArrayList<String> pics = new ArrayList<>();
    int picCount = 0;
    String type = "";

    public ChatsRecyclerViewAdapter(@LayoutRes int itemLayoutId, ImageLoader imageLoader, String type) {
        this.itemLayoutId = itemLayoutId;
        this.imageLoader = imageLoader;
        this.type = type;

        // The first slot takes myPic1, or, when myPic1 is empty, a profile picture URL built from
        // fbId; slots 2 to 6 are added only if set. Example: an empty myPic1, a set fbId and only
        // myPic3 set give two pictures, with the fbId URL first.
        if (AstroloverApp.myPic1.length() > 0) {
            picCount++;
            pics.add(AstroloverApp.myPic1);
        } else if (AstroloverApp.fbId.length() > 0) {
            picCount++;
            pics.add("https://graph.facebook.com/" + AstroloverApp.fbId + "/picture?type=large");
        }
        if (AstroloverApp.myPic2.length() > 0) {
            picCount++;
            pics.add(AstroloverApp.myPic2);
        }
        if (AstroloverApp.myPic3.length() > 0) {
            picCount++;
            pics.add(AstroloverApp.myPic3);
        }
        if (AstroloverApp.myPic4.length() > 0) {
            picCount++;
            pics.add(AstroloverApp.myPic4);
        }
        if (AstroloverApp.myPic5.length() > 0) {
            picCount++;
            pics.add(AstroloverApp.myPic5);
        }
        if (AstroloverApp.myPic6.length() > 0) {
            picCount++;
            pics.add(AstroloverApp.myPic6);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(itemLayoutId, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Replaces the list by reference, so later changes the caller makes to that list also reach
     * the adapter.
     */
    public void setData(List<DefaultDialog> mValues) {
        this.mValues = mValues;
        notifyDataSetChanged();
    }

    /**
     * Appends to whatever list setData last received.
     */
    public void addData(DefaultDialog _dialog) {
        mValues.add(_dialog);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final DefaultDialog dialog = mValues.get(position);
        holder.tvName.setText(dialog.getDialogName());
        // The date text is empty when the last message has no time; today shows the time, other
        // days show day, month and year.
        if (dialog.getLastMessage().getCreatedAt() != null)
            if (DateFormatter.isToday(dialog.getLastMessage().getCreatedAt())) {
                holder.tvDate.setText(DateFormatter.format(dialog.getLastMessage().getCreatedAt(), DateFormatter.Template.TIME));
            } else {
                holder.tvDate.setText(DateFormatter.format(dialog.getLastMessage().getCreatedAt(), DateFormatter.Template.STRING_DAY_MONTH_YEAR));
            }
        else holder.tvDate.setText("");

        imageLoader.loadImage(holder.ivAvatar, dialog.getDialogPhoto());

        // Private dialogs whose status is neither "standard" nor "premium" are drawn at half
        // opacity. The else branch resets the alpha, because recycled rows keep their last value.
        if (type.equals("private") && !dialog.getStatus().equals("standard") && !dialog.getStatus().equals("premium")) {
            holder.container.setAlpha(0.5f);
        } else {
            holder.container.setAlpha(1f);
        }

        // The small avatar appears only when the current user wrote the last message and has at
        // least one picture; pics.get(0) follows the first-slot rule from the constructor.
        if (dialog.getLastMessage().getUser().getId().equals(AstroloverApp.userId) && picCount > 0) {
            imageLoader.loadImage(holder.ivLastMessageUser, pics.get(0));
            holder.ivLastMessageUser.setVisibility(View.VISIBLE);
        } else {
            holder.ivLastMessageUser.setVisibility(View.GONE);
        }
        holder.tvLastMessage.setText(dialog.getLastMessage().getText());

        // A count of zero or less hides the bubble.
        if (dialog.getUnreadCount() > 0) {
            holder.tvBubble.setText(Integer.valueOf(dialog.getUnreadCount()).toString());
            holder.tvBubble.setVisibility(View.VISIBLE);
        } else {
            holder.tvBubble.setVisibility(View.GONE);
        }

        // The heart is updated only when the user wants both love and friends; otherwise its
        // visibility stays as the layout or an earlier bind left it.
        if (AstroloverApp.myWantsLove && AstroloverApp.myWantsFriends) {
            if (dialog.isLove()) {
                holder.dialogHeart.setVisibility(View.VISIBLE);
            } else {
                holder.dialogHeart.setVisibility(View.GONE);
            }
        }

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the one captured at bind time. The count is cleared in the data and
                // the bubble is hidden without a rebind.
                mValues.get(position).setUnreadCount(0);
                holder.tvBubble.setVisibility(View.GONE);
                // Positive ids open private chats in ChatFragment; zero and negative ids, such as
                // the feedback entry's -1000, open PublicChatFragment.
                if (Integer.parseInt(dialog.getId()) > 0) {
                    AstroloverApp.activeFragment = ChatFragment.newInstance(Integer.parseInt(dialog.getId()), dialog.getDialogPhoto(), false, "", 0L, dialog.getStatus());
                    FragmentTransaction ft = AstroloverApp.fragmentManager.beginTransaction();
                    ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    ft.add(R.id.fragment_container, AstroloverApp.activeFragment);
                    // The chat is added over the current screen and put on the back stack, so Back
                    // returns to the list.
                    ft.addToBackStack(null);
                    ft.commit();
                } else {
                    AstroloverApp.activeFragment = PublicChatFragment.newInstance(Integer.parseInt(dialog.getId()));
                    FragmentTransaction ft = AstroloverApp.fragmentManager.beginTransaction();
                    ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    ft.add(R.id.fragment_container, AstroloverApp.activeFragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });
        // Only private rows get a long-press menu.
        if (type.equals("private")) {
            holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The dialog id is passed as the view's tag for the context menu handler.
                    // Returning false leaves the event unconsumed so the context menu shows.
                    view.setTag(dialog.getId());
                    AstroloverApp.activity.registerForContextMenu(view);
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected ViewGroup root;
        protected ViewGroup container;
        protected TextView tvName;
        protected TextView tvDate;
        protected TextView tvLastMessage;
        protected TextView tvBubble;
        protected ImageView ivLastMessageUser;
        protected ImageView ivAvatar;
        protected ViewGroup dividerContainer;
        protected View divider;
        private ImageView dialogHeart;

        public ViewHolder(View view) {
            super(view);
            root = (ViewGroup) view.findViewById(R.id.dialogRootLayout);
            container = (ViewGroup) view.findViewById(R.id.dialogContainer);
            tvName = (TextView) view.findViewById(R.id.dialogName);
            tvDate = (TextView) view.findViewById(R.id.dialogDate);
            tvLastMessage = (TextView) view.findViewById(R.id.dialogLastMessage);
            tvBubble = (TextView) view.findViewById(R.id.dialogUnreadBubble);
            Drawable bubbleDrawable = AstroloverApp.activity.getResources().getDrawable(R.drawable.point_accent);
            tvBubble.setBackground(bubbleDrawable);
            tvBubble.setTextColor(AstroloverApp.activity.getResources().getColor(R.color.white));
            // The cast needs the bubble's parent in the item layout to be a RelativeLayout. The
            // bubble is fixed at 20 by 20 after getPixelDensity conversion.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvBubble.getLayoutParams();
            layoutParams.width = AstroloverApp.getPixelDensity(20);
            layoutParams.height = AstroloverApp.getPixelDensity(20);
            tvBubble.setLayoutParams(layoutParams);
            ivLastMessageUser = (ImageView) view.findViewById(R.id.dialogLastMessageUserAvatar);
            ivAvatar = (ImageView) view.findViewById(R.id.dialogAvatar);
            dividerContainer = (ViewGroup) view.findViewById(R.id.dialogDividerContainer);
            divider = view.findViewById(R.id.dialogDivider);
            dialogHeart = (ImageView) view.findViewById(R.id.dialogHeart);
        }
    }
}
