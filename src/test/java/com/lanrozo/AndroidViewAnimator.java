package com.lanrozo;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.ViewAnimator;

/**
 * Host fix: Robolectric's own shadow of ViewAnimator does not wrap setDisplayedChild past the last
 * child as Android does, so a flipper that gets its only page hides it. Listed in
 * robolectric.properties, this shadow implements nothing and lets Android's ViewAnimator run.
 */
@Implements(ViewAnimator.class)
public class AndroidViewAnimator extends ShadowViewGroup {
}
