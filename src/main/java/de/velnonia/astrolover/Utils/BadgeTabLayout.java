package de.velnonia.astrolover.Utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;

/**
 * Use this layout if you need to display badge on a tab item.
 */
public class BadgeTabLayout extends TabLayout {

    /**
     * tab builders
     */
    private final SparseArray<Builder> mTabBuilders = new SparseArray<>();
    /**
     * Shared by every instance; zero keeps the text size from the tab layout, any other value is
     * applied in sp.
     */
    private static int textSize;

    public BadgeTabLayout(Context context) {
        super(context);
    }

    public BadgeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor resets the shared size, so inflating one more layout from XML
        // clears a size set for all.
        textSize = 0;
    }

    public BadgeTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static Drawable getDrawableCompat(Context context, @DrawableRes int resId) {
        Drawable resourceDrawable = null;
        try {
            // The theme-aware overload exists only from Lollipop on; on failure this returns null,
            // and build() then keeps the icon already shown.
            resourceDrawable = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)? context.getResources().getDrawable(resId): context.getResources().getDrawable(resId, context.getTheme());
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        return resourceDrawable;
    }

    private static String formatBadgeNumber(int number) {
        // Example: 150 gives "99+", 7 gives "7"; zero and negatives are formatted as they are, but
        // build() hides them.
        return number > 99 ? "99+" : Integer.toString(number);
    }

    /**
     * The builder for creating a badge on the tab item.
     * You can use this builder to reuse badge on the tab item by rebuilding.
     */
    public Builder with(int position) {
        return with(getTabAt(position));
    }

    /**
     * The builder for creating a badge on the tab item.
     * You can use this builder to reuse badge on the tab item by rebuilding.
     */
    public Builder with(TabLayout.Tab tab) {
        if (tab == null) {
            throw new IllegalArgumentException("Tab must not be null");
        }
        // Builders are cached by tab position, so one position always gets the same builder,
        // inflated view and badge state.
        Builder builder = mTabBuilders.get(tab.getPosition());
        if (builder == null) {
            builder = new Builder(this, tab);
            mTabBuilders.put(tab.getPosition(), builder);
        }
        return builder;
    }

    /**
     * Every tab is first reset to the default color, so only the tab at position keeps the primary
     * color.
     */
    public void setSelectedColor(int position) {
        for (int i = 0; i < getTabCount(); i++) {
            if (with(i) != null) {
                with(i).mTextView.setTextColor(AstroloverApp.activity.getResources().getColor(R.color.text_default));
                if (i==position)
                    with(i).mTextView.setTextColor(AstroloverApp.activity.getResources().getColor(R.color.colorPrimary));
            }
        }
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Only builders created afterwards read the new size; tabs already built keep theirs.
     */
    public void setTextSize(int size){
        BadgeTabLayout.textSize = size;
    }

    @Override
    public void addTab(@NonNull TabLayout.Tab tab) {
        super.addTab(tab);
        // Building right after adding gives every tab the custom view, so setSelectedColor and
        // badges can reach its text view.
        with(tab.getPosition()).build();
    }

    /**
     * The builder for creating a badge on the tab item.
     * You can use this builder to reuse badge on the tab item by rebuilding.
     */
    public static final class Builder {

        /**
         * invalid number format
         */
        private static final int INVALID_NUMBER = Integer.MIN_VALUE;

        /**
         * context
         */
        final Context mContext;

        /**
         * tab
         */
        final TabLayout.Tab mTab;

        /**
         * custom view of the tab
         */
        @Nullable
        final View mView;

        /**
         * badge count
         */
        int mBadgeCount = 0;

        /**
         * boolean flag for showing badge or not.
         */
        boolean mHasBadge = false;

        /**
         * icon drawable
         */
        Drawable mIconDrawable;

        /**
         * icon view
         */
        @Nullable
        ImageView mIconView;

        /**
         * tab text view
         */
        @Nullable
        TextView mTextView;

        /**
         * badge text view
         */
        @Nullable
        TextView mBadgeTextView;

        /**
         * icon color
         */
        Integer mIconColorFilter;

        /**
         * constructor
         */
        private Builder(TabLayout tabLayout, @NonNull TabLayout.Tab tab) {
            // Starting state comes from the inflated layout: badge visibility, badge number and
            // icon.
            mContext = tabLayout.getContext();
            mTab = tab;
            mView = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.tab_custom_icon, tabLayout, false);
            if (textSize!=0) {
                TextView textView = (TextView) mView.findViewById(R.id.tab_text);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            if (mView != null) {
                mIconView = (ImageView) mView.findViewById(R.id.tab_icon);
                mTextView = (TextView) mView.findViewById(R.id.tab_text);
                mBadgeTextView = (TextView) mView.findViewById(R.id.tab_badge);
            }
            if (mBadgeTextView != null) {
                mHasBadge = mBadgeTextView.getVisibility() == VISIBLE;
                if (mBadgeTextView.getText().toString().length() > 0) {
                    try {
                        mBadgeCount = Integer.parseInt(mBadgeTextView.getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // Text that is not a number becomes INVALID_NUMBER, which build() treats
                        // as no badge.
                        mBadgeCount = INVALID_NUMBER;
                    }
                }
            }
            if (mIconView != null) {
                mIconDrawable = mIconView.getDrawable();
            }
        }

        /**
         * display badge on the tab.
         *
         * @return builder's instance
         */
        public Builder hasBadge() {
            mHasBadge = true;
            return this;
        }

        /**
         * remove badge from the tab.
         *
         * @return builder's instance
         */
        public Builder noBadge() {
            mHasBadge = false;
            badgeCount(0);
            // Unlike the other setters, this applies the change at once.
            build();
            return this;
        }

        /**
         * display badge on the tab by boolean flag.
         *
         * @param flag whether the badge is shown
         * @return builder's instance
         */
        public Builder badge(boolean flag) {
            mHasBadge = flag;
            return this;
        }

        /**
         * display icon on the tab. (this overrides previously set drawable)
         *
         * @param drawableId drawable id to display
         * @return builder's instance
         */
        public Builder icon(@DrawableRes int drawableId) {
            return icon(getDrawableCompat(mContext, drawableId));
        }

        /**
         * display icon on the tab. (this overrides previously set drawable)
         *
         * @param drawable drawable to display
         * @return builder's instance
         */
        public Builder icon(Drawable drawable) {
            mIconDrawable = drawable;
            return this;
        }

        /**
         * override icon drawable color.
         *
         * @param color_res_id color used as filter
         * @return builder's instance
         */
        public Builder iconColor(Integer color_res_id) {
            mIconColorFilter = color_res_id;
            return this;
        }

        /**
         * increase the badge number.
         *
         * @return builder's instance
         */
        public Builder increase() {
            // Counts from the displayed text, not mBadgeCount, so a badgeCount() not yet built is
            // ignored. "99+" counts as 99.
            mBadgeCount = mBadgeTextView == null ? INVALID_NUMBER : Integer.parseInt(mBadgeTextView.getText().toString().replace("+", "")) + 1;
            return this;
        }

        /**
         * decrease the badge number.
         *
         * @return builder's instance
         */
        public Builder decrease() {
            mBadgeCount = mBadgeTextView == null ? INVALID_NUMBER : Integer.parseInt(mBadgeTextView.getText().toString().replace("+", "")) - 1;
            return this;
        }

        /**
         * set the badge number.
         *
         * @param count to set
         * @return builder's instance
         */
        public Builder badgeCount(int count) {
            mBadgeCount = count;
            return this;
        }

        /**
         * build the tab with the given settings.
         */
        public void build() {
            if (mView == null) {
                return;
            }
            if (mBadgeTextView != null) {
                mBadgeTextView.setText(formatBadgeNumber(mBadgeCount));
                // The badge shows only when flagged and the count is positive; zero, negatives and
                // INVALID_NUMBER hide it.
                if (mHasBadge && mBadgeCount > 0) {
                    mBadgeTextView.setVisibility(VISIBLE);
                } else {
                    mBadgeTextView.setVisibility(GONE);
                }
            }
            if (mIconView != null && mIconDrawable != null) {
                // mutate() gives this drawable its own state, so the color filter does not tint
                // other users of the same resource.
                mIconView.setImageDrawable(mIconDrawable.mutate());
                mIconView.setVisibility(VISIBLE);
                if (mIconColorFilter != null) {
                    // The stored value is used directly as an ARGB color and multiplied onto the
                    // icon.
                    mIconDrawable.setColorFilter(mIconColorFilter, PorterDuff.Mode.MULTIPLY);
                }
            }
            mTextView.setText(mTab.getText());
            // Set last, after text, badge and icon are in place.
            mTab.setCustomView(mView);
        }
    }
}
