/*
 * Autocomplete field that writes a picked suggestion as "town, land" from a Town item; every
 * adapter item must be a Town, or the cast fails.
 */
package de.velnonia.astrolover.EditProfile;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

public class MyAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    @Override
    public CharSequence convertSelectionToString(Object selectedItem) {
        Town town = (Town) selectedItem;
        return town.town + ", " + town.land;
    }

    public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
