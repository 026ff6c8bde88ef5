/*
 * Holds one item to print: its text, alignment, font size and whether it prints as text or as a
 * barcode. The constructor keeps the field defaults (empty text, LEFT, NORMAL, TEXT) for any
 * argument that is null or, for text, empty.
 */
package com.zalvivel.lfys.util;

import android.text.TextUtils;

/**
 * des:拼接的打印类
 */
public class PrintMould {
    public String text = "";

    public Alignment alignment = Alignment.LEFT;

    public FontSize fontSize = FontSize.NORMAL;

    public PrintType printType = PrintType.TEXT;


    public PrintMould(String text, Alignment alignment, FontSize fontSize, PrintType printType) {
        // A null or empty argument leaves text as "", so text is never null.
        if (!TextUtils.isEmpty(text)) {
            this.text = text;
        }
        if (alignment != null) {
            this.alignment = alignment;
        }
        if (fontSize != null) {
            this.fontSize = fontSize;
        }
        if (printType != null) {
            this.printType = printType;
        }

    }

    public enum Alignment {
        /**
         * Each alignment carries a numeric code 0, 1 or 2, returned by getAlign.
         */
        LEFT(0), CENTER(1), RIGHT(2);

        private int align;

        private Alignment(int align) {
            this.align = align;
        }

        public int getAlign() {
            return this.align;
        }
    }

    public enum FontSize {
        NORMAL, LARGE;

        private FontSize() {
        }
    }

    public enum PrintType {
        TEXT, BARCODE;

        private PrintType() {
        }
    }
}
