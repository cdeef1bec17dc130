/*
 * Holds arrays of attribute resource ids in the form obtainStyledAttributes expects, so each array
 * index matches the position of that attribute's value in the returned TypedArray. One array comes
 * from generated resources and the rest hold fixed ids. Reordering any array changes which index
 * reads which attribute.
 */
package com.zalvabex.photokeypadlockscreen;

public final class StyleableAttrs
{

    public StyleableAttrs()
    {
    }

    public static final class Styleable
    {

        // from the app's attrs: index 0 the shadow colour, index 1 the fill colour
        public static final int circularButton[] = R.styleable.CircularButton;

        /**
         * An id whose package byte is 0x01 belongs to the framework, while the 0x7f ids below
         * belong to the app itself. Those app ids stay valid only as long as the generated
         * resource ids keep these values.
         */
        public static final int androidAttrs[] = {
            0x101034c
        };
        public static final int frameAttrs[] = {
            0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024
        };
        /**
         * Order matters: index n of a TypedArray built from this array holds the value for the nth
         * id listed here.
         */
        public static final int gridAttrs[] = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
        };
        public static final int itemAttrs[] = {
            0x7f010025
        };
        public static final int listAttrs[] = {
            0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 
            0x7f01001f
        };
        public static final int pagerAttrs[] = {
            0x7f010026, 0x7f010027
        };
        public static final int panelAttrs[] = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int rowAttrs[] = {
            0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014
        };
        public static final int tabAttrs[] = {
            0x7f010028, 0x7f010029, 0x7f01002a
        };

    }
}
