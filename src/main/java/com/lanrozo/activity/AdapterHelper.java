/*
 * Builds list rows in code for Android list adapters: each public method wraps a widget, either
 * passed in by the caller or newly created, in a TextView or horizontal LinearLayout sized for an
 * AbsListView. Most rows share 16dp horizontal padding, white 18sp label text and a minimum height
 * taken from itemHeightDp, while layout weights split the row between a label and its control. The
 * caller keeps its passed-in widgets and their listeners; these methods set only their layout
 * parameters, gravity and some text or input options. getLoginView instead inflates a layout and
 * switches its sign-in widgets based on SettingsPage.USERNAME and the Google login feature flags.
 */
package com.lanrozo.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lanrozo.utils.Features;
import com.lanrozo.utils.Utility;

/**
 * Adapter helper is a simple helper for the creation of view objects that display within an Android
 * List View.  This is intended to eliminate duplicate code when creating views in Android Lists.
 *
 */
public class AdapterHelper {

    /**
     * Used to construct every view and to look up the inflater and the display metrics.
     */
    private Context context;

    protected  AdapterHelper(Context ctxt)
    {
        this.context = ctxt;
    }

    // Default 48dp row height
    private int itemHeightDp = 48;

    /**
     *  Get linear layout containing the button, for use in display
     */
    public LinearLayout getButton(Button button) {

        LinearLayout.LayoutParams vw1 = null;
        AbsListView.LayoutParams vw2 = null;

        // Both dimensions are MATCH_PARENT, unlike the other rows, so this row fills its list
        // cell; the minimum height still keeps it at least 48dp tall.
        vw2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);

        LinearLayout linearLayout  = new LinearLayout(context);
        linearLayout.setLayoutParams(vw2);
        linearLayout.setMinimumHeight(Utility.dp2px(itemHeightDp));
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

