package com.velsara.android.audiocycle;

/**
 * Attribute sets read by the custom views, backed by declare-styleable resources.
 */
public final class AttrRes {

    public static final class Styleable {
        /** CircularIcon: 1 color, 2 shadow enabled, 3 paint style, 4 shadow color, 5 shadow radius,
         *  6 drawable, 7 drawable color, 8 stroke width (values/attrs_art.xml). */
        public static final int[] circularIcon = R.styleable.CircularIcon;

        private Styleable() {
        }
    }

    private AttrRes() {
    }
}
