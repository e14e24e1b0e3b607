package ru.noties.jlatexmath.android;

public final class R {

    private R() {}

    public static final class styleable {
        
        public static int[] JLatexMathView = {
            R.attr.jlmv_alignHorizontal,
            R.attr.jlmv_alignVertical,
            R.attr.jlmv_background,
            R.attr.jlmv_latex,
            R.attr.jlmv_textColor,
            R.attr.jlmv_textSize
        };
        
        public static int JLatexMathView_jlmv_alignHorizontal = 0;
        public static int JLatexMathView_jlmv_alignVertical = 1;
        public static int JLatexMathView_jlmv_background = 2;
        public static int JLatexMathView_jlmv_latex = 3;
        public static int JLatexMathView_jlmv_textColor = 4;
        public static int JLatexMathView_jlmv_textSize = 5;
        
        private styleable() {}
    }

    public static final class attr {

        private attr() {}
        
        public static int jlmv_alignHorizontal = 0x7f01001b;
        public static int jlmv_alignVertical = 0x7f01001c;
        public static int jlmv_background = 0x7f01001d;
        public static int jlmv_latex = 0x7f01001e;
        public static int jlmv_textColor = 0x7f01001f;
        public static int jlmv_textSize = 0x7f010020;
    }

    public static final class id {

        private id() {}
        
        public static int center = 0x7f060031;
        public static int end = 0x7f060039;
        public static int start = 0x7f060054;
    }
}