        vw1  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        vw1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        button.setLayoutParams(vw1);
        // The 200dp minimum width is converted using the display density, so at density 2.0 it
        // becomes 400 pixels; the button itself keeps its wrap-content size and is centered.
        button.setMinWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, context.getResources().getDisplayMetrics()));
        linearLayout.setPadding(Utility.dp2px(16),Utility.dp2px(4),Utility.dp2px(16),Utility.dp2px(4));
        linearLayout.addView(button);
        return linearLayout;
    }

    /**
     *  Get a text view with a button on its right side
     */
    public LinearLayout getCombinedView(String text, Button button) {
        LinearLayout.LayoutParams vw1 = null;
        AbsListView.LayoutParams vw2 = null;

        vw2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        LinearLayout linearLayout  = new LinearLayout(context);
        linearLayout.setLayoutParams(vw2);
        linearLayout.setMinimumHeight(Utility.dp2px(itemHeightDp));
        linearLayout.setPadding(Utility.dp2px(16),Utility.dp2px(8),Utility.dp2px(16),Utility.dp2px(8));
        linearLayout.setGravity( Gravity.LEFT | Gravity.CENTER_VERTICAL);

        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setTextSize(18);
        // Zero width with weight 1 lets the label take all the width the wrap-content button
        // leaves; single-line END ellipsizing shortens a long label instead of pushing the button
        // out of the row.
        vw1  = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        tv.setLayoutParams(vw1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setSingleLine(true);
        tv.setText(text);
        linearLayout.addView(tv);

        vw1  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        vw1.gravity = Gravity.RIGHT;
        button.setLayoutParams(vw1);
        // This later setPadding replaces the 16/8 padding set above, so the finished row has 4dp
        // top and bottom padding.
        linearLayout.setPadding(Utility.dp2px(16),Utility.dp2px(4),Utility.dp2px(16),Utility.dp2px(4));
        linearLayout.addView(button);
        return linearLayout;
    }

	/**
	 *  Get standard text view
     */
	public TextView getGenericView( String text ) {
        AbsListView.LayoutParams vw2 = null;

        vw2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        TextView tv = new TextView(context);
		tv.setLayoutParams(vw2);
        tv.setMinHeight(Utility.dp2px(itemHeightDp));
		tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tv.setTextSize(18);
		tv.setText(text);
	    tv.setPadding(Utility.dp2px(16),Utility.dp2px(8),Utility.dp2px(16),Utility.dp2px(8));
		tv.setTextColor(Color.WHITE);

        return tv;
	}

    /**
     * Used to print the separator lines for specified categories
     */
	public TextView getGenericViewForHeader( String text ) {
        TextView tv;

        // An empty string yields a bare TextView with no padding, minimum height or styling; a
        // null text throws a NullPointerException here.
        if( text.equals("") ) {
            AbsListView.LayoutParams vw = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            tv = new TextView(context);
            tv.setLayoutParams(vw);
            tv.setText(text);
        }
        else {
            AbsListView.LayoutParams vw = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            tv = new TextView(context);
            tv.setLayoutParams(vw);
            tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tv.setPadding(   Utility.dp2px(16),Utility.dp2px(4),Utility.dp2px(16),Utility.dp2px(4));
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundColor(Color.DKGRAY);
            tv.setTextSize(15);
            // Header text is uppercased with the default locale and drawn bold in black on dark
            // gray at 15sp, with no minimum row height.
            tv.setText(text.toUpperCase());
        }

		return tv;
	}


    /**
     * Creates a text view and an associated checkbox for use within a list adapter
     */
    public LinearLayout getCombinedCheckView(String text, CheckBox checkbox ) {
        LinearLayout.LayoutParams vw1 = null;
        AbsListView.LayoutParams vw2 = null;

        vw2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        LinearLayout linearLayout  = new LinearLayout(context);
        linearLayout.setLayoutParams(vw2);
        linearLayout.setMinimumHeight(Utility.dp2px(itemHeightDp));
        linearLayout.setPadding(Utility.dp2px(16),Utility.dp2px(8),Utility.dp2px(16),Utility.dp2px(8));

        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setText(text );
        tv.setTextSize(18);
        // The label stretches with weight 1, while the checkbox keeps its own wrap-content size
        // with weight 0.
        vw1  = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        tv.setLayoutParams(vw1);
        linearLayout.addView(tv);

        vw1  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        checkbox.setLayoutParams(vw1);
        // This gravity aligns the content inside the checkbox; the checkbox ends up at the row's
        // end because it is added after the weighted label.
        checkbox.setGravity(Gravity.RIGHT);
        linearLayout.addView(checkbox);

        return linearLayout;
    }

    /**
     * Creates a text view and an associated switch for inclusion into a setting list
     *
     * @return LinearLayout object populated with the text view and switch box
     */
    public LinearLayout getSwitchView(String text, Switch switchBox ) {
        LinearLayout.LayoutParams vw1 = null;
        AbsListView.LayoutParams vw2 = null;

        vw2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        LinearLayout linearLayout  = new LinearLayout(context);
        linearLayout.setLayoutParams(vw2);
        linearLayout.setMinimumHeight(Utility.dp2px(itemHeightDp));
        linearLayout.setPadding(Utility.dp2px(16),Utility.dp2px(8),Utility.dp2px(16),Utility.dp2px(8));

        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setText(text );
        tv.setTextSize(18);
        // Weights 2 and 1 split the width left after padding, so with 300 pixels free the label
        // gets 200 and the switch 100.
        vw1  = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f);
        tv.setLayoutParams(vw1);
        linearLayout.addView(tv);

        vw1  = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        switchBox.setLayoutParams(vw1);
        switchBox.setGravity(Gravity.RIGHT );
        linearLayout.addView(switchBox);

        return linearLayout;
    }

    /**
     * Builds a labelled input row: the label has weight 2 and the field weight 4, so the label
     * takes one third and the field two thirds of the free width, and text fills the field in
     * advance.
     */
    public LinearLayout getCombinedView(EditText editText, String label, boolean bIsAPassword, String text ) {

        LinearLayout.LayoutParams vw1 = null;
        AbsListView.LayoutParams vw2 = null;

        vw2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        LinearLayout linearLayout  = new LinearLayout(context);
        linearLayout.setLayoutParams(vw2);
        linearLayout.setMinimumHeight(Utility.dp2px(itemHeightDp));
        linearLayout.setPadding(Utility.dp2px(16),Utility.dp2px(4),Utility.dp2px(16),Utility.dp2px(4));
        linearLayout.setGravity( Gravity.CENTER_VERTICAL);

        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setTextSize(18);
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
        tv.setText(label);
        linearLayout.addView(tv);


        vw1  = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4.0f);
        vw1.gravity = Gravity.CENTER_VERTICAL;
        // Single-line input keeps the row at one line and stops Enter from adding line breaks.
        editText.setSingleLine(true);
        editText.setFocusableInTouchMode(true);
        editText.setLayoutParams(vw1);
        editText.setTextSize(18);
        editText.setText(text);

        // For passwords, the input type becomes plain text without suggestions and
        // PasswordTransformationMethod masks the shown characters; otherwise the field's existing
        // input type and transformation are left unchanged.
        if( bIsAPassword ) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setTransformationMethod(new PasswordTransformationMethod());
        }

        linearLayout.addView(editText);
        return linearLayout;
    }

    /**
     *  Get two text views side by side
     */
    public LinearLayout getCombinedTextViews(String text, String text2 ) {
		// Uses Gravity.RIGHT as the default alignment for the right-hand text.
		return getCombinedTextViews(text, text2, Gravity.RIGHT);
	}

	/**
	 *  Get two text views side by side with gravity for right side.
     */
	public LinearLayout getCombinedTextViews(String text, String text2, int gravity) {
		LinearLayout.LayoutParams vw1 = null;
	    AbsListView.LayoutParams vw2 = null;

	    vw2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

	    LinearLayout linearLayout  = new LinearLayout(context);
	    linearLayout.setLayoutParams(vw2);
	    linearLayout.setMinimumHeight(Utility.dp2px(itemHeightDp));
	    linearLayout.setPadding(Utility.dp2px(16),Utility.dp2px(8),Utility.dp2px(16),Utility.dp2px(8));
	    linearLayout.setGravity( Gravity.LEFT | Gravity.CENTER_VERTICAL);

	    TextView tv = new TextView(context);
	    tv.setTextColor(Color.WHITE);
	    tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	    tv.setTextSize(18);
	    // Weights 2 and 4 give the left label one third and the right text two thirds of the free
	    // width; both are single-line and ellipsized at the end.
	    vw1  = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f);
	    tv.setLayoutParams(vw1);
	    tv.setEllipsize(TextUtils.TruncateAt.END);
	    tv.setSingleLine(true);
	    tv.setText(text);
	    linearLayout.addView(tv);


        // The right view gets the given gravity but no explicit text color, so it keeps the
        // theme's default color while the left one is white.
        tv = new TextView(context);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(gravity);
        vw1  = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4.0f);
        tv.setLayoutParams(vw1);
        tv.setText(text2);
        tv.setTextSize(18);
        linearLayout.addView(tv);

		return linearLayout;
    }

    public View getLoginView(int layoutResId) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's XML layout parameters are not applied. The
		// layout's root must be a FrameLayout, and the ids looked up below must exist, or the cast
		// or a later call on a null view fails.
		FrameLayout frameView = (FrameLayout)inflater.inflate(layoutResId, null);
        TextView username = (TextView)frameView.findViewById(R.id.usernameTextView);
        // A null or empty SettingsPage.USERNAME counts as signed out and clears the username
        // label.
        if (SettingsPage.USERNAME == null || SettingsPage.USERNAME.equals("")) {
			// no user is signed in, update the text and buttons accordingly
			username.setText("");
			// Without the Google login feature, only the generic switch button is relabelled "Sign
			// In". With that feature, the Google buttons change only when
			// Utility.shouldUseGoogleSignIn() is true, which shows sign-in and hides sign-out.
			if (!Features.GOOGLE_LOGIN) {
				Button button = (Button)frameView.findViewById(R.id.buttonSwitch);
				button.setText("Sign In");
			} else if (Utility.shouldUseGoogleSignIn()) {
				Button button = (Button)frameView.findViewById(R.id.buttonGoogle);
				button.setVisibility(View.VISIBLE);
				button = (Button)frameView.findViewById(R.id.buttonGoogleSignOut);
				button.setVisibility(View.GONE);
			}
        } else
		{
			// For a user named demo, the label reads "Signed In As: demo", and the Google buttons
			// swap under the same two conditions; the generic button keeps whatever text the
			// layout gives it.
			username.setText(String.format("Signed In As: %s", SettingsPage.USERNAME));
			if (Features.GOOGLE_LOGIN && Utility.shouldUseGoogleSignIn()) {
				Button button = (Button)frameView.findViewById(R.id.buttonGoogle);
				button.setVisibility(View.GONE);
				button = (Button)frameView.findViewById(R.id.buttonGoogleSignOut);
				button.setVisibility(View.VISIBLE);
			}
		}
		return frameView;
    }
}
